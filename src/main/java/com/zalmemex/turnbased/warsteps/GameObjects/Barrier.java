/*
 * Represents a rectangular obstacle on a level as a scene2d actor backed by a static Box2D body,
 * placed in the world that the current screen type selects. createBody must run first. It builds
 * the padded collision box and the world-space corner lists, then the outer corner list, which
 * enlarges the box by the soldier radius. In debug mode it also builds an inactive, enlarged outer
 * body. Moves, turns and resizes keep existing bodies in step with xTrans, yTrans and angle;
 * resizes rebuild the bodies, and turns also rotate the outer corners about the body centre.
 * getSimpleBarrier exports the geometry as a plain snapshot.
 */
package com.zalmemex.turnbased.warsteps.GameObjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameObjects.SimpleObjects.SimpleBarrier;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;

public class Barrier extends Actor {
    /**
     * pBody is the padded collision box; outerBody exists only after createOuterBody, which
     * createBody calls in debug mode.
     */
    Body pBody, outerBody;
    Fixture fixture, outerFixture;
    /**
     * Body-local corners, listed counterclockwise from bottom left; createOuterBody overwrites
     * them with the enlarged outer corners.
     */
    Vector2[] boxVertices;
    /**
     * normalizedBoxVertices hold each corner's sign per axis, e.g. (-1,-1) for the first;
     * boxVerticesTranslated hold the world corners as placed at angle 0 in createBody.
     */
    Vector2[] normalizedBoxVertices, boxVerticesTranslated;
    float xTrans = 0, yTrans = 0, angle = 0;
    float origX, origY, boxWidth, boxHeight, boxPadding;
    int numFaces = 4;
    ArrayList<Vector2> soldierPositions = new ArrayList<Vector2>(), waypointPositions = new ArrayList<Vector2>();
    ArrayList<Vector2> outerVertices = null;
    boolean pointInside = false, isColored = false;
    float imageWidth, imageHeight, halfImageWidth, halfImageHeight, soldierRadius;
    /**
     * dx and dy sum every moveX and moveY offset, so a later setX or setY keeps that shift.
     */
    float dx = 0;
    float dy = 0;
    Color barrierColor;
    MySprite objectTexture;
    String boxName, boxType;

    /**
     * Size comes from the sprite. Only this constructor sets halfImageWidth and halfImageHeight,
     * which createBody, setX and setY add to xTrans and yTrans to place the body centre; the other
     * constructors leave them at zero.
     */
    public Barrier(float xTrans, float yTrans, String spriteName) {
        this.xTrans = xTrans;
        this.yTrans = yTrans;

        objectTexture = GameAssetManager.getObjectSprite(spriteName);

        imageWidth = objectTexture.getWidth();
        imageHeight = objectTexture.getHeight();
        halfImageWidth = objectTexture.getWidth() / 2;
        halfImageHeight = objectTexture.getHeight() / 2;

        soldierRadius = GameConstants.SOLDIER_RADIUS;
    }

    public Barrier(float x, float y, float width, float height) {
        this.xTrans = x;
        this.yTrans = y;
        this.imageWidth = width;
        this.imageHeight = height;

        soldierRadius = GameConstants.SOLDIER_RADIUS;
    }

    /**
     * Only this constructor sets barrierColor and raises isColored.
     */
    public Barrier(float x, float y, float width, float height, Color c) {
        this.xTrans = x;
        this.yTrans = y;
        this.imageWidth = width;
        this.imageHeight = height;
        barrierColor = c;
        isColored = true;

        soldierRadius = GameConstants.SOLDIER_RADIUS;
    }

    public void draw(Batch batch, float alpha){
        super.draw(batch, alpha);
    }

    public void act(float delta){

    }

