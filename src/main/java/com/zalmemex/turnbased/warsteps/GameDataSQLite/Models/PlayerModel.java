package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of the Player table: the local player's name, cash and push token.
 */
public class PlayerModel {

    int id;
    String name;
    int cash;
    String push_token;

    /**
     * Reads the current row of the ResultSet by column name, so the cursor must already be on a
     * row. On SQLException the trace is printed, and the field that failed and every later one
     * keep their defaults.
     */
    public PlayerModel(ResultSet res) {
        try {
            this.id = res.getInt("id");
            this.name = res.getString("name");
            this.cash = res.getInt("cash");
            this.push_token = res.getString("push_token");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCash() {
        return cash;
    }

    public String getPushToken() {
        return push_token;
    }
}
