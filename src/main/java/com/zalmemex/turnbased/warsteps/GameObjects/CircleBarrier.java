/*
 * Builds an eight-sided static Box2D barrier that approximates a circle whose radius is half the
 * box height. createBody sizes the box from the image minus a margin and creates the static body
 * in the active level screen's world. In normal mode it then computes only the outer vertices. In
 * debug mode it also creates an inactive outer body, which computes them too, so outerVertices is
 * filled on both paths. The outer octagon is wider by soldierRadius and is stored as world-space
 * points for steering soldiers around the barrier.
 */
package com.zalmemex.turnbased.warsteps.GameObjects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;

public class CircleBarrier extends Barrier {
    // Count faces from center in 1 quarter
    int facesPerQuarter = 2; // total faces 8

    public CircleBarrier(float xTrans, float yTrans, float width, float height) {
        super(xTrans, yTrans, width, height);
        // Every vertex array in this class is sized from numFaces, here 2 * 4 = 8.
        numFaces = facesPerQuarter*4;
        // Extra clearance added to the radius of the outer octagon, in the same units as
        // boxHeight.
        soldierRadius = 1.1f;
    }

    public CircleBarrier(float xTrans, float yTrans, float width, float height, String boxName) {
        super(xTrans, yTrans, boxName);
        numFaces = facesPerQuarter*4;
        soldierRadius = 1.1f;
    }

    @Override
    public ArrayList<Vector2> getOuterVertices(){
        // Null until initOuterVertices has run, which createBody triggers on both of its paths.
        return outerVertices;
    }

    // Create faces for collide with soldier. Vertices are translated to the body position
    @Override
    public void initOuterVertices(){
        // Built once; later calls leave the existing list untouched.
        if(outerVertices == null){
            outerVertices = new ArrayList<Vector2>();
            // Angle walk with facesPerQuarter 2 is 90, 45, then 0, 45, 90, 135, 180, 225 degrees.
            // The sine sign flip after the first quarter, together with corX = -cos, yields top,
            // upper-left, left, lower-left, bottom, lower-right, right, upper-right: a
            // counterclockwise loop.
            float stepRad = (float)90/(float)facesPerQuarter;
            float nextRad = 90;
            for(int i = 0; i < numFaces; i++){
                float sinDraw = 0;
                float cosDraw = 0;
                if(i < facesPerQuarter){
                    // 0.017453292 converts degrees to radians.
                    sinDraw = (float)Math.sin(0.017453292F * nextRad);
                    cosDraw = (float)Math.cos(0.017453292F * nextRad);
                    nextRad -= stepRad;
                }else{
                    sinDraw = -(float)Math.sin(0.017453292F * nextRad);
                    cosDraw = (float)Math.cos(0.017453292F * nextRad);
                    nextRad += stepRad;
                }
                // X
                float corX = -cosDraw*((boxHeight/2)+soldierRadius);
                // Y
                float corY = sinDraw*((boxHeight/2)+soldierRadius);
                // Radius is half the box height plus soldierRadius. With boxHeight 4 the radius is
                // 2 + 1.1 = 3.1, so the upper-left point is about (-2.19, 2.19) before
                // translation.
                Vector2 vec = new Vector2(corX,corY);
                // Shifts the point by the same center that createBody uses as the body position,
                // so these points line up with the physics shape.
                vec.set(vec.x + xTrans + halfImageWidth, vec.y + yTrans + halfImageHeight);
                outerVertices.add(vec);
            }
        }
    }