    public void createBody(float paddingInside){
        boxPadding = paddingInside;
        // Padding is taken once from each dimension, e.g. a 64x32 image with padding 4 gives a
        // 60x28 box.
        boxWidth = imageWidth - paddingInside;
        boxHeight = imageHeight - paddingInside;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(xTrans + halfImageWidth, yTrans + halfImageHeight);

        // Career play uses LevelScreen's world; every other screen type uses
        // LevelScreenMultiplayer's.
        if(GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            pBody = LevelScreen.getWorld().createBody(bodyDef);
        }
        else{
            pBody = LevelScreenMultiplayer.getWorld().createBody(bodyDef);
        }

        PolygonShape boxShape = new PolygonShape();
        boxVertices = new Vector2[numFaces];
        normalizedBoxVertices = new Vector2[numFaces];
        boxVerticesTranslated = new Vector2[numFaces];

        // Corners are centred on the body origin and wound counterclockwise, as Box2D polygons
        // expect; for a 60x28 box they are (-30,-14), (30,-14), (30,14), (-30,14).
        boxVertices[0] = new Vector2(0 - boxWidth/2,  0 - boxHeight/2);
        boxVertices[1] = new Vector2(boxWidth/2, 0 - boxHeight/2);
        boxVertices[2] = new Vector2(boxWidth/2, boxHeight/2);
        boxVertices[3] = new Vector2(0 - boxWidth/2, boxHeight/2);

        for(int i = 0; i < numFaces; i++){
            // Dividing a coordinate by its magnitude keeps only its sign, giving (-1,-1), (1,-1),
            // (1,1), (-1,1); a zero width or height gives 0/0, which is NaN.
            normalizedBoxVertices[i] = new Vector2(boxVertices[i].x/Math.abs(boxVertices[i].x), boxVertices[i].y/Math.abs(boxVertices[i].y));
            // Adds the body centre at creation, with no rotation: centre (100,50) turns (-30,-14)
            // into (70,36) and (30,14) into (130,64). Later moves and turns leave these values
            // unchanged.
            boxVerticesTranslated[i] = new Vector2(boxVertices[i].x + pBody.getPosition().x, boxVertices[i].y + pBody.getPosition().y);
        }

        boxShape.set(boxVertices);

        fixture = pBody.createFixture(boxShape, 1);

        // The fixture holds its own copy of the shape, so the shape can be released here.
        boxShape.dispose();

        // Links the body back to this barrier; setName, setWidth and setHeight replace it with the
        // name string.
        pBody.setUserData(this);

        // Outside debug mode only the outer corner list is built; createOuterBody builds the outer
        // body and then the same list.
        if(GameConstants.DEBUG_MODE == false) {
            initOuterVertices();
        }
        else{
            createOuterBody();
        }
    }

    /**
     * Needs createBody to have run first, since it writes into the boxVertices array allocated
     * there.
     */
    public void createOuterBody(){
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(xTrans + halfImageWidth, yTrans + halfImageHeight);
        // Starts inactive, so it takes no part in collisions until setOuterBodyActive(true).
        bodyDef.active = false;

        if(GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            outerBody = LevelScreen.getWorld().createBody(bodyDef);
        }
        else{
            outerBody = LevelScreenMultiplayer.getWorld().createBody(bodyDef);
        }

        PolygonShape boxShape = new PolygonShape();

        // Grows the full image, not the padded box, by one soldier radius per side; a 64x32 image
        // with radius 10 gives half sizes 42 and 26. The outer corner list grows the padded box
        // instead, so the two shapes differ by the padding.
        boxVertices[0] = new Vector2(0 - (imageWidth + soldierRadius*2)/2,  0 - (imageHeight + soldierRadius*2)/2);
        boxVertices[1] = new Vector2((imageWidth + soldierRadius*2)/2, 0 - (imageHeight + soldierRadius*2)/2);
        boxVertices[2] = new Vector2((imageWidth + soldierRadius*2)/2, (imageHeight + soldierRadius*2)/2);
        boxVertices[3] = new Vector2(0 - (imageWidth + soldierRadius*2)/2, (imageHeight + soldierRadius*2)/2);

        boxShape.set(boxVertices);

        outerFixture = outerBody.createFixture(boxShape, 1);

        boxShape.dispose();

        outerBody.setUserData(this);

        initOuterVertices();
    }

    /**
     * pBody is used without a null check, so a body must exist. outerVertices are kept, so a later
     * createBody reuses the old list.
     */
    public void removeBody(){
        pBody.destroyFixture(fixture);
        pBody.getWorld().destroyBody(pBody);
        pBody = null;
        if(outerBody != null) {
            outerBody.destroyFixture(outerFixture);
            outerBody.getWorld().destroyBody(outerBody);
            outerBody = null;
        }
    }

