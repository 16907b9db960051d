/*
 * Holds one barrier's placement (translation, angle, origin), its image size, the size and face
 * count of its Box2D shape, two offsets, and a name and type. Values are filled through setters
 * after the no-argument constructor and read back unchanged through the matching getters; the
 * class computes nothing itself.
 */
package com.zalmemex.turnbased.warsteps.GameObjects.SimpleObjects;

public class SimpleBarrier {

    // Position and sizes
    float xTrans = 0.0f;
    float yTrans = 0.0f;
    float angle = 0.0f;
    /**
     * Origin has no initializer, so it reads 0 until set, as do the translation and angle.
     */
    float origX;
    float origY;

    // Size of image
    float imageWidth;
    float imageHeight;

    // Size of box2D object
    float boxWidth;
    float boxHeight;

    /**
     * Four faces unless setNumFaces overrides it.
     */
    int numFaces = 4;

    /**
     * Offsets start at zero.
     */
    float dx = 0.0f;
    float dy = 0.0f;

    /**
     * Name and type stay null until their setters run, so readers must handle null.
     */
    String boxName;
    String boxType;

    public SimpleBarrier() {
        super();
    }

    public void setxTrans(float xTrans) {
        this.xTrans = xTrans;
    }

    public void setyTrans(float yTrans) {
        this.yTrans = yTrans;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setOrigX(float origX) {
        this.origX = origX;
    }

    public void setOrigY(float origY) {
        this.origY = origY;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setBoxWidth(float boxWidth) {
        this.boxWidth = boxWidth;
    }

    public void setBoxHeight(float boxHeight) {
        this.boxHeight = boxHeight;
    }

    public void setNumFaces(int numFaces) {
        this.numFaces = numFaces;
    }

    public void setDx(float dx) {
        this.dx = dx;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public void setBoxType(String boxType) {
        this.boxType = boxType;
    }

    public float getxTrans() {
        return xTrans;
    }

    public float getyTrans() {
        return yTrans;
    }

    public float getAngle() {
        return angle;
    }

    public float getOrigX() {
        return origX;
    }

    public float getOrigY() {
        return origY;
    }

    public float getImageWidth() {
        return imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public float getBoxWidth() {
        return boxWidth;
    }

    public float getBoxHeight() {
        return boxHeight;
    }

    public int getNumFaces() {
        return numFaces;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public String getBoxName() {
        return boxName;
    }

    public String getBoxType() {
        return boxType;
    }
}
