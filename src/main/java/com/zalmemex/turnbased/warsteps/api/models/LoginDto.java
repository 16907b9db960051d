package com.zalmemex.turnbased.warsteps.api.models;

import lombok.Data;

/**
 * Body of the sign-in request. Gson takes the JSON keys from the field names: login, password and
 * deviceId. Lombok's toString prints the password. There is no no-arg constructor.
 */
@Data
public class LoginDto {

    /**
     * The user's username or e-mail, as typed.
     */
    private String login;
    private String password;
    private String deviceId;

    /**
     * @param deviceId id for identifying the user's device
     */
    public LoginDto(String login, String password, String deviceId) {
        this.login = login;
        this.password = password;
        this.deviceId = deviceId;
    }
}
