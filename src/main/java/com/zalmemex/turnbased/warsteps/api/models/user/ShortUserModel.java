/*
 * Holds a name with wins, fails and playedSessions counts, passed to the Lombok constructor in
 * that field order.
 */
package com.zalmemex.turnbased.warsteps.api.models.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@AllArgsConstructor
@Getter
@Data
public class ShortUserModel {
    String name;
    int wins;
    int fails;
    int playedSessions;
}
