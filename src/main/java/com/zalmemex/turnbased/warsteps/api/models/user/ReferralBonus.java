/*
 * Gson maps this from the JSON keys named in SerializedName: an id, a type, two ShopItem lists
 * (bonusShopItems and inviteBonusShopItems) and the integers moneyBonus and inviteMoney. The
 * private fields still get Lombok getters and setters through @Data.
 */
package com.zalmemex.turnbased.warsteps.api.models.user;

import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
public class ReferralBonus {
    @SerializedName("id")
    private int id;
    @SerializedName("type")
    String type;
    @SerializedName("bonusShopItems")
    private List<ShopItem> bonusShopItems;
    @SerializedName("inviteBonusShopItems")
    private List<ShopItem> inviteBonusShopItems;
    @SerializedName("moneyBonus")
    int moneyBonus;
    @SerializedName("inviteMoney")
    int inviteMoney;
}
