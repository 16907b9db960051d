/*
 * Holds the JSON keys that MyResponse binds its result and error fields to.
 */
package com.zalmemex.turnbased.warsteps.api.models;

@SuppressWarnings({"unchecked"})
public class API {

    public static final String JSON_ERROR = "error";
    public static final String JSON_RESULT = "result";

}
