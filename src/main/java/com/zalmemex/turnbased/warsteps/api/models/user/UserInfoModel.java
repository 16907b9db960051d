/*
 * Gson deserializes a full user profile into this model: identity and password, roles, inventory
 * and session boost shop items, rank, stats, account, status, referral code, soldiers and box
 * fortune timestamps.
 */
package com.zalmemex.turnbased.warsteps.api.models.user;

import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

/**
 * Without a no-args constructor, Gson allocates instances without running any constructor, so
 * fields missing from the JSON stay null or zero.
 */
@AllArgsConstructor
@Getter
@Data
public class UserInfoModel {

    @SerializedName ("name")
    private String name;

    @SerializedName ("username")
    private String username;

    @SerializedName ("email")
    private String email;

    @SerializedName ("password")
    private String password;

    @SerializedName ("roles")
    private Set<Role> roles;

    @SerializedName ("inventoryShopItems")
    private List<ShopItem> inventoryShopItems;

    @SerializedName ("sessionBoostItems")
    private List<ShopItem> sessionBoostItems;

    @SerializedName ("rank")
    private Rank rank;

    @SerializedName ("stats")
    Stats stats;

    @SerializedName ("account")
    private int account;

    @SerializedName ("status")
    private String status;

    @SerializedName ("referralCode")
    private ReferralCode referralCode;

    @SerializedName ("soldiersList")
    private List<SoldierInfoModel> soldiersList;

    @SerializedName ("boxFortuneAvailableTimestamp")
    long boxFortuneAvailableTimestamp;

    /**
     * Unlike the primitive timestamp above, this boxed value stays null when its key is absent, so
     * callers can tell a missing value from zero.
     */
    @SerializedName ("boxFortuneAvailableClientTimestamp")
    Long boxFortuneAvailableClientTimestamp;

}
