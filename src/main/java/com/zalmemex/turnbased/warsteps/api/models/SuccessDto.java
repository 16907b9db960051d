/*
 * Carries a status string under the JSON key status, with a no-argument constructor for
 * deserialisation and one for building it directly.
 */
package com.zalmemex.turnbased.warsteps.api.models;

import com.google.gson.annotations.SerializedName;

public class SuccessDto {

    @SerializedName("status")
    String status;

    public SuccessDto(String status) {
        this.status = status;
    }

    public SuccessDto(){}

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
