package com.zalmemex.turnbased.warsteps.api.models;

/**
 * Response without data. Error can be present
 */
public class EmptyResponse extends MyResponse<Object, Object> {}
