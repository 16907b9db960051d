package com.zalmemex.turnbased.warsteps.api.models.user;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * One of the user's roles on the server. The game only receives it with the user info and never
 * reads it.
 */
@Data
public class Role {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;
}
