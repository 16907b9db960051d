/*
 * Kinds of leaderboard score: wins, fails and played-session counts.
 */
package com.zalmemex.turnbased.warsteps.utils;

public enum LeadersScoreType {
    WINS,
    FAILS,
    PLAYED_SESSIONS,
}
