/*
 * Gson maps an Integer id, which unlike an int can be null, an expireDate kept as a plain string,
 * an invitedUsersCount and a referralCode string, plus a nested ReferralBonus.
 */
package com.zalmemex.turnbased.warsteps.api.models.user;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
public class ReferralCode {
    @SerializedName("id")
    private Integer id;
    @SerializedName("expireDate")
    String expireDate;
    @SerializedName("invitedUsersCount")
    int invitedUsersCount;
    @SerializedName("referralCode")
    String referralCode;
    @SerializedName("referralBonus")
    private ReferralBonus referralBonus;
}
