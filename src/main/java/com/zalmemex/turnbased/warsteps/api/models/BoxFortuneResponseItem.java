package com.zalmemex.turnbased.warsteps.api.models;

import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.google.gson.annotations.SerializedName;

/**
 * One prize a fortune box can give: the item, the chance of getting it and how many come at once.
 */
public class BoxFortuneResponseItem {

    @SerializedName("shopItem")
    ShopItem shopItem;

    @SerializedName("chance")
    float chance;

    @SerializedName("amount")
    int amount;

    public ShopItem getShopItem() {
        return shopItem;
    }

    public float getChance() {
        return chance;
    }

    public int getAmount() {
        return amount;
    }
}
