/*
 * Keeps the state of one match between two players: identifiers, map and team choices, the devices
 * on each side, a target point and, for each player, soldier data models, their game objects and
 * an integer order list. Every accessor reads or assigns a single field with no validation, so
 * each field holds whatever its last setter received. References are stored as given, so a list or
 * vector passed in stays shared with the caller.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;

import java.util.ArrayList;

public class SessionModel {

    // Fields to store data for the game.
    int sessid;
    /**
     * Until a setter runs, each reference field below is null, each boolean false and sessid zero,
     * as Java defaults; only isSessionStarted is set explicitly.
     */
    String name;
    String mapName;
    String teamP1;
    String teamP2;
    boolean isTimerOn;
    String serverDeviceName;
    String clientDeviceName;
    Vector2 missionTargetPoint;
    /**
     * Set separately from the device name fields; nothing here keeps this flag consistent with
     * serverDeviceName or clientDeviceName.
     */
    boolean isDeviceServer;
    /**
     * The P1 and P2 fields come in matching sets per player; nothing here checks that a soldier
     * list, its game-object list and its order list have the same length.
     */
    ArrayList<SoldierModel> soldiersListP1;
    ArrayList<SoldierModel> soldiersListP2;
    ArrayList<GameObject> soldiersGameObjectsP1;
    ArrayList<GameObject> soldiersGameObjectsP2;
    ArrayList<Integer> soldiersOrderP1;
    ArrayList<Integer> soldiersOrderP2;
    boolean isSessionStarted = false;

    /**
     * Setters.
     */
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

    /**
     * Stores the caller's list itself, so later adds or removes on it are seen through
     * getSoldiersListP1; null is accepted.
     */
    public void setSoldiersListP1(ArrayList<SoldierModel> soldiers) {
        this.soldiersListP1 = soldiers;
    }

    public void setSoldiersListP2(ArrayList<SoldierModel> soldiers) {
        this.soldiersListP2 = soldiers;
    }

    public void setIsTimerOn(boolean isTimerOn) {
        this.isTimerOn = isTimerOn;
    }

    public void setServerDeviceName(String name) {
        this.serverDeviceName = name;
    }

    public void setIsDeviceServer(boolean isDeviceServer) {
        this.isDeviceServer = isDeviceServer;
    }

    public void setSoldiersGameObjectsP1(ArrayList<GameObject> soldiers) {
        this.soldiersGameObjectsP1 = soldiers;
    }

    public void setSoldiersGameObjectsP2(ArrayList<GameObject> soldiers) {
        this.soldiersGameObjectsP2 = soldiers;
    }

    public void setSessionStarted(boolean isSessionStarted) {
        this.isSessionStarted = isSessionStarted;
    }

    /**
     * Getters.
     */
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

    /**
     * Returns the live list, so changes a caller makes to it alter this session's state directly.
     */
    public ArrayList<GameObject> getSoldiersGameObjectsP1() {
        return soldiersGameObjectsP1;
    }

    public ArrayList<GameObject> getSoldiersGameObjectsP2() {
        return soldiersGameObjectsP2;
    }

    public boolean isSessionStarted() {
        return isSessionStarted;
    }

    public String getClientDeviceName() {
        return clientDeviceName;
    }

    public void setClientDeviceName(String clientDeviceName) {
        this.clientDeviceName = clientDeviceName;
    }

    public Vector2 getMissionTargetPoint() {
        return missionTargetPoint;
    }

    /**
     * Keeps the same Vector2 instance; mutating it elsewhere moves this session's target point
     * too.
     */
    public void setMissionTargetPoint(Vector2 missionTargetPoint) {
        this.missionTargetPoint = missionTargetPoint;
    }

    public ArrayList<Integer> getSoldiersOrderP1() {
        return soldiersOrderP1;
    }

    public void setSoldiersOrderP1(ArrayList<Integer> soldiersOrderP1) {
        this.soldiersOrderP1 = soldiersOrderP1;
    }

    public ArrayList<Integer> getSoldiersOrderP2() {
        return soldiersOrderP2;
    }

    public void setSoldiersOrderP2(ArrayList<Integer> soldiersOrderP2) {
        this.soldiersOrderP2 = soldiersOrderP2;
    }
}
