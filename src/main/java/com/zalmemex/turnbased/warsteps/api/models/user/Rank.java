/*
 * Pairs a rank name with an integer playedSessionsToAchieve, both mapped from JSON by Gson through
 * the SerializedName keys, with Lombok accessors and an all-fields constructor.
 */
package com.zalmemex.turnbased.warsteps.api.models.user;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
public class Rank {
    @SerializedName("name")
    String name;
    @SerializedName("playedSessionsToAchieve")
    int playedSessionsToAchieve;
}
