/*
 * Null-safe emptiness check: true for null or zero-length text, false for whitespace-only text.
 */
package com.zalmemex.turnbased.warsteps.utils;

public class TextUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
