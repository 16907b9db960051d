/*
 * Holds one page of leaderboard users, a next-page count and the score type; Lombok's @Data
 * generates the accessors.
 */
package com.zalmemex.turnbased.warsteps.api.models;

import com.zalmemex.turnbased.warsteps.api.models.user.ShortUserModel;

import java.util.List;

import lombok.Data;

@Data
public class LeadersResponse {
    List<ShortUserModel> shortUserModels;
    int nextPageCount;
    String leadersScoreType;
}
