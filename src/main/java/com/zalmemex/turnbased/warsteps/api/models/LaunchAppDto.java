/*
 * Carries one flag returned at app launch: whether the push token needs refreshing, read from the
 * JSON key needToRefreshPushToken.
 */
package com.zalmemex.turnbased.warsteps.api.models;

import com.google.gson.annotations.SerializedName;

public class LaunchAppDto {

    @SerializedName("needToRefreshPushToken")
    boolean isNeedToRefreshPushToken;

    /**
     * Leaves the flag false, which is also what a missing JSON key gives.
     */
    public LaunchAppDto(){}

    public LaunchAppDto(boolean isNeedToRefreshPushToken) {
        this.isNeedToRefreshPushToken = isNeedToRefreshPushToken;
    }

    public boolean isNeedToRefreshPushToken() {
        return isNeedToRefreshPushToken;
    }

    public void setNeedToRefreshPushToken(boolean needToRefreshPushToken) {
        isNeedToRefreshPushToken = needToRefreshPushToken;
    }
}
