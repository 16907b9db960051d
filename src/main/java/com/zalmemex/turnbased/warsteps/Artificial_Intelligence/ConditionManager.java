package com.zalmemex.turnbased.warsteps.Artificial_Intelligence;

import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SpecialtyModel;

/**
 * Picks the next action of the selected AI soldier from its state. ArtificialManager runs the
 * answer: "threeShoots", "shoot", "findCover", "runAway", "goToAimPoint" or "keepGoingToTarget".
 */
public class ConditionManager {

    /**
     * Soldier.visibilityDistance: canAimToSoldier refuses every target from this distance on.
     */
    private static final float AIM_DISTANCE = 15f;

    /**
     * Health runs from 0 to 100. At 30 or less a single normal bullet of a recruit (30 at most)
     * can kill.
     */
    private static final float LOW_HEALTH = 30f;

    /**
     * Rules in order:
     * 1. An aimable enemy is shot, with the burst when the steps pay for it, else with one bullet.
     * 2. An aimable enemy that no shot is left for, or any seen enemy of a badly wounded soldier,
     *    makes it retreat: it runs away when the enemy is at least half the aim distance off and
     *    its steps pay for the walk out of range (one step per metre), else it takes cover.
     *    Running away mirrors the enemy through the soldier, which doubles the distance, so from
     *    half the aim distance on the run point lies out of range. A run that stops short leaves
     *    the soldier in the enemy's sight, where the AI cuts every walk but the one to cover at
     *    once, and it would be picked to run again and again.
     * 3. A seen enemy is approached when the walk into aim range (one step per metre walked) still
     *    leaves the steps for one shot.
     * 4. Otherwise the soldier goes on along its route.
     *
     * @param nearestEnemyDistance distance in metres to the nearest seen enemy, 0 when none is seen
     * @param canAimToEnemy 1 when the line of fire to the nearest enemy is clear, else 0
     */
    public String makeDecision(float health, float nearestEnemyDistance, float stepsLeft, float canAimToEnemy, SpecialtyModel specialty) {
        boolean canAim = canAimToEnemy == 1f;
        boolean enemySeen = nearestEnemyDistance > 0;

        if (canAim) {
            if (stepsLeft >= specialty.getMultipleShootCost()) {
                return "threeShoots";
            }
            if (stepsLeft >= specialty.getOneShootCost()) {
                return "shoot";
            }
        }

        if (canAim || (enemySeen && health <= LOW_HEALTH)) {
            if (nearestEnemyDistance < AIM_DISTANCE / 2f || stepsLeft < AIM_DISTANCE - nearestEnemyDistance) {
                return "findCover";
            }
            return "runAway";
        }

        // Inside aim range only the line of fire is blocked and the walk is unknown, so at least
        // the shot's steps must be left.
        float walkToAimRange = Math.max(0f, nearestEnemyDistance - AIM_DISTANCE);
        if (enemySeen && stepsLeft - specialty.getOneShootCost() >= walkToAimRange) {
            return "goToAimPoint";
        }

        return "keepGoingToTarget";
    }
}
