/*
 * Two kinds of map objective; every MapsInfo level uses ATTACK.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

public enum MapType {
    ATTACK,
    DEFEND
}
