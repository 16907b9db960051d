/*
 * Holds one soldier's turn data (state, name, id, team, visible target, movement path, shot point,
 * per-bullet shifted target points and damages) and turns it into a JSON string. Callers fill it
 * through the setters or the add methods, and the add methods create their lists on first use.
 * getJsonObject then flattens every field into a string-to-string map, embedding the vector and
 * list fields as JSON text of their own. The getters hand back the stored references.
 */
package com.zalmemex.turnbased.warsteps.Multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class TurnPackage {

    String soldierState;
    String soldierName;
    /**
     * Neither id is set in the constructor, so an id that is never set is written as "0".
     */
    int soldierId;
    int visibleTargetId;
    boolean isVisible;
    ArrayList<Vector2> pathPoints;
    Vector2 shootPoint;
    ArrayList<Vector2> bulletShiftedTargetPoints;
    ArrayList<Float> bulletDamages;
    String visibleTargetName;
    String soldierTeam;

    /**
     * Nested values are serialized one by one before the map is, so pathPoints, shootPoint and the
     * bullet lists appear in the output as quoted JSON strings, and a reader must parse them a
     * second time. Turning type names off keeps class tags out of the output, and turning
     * prototypes off writes fields even when they hold default values.
     */
    public String getJsonObject() {
        Json json = new Json();
        json.setTypeName(null);
        json.setUsePrototypes(false);
        // writer for creating json in one line
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);
        // Standard JSON output quotes every key and string, instead of the relaxed minimal format
        // that the libGDX Json class uses by default.
        json.setOutputType(JsonWriter.OutputType.json);
        json.setWriter(writer);

        HashMap<String, String> map = new HashMap<>();
        map.put("soldierState", soldierState);
        map.put("soldierName", soldierName);
        // Numbers and booleans are stored as text, so an id of 7 becomes "7" and a reader has to
        // convert it back.
        map.put("soldierId", String.valueOf(soldierId));
        map.put("isVisible", Boolean.toString(isVisible));
        map.put("pathPoints", json.toJson(pathPoints, ArrayList.class));
        map.put("shootPoint", json.toJson(shootPoint, Vector2.class));
        map.put("bulletShiftedTargetPoints", json.toJson(bulletShiftedTargetPoints, ArrayList.class));
        map.put("bulletDamages", json.toJson(bulletDamages, ArrayList.class));
        map.put("visibleTargetName", visibleTargetName);
        map.put("visibleTargetId", String.valueOf(visibleTargetId));
        map.put("soldierTeam", soldierTeam);
        String jsonString = json.toJson(map);
        Gdx.app.log("TurnPackage", "--------> jsonString = " + jsonString);
        return jsonString;
    }

    public void setSoldierState(String _state) {
        soldierState = _state;
    }

    public void setSoldierName(String _soldierName) {
        soldierName = _soldierName;
    }

    public void setSoldierId(int _id) {
        soldierId = _id;
    }

    public void setVisibleTargetId(int _id) {
        visibleTargetId = _id;
    }

    public void setVisible(boolean _visible) {
        isVisible = _visible;
    }

    /**
     * The caller's list is kept by reference, so a later addPathPoint appends to that same list.
     * The other list setters behave the same way.
     */
    public void setPathPoints(ArrayList<Vector2> _pathPoints) {
        pathPoints = _pathPoints;
    }

    public void setShootPoint(Vector2 _point) {
        shootPoint = _point;
    }

    public void setBulletShiftedTargetPoints(ArrayList<Vector2> _points) {
        bulletShiftedTargetPoints = _points;
    }

    public void addPathPoint(Vector2 _point) {
        if (pathPoints == null)
            pathPoints = new ArrayList<>();
        pathPoints.add(_point);
    }

    public void addShiftedTargetPoint(Vector2 _point) {
        if (bulletShiftedTargetPoints == null)
            bulletShiftedTargetPoints = new ArrayList<>();
        bulletShiftedTargetPoints.add(_point);
    }

    public void addBulletDamage(Float _dmg) {
        if (bulletDamages == null)
            bulletDamages = new ArrayList<>();
        bulletDamages.add(_dmg);
    }

    public void setBulletDamages(ArrayList<Float> _dmgList) {
        bulletDamages = _dmgList;
    }

    public void setVisibleTargetName(String _visibleTargetName) {
        visibleTargetName = _visibleTargetName;
    }

    public void setSoldierTeam(String _team) {
        soldierTeam = _team;
    }

    public String getSoldierState() {
        return soldierState;
    }

    public String getSoldierName() {
        return soldierName;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * The live list is returned, so a caller's changes to it show up in the next getJsonObject
     * call.
     */
    public ArrayList<Vector2> getPathPoints() {
        return pathPoints;
    }

    public Vector2 getShootPoint() {
        return shootPoint;
    }

    public ArrayList<Vector2> getBulletShiftedTargetPoints() {
        return bulletShiftedTargetPoints;
    }

    public ArrayList<Float> getBulletDamages() {
        return bulletDamages;
    }

    public String getVisibleTargetName() {
        return visibleTargetName;
    }

    public String getSoldierTeam() {
        return soldierTeam;
    }

    public int getSoldierId() {
        return soldierId;
    }

    public int getVisibleTargetId() {
        return visibleTargetId;
    }
}
