package com.zalmemex.turnbased.warsteps.api.models.user;

import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * One of the user's soldiers as the server sends it in soldiersList: its id, name and the skin
 * item it wears.
 */
@Data
public class SoldierInfoModel {

    @SerializedName("id")
    int id;

    @SerializedName("name")
    String name;

    @SerializedName("skinShopItem")
    ShopItem skinShopItem;
}
