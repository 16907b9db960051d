package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of the Tutorial table: a tutorial's name and whether the player has finished it.
 */
public class TutorialModel {

    int id;
    String name;
    boolean is_complete;

    /**
     * Reads the current row of the ResultSet by column name, so the cursor must already be on a
     * row. On SQLException the trace is printed, and the field that failed and every later one
     * keep their defaults.
     */
    public TutorialModel(ResultSet res) {
        try {
            this.id = res.getInt("id");
            this.name = res.getString("name");
            // The flag is stored as an integer, and any nonzero value counts as true.
            this.is_complete = res.getInt("is_complete") != 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setComplete(boolean is_complete) {
        this.is_complete = is_complete;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return is_complete;
    }
}