    // Create box2D body
    @Override
    public void createBody(float margin){
        // Box model sizes
        boxWidth = imageWidth - margin;
        // Only the height sets the octagon radius. boxHeight must be set here before
        // initOuterVertices or createOuterBody run, since both read it.
        boxHeight = imageHeight - margin;
        // Body for draw
        BodyDef bdef2 = new BodyDef();
        bdef2.type = BodyDef.BodyType.StaticBody;
        // The body origin is the image center, so the vertices below are relative to that center.
        bdef2.position.set(xTrans + halfImageWidth, yTrans + halfImageHeight);
        // Depending on the selected screen save or create rectangle
        if(GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            pBody = LevelScreen.getWorld().createBody(bdef2);
        } else {
            pBody = LevelScreenMultiplayer.getWorld().createBody(bdef2);
        }
        // Model shape
        PolygonShape rectShape = new PolygonShape();
        // Three parallel arrays: local vertices for the shape, world-space copies, and a
        // per-vertex sign marker.
        boxVertices = new Vector2[numFaces];
        boxVerticesTranslated = new Vector2[numFaces];
        normalizedBoxVertices = new Vector2[numFaces];
        float stepRad = (float)90/(float)facesPerQuarter;
        float nextRad = 90;
        for(int i = 0; i < numFaces; i++){
            float sinDraw = 0;
            float cosDraw = 0;
            if(i < facesPerQuarter){
                sinDraw = (float)Math.sin(0.017453292F*nextRad);
                cosDraw = (float)Math.cos(0.017453292F*nextRad);
                nextRad -= stepRad;
            }else{
                sinDraw = -(float)Math.sin(0.017453292F*nextRad);
                cosDraw = (float)Math.cos(0.017453292F*nextRad);
                nextRad += stepRad;
            }
            // X
            float corX = -cosDraw*(boxHeight/2);
            // Y
            float corY = sinDraw*(boxHeight/2);
            // Same octagon walk as initOuterVertices but without the soldier clearance, so
            // boxHeight 4 gives vertices at radius 2.
            boxVertices[i] = new Vector2(corX,corY);
            boxVerticesTranslated[i] = new Vector2(corX + xTrans + halfImageWidth, corY + yTrans + halfImageHeight);
            // A negative coordinate maps to 0.5 and a positive one to 2.5.
            normalizedBoxVertices[i] = new Vector2(
                    corX/Math.abs(corX) + 1.5f,
                    corY/Math.abs(corY) + 1.5f);
        }
        rectShape.set(boxVertices);
        fixture = pBody.createFixture(rectShape, 1.0f);
        // The fixture keeps its own copy of the shape, so the shape can be disposed once the
        // fixture exists.
        rectShape.dispose();
        // Save link to this object into body
        pBody.setUserData(this);

        // For debug mode draw more model
        if (!GameConstants.DEBUG_MODE) {
            // Create outer vertices only
            initOuterVertices();

        } else {
            // Create outer (unactive) body
            createOuterBody();
        }
    }

    // Create body "outside the scene" (outer polygon)
    // Its geometry is used for avoiding collision between soldier and barriers
    @Override
    public void createOuterBody(){
        // Mirrors the drawn body's position but uses the enlarged radius. It is created from
        // createBody only in debug mode.
        BodyDef bdef3 = new BodyDef();
        bdef3.type = BodyDef.BodyType.StaticBody;
        bdef3.position.set(xTrans + halfImageWidth, yTrans + halfImageHeight);
        bdef3.active = false; // Disable physic body. It's used only for store geometry.

        // Depending on the selected screen save or create rectangle
        if(GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            outerBody = LevelScreen.getWorld().createBody(bdef3);
        } else {
            outerBody = LevelScreenMultiplayer.getWorld().createBody(bdef3);
        }
        // Model shape
        PolygonShape rectShape2 = new PolygonShape();
        // Vertices for faces
        Vector2 vertices2[] = new Vector2[numFaces];
        float stepRad = (float)90/(float)facesPerQuarter;
        float nextRad = 90;
        for(int i = 0; i < numFaces; i++){
            float sinDraw = 0;
            float cosDraw = 0;
            if(i < facesPerQuarter){
                sinDraw = (float)Math.sin(0.017453292F*nextRad);
                cosDraw = (float)Math.cos(0.017453292F*nextRad);
                nextRad -= stepRad;
            }else{
                sinDraw = -(float)Math.sin(0.017453292F*nextRad);
                cosDraw = (float)Math.cos(0.017453292F*nextRad);
                nextRad += stepRad;
            }
            // X
            float corX = -cosDraw*((boxHeight/2)+soldierRadius);
            // Y
            float corY = sinDraw*((boxHeight/2)+soldierRadius);
            // Stored as local coordinates, because the body position supplies the translation;
            // initOuterVertices instead adds the offset by hand.
            vertices2[i] = new Vector2(corX,corY);
        }
        rectShape2.set(vertices2);
        outerFixture = outerBody.createFixture(rectShape2, 1.0f);
        rectShape2.dispose();
        // Save link to this object into body
        outerBody.setUserData(this);
        // Create outer vertices for avoiding collide with soldier
        initOuterVertices();
    }
}
