package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SettingsModel class represents the model for the user's game settings.
 */
public class SettingsModel {

    /**
     * The name of the table in the database that stores settings data.
     */
    public static final String TABLE_NAME = "Settings";

    /**
     * The names of the columns in the Settings table.
     */
    public static final String COLUMN_IS_SOUND_ON = "is_sound_on";
    public static final String COLUMN_IS_MUSIC_ON = "is_music_on";
    public static final String COLUMN_GAME_SPEED = "game_speed";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_TEAM = "team";
    public static final String COLUMN_VIBRATION_ON = "vibration_on";
    public static final String COLUMN_GAME_TIMER_ON = "game_timer_on";

    /**
     * The fields (columns) of the table.
     */
    int id;
    /**
     * Flags are kept as booleans in memory, while the table stores them as integers.
     */
    int game_speed;
    boolean is_sound_on;
    boolean is_music_on;
    String language;
    String team;
    boolean gameTimerOn;
    boolean vibrationOn;

    /**
     * Constructs a new SettingsModel object from the specified ResultSet.
     *
     * @param res the ResultSet containing the data for this settings instance
     */
    public SettingsModel(ResultSet res) {
        // The literals here duplicate the COLUMN_ constants, and "id" has no constant at all.
        // Renaming a constant alone does not change what is read. On SQLException the trace is
        // printed and the object is still built: fields read before the failure keep their values,
        // and the rest stay 0, false or null.
        try {
            this.id = res.getInt("id");
            this.game_speed = res.getInt("game_speed");
            // Any nonzero stored value reads as true, for example 2 gives true and 0 gives false.
            // A SQL NULL also reads as 0 through getInt, so it becomes false.
            this.is_sound_on = res.getInt("is_sound_on") != 0;
            this.is_music_on = res.getInt("is_music_on") != 0;
            // getString returns null for SQL NULL, so language and team may be null.
            this.language = res.getString("language");
            this.team = res.getString("team");
            this.gameTimerOn = res.getInt("game_timer_on") != 0;
            this.vibrationOn = res.getInt("vibration_on") != 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructs a new empty SettingsModel object.
     */
    public SettingsModel() {}

    /**
     * Setters store values without any checks.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setGameSpeed(int game_speed) {
        this.game_speed = game_speed;
    }

    public void setIsSoundOn(boolean is_sound_on) {
        this.is_sound_on = is_sound_on;
    }

    public void setIsMusicOn(boolean is_music_on) {
        this.is_music_on = is_music_on;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setGameTimerOn(boolean gameTimerOn) {
        this.gameTimerOn = gameTimerOn;
    }

    public void setVibrationOn(boolean vibrationOn) {
        this.vibrationOn = vibrationOn;
    }

    public int getId() {
        return this.id;
    }

    public int getGameSpeed() {
        return this.game_speed;
    }

    public boolean getIsSoundOn() {
        return this.is_sound_on;
    }

    public boolean getIsMusicOn() {
        return this.is_music_on;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getTeam() {
        return this.team;
    }

    public boolean getGameTimerOn() {
        return this.gameTimerOn;
    }

    public boolean getVibrationOn() {
        return this.vibrationOn;
    }
}
