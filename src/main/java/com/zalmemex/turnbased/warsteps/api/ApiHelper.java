/*
 * Type codes for query keys: RequestInterceptor reads "name:i" as a long and "name:b" as a
 * boolean.
 */
package com.zalmemex.turnbased.warsteps.api;

public class ApiHelper {
    public static final String TYPE_INT = "i";
    public static final String TYPE_BOOL = "b";
    static final String AS_INT = ":i";
    static final String AS_BOOL = ":b";
}
