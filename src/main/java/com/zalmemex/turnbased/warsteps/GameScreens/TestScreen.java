/*
 * Draws two fixed test polylines, each once as plain lines and once as a textured strip. The
 * constructor turns each point list into per-segment data held in parallel lists: a length, an
 * anchor point and a rotation angle. render() draws the blue and red lines with ShapeRenderer,
 * then overlays the green and red textures with SpriteBatch using that precomputed data. The
 * screen owns its renderer and batch, and dispose() releases them.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;

public class TestScreen implements Screen {
    ShapeRenderer shapeRenderer;
    SpriteBatch spriteBatch;
    Texture pathGreenTex, pathRedTex;

    Vector2 pathStart, pathEnd;

    Vector2 greenPathTexOrig, greenPathTexSize;
    float pathLength, pathAngle;

    /**
     * Segment i of a point list joins points i and i+1; for each list, index i of its
     * rotate-point, length and angle lists describes that segment.
     */
    ArrayList<Vector2> pathArray = new ArrayList<>(), restPathArray = new ArrayList<>();
    ArrayList<Vector2> pathRotatePoints = new ArrayList<>(), restPathRotatePoints = new ArrayList<>();
    ArrayList<Float> pathAngles = new ArrayList<>(), pathLengths = new ArrayList<>();
    ArrayList<Float> restPathAngles = new ArrayList<>(), restPathLengths = new ArrayList<>();


    public TestScreen() {
        shapeRenderer = new ShapeRenderer();
        spriteBatch = new SpriteBatch();
        pathStart = new Vector2(50, 50);
        pathEnd = new Vector2(200, 100);


        pathGreenTex = GameAssetManager.getInstance().get("path_green.png", Texture.class);
        pathRedTex = GameAssetManager.getInstance().get("path_red.png", Texture.class);

        // Repeat wrap lets a draw whose source width is longer than the texture tile it along the
        // segment instead of clamping it.
        pathGreenTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        pathRedTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        pathLength = GameConstants.vectorLength2(pathStart, pathEnd);

        pathAngle = GameConstants.angleBetweenVectors(new Vector2(0,1),
                GameConstants.normalizeVector(new Vector2(pathEnd.x - pathStart.x, pathEnd.y - pathStart.y)));


        // The red list starts at (700,300), the last green point, so the red path continues where
        // the green one ends.
        pathArray.add(pathStart);
        pathArray.add(pathEnd);
        pathArray.add(new Vector2(300, 500));
        pathArray.add(new Vector2(600, 200));
        pathArray.add(new Vector2(700, 300));

        restPathArray.add(new Vector2(700, 300));
        restPathArray.add(new Vector2(500, 600));
        restPathArray.add(new Vector2(300, 600));
        restPathArray.add(new Vector2(200, 700));

        // A list of n points yields n-1 segments; with fewer than two points the loop body never
        // runs.
        for (int i = 0; i < pathArray.size() - 1; i++) {
            Vector2 p1 = pathArray.get(i), p2 = pathArray.get(i+1);
            // The segment length in pixels is taken from GameConstants.vectorLength2 and used as
            // the drawn width.
            float vecLen = GameConstants.vectorLength2(p1, p2);
            Vector2 vec = GameConstants.normalizeVector(new Vector2(p2.x - p1.x, p2.y - p1.y));
            float mainAngle, spriteAngle;

            // For a leftward segment the direction is reversed and the end point becomes the
            // anchor, so the strip is always anchored at its left endpoint: (700,300)->(500,600)
            // is measured as (200,-300) from anchor (500,600).
            if (vec.x < 0) {
                vec = GameConstants.normalizeVector(new Vector2(p1.x - p2.x, p1.y - p2.y));
                mainAngle = GameConstants.angleBetweenVectors(new Vector2(0,1), vec);
                pathRotatePoints.add(pathArray.get(i+1));
            }

            else {
                mainAngle = GameConstants.angleBetweenVectors(new Vector2(0,1), vec);
                pathRotatePoints.add(pathArray.get(i));
            }

            // The angle is measured from the up vector (0,1), while the sprite's length runs along
            // x, so it is turned into a sprite rotation as 90 minus that angle.
            spriteAngle = 90 - mainAngle;

            pathLengths.add(vecLen);
            pathAngles.add(spriteAngle);
        }

        // Same per-segment calculation as above, for the red path.
        for (int i = 0; i < restPathArray.size() - 1; i++) {
            Vector2 p1 = restPathArray.get(i), p2 = restPathArray.get(i+1);
            float vecLen = GameConstants.vectorLength2(p1, p2);
            Vector2 vec = GameConstants.normalizeVector(new Vector2(p2.x - p1.x, p2.y - p1.y));
            float mainAngle, spriteAngle;

            if (vec.x < 0) {
                vec = GameConstants.normalizeVector(new Vector2(p1.x - p2.x, p1.y - p2.y));
                mainAngle = GameConstants.angleBetweenVectors(new Vector2(0,1), vec);
                restPathRotatePoints.add(restPathArray.get(i+1));
            }

            else {
                mainAngle = GameConstants.angleBetweenVectors(new Vector2(0,1), vec);
                restPathRotatePoints.add(restPathArray.get(i));
            }

            spriteAngle = 90 - mainAngle;

            restPathLengths.add(vecLen);
            restPathAngles.add(spriteAngle);
        }
    }


    @Override public void show() {}

    @Override public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Lines are drawn first, so the textured strips cover them.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.BLUE);
        for (int i = 0; i < pathArray.size() - 1; i++) {
            shapeRenderer.line(pathArray.get(i), pathArray.get(i+1));
        }
        shapeRenderer.setColor(Color.RED);
        for (int i = 0; i < restPathArray.size() - 1; i++) {
            shapeRenderer.line(restPathArray.get(i), restPathArray.get(i+1));
        }
        shapeRenderer.end();

        spriteBatch.begin();

        for (int i = 0; i < pathArray.size() - 1; i++) {
            // The origin (0,0) rotates the strip about its bottom-left corner, which is the anchor
            // point; source width equals the segment length, so with Repeat wrap the texture tiles
            // along it rather than stretching.
            spriteBatch.draw(pathGreenTex, pathRotatePoints.get(i).x, pathRotatePoints.get(i).y,
                    0, 0,
                    pathLengths.get(i).intValue(), pathGreenTex.getHeight(), 1, 1,
                    pathAngles.get(i), 0, 0,
                    pathLengths.get(i).intValue(), pathGreenTex.getHeight(), false, false);
        }
        for (int i = 0; i < restPathArray.size() - 1; i++) {
            spriteBatch.draw(pathRedTex, restPathRotatePoints.get(i).x, restPathRotatePoints.get(i).y,
                    0, 0,
                    restPathLengths.get(i).intValue(), pathRedTex.getHeight(), 1, 1,
                    restPathAngles.get(i), 0, 0,
                    restPathLengths.get(i).intValue(), pathRedTex.getHeight(), false, false);
        }
        spriteBatch.end();

    }

    public Vector2 getPathTextureSize(Vector2 pathStart, Vector2 pathEnd) {
        Vector2 pathSize = new Vector2();

        return pathSize;
    }

    @Override public void resize(int width, int height) {}

    @Override public void pause() {}

    @Override public void resume() {}

    /**
     * Only the renderer and batch created in the constructor are disposed; the textures come from
     * GameAssetManager and are left to it.
     */
    @Override public void dispose() {
        shapeRenderer.dispose();
        spriteBatch.dispose();
    }

    @Override public void hide() {}
}
