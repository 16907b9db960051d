/*
 * Carries a user's numeric game statistics, which Gson maps from JSON keys that match each field
 * name; Lombok supplies accessors, equality and both an empty and a full constructor.
 */
package com.zalmemex.turnbased.warsteps.api.models.user;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Gson builds instances through the no-args constructor, so any key missing from the JSON leaves
 * its field at 0.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Data
public class Stats {

    @SerializedName ("playedSessions")
    int playedSessions;

    @SerializedName ("wins")
    int wins;

    @SerializedName ("fails")
    int fails;

    @SerializedName ("rating")
    int rating;

    @SerializedName ("kills")
    int kills;

    @SerializedName ("killsP1")
    int killsP1;

    @SerializedName ("killsP2")
    int killsP2;

    @SerializedName ("deaths")
    int deaths;

    @SerializedName ("earnedMoney")
    int earnedMoney;
}
