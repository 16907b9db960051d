/*
 * Describes one playable level: the id, name, lock and completion flags that the ResultSet
 * constructor reads from a result row, plus map files, icon and target positions, rewards and an
 * enemy count that arrive only through setters. setInfoLevelData fills those descriptive fields
 * from another model, such as a MapsInfo entry, so a database row can be merged with the hardcoded
 * map description. getReward chooses between the first-time reward and the repeat reward from the
 * completion flag.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LevelModel {

    /**
     * Table and column names the ResultSet constructor reads; the id column is read under the
     * literal name id.
     */
    public static final String TABLE_NAME = "Level";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IS_LOCK = "is_lock";
    public static final String COLUMN_IS_COMPLETE = "is_complete";

    int id;
    String name;
    boolean is_lock;
    boolean is_complete;
    String cityName;
    String missionName;
    String description;
    MapType type;
    String previewFilename;
    String levelMapFilename;
    String levelTexturesFilename;
    Vector2 mapIconPos;
    int reward;
    int rewardCompleted;
    Vector2 missionTargetPos;
    int minEnemiesAmount;
    String previewName;

    /**
     * Reads only id, name and the two flags; the stored integers become booleans by a zero test,
     * so 0 is false and 1 or any other value is true. The other fields keep their defaults (null
     * or 0) until setInfoLevelData or the setters run, and a failed read prints the trace and
     * leaves the later fields unset.
     */
    public LevelModel(ResultSet row) {
        try {
            this.id = row.getInt("id");
            this.name = row.getString(COLUMN_NAME);
            this.setIsLock(row.getInt(COLUMN_IS_LOCK) == 0 ? false : true);
            this.setIsComplete(row.getInt(COLUMN_IS_COMPLETE) == 0 ? false : true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public LevelModel() {}

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsLock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public void setIsComplete(boolean is_complete) {
        this.is_complete = is_complete;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(MapType type) {
        this.type = type;
    }

    public void setPreviewFilename(String previewFilename) {
        this.previewFilename = previewFilename;
    }

    public void setLevelMapFilename(String levelMapFilename) {
        this.levelMapFilename = levelMapFilename;
    }

    public void setLevelTexturesFilename(String levelTexturesFilename) {
        this.levelTexturesFilename = levelTexturesFilename;
    }

    public void setMapIconPos(Vector2 pos) {
        this.mapIconPos = pos;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setRewardCompleted(int rewardCompleted) {
        this.rewardCompleted = rewardCompleted;
    }

    public void setMissionTargetPos(Vector2 pos) {
        this.missionTargetPos = pos;
    }

    public void setMinEnemiesAmount(int enemiesAmount) {this.minEnemiesAmount = enemiesAmount;}

    /**
     * Copies every descriptive field from the given model but leaves id, name and is_complete
     * untouched. The lock flag is copied only on non-CAREER screens, so in career mode the lock
     * read from the database survives, while other modes take the source's flag. getReward on the
     * source returns its completed reward if the source is complete; the MapsInfo entries are
     * built incomplete, so copying from one of them gives the base reward.
     */
    public void setInfoLevelData(LevelModel levelModel, GameConstants.PlayScreenType playScreenType) {
        setCityName(levelModel.getCityName());
        setMissionName(levelModel.getMissionName());
        setDescription(levelModel.getDescription());
        setType(levelModel.getType());
        setPreviewFilename(levelModel.getPreviewFilename());
        setLevelMapFilename(levelModel.getLevelMapFilename());
        setLevelTexturesFilename(levelModel.getLevelTexturesFilename());
        setMapIconPos(levelModel.getMapIconPos());
        setReward(levelModel.getReward());
        setRewardCompleted(levelModel.getRewardCompleted());
        setMissionTargetPos(levelModel.getMissionTargetPos());
        setMinEnemiesAmount(levelModel.getMinEnemiesAmount());
        setPreviewName(levelModel.getPreviewName());
        if (!playScreenType.equals(GameConstants.PlayScreenType.CAREER)) {
            setIsLock(levelModel.getIsLock());
        }
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsLock() {
        return is_lock;
    }

    public boolean getIsComplete() {
        return is_complete;
    }

    public String getCityName() {
        return cityName;
    }

    public String getMissionName() {
        return missionName;
    }

    public String getDescription() {
        return description;
    }

    public MapType getType() {
        return type;
    }

    public String getPreviewFilename() {
        return previewFilename;
    }

    public String getLevelMapFilename() {
        return levelMapFilename;
    }

    public String getLevelTexturesFilename() { return levelTexturesFilename; }

    public Vector2 getMapIconPos() { return mapIconPos; }

    /**
     * Returns the repeat reward once the level is complete: Mareika pays 150 the first time and 50
     * after that.
     */
    public int getReward() {
        if (is_complete) {
            return rewardCompleted;
        } else {
            return reward;
        }
    }

    public int getRewardCompleted() { return rewardCompleted; }

    public Vector2 getMissionTargetPos() {return missionTargetPos;}

    public int getMinEnemiesAmount() {return minEnemiesAmount;}

    public String getPreviewName() {return previewName;}

}