    public ArrayList<Vector2> getOuterVertices(){
        return outerVertices;
    }

    /**
     * Builds the list only once; setWidth and setHeight set it to null first so it gets rebuilt.
     * Each corner moves out by soldierRadius along its signs: with radius 10, (70,36) becomes
     * (60,26) and (130,64) becomes (140,74).
     */
    public void initOuterVertices(){
        // Увеличиваем размеры препятствия
        if(outerVertices == null) {
            outerVertices = new ArrayList<Vector2>();
            for(int i = 0; i < numFaces; i++){
                Vector2 newV = new Vector2(boxVerticesTranslated[i].x + soldierRadius*normalizedBoxVertices[i].x, boxVerticesTranslated[i].y + soldierRadius*normalizedBoxVertices[i].y);
                outerVertices.add(newV);
            }
        }
    }

    /**
     * Turns each stored corner about the current body centre and writes it back, so turns add up
     * on the list; needs pBody and a built list.
     */
    public void rotateOuterVertices(float rotation){
        for(int i = 0; i < outerVertices.size(); i++){
            outerVertices.set(i, GameConstants.RotateV2AroundPoint(outerVertices.get(i), rotation, pBody.getPosition()));
        }
    }

    /**
     * Looks only at the x step of a[0]→a[1] and b[0]→b[1]. It is true when both are positive or
     * both negative, and false if either is zero. E.g. (0,0)→(2,5) and (1,1)→(3,0) both step +2,
     * giving true.
     */
    public boolean vectorsInOneDirection(Vector2[] a, Vector2[] b){
        boolean res = false;

        res = (a[1].x - a[0].x > 0 && b[1].x - b[0].x > 0) || (a[1].x - a[0].x < 0 && b[1].x - b[0].x < 0);

        return res;
    }
    /**
     * angle is kept in degrees and converted to radians for Box2D.
     */
    public void setAngle(float nAngle){
        float prevAngle = angle;
        angle = nAngle;

        if(pBody != null) {
            pBody.setTransform(pBody.getPosition(), (float) Math.PI / 180 * angle);
        }

        if(outerBody != null){
            // Takes pBody's position so both bodies stay concentric.
            outerBody.setTransform(pBody.getPosition(), (float) Math.PI / 180 * angle);
        }

        if(objectTexture != null){
            objectTexture.setAngle(angle);
        }
        // getOrig and getSimpleBarrier report the image centre as the origin.
        origX = imageWidth / 2;
        origY = imageHeight / 2;
        if(pBody != null) {
            // The corners turn by the change of angle, as they already stand at the old one.
            rotateOuterVertices(angle - prevAngle);
        }
    }

    public void setOuterBodyActive(boolean active){
        if(outerBody != null) {
            outerBody.setActive(active);
        }
    }

    /**
     * Adds the accumulated dx: after moveX(5) from dx 0, setX(20) stores 25. Bodies go to the
     * image centre and keep their angle; outerVertices are not moved.
     */
    public void setX(float newX){
        xTrans = newX + dx;
        if(pBody != null) {
            pBody.setTransform(xTrans + halfImageWidth, getY() + halfImageHeight, (float) Math.PI / 180 * angle);
        }
        if(outerBody != null) {
            outerBody.setTransform(xTrans + halfImageWidth, getY() + halfImageHeight, (float) Math.PI / 180 * angle);
        }
    }

    public void setY(float newY){
        yTrans = newY + dy;
        if(pBody != null) {
            pBody.setTransform(getX() + halfImageWidth, yTrans + halfImageHeight, (float) Math.PI / 180 * angle);
        }
        if(outerBody != null) {
            outerBody.setTransform(getX() + halfImageWidth, yTrans + halfImageHeight, (float) Math.PI / 180 * angle);
        }
    }

    /**
     * Shifts both the position and the running dx, so the offset survives a later setX.
     */
    public void moveX(float value){
        dx += value;
        xTrans = xTrans + value;
        if(pBody != null) {
            pBody.setTransform(xTrans + halfImageWidth, getY() + halfImageHeight, (float) Math.PI / 180 * angle);
        }
        if(outerBody != null) {
            outerBody.setTransform(xTrans + halfImageWidth, getY() + halfImageHeight, (float) Math.PI / 180 * angle);
        }
    }

