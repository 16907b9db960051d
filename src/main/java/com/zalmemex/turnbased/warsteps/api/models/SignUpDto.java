/*
 * Gathers the sign-up values for the API: name, username, email, password, an optional referral
 * code and a device id. Lombok's @Data adds the accessors, equals, hashCode and toString.
 */
package com.zalmemex.turnbased.warsteps.api.models;

import lombok.Data;

@Data
public class SignUpDto {

    private String name;
    private String username;
    private String email;
    private String password;
    /**
     * Stored exactly as passed; nothing here checks or trims any field.
     */
    private String referralCode;
    private String deviceId;

    /**
     * @param deviceId id for identifying the user's device
     */
    public SignUpDto(String name, String username, String email, String password, String referralCode, String deviceId) {
        this.name = name;
        this.username = username;
        this.email = email;
        this.password = password;
        this.referralCode = referralCode;
        this.deviceId = deviceId;
    }
}
