package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SoldierModel class represents the model for a soldier in the game.
 */
public class SoldierModel {

    /**
     * The name of the table in the database that stores soldier data.
     */
    public static final String TABLE_NAME = "Soldier";

    /**
     * The names of the columns in the Soldier table.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MAX_HEALTH = "max_health";
    public static final String COLUMN_HEALTH = "health";
    public static final String COLUMN_STEPS = "steps";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_EXPERIENCE = "experience";
    public static final String COLUMN_MAX_EXPERIENCE = "max_experience";
    public static final String COLUMN_PLAYER_ID = "player_id";
    public static final String COLUMN_TYPE = "type";

    /**
     * The fields (columns) of the table.
     */
    int id;
    String name;
    int max_health;
    int health;
    int steps;
    int level;
    int experience;
    int max_experience;
    int player_id;
    String type;

    // To store a soldier's color
    String teamColor;

    /**
     * Constructs a new SoldierModel object from the specified ResultSet.
     *
     * @param res the ResultSet containing the data for this soldier
     */
    public SoldierModel(ResultSet res) {
        // Column names are literals matching the COLUMN_ constants, and "id" has none. A SQL NULL
        // becomes 0 for int fields and null for strings. If an SQLException occurs, the trace is
        // printed and the rest of the fields keep their defaults.
        try {
            this.id = res.getInt("id");
            this.name = res.getString("name");
            this.max_health = res.getInt("max_health");
            this.health = res.getInt("health");
            this.steps = res.getInt("steps");
            this.level = res.getInt("level");
            this.experience = res.getInt("experience");
            this.max_experience = res.getInt("max_experience");
            this.player_id = res.getInt("player_id");
            this.type = res.getString("type");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor for creating new soldier from SoldierInfo model.
     * @param soldierInfo - soldierInfo to take id, name and skin from
     */
    public SoldierModel(SoldierInfoModel soldierInfo) {
        // Only id and name come from soldierInfo. All stats are fixed level-1 values, whatever the
        // source soldier had.
        this.id = soldierInfo.getId();
        this.name = soldierInfo.getName();

        // Set main params (level 1)
        this.max_health = 100;
        this.health = 100;
        this.steps = 20;
        this.level = 1;
        this.experience = 0;
        // Both experience and max_experience start at 0 here.
        this.max_experience = 0;
        // The player id is always 1 for soldiers built this way.
        this.player_id = 1;
        // Set type of soldier, depending on its skin type
        if (soldierInfo.getSkinShopItem().getName().equals(ShopItem.ItemName.SKIN_RECRUIT.name())) {
            this.type = "RECRUIT";
        }
        else if (soldierInfo.getSkinShopItem().getName().equals(ShopItem.ItemName.SKIN_RIFLEMAN.name())) {
            this.type = "RIFLEMAN";
        }
        else if (soldierInfo.getSkinShopItem().getName().equals(ShopItem.ItemName.SKIN_MGUNNER.name())) {
            this.type = "MGUNNER";
        }
        else if (soldierInfo.getSkinShopItem().getName().equals(ShopItem.ItemName.SKIN_SNIPER.name())) {
            this.type = "SNIPER";
        }
    }

    /**
     * Constructs a new empty SoldierModel object.
     */
    public SoldierModel() {}

    /**
     * Setters.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Not compared with health, so health may be set above max health.
     */
    public void setMaxHealth(int maxHealth) {
        this.max_health = maxHealth;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setMaxExperience(int maxExp) {
        this.max_experience = maxExp;
    }

    public void setPlayerId(int id) {
        this.player_id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTeamColor(String teamColor) {
        this.teamColor = teamColor;
    }

    /**
     * Getters.
     */
    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getMaxHealth() {
        return this.max_health;
    }

    public int getHealth() {
        return this.health;
    }

    public int getSteps() {
        return this.steps;
    }

    public int getLevel() {
        return this.level;
    }

    public int getExperience() {
        return this.experience;
    }

    public int getMaxExperience() {
        return this.max_experience;
    }

    public int getPlayerId() {
        return this.player_id;
    }

    public String getType() {
        return this.type;
    }

    public String getTeamColor() {
        return this.teamColor;
    }
}