    public void moveY(float value){
        dy += value;
        yTrans = yTrans + value;
        if(pBody != null) {
            pBody.setTransform(xTrans + halfImageWidth, getY() + halfImageHeight, (float) Math.PI / 180 * angle);
        }
        if(outerBody != null) {
            outerBody.setTransform(xTrans + halfImageWidth, getY() + halfImageHeight, (float) Math.PI / 180 * angle);
        }
    }

    /**
     * Replaces the user data that createBody set to this barrier with the name string; needs
     * pBody.
     */
    public void setName(String newName){ boxName = newName; pBody.setUserData(newName); }

    @Override
    public void setWidth(float newWidth){
        // Old bodies are destroyed and rebuilt with the last padding; if no body exists yet, this
        // call creates one.
        imageWidth = newWidth;
        if(pBody != null) {
            pBody.destroyFixture(fixture);
            pBody.getWorld().destroyBody(pBody);
            if(outerBody != null) {
                outerBody.destroyFixture(outerFixture);
                outerBody.getWorld().destroyBody(outerBody);
                outerBody = null;
            }
        }
        // Clearing the list makes initOuterVertices rebuild it for the new size.
        outerVertices = null;
        createBody(boxPadding);
        if(GameConstants.DEBUG_MODE && outerBody == null) {
            createOuterBody();
        }
        // createBody set the user data back to this barrier, so the name is restored here.
        pBody.setUserData(boxName);
    }

    @Override
    public void setHeight(float newHeight){
        // Same rebuild as setWidth, driven by the new height.
        imageHeight = newHeight;
        if(pBody != null) {
            pBody.destroyFixture(fixture);
            pBody.getWorld().destroyBody(pBody);
            if(outerBody != null) {
                outerBody.destroyFixture(outerFixture);
                outerBody.getWorld().destroyBody(outerBody);
                outerBody = null;
            }
        }
        outerVertices = null;
        createBody(boxPadding);
        if(GameConstants.DEBUG_MODE && outerBody == null) {
            createOuterBody();
        }
        pBody.setUserData(boxName);
    }

    public void setBoxType(String s){ boxType = s; }
    public boolean getPointInside(){ return pointInside; }
    public Vector2[] getBoxVerticesTranslated(){ return boxVerticesTranslated; }
    public float getAngle(){ return angle; }
    public Vector2 getPosition(){
        // Without a body the centre is computed from the sprite size, so that branch needs the
        // sprite constructor.
        if(pBody != null) {
            return pBody.getTransform().getPosition();
        }
        else{
            return new Vector2(xTrans + objectTexture.getWidth() * 0.5f, yTrans + objectTexture.getHeight() * 0.5f);
        }
    }
    public Vector2 getSize(){
        return new Vector2(imageWidth, imageHeight);
    }
    public Vector2 getOrig(){ return new Vector2(origX, origY); }
    public MySprite getSprite(){ return objectTexture; }

    @Override
    public float getX(){
        return xTrans;
    }

    @Override
    public float getY(){ return yTrans; }

    @Override
    public float getWidth(){
        return imageWidth;
    };

    @Override
    public float getHeight(){
        return imageHeight;
    }

    public String getBoxName(){
        return boxName;
    }
    public String getBoxType(){ return boxType; }

    /**
     * Copies geometry, naming and offset fields into a plain SimpleBarrier; bodies, sprite, colour
     * and outer corners are not included.
     */
    public SimpleBarrier getSimpleBarrier(){
        SimpleBarrier simpleBarrier = new SimpleBarrier();

        simpleBarrier.setxTrans(xTrans);
        simpleBarrier.setyTrans(yTrans);
        simpleBarrier.setImageWidth(imageWidth);
        simpleBarrier.setImageHeight(imageHeight);
        simpleBarrier.setBoxWidth(boxWidth);
        simpleBarrier.setBoxHeight(boxHeight);
        simpleBarrier.setAngle(angle);
        simpleBarrier.setOrigX(origX);
        simpleBarrier.setOrigY(origY);
        simpleBarrier.setNumFaces(numFaces);
        simpleBarrier.setBoxName(boxName);
        simpleBarrier.setBoxType(boxType);
        simpleBarrier.setDx(dx);
        simpleBarrier.setDy(dy);

        return simpleBarrier;
    }
}
