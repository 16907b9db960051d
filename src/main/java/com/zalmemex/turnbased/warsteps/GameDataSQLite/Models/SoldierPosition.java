package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import com.badlogic.gdx.math.Vector2;

/**
 * The state of one soldier at the end of a multiplayer turn, sent to the other player so both
 * sides agree on where each soldier stands and how healthy it is. It travels as libGDX Json, so
 * the field names are the keys on the wire.
 */
public class SoldierPosition {

    int soldierId;
    String soldierName;
    /**
     * Kept by reference, as set.
     */
    Vector2 position;
    float angle;
    int health;
    boolean dead;

    public SoldierPosition() {}

    public void setSoldierId(int soldierId) {
        this.soldierId = soldierId;
    }

    public void setSoldierName(String soldierName) {
        this.soldierName = soldierName;
    }

    public void setPosition(Vector2 position) {
        this.position = position;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public int getSoldierId() {
        return soldierId;
    }

    public Vector2 getPosition() {
        return position;
    }

    public float getAngle() {
        return angle;
    }

    public int getHealth() {
        return health;
    }

    public boolean isDead() {
        return dead;
    }
}
