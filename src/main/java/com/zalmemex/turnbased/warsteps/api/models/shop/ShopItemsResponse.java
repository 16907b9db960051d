/*
 * Carries an integer account, a list of ShopItemAmount entries and a list of session boost item
 * names, with Lombok accessors.
 */
package com.zalmemex.turnbased.warsteps.api.models.shop;

import java.util.ArrayList;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ShopItemsResponse {
    int account;
    ArrayList<ShopItemAmount> shopItems;
    ArrayList<String> sessionBoostItemsNames;
}
