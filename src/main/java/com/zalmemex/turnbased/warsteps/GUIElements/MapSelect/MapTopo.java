/*
 * Draws the topographic map background with a MapLevelObject marker for every level given and
 * tracks which marker is selected. The constructor sizes the background and converts each level's
 * icon position to screen coordinates. Touch and name-based selection both keep at most one marker
 * selected through selectedLevelObject.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.MapSelect;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class MapTopo extends Actor {

    float width, height;
    float xPos, yPos;

    Texture mapTopoTexture;

    ArrayList<MapLevelObject> mapLevelObjects;

    MapLevelObject selectedLevelObject = null;

    public MapTopo(float xPos, float yPos, HashMap<String, LevelModel> leveList) {

        this.xPos = xPos;
        this.yPos = yPos;
        // The background starts as a square whose side is the screen height.
        width = GameConstants.SCREEN_HEIGHT_PX;
        height = GameConstants.SCREEN_HEIGHT_PX;

        // On a 1920 by 1080 screen with xPos 600, 1080 + 600 = 1680 falls short of 1920, so width
        // becomes 1320; aspect is 1, so height also becomes 1320.
        if(width+xPos<GameConstants.SCREEN_WIDTH_PX) {
            // stretch to the screen width, keeping the aspect ratio
            float aspect = width/height;
            width = GameConstants.SCREEN_WIDTH_PX - xPos;
            height = width * aspect;
        }

        mapTopoTexture = GameAssetManager.getInstance().get("GameMapTopo.jpg", Texture.class);

        mapLevelObjects = new ArrayList<>();
        // Markers follow the HashMap's key iteration order, which is also the order
        // getLastUnlockedLevelIconPos scans.
        for(String mapName:leveList.keySet()) {
            LevelModel levelModel = leveList.get(mapName);
            // Icon x is offset by the map's x, and icon y is subtracted from the screen height,
            // turning a top-down value into the batch's bottom-up y.
            MapLevelObject mapLevelObject = new MapLevelObject(mapName, levelModel.getMapIconPos().x+xPos, GameConstants.SCREEN_HEIGHT_PX - levelModel.getMapIconPos().y);
            mapLevelObject.setIsLock(levelModel.getIsLock());
            mapLevelObject.setIsComplete(levelModel.getIsComplete());
            mapLevelObjects.add(mapLevelObject);
        }

    }

    public void setRepeatedImage() {
        mapTopoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * This overload has no parentAlpha, so it is not Actor's draw(Batch, float) and must be called
     * directly.
     */
    public void draw(Batch batch) {

        batch.draw(mapTopoTexture, xPos, yPos, width, height);

        for(MapLevelObject mapLevelObject:mapLevelObjects) {
            mapLevelObject.draw(batch);
        }
    }

    public void selectLevelObject(String levelObjectName) {

        // Repeating the selected name does nothing, and an unknown name leaves the current
        // selection in place.
        if(selectedLevelObject == null || !selectedLevelObject.getLevelName().equals(levelObjectName)) {
            for (MapLevelObject mapLevelObject : mapLevelObjects) {
                if (mapLevelObject.getLevelName().equals(levelObjectName)) {
                    if (selectedLevelObject != null) {
                        selectedLevelObject.setIsSelected(false);
                    }
                    mapLevelObject.setIsSelected(true);
                    selectedLevelObject = mapLevelObject;
                }
            }
        }
    }

    /**
     * The first marker in list order that contains the point becomes the only selected one; a miss
     * returns null and keeps the old selection.
     */
    public String checkTouch(float xMouse, float yMouse) {
        for (MapLevelObject mapLevelObj : mapLevelObjects) {
            if (mapLevelObj.checkTouch(xMouse, yMouse)) {
                if(selectedLevelObject != null) {
                    selectedLevelObject.setIsSelected(false);
                }
                mapLevelObj.setIsSelected(true);
                selectedLevelObject = mapLevelObj;
                return mapLevelObj.getLevelName();
            }
        }
        return null;
    }

    public Vector2 getLastUnlockedLevelIconPos() {
        // Scans from the end and returns the first unlocked marker found. If all markers are
        // locked it returns the last one, and an empty list makes get(-1) throw.
        for(int i = mapLevelObjects.size()-1; i>=0; i--) {
            MapLevelObject mapLevelObject = mapLevelObjects.get(i);
            if(!mapLevelObject.getIsLock()) {
                return mapLevelObject.getPosition();
            }
        }
        return mapLevelObjects.get(mapLevelObjects.size()-1).getPosition();
    }
}
