/*
 * Tests ConditionManager.makeDecision, called with health, enemy distance, steps left, an aim flag
 * and the specialty, against the action name it returns for shooting, retreat, approach and
 * keeping to the route. Most cases sit just on or just past a boundary set by the shot costs or
 * the aim distance of 15.
 */
package com.zalmemex.turnbased.warsteps.Artificial_Intelligence;

import static org.junit.Assert.assertEquals;

import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SpecialtyModel;

import org.junit.Before;
import org.junit.Test;

/**
 * The specialty has the recruit's seeded shot costs: 8 steps for one bullet, 12 for the burst.
 * The aim distance is 15, so half of it is 7.5.
 */
public class ConditionManagerTest {

    /**
     * Passed as the fourth argument of makeDecision.
     */
    private static final float NO_AIM = 0f;
    private static final float AIM = 1f;

    private ConditionManager conditionManager;
    private SpecialtyModel recruit;

    @Before
    public void setUp() {
        // A fresh manager and specialty for each test, so the costs set here are the only ones the
        // cases see.
        conditionManager = new ConditionManager();
        recruit = new SpecialtyModel();
        recruit.setOneShootCost(8);
        recruit.setMultipleShootCost(12);
    }

    // Shooting

    @Test
    public void woundedSoldierFiresBurstWhenStepsExactlyPayForIt() {
        // 12 steps equal the burst cost of 12, and that pays for the burst.
        assertEquals("threeShoots", conditionManager.makeDecision(20, 10, 12, AIM, recruit));
    }

    @Test
    public void singleShotFromOneShotCostUpToBelowBurstCost() {
        assertEquals("shoot", conditionManager.makeDecision(100, 10, 8, AIM, recruit));
        // 11.9 is just below the burst cost of 12, so only the single shot is expected.
        assertEquals("shoot", conditionManager.makeDecision(100, 10, 11.9f, AIM, recruit));
    }

    // Retreat

    @Test
    public void aimableEnemyWithoutStepsForShotNearerThanHalfAimDistanceSendsToCover() {
        // 7.4 is under half the aim distance (7.5), and 7.9 steps are under the one-shot cost of
        // 8.
        assertEquals("findCover", conditionManager.makeDecision(100, 7.4f, 7.9f, AIM, recruit));
    }

    @Test
    public void woundedSoldierRunsAwayFromSeenEnemyAtHalfAimDistance() {
        assertEquals("runAway", conditionManager.makeDecision(30, 7.5f, 20, NO_AIM, recruit));
    }

    @Test
    public void aimableEnemyIsRunFromOnlyWhenTheStepsPayForTheWalkOutOfAimRange() {
        // 15 - 10 = 5 metres to walk out of range.
        assertEquals("runAway", conditionManager.makeDecision(100, 10, 5, AIM, recruit));
        // 4.9 steps fall short of the 5 metres, so cover is chosen instead.
        assertEquals("findCover", conditionManager.makeDecision(100, 10, 4.9f, AIM, recruit));
    }

    // Approach and route

    @Test
    public void enemyIsApproachedWhenWalkIntoAimRangeLeavesExactlyOneShot() {
        // 25 - 15 = 10 metres to walk, 18 - 8 = 10 steps to spare; health 31 is not wounded.
        assertEquals("goToAimPoint", conditionManager.makeDecision(31, 25, 18, NO_AIM, recruit));
    }

    @Test
    public void enemyOutOfReachLeavesSoldierOnItsRoute() {
        // 17.9 is just under the 18 steps that the 10-metre walk plus the one-shot cost of 8 would
        // need.
        assertEquals("keepGoingToTarget", conditionManager.makeDecision(100, 25, 17.9f, NO_AIM, recruit));
    }

    @Test
    public void enemyInsideAimRangeIsNotApproachedWithoutStepsForShot() {
        assertEquals("keepGoingToTarget", conditionManager.makeDecision(100, 10, 7.9f, NO_AIM, recruit));
    }

    @Test
    public void woundedSoldierSeeingNoEnemyKeepsToItsRoute() {
        // A distance of 0 stands for no enemy seen here.
        assertEquals("keepGoingToTarget", conditionManager.makeDecision(30, 0, 20, NO_AIM, recruit));
    }
}
