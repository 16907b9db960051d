/*
 * Wraps promoItemsRewardMap, a map from string keys to integer values, with Lombok accessors and a
 * constructor.
 */
package com.zalmemex.turnbased.warsteps.api.models.user;

import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
public class EnterPromoResponse {
    HashMap<String, Integer> promoItemsRewardMap;
}
