/*
 * Groups a type string with a list of item names. Lombok generates accessors, equality and an
 * all-fields constructor.
 */
package com.zalmemex.turnbased.warsteps.api.models.shop;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
public class ShopItemsDto {
    String type;
    ArrayList<String> itemsNames;
}
