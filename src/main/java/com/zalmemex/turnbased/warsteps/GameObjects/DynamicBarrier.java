/*
 * Wraps a dynamic Box2D box body that lives in the single-player level's world and is rebuilt each
 * time set is called. set stores the position and size, destroys any previous body and calls
 * createBody. createBody builds local, sign-marker and world-space vertex arrays, then attaches
 * the body with this object as its user data. getBodyPosition reads the simulated position, so set
 * must run before it.
 */
package com.zalmemex.turnbased.warsteps.GameObjects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;

/**
 * Dynamic box2D object for collision
 */
public class DynamicBarrier extends Actor {
    // Start position
    float xTrans;
    float yTrans;
    // Object size
    float width;
    float height;

    // Box2D body
    Body objectBody;
    float boxHeight;
    float boxWidth;
    /**
     * Four corners; the arrays in createBody are sized from this.
     */
    int numFaces = 4;
    Vector2[] boxVertices;
    Vector2[] normalizedBoxVertices;
    Vector2[] boxVerticesTranslated;

    // Create body with position and size
    public void set(float xTrans, float yTrans, float width, float height){
        // If body is exist remove it
        if(objectBody != null){
            // Destroying the old body first keeps only one body per object in the world.
            LevelScreen.getWorld().destroyBody(objectBody);
        }
        // Set new params and create new body
        this.xTrans = xTrans;
        this.yTrans = yTrans;
        this.width = width;
        this.height = height;
        createBody();
    }

    // Create box2D body
    public void createBody(){
        // Box model sizes
        boxWidth = width;
        boxHeight = height;

        // Body definition
        BodyDef bdef2 = new BodyDef();
        bdef2.type = BodyDef.BodyType.DynamicBody;
        bdef2.position.set(xTrans, yTrans);
        Body pBody = LevelScreen.getWorld().createBody(bdef2);
        // Model shape
        PolygonShape rectShape = new PolygonShape();

        // Vertices for faces
        boxVertices = new Vector2[numFaces];
        normalizedBoxVertices = new Vector2[numFaces];
        boxVerticesTranslated = new Vector2[numFaces];
        // width and height act as half extents. Width 1 and height 2 give corners from (-1,-2) to
        // (1,2), a 2 by 4 box, listed counterclockwise from the bottom-left.
        boxVertices[0] = new Vector2(0-boxWidth,0-boxHeight);
        boxVertices[1] = new Vector2(boxWidth,0-boxHeight);
        boxVertices[2] = new Vector2(boxWidth,boxHeight);
        boxVertices[3] = new Vector2(0-boxWidth,boxHeight);

        pBody.getPosition();
        for(int i=0;i<numFaces;i++){
            // Each corner is reduced to the signs of its coordinates, for example (-1,-1) for the
            // first corner.
            normalizedBoxVertices[i] = new Vector2(boxVertices[i].x/Math.abs(boxVertices[i].x),
                    boxVertices[i].y/Math.abs(boxVertices[i].y));
            // World-space corners at creation time; nothing here updates them as the dynamic body
            // moves.
            boxVerticesTranslated[i] = new Vector2(boxVertices[i].x + pBody.getPosition().x,
                    boxVertices[i].y + pBody.getPosition().y);
        }

        rectShape.set(boxVertices);
        pBody.createFixture(rectShape, 1.0f);
        rectShape.dispose();
        objectBody = pBody;
        // Save link to this object into body
        pBody.setUserData(this);
    }

    public Vector2 getBodyPosition(){
        // Reads the current transform, which follows the simulation rather than the stored xTrans
        // and yTrans.
        return objectBody.getTransform().getPosition();
    }
}
