/*
 * Immutable key/value pair whose value is limited by the create overloads to a boolean, long,
 * double or String, boxed as Serializable. The String constants are ready-made keys.
 */
package com.zalmemex.turnbased.warsteps.utils;

import java.io.Serializable;

public class Param {
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String DESCRIPTION = "description";
    public static final String LEVEL_NAME = "level_name";
    public static final String COINS_VALUE = "coins_value";
    public static final String ITEM_NAME = "item_name";
    public static final String SCREEN_TYPE = "screen_type";

    public final String key;
    public final Serializable value;

    /**
     * The private constructor forces creation through create. An int argument widens to the long
     * overload, so create(COINS_VALUE, 5) stores a Long 5, and a float becomes a Double.
     */
    private Param(String key, Serializable value){
        this.key = key;
        this.value = value;
    }

    public static Param create(String key, boolean value){
        return new Param(key, value);
    }

    public static Param create(String key, long value) {
        return new Param(key, value);
    }

    public static Param create(String key, double value){
        return new Param(key, value);
    }

    public static Param create(String key, String value){
        return new Param(key, value);
    }
}
