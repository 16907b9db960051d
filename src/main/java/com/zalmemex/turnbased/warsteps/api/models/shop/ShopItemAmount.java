/*
 * Pairs a ShopItem with an integer amount, as listed in ShopItemsResponse.
 */
package com.zalmemex.turnbased.warsteps.api.models.shop;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@AllArgsConstructor
@ToString
public class ShopItemAmount {
    int amount;
    ShopItem shopItem;
}
