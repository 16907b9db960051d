/*
 * A callback pair: onResponse receives the result and onFailure receives the error.
 */
package com.zalmemex.turnbased.warsteps.api;

public interface ResponseListener {
    void onResponse(Object response);
    void onFailure(Throwable throwable);
}
