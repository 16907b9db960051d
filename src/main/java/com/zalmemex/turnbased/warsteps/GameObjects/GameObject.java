/*
 * Represents a placed level object: a scene2d actor that draws either a MySprite texture or a
 * Sprite with its position, size and rotation. It may also own named Barrier collision bodies and
 * a list of route-point objects. Objects are built from a sprite, a region name, raw JSON or a
 * SimpleGameObject; the last also rebuilds barriers and route points. moveX and moveY shift the
 * barriers along with the image, while the name-based box methods create, replace or destroy
 * barrier bodies. getSimpleGameObject turns the object back into a SimpleGameObject with barriers
 * as a JSON string, which the SimpleGameObject constructor reverses.
 */
package com.zalmemex.turnbased.warsteps.GameObjects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.zalmemex.turnbased.warsteps.GameObjects.SimpleObjects.SimpleBarrier;
import com.zalmemex.turnbased.warsteps.GameObjects.SimpleObjects.SimpleGameObject;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class GameObject extends Actor {

    // Start coordinates
    float xPos;
    float yPos;
    // Size
    float image_width;
    float image_height;
    // Rotate angle of image
    float image_angle = 0;
    /**
     * Kept equal to image_angle in radians only by setAngle; draw uses the degree value.
     */
    float image_angle_radians = 0;
    // Center point
    float origX;
    /**
     * Rotation origin relative to the lower-left corner. The sprite and region-name constructors
     * place it at the image center.
     */
    float origY;

    // Usual texture
    Sprite sprite;
    // Special texture
    MySprite objectTexture;

    // Region name (for finding texture)
    String region_name;
    // Barriers for object (act as borders)
    HashMap<String, Barrier> box2DMap = null;
    // Whether object has box2D barriers
    boolean isHaveBox2D;

    // Type of object
    String type = "GameObject";

    // Drawing mode of object
    String layerType;
    // Route points of object
    ArrayList<GameObject> route_points;

    /**
     * Kept from the SimpleGameObject constructor; it stays null for objects built any other way.
     */
    SimpleGameObject simpleGameObject;

    public GameObject(){ }

    // Creating object from sprite
    public GameObject(Sprite sprite, String region_name, float xPos, float yPos){
        this.xPos = xPos;
        this.yPos = yPos;
        this.region_name = region_name;
        this.sprite = sprite;
        // Sprite sizes are converted from pixels to meters. The region-name constructor instead
        // uses the special texture's size as it is.
        image_width = GameConstants.convertPixelsToMeters(sprite.getWidth());
        image_height = GameConstants.convertPixelsToMeters(sprite.getHeight());

        origX = image_width/2;
        origY = image_height/2;

        layerType = GameConstants.LAYER_BOTTOM;
    }

    // Deserialize object from json value
    public GameObject(JsonValue jsonObject){
        // Only geometry is read here: no texture, layer, barriers or route points. Draw therefore
        // renders nothing for such an object.
        xPos = jsonObject.getFloat("xPos");
        yPos = jsonObject.getFloat("yPos");
        image_width = jsonObject.getFloat("image_width");
        image_height = jsonObject.getFloat("image_height");
        image_angle = jsonObject.getFloat("image_angle");
        image_angle_radians = jsonObject.getFloat("image_angle_radians");
        origX = jsonObject.getFloat("origX");
        origY = jsonObject.getFloat("origY");
    }

    // Creating object from SimpleGameObject
    @SuppressWarnings("unchecked")
    public GameObject(SimpleGameObject simpleGameObject, boolean makeBox2D){
        xPos = simpleGameObject.getxPos();
        yPos = simpleGameObject.getyPos();
        image_width = simpleGameObject.getImage_width();
        image_height = simpleGameObject.getImage_height();
        image_angle = simpleGameObject.getImage_angle();
        region_name = simpleGameObject.getRegion_name();

        this.simpleGameObject = simpleGameObject;

        // The saved flag picks the texture source. For atlas objects the Sprite is made only when
        // the region's .png is already loaded; otherwise both textures stay null and draw skips
        // the object.
        if(simpleGameObject.getIsFromMySprite()) {
            objectTexture = GameAssetManager.getObjectSprite(region_name);
        } else {
            if(GameAssetManager.getInstance().isLoaded(region_name + ".png", Texture.class)) {
                sprite = new Sprite(GameAssetManager.getInstance().get(region_name + ".png", Texture.class));
            }
        }

        origX = simpleGameObject.getOrigX();
        origY = simpleGameObject.getOrigY();

        layerType = simpleGameObject.getLayerType();

        isHaveBox2D = simpleGameObject.getIsHaveBox2D();
        // Barriers are built only when the caller asks and the saved data says the object has
        // them. Otherwise box2DMap stays null: moveX and moveY skip it, and the name-based box
        // methods need a built map.
        if(makeBox2D && isHaveBox2D){
            box2DMap = new HashMap<>();
            Json json = new Json();
            // The barrier map arrives as a JSON string, the inverse of what getSimpleGameObject
            // writes.
            HashMap<String, SimpleBarrier> barrierMap = json.fromJson(HashMap.class, SimpleBarrier.class, simpleGameObject.getBox2DMap());
            for(String box2DName : barrierMap.keySet()){
                SimpleBarrier simpleBarrier = barrierMap.get(box2DName);
                Barrier barrier;
                // Any type other than the square constant becomes a CircleBarrier.
                if(simpleBarrier.getBoxType().equals(GameConstants.BOX2D_TYPE_SQUARE)){
                    barrier = new Barrier(simpleBarrier.getxTrans(),simpleBarrier.getyTrans(),
                            simpleBarrier.getBoxWidth(),simpleBarrier.getBoxHeight());
                }else{
                    barrier = new CircleBarrier(simpleBarrier.getxTrans(),simpleBarrier.getyTrans(),
                            simpleBarrier.getBoxWidth(),simpleBarrier.getBoxHeight());
                }
                // A margin of 0 gives a body the full size of the barrier image.
                barrier.createBody(0.0f);
                barrier.boxName = box2DName;
                barrier.setAngle(simpleBarrier.getAngle());
                barrier.setBoxType(simpleBarrier.getBoxType());
                // Stored under the JSON key, which is also set as the barrier's name.
                box2DMap.put(box2DName, barrier);
            }
        }

        // Route points are rebuilt recursively with the same makeBox2D flag, so their own barriers
        // and route points are restored too.
        if(simpleGameObject.getRoutePoints() != null && simpleGameObject.getRoutePoints().size() > 0) {
            for(SimpleGameObject simpleObj : simpleGameObject.getRoutePoints()) {
                if(route_points == null) {
                    route_points = new ArrayList<>();
                }
                route_points.add(new GameObject(simpleObj, makeBox2D));
            }
        }
    }

    // Creating object from special texture
    public GameObject(String region_name, float xPos, float yPos){
        this.xPos = xPos;
        this.yPos = yPos;
        this.region_name = region_name;
        this.objectTexture = GameAssetManager.getObjectSprite(region_name);
        image_width = objectTexture.getWidth();
        image_height = objectTexture.getHeight();

        origX = image_width/2;
        origY = image_height/2;

        layerType = GameConstants.LAYER_BOTTOM;
    }

    // Draw object
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Depending on type of texture draw it
        if(objectTexture != null){
            // The special texture wins when both exist. The angle is in degrees and rotates about
            // origX, origY.
            batch.draw(objectTexture.getTexture(), xPos, yPos, origX, origY, image_width, image_height, 1.0f, 1.0f, image_angle);
        }else if(sprite != null){
            batch.draw(sprite, xPos, yPos, origX, origY, image_width, image_height, 1.0f, 1.0f, image_angle);
        }
    }

    // Set position
    @Override
    public void setX(float newX){
        // Unlike moveX, setX moves only the image and leaves barrier bodies where they were.
        this.xPos = newX;
    }

    @Override
    public void setY(float newY){
        this.yPos = newY;
    }

    // Set center position by axis X
    public void setCenterX(float newXCenter){
        // xPos is the lower-left corner: width 4 and center 10 give xPos 8.
        this.xPos = newXCenter - (image_width/2);
    }

    // Set center position by axis Y
    public void setCenterY(float newYCenter){
        this.yPos = newYCenter - (image_height/2);
    }

    // Change box2D position if object was moved
    public void moveX(float newX){
        // A relative move: the same offset is applied to the image and to every barrier.
        this.xPos += newX;
        // Barriers move only when box2DMap has been built.
        if(isHaveBox2D && box2DMap != null) {
            for (String box2DName : box2DMap.keySet()) {
                box2DMap.get(box2DName).moveX(newX);
            }
        }
    }

    // Change box2D position if object was moved
    public void moveY(float newY){
        this.yPos += newY;
        if(isHaveBox2D && box2DMap != null) {
            for (String box2DName : box2DMap.keySet()) {
                box2DMap.get(box2DName).moveY(newY);
            }
        }
    }

    /**
     * boxName must be a key of a built box2DMap; an unknown name or a null map throws. The same
     * holds for the other name-based box methods below.
     */
    public void moveBox2DX(String boxName, float newX){
        box2DMap.get(boxName).moveX(newX);
    }

    public void moveBox2DY(String boxName, float newY){
        box2DMap.get(boxName).moveY(newY);
    }

    @Override
    public void setWidth(float newWidth){
        this.image_width = newWidth;
    }

    @Override
    public void setHeight(float newHeight){
        this.image_height = newHeight;
    }

    // Change angle of image
    public void setAngle(float angle){
        this.image_angle = angle;
        // Degrees to radians: 90 gives about 1.5708.
        image_angle_radians = angle*0.017453292F;
    }

    public void setBox2DWidth(String boxName, float newWidth){
        box2DMap.get(boxName).setWidth(newWidth);
    }

    public void setBox2DHeight(String boxName, float newHeight){
        box2DMap.get(boxName).setHeight(newHeight);
    }

    public void setBox2DAngle(String boxName, float newAngle){
        box2DMap.get(boxName).setAngle(newAngle);
    }

    public void setBox2DType(String name, String newBoxType){
        Barrier barrier = box2DMap.get(name);
        // Replaces the barrier only when the name exists and the type actually changes. A type
        // that is neither square nor circle leaves the old barrier in place.
        if(barrier != null && !box2DMap.get(name).getBoxType().equals(newBoxType)){
            Barrier newBarrier = null;
            if(newBoxType.equals(GameConstants.BOX2D_TYPE_SQUARE)){
                // The replacement is centered on the object and sized to the whole image; it does
                // not copy the old barrier's geometry or angle.
                newBarrier = new Barrier(xPos+image_width/2,yPos+image_height/2,image_width,image_height);
            }else if(newBoxType.equals(GameConstants.BOX2D_TYPE_CIRCLE)){
                newBarrier = new CircleBarrier(xPos+image_width/2,yPos+image_height/2,image_width,image_height);
            }

            if(newBarrier != null) {
                box2DMap.remove(name);
                newBarrier.createBody(0.0f);
                newBarrier.setName(name);
                newBarrier.setBoxType(newBoxType);
                box2DMap.put(name, newBarrier);

                // The old barrier's body is removed only after the replacement has been stored
                // under the same name.
                barrier.removeBody();
                barrier.remove();
            }
        }
    }

    public void addBox2D(String barrierName, String boxType){
        // The flag is set even when boxType matches neither constant and nothing is added.
        isHaveBox2D = true;
        if(box2DMap == null){
            box2DMap = new HashMap<>();
        }
        Barrier barrier = null;
        if(boxType.equals(GameConstants.BOX2D_TYPE_SQUARE)){
            // New barriers start centered on the object and sized to the full image.
            barrier = new Barrier(xPos+image_width/2,yPos+image_height/2,image_width,image_height);
        }else if(boxType.equals(GameConstants.BOX2D_TYPE_CIRCLE)){
            barrier = new CircleBarrier(xPos+image_width/2,yPos+image_height/2,image_width,image_height);
        }
        if (barrier != null) {
            barrier.createBody(0.0f);
            barrier.setName(barrierName);
            barrier.setBoxType(boxType);
            box2DMap.put(barrierName, barrier);
        }
    }

    public void disableBox2D(){
        isHaveBox2D = false;
        // Clear map
        if(box2DMap != null){
            // Works from a copy of the map, then clears it and sets it to null, so a later
            // addBox2D starts with a fresh map.
            HashMap<String, Barrier> barriersCopy = new HashMap<>(box2DMap);
            for(String s : barriersCopy.keySet()){
                barriersCopy.get(s).removeBody();
                barriersCopy.get(s).remove();
            }
            box2DMap.clear();
            box2DMap = null;
        }
    }

    public void deleteBox2D(String boxName){
        // box2DMap must exist. An unknown name is ignored, and isHaveBox2D stays true even if the
        // map becomes empty.
        Barrier barrier = box2DMap.get(boxName);
        if (barrier != null) {
            barrier.removeBody();
            barrier.remove();
            box2DMap.remove(boxName);
        }
    }

    public void setLayerType(String layerType){
        this.layerType = layerType;
    }

    public void setType(String type){
        // A null type is ignored, so the default "GameObject" or the last value set remains.
        if(type != null) {
            this.type = type;
        }
    }

    public void addRoutePoint(GameObject gameObject){
        if(route_points == null){
            route_points = new ArrayList<>();
        }
        route_points.add(gameObject);
    }

    public void removeRoutePoint(GameObject gameObject) {
        // Removes the first equal element; objects not in the list are ignored.
        if(route_points != null && route_points.contains(gameObject)){
            route_points.remove(gameObject);
        }
    }

    // Whether route points are shown
    boolean isShowRoutePoints = false;
    /**
     * Only stored here; getSimpleGameObject does not save it.
     */
    public void setIsShowRoutePoints(boolean value){
        isShowRoutePoints = value;
    }

    // Get position
    @Override
    public float getX(){
        return xPos;
    }

    @Override
    public float getY(){
        return yPos;
    }

    // Get center position
    public float getXCenter(){
        return xPos + (image_width/2);
    }

    public float getYCenter(){
        return yPos + (image_height/2);
    }

    // Get object sizes
    @Override
    public float getWidth(){
        return image_width;
    }

    @Override
    public float getHeight(){
        return image_height;
    }

    // Get center offset
    @Override
    public float getOriginX(){
        return origX;
    }

    @Override
    public float getOriginY(){
        return origY;
    }

    public String getRegionName(){
        return region_name;
    }

    public float getAngle(){
        return image_angle;
    }

    public boolean getIsHaveBox2D(){
        return isHaveBox2D;
    }

    public String getBox2DType(String boxName){
        return box2DMap.get(boxName).getBoxType();
    }

    public float getBox2DX(String boxName){
        return box2DMap.get(boxName).getX();
    }

    public float getBox2DY(String boxName){
        return box2DMap.get(boxName).getY();
    }

    public float getBox2DWidth(String boxName){
        return box2DMap.get(boxName).getWidth();
    }

    public float getBox2DHeight(String boxName){
        return box2DMap.get(boxName).getHeight();
    }

    public float getBox2DAngle(String boxName){
        return box2DMap.get(boxName).getAngle();
    }

    public String getLayerType(){
        return layerType;
    }

    public Set<String> getBox2DNamesSet(){
        // Returns the map's own key set rather than a snapshot, and needs a built map.
        return box2DMap.keySet();
    }

    // Convert object into serializable form
    public SimpleGameObject getSimpleGameObject(){
        // Saves position, size, angle, region, origin, layer, barriers and route points; type and
        // isShowRoutePoints are not written.
        SimpleGameObject simpleGameObject = new SimpleGameObject();

        // For serialize Map
        Json json = new Json();

        simpleGameObject.setxPos(xPos);
        simpleGameObject.setyPos(yPos);

        simpleGameObject.setImage_width(image_width);
        simpleGameObject.setImage_height(image_height);
        simpleGameObject.setImage_angle(image_angle);
        simpleGameObject.setRegion_name(region_name);

        simpleGameObject.setOrigX(origX);
        simpleGameObject.setOrigY(origY);

        simpleGameObject.setLayerType(layerType);

        simpleGameObject.setIsHaveBox2D(isHaveBox2D);
        // Barriers are written as a JSON string keyed by name, and only when the flag is set and
        // the map exists.
        if(isHaveBox2D){
            HashMap<String, SimpleBarrier> barrierMap = new HashMap<>();
            if(box2DMap != null) {
                for (String boxName : box2DMap.keySet()) {
                    barrierMap.put(boxName, box2DMap.get(boxName).getSimpleBarrier());
                }
                simpleGameObject.setBox2DMap(json.toJson(barrierMap));
            }
        }

        // Save from what source object created, from "atlas" or from "mysprite"
        simpleGameObject.setIsFromMySprite(objectTexture != null);

        // Route points are converted recursively, each carrying its own barriers and route points.
        if(route_points != null){
            ArrayList<SimpleGameObject> objs = new ArrayList<>();
            for(GameObject r : route_points){
                objs.add(r.getSimpleGameObject());
            }
            simpleGameObject.setRoutePoints(objs);
        }

        simpleGameObject.setIsFromMySprite(objectTexture != null);

        return simpleGameObject;
    }

    public TextureRegion getTexture(){
        // A Sprite is itself a TextureRegion. Returns null when neither texture was loaded.
        if(objectTexture != null){
            return objectTexture.getTexture();
        }else{
            return sprite;
        }
    }

    public String getType(){
        return (type == null)?"":type;
    }

    public ArrayList<GameObject> getRoutePoints(){
        // Null until a route point is added or loaded. The stored list itself is returned, so
        // changes to it affect this object.
        return route_points;
    }
}
