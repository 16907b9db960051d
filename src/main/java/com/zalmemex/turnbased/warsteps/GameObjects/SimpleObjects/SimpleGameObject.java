/*
 * Describes one placed object: position, image size, origin, rotation in two separate fields,
 * texture region name, whether it has a Box2D shape and which shape map, its layer and type. It
 * can also carry a list of route points that are themselves SimpleGameObjects. Values go in
 * through setters after the no-argument constructor and come back unchanged through getters.
 */
package com.zalmemex.turnbased.warsteps.GameObjects.SimpleObjects;

import java.util.ArrayList;

public class SimpleGameObject {
    // Position info
    float xPos, yPos, image_width, image_height, origX, origY;
    // Angle of rotation image
    float image_angle = 0.0f;
    // Radians of rotation image
    float image_angle_radians = 0.0f;
    String region_name;
    // Does this objects have box2D shape
    boolean isHaveBox2D;
    // Name of the box2D shape map for this object
    String box2DMap = null;
    // What type of layer is this objects
    String layerType;
    /**
     * Starts true, while isHaveBox2D starts false.
     */
    boolean isFromMySprite = true;
    // Type of object
    String type;
    // Route points for objects
    ArrayList<SimpleGameObject> route_points;

    public SimpleGameObject() {
        super();
    }

    public void setxPos(float xPos) {
        this.xPos = xPos;
    }

    public void setyPos(float yPos) {
        this.yPos = yPos;
    }

    public void setImage_width(float image_width) {
        this.image_width = image_width;
    }

    public void setImage_height(float image_height) {
        this.image_height = image_height;
    }

    /**
     * Sets only this field; image_angle_radians is separate and is not updated, so callers must
     * set both to keep them consistent.
     */
    public void setImage_angle(float image_angle) {
        this.image_angle = image_angle;
    }

    public void setImage_angle_radians(float image_angle_radians) {
        this.image_angle_radians = image_angle_radians;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public void setOrigX(float origX) {
        this.origX = origX;
    }

    public void setOrigY(float origY) {
        this.origY = origY;
    }

    public void setIsHaveBox2D(boolean isHaveBox2D) {
        this.isHaveBox2D = isHaveBox2D;
    }

    public void setBox2DMap(String box2DMap) {
        this.box2DMap = box2DMap;
    }

    public void setLayerType(String layerType) {
        this.layerType = layerType;
    }

    public void setIsFromMySprite(boolean isFromMySprite) {
        this.isFromMySprite = isFromMySprite;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getRoutePoints; the field is null until this runs.
     */
    public void setRoutePoints(ArrayList<SimpleGameObject> route_points) {
        this.route_points = route_points;
    }

    public float getxPos() {
        return xPos;
    }

    public float getyPos() {
        return yPos;
    }

    public float getImage_width() {
        return image_width;
    }

    public float getImage_height() {
        return image_height;
    }

    public float getImage_angle() {
        return image_angle;
    }

    public float getImage_angle_radians() {
        return image_angle_radians;
    }

    public String getRegion_name() {
        return region_name;
    }

    public float getOrigX() {
        return origX;
    }

    public float getOrigY() {
        return origY;
    }

    public boolean getIsHaveBox2D() {
        return isHaveBox2D;
    }

    public String getBox2DMap() {
        return box2DMap;
    }

    public String getLayerType() {
        return layerType;
    }

    public boolean getIsFromMySprite() {
        return isFromMySprite;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public ArrayList<SimpleGameObject> getRoutePoints() {
        return route_points;
    }
}
