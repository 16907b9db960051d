/*
 * Holds the state of one multiplayer session: its id and name, the map, both teams, each player's
 * soldier data and in-game soldier objects, both device names, a mission target point and timer,
 * role and started flags. It has only plain fields with getters and setters and no checks. Each
 * setter stores the reference it is given, so lists and the Vector2 stay shared with the caller,
 * and later changes on either side are seen by both.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;

import java.util.ArrayList;

public class BluetoothSessionModel extends SessionModel {
    /**
     * Fields are package-private, so classes in this package can read or write them without the
     * accessors. Until set, references are null, sessid is 0 and every flag is false.
     */
    int sessid;
    String name;
    String mapName;
    String teamP1;
    String teamP2;
    Vector2 missionTargetPoint;
    /**
     * SoldierModel lists hold per-player soldier data, while the GameObject lists further down
     * hold the in-game objects for the same two players.
     */
    ArrayList<SoldierModel> soldiersListP1;
    ArrayList<SoldierModel> soldiersListP2;
    String serverDeviceName;
    String clientDeviceName;
    boolean isTimerOn;
    boolean isDeviceServer;
    ArrayList<GameObject> soldiersGameObjectsP1;
    ArrayList<GameObject> soldiersGameObjectsP2;
    /**
     * The explicit false matches the Java default, so a new model always starts as not started.
     */
    boolean isSessionStarted = false;

    public BluetoothSessionModel() {
    }

    public void setSessid(int sessid) {
        this.sessid = sessid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setTeamP1(String teamP1) {
        this.teamP1 = teamP1;
    }

    public void setTeamP2(String teamP2) {
        this.teamP2 = teamP2;
    }

    public void setSoldiersListP1(ArrayList<SoldierModel> soldiersListP1) {
        this.soldiersListP1 = soldiersListP1;
    }

    public void setSoldiersListP2(ArrayList<SoldierModel> soldiersListP2) {
        this.soldiersListP2 = soldiersListP2;
    }

    public void setIsTimerOn(boolean timerOn) {
        isTimerOn = timerOn;
    }

    public void setServerDeviceName(String serverDeviceName) {
        this.serverDeviceName = serverDeviceName;
    }

    public void setIsDeviceServer(boolean deviceServer) {
        isDeviceServer = deviceServer;
    }

    public void setSoldiersGameObjectsP1(ArrayList<GameObject> soldiersGameObjectsP1) {
        this.soldiersGameObjectsP1 = soldiersGameObjectsP1;
    }

    public void setSoldiersGameObjectsP2(ArrayList<GameObject> soldiersGameObjectsP2) {
        this.soldiersGameObjectsP2 = soldiersGameObjectsP2;
    }

    public void setSessionStarted(boolean sessionStarted) {
        isSessionStarted = sessionStarted;
    }

    public int getSessid() {
        return sessid;
    }

    public String getName() {
        return name;
    }

    public String getMapName() {
        return mapName;
    }

    public String getTeamP1() {
        return teamP1;
    }

    public String getTeamP2() {
        return teamP2;
    }

    public ArrayList<SoldierModel> getSoldiersListP1() {
        return soldiersListP1;
    }

    public ArrayList<SoldierModel> getSoldiersListP2() {
        return soldiersListP2;
    }

    public boolean getIsTimerOn() {
        return isTimerOn;
    }

    public String getServerDeviceName() {
        return serverDeviceName;
    }

    public boolean getIsDeviceServer() {
        return isDeviceServer;
    }

    public ArrayList<GameObject> getSoldiersGameObjectsP1() {
        return soldiersGameObjectsP1;
    }

    public ArrayList<GameObject> getSoldiersGameObjectsP2() {
        return soldiersGameObjectsP2;
    }

    /**
     * Unlike the other booleans, this getter drops the get prefix, so callers use
     * isSessionStarted() rather than getIsSessionStarted().
     */
    public boolean isSessionStarted() {
        return isSessionStarted;
    }

    public String getClientDeviceName() {
        return clientDeviceName;
    }

    /**
     * No other method writes clientDeviceName, so it stays null until this setter is called.
     */
    public void setClientDeviceName(String clientDeviceName) {
        this.clientDeviceName = clientDeviceName;
    }

    public Vector2 getMissionTargetPoint() {
        return missionTargetPoint;
    }

    public void setMissionTargetPoint(Vector2 missionTargetPoint) {
        this.missionTargetPoint = missionTargetPoint;
    }
}
