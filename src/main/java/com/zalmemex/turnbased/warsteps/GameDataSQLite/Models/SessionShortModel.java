package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

/**
 * One entry of the server's list of open web sessions. It is read with libGDX Json, so the field
 * names are the JSON keys the server sends: id, name, map and players.
 */
public class SessionShortModel {

    /**
     * The server's session id, kept as text; it also keys the session list.
     */
    String id;
    String name;
    String map;
    /**
     * Players now in the session; two means it is full.
     */
    int players;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMap() {
        return map;
    }

    public int getPlayers() {
        return players;
    }
}
