/*
 * Carries an integer account, a name and an amount, with Lombok accessors and an all-fields
 * constructor.
 */
package com.zalmemex.turnbased.warsteps.api.models.shop;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
public class ShopItemBuyResponse {
    int account;
    String name;
    int amount;
}
