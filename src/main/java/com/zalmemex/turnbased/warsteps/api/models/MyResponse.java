/*
 * Generic envelope for API replies: a result of type T, an ErrorApi with payload E, an expire
 * value and the requested URL, mapped by Gson using the keys in API.
 */
package com.zalmemex.turnbased.warsteps.api.models;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

/**
 * Class for work with response data from api.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class MyResponse<T, E> {

    public MyResponse() {
    }

    // Result and error are both nullable, so a reply may carry either one, both or neither.
    @SerializedName(API.JSON_RESULT)
    @Nullable
    protected T result;

    @SerializedName("expire")
    @Nullable
    protected Integer expire;

    @SerializedName(API.JSON_ERROR)
    @Nullable
    protected ErrorApi<E> error;

    @SerializedName("requested_url")
    @Nullable
    protected String requestedUrl;

    @Nullable
    public T getResult() {
        return result;
    }

    @Nullable
    public Integer getExpire() {
        return expire;
    }

    @Nullable
    public ErrorApi<E> getError() {
        return error;
    }

    @Nullable
    public String getRequestedUrl() {
        return requestedUrl;
    }

    // Builds an envelope directly and leaves requestedUrl null; the error parameter is a raw
    // ErrorApi, so its payload type is not checked against E.
    public static <T, E> MyResponse<T, E> create(T result, Integer expire, ErrorApi error) {
        MyResponse<T, E> response = new MyResponse<>();
        response.result = result;
        response.expire = expire;
        response.error = error;
        return response;
    }
}
