/*
 * Draws a debug overlay from static lists that other game code fills through the static add
 * methods: raycast lines, four-corner outlines, points, paths, visibility rays and soldier state
 * text. All of this state is static, so every instance draws the same data. The overlay appears
 * only when draw(ShapeRenderer, Batch) is called directly, because the Actor draw override is
 * empty. GameConstants flags decide which groups are drawn: lines in one ShapeRenderer pass,
 * rectangles in a second, then text through the batch. clearArrays empties most lists between
 * updates. The shoot rays keep growing, while the paths and visibility circles are replaced on
 * each add.
 */
package com.zalmemex.turnbased.warsteps;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.OUTERPOINTS_SHOW;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RAYCAST_SHOW_BIG;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RAYCAST_SHOW_SMALL;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SQUAREPOINTS_SHOW;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.STATE_INFO_SHOW;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.VISIBILITY_RAYCASTS_SHOW;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmemex.turnbased.warsteps.Soldiers.AISoldierState;
import com.zalmemex.turnbased.warsteps.Soldiers.SoldierState;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;

import java.util.ArrayList;

public class DebugVisualizer extends Actor {

    /**
     * Each begin list runs parallel to its end list, so the entries at index i form one line.
     */
    static ArrayList<Vector2> beginRaycasts_small = new ArrayList<>();
    static ArrayList<Vector2> endRaycasts_small = new ArrayList<>();
    static ArrayList<Vector2> beginRaycasts_big = new ArrayList<>();
    static ArrayList<Vector2> endRaycasts_big = new ArrayList<>();

    static ArrayList<Vector2> beginRaycasts_shoot = new ArrayList<>();
    static ArrayList<Vector2> endRaycasts_shoot = new ArrayList<>();

    /**
     * Holds corners in groups of four, and each group is drawn as a closed outline.
     */
    static ArrayList<Vector2> squareRaycasts = new ArrayList<>();
    static ArrayList<Vector2> pointsCombined = new ArrayList<>();

    static ArrayList<Vector2> restWay = new ArrayList<>();
    static ArrayList<Vector2> limitedPath = new ArrayList<>();

    static ArrayList<Vector2> enemysVisibilityRaycastBegin = new ArrayList<>();
    static ArrayList<Vector2> enemysVisibilityRaycastEnd = new ArrayList<>();
    /**
     * Runs parallel to the visibility ray lists: true draws that ray red, false draws it green.
     */
    static ArrayList<Boolean> isVisibilityRaycasted = new ArrayList<>();

    /**
     * The shared start point of every visibility-circle line, set together with the circle points.
     */
    static Vector2 positionSoldier;
    static ArrayList<Vector2> visibilityCircles = new ArrayList<>();

    static String soldier_name = "";
    static String curr_state = "";
    static String prev_state = "";
    static String curr_ai_state = "";
    static String prev_ai_state = "";

    String player_info = "Player: ";
    String curr_state_info = "State: ";
    String prev_state_info = "Prev_State: ";
    String curr_ai_state_info = "AI_State: ";
    String prev_ai_state_info = "Prev_AI_State: ";

    BitmapFont font;

    float GAME_WORLD_WIDTH;
    float GAME_WORLD_HEIGHT;

    public DebugVisualizer()
    {
        // The font must already be loaded in GameAssetManager under this path before construction.
        font = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        font.setColor(Color.WHITE);

        GAME_WORLD_WIDTH = GameField.getGameWorldWidth();
        GAME_WORLD_HEIGHT = GameField.getGameWorldHeight();
    }

    public void draw(ShapeRenderer shapeRenderer, Batch batch) {

        // All line shapes are drawn inside this one Line pass; the rectangles need a separate
        // Filled pass below.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

        // The big raycasts take precedence, so small ones are drawn only when big ones are
        // switched off.
        if (RAYCAST_SHOW_BIG) {
            shapeRenderer.setColor(Color.YELLOW);
            for (int i=0; i < beginRaycasts_big.size(); i++) shapeRenderer.line(beginRaycasts_big.get(i), endRaycasts_big.get(i));
        }
        else if (RAYCAST_SHOW_SMALL) {
            shapeRenderer.setColor(Color.YELLOW);
            for (int i=0; i < beginRaycasts_small.size(); i++) shapeRenderer.line(beginRaycasts_small.get(i), endRaycasts_small.get(i));
        }

        if (SQUAREPOINTS_SHOW) {
            shapeRenderer.setColor(Color.BLUE);
            // Steps four at a time, so the list size must be a multiple of four, or get(i+3) goes
            // past the end. For example, eight points draw two outlines.
            for (int i=0; i < squareRaycasts.size(); i+=4) {
                shapeRenderer.line(squareRaycasts.get(i), squareRaycasts.get(i+1));
                shapeRenderer.line(squareRaycasts.get(i+1), squareRaycasts.get(i+2));
                shapeRenderer.line(squareRaycasts.get(i+2), squareRaycasts.get(i+3));
                shapeRenderer.line(squareRaycasts.get(i+3), squareRaycasts.get(i));
            }
        }

        if (VISIBILITY_RAYCASTS_SHOW) {
            for (int i=0; i< enemysVisibilityRaycastBegin.size(); i++) {
                if (isVisibilityRaycasted.get(i)) shapeRenderer.setColor(Color.RED);
                else shapeRenderer.setColor(Color.GREEN);

                shapeRenderer.line(enemysVisibilityRaycastBegin.get(i), enemysVisibilityRaycastEnd.get(i));
            }
        }

        if (VISIBILITY_RAYCASTS_SHOW) {
            shapeRenderer.setColor(Color.SKY);
            for (int i=0; i< visibilityCircles.size(); i++) {
                shapeRenderer.line(positionSoldier, visibilityCircles.get(i));
            }
        }

        // shoot raycasting polygon
        for (int i=0; i < beginRaycasts_shoot.size(); i++)  shapeRenderer.line(beginRaycasts_shoot.get(i), endRaycasts_shoot.get(i));

        shapeRenderer.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Each point becomes a 0.2 by 0.2 square centered on it, from x-0.1 to x+0.1.
        if (OUTERPOINTS_SHOW) {
            shapeRenderer.setColor(Color.CYAN);
            for (int i=0; i < pointsCombined.size(); i++)
                shapeRenderer.rect(pointsCombined.get(i).x - 0.1f, pointsCombined.get(i).y - 0.1f, 0.2f, 0.2f);
        }

        // the last point of the rest way is drawn in blue
        shapeRenderer.setColor(Color.RED);
        // Each rest-path point is a 0.08 square centered on it. The color switches to blue only at
        // the final index, so one point draws blue and nothing else.
        for (int i=0; i < restWay.size(); i++) {
            if (i == restWay.size()-1) shapeRenderer.setColor(Color.BLUE);
            shapeRenderer.rect(restWay.get(i).x-0.04f, restWay.get(i).y-0.04f, 0.08f, 0.08f);
        }

        for (int i=0; i < limitedPath.size(); i++) {
            shapeRenderer.setColor(Color.GREEN);
            shapeRenderer.rect(limitedPath.get(i).x-0.04f, limitedPath.get(i).y-0.04f, 0.08f, 0.08f);
        }

        shapeRenderer.end();

        // Text is drawn in screen pixels from the top down. The player line sits 20px below the
        // top at x 140, and the state lines start 100px below the top at x 40.
        if (STATE_INFO_SHOW) {
            batch.begin();

            font.draw(batch, player_info + soldier_name, 140f, SCREEN_HEIGHT_PX - 20);
            int posX = player_info.length() + soldier_name.length();

            font.draw(batch, curr_state_info + curr_state, 40f, SCREEN_HEIGHT_PX - 100);
            font.draw(batch, prev_state_info + prev_state, 40f, SCREEN_HEIGHT_PX - 120);

            // addAiStateInfo stores the empty literal for a null state, and these checks skip that
            // value, so soldiers without AI state show no AI lines.
            if (curr_ai_state != "") font.draw(batch, curr_ai_state_info + curr_ai_state, 40f, SCREEN_HEIGHT_PX - 160);
            if (prev_ai_state != "") font.draw(batch, prev_ai_state_info + prev_ai_state, 40f, SCREEN_HEIGHT_PX - 180);

            batch.end();
        }

        shapeRenderer.end();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {  }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Leaves the shoot rays, the two paths and the visibility circles untouched. The paths and
     * circles are replaced on their next add instead.
     */
    public static void clearArrays() {
        beginRaycasts_small.clear();
        endRaycasts_small.clear();

        beginRaycasts_big.clear();
        endRaycasts_big.clear();

        squareRaycasts.clear();
        pointsCombined.clear();

        enemysVisibilityRaycastBegin.clear();
        enemysVisibilityRaycastEnd.clear();
        isVisibilityRaycasted.clear();
    }

    /**
     * Appends three rays per call, with begins and ends in the same order so the indexes stay
     * paired.
     */
    public static void addRaycasts_small(Vector2 begin1, Vector2 begin2, Vector2 begin3, Vector2 end1, Vector2 end2, Vector2 end3) {
        beginRaycasts_small.add(begin1);
        beginRaycasts_small.add(begin2);
        beginRaycasts_small.add(begin3);

        endRaycasts_small.add(end1);
        endRaycasts_small.add(end2);
        endRaycasts_small.add(end3);
    }

    public static void addRaycasts_big(Vector2 begin1, Vector2 begin2, Vector2 begin3, Vector2 end1, Vector2 end2, Vector2 end3) {
        beginRaycasts_big.add(begin1);
        beginRaycasts_big.add(begin2);
        beginRaycasts_big.add(begin3);

        endRaycasts_big.add(end1);
        endRaycasts_big.add(end2);
        endRaycasts_big.add(end3);
    }

    /**
     * Expects the points in groups of four corners, in outline order.
     */
    public static void addSquareRaycasts(ArrayList<Vector2> cPoints) {
        squareRaycasts.addAll(cPoints);
    }

    public static void addPointsCombined(ArrayList<Vector2> _pointsCombined) {
        pointsCombined.addAll(_pointsCombined);
    }

    /**
     * Puts a new list in place of the old one, so later changes to the caller's list are not seen,
     * though the Vector2 objects themselves are shared.
     */
    public static void addLimitedPath(ArrayList<Vector2> _restWay) {
        limitedPath = new ArrayList<Vector2>();
        limitedPath.addAll(_restWay);
    }

    public static void addRestPath(ArrayList<Vector2> _restWay) {
        restWay = new ArrayList<Vector2>();
        restWay.addAll(_restWay);
    }

    /**
     * Keeps all three visibility lists the same length, one entry each per ray.
     */
    public static void addEnemysVisibilityRaycast(Vector2 begin, Vector2 end, boolean isCollided) {

        enemysVisibilityRaycastBegin.add(begin);
        enemysVisibilityRaycastEnd.add(end);

        isVisibilityRaycasted.add(isCollided);
    }

    /**
     * Clears only the visibility rays, leaving the other debug lists as they are.
     */
    public static void clearVisibilityRaycast() {
        enemysVisibilityRaycastBegin.clear();
        enemysVisibilityRaycastEnd.clear();
        isVisibilityRaycasted.clear();
    }

    /**
     * Replaces both the circle points and their common origin; earlier circles are dropped.
     */
    public static void addVisibilityCircles(ArrayList<Vector2> visibilityPoints, Vector2 _positionSoldier) {
        visibilityCircles = new ArrayList<Vector2>();
        visibilityCircles.addAll(visibilityPoints);

        positionSoldier = _positionSoldier;
    }

    /**
     * Appends two rays per call. Nothing here clears these lists, so they keep growing.
     */
    public static void addShootRaycasts(Vector2 begin1, Vector2 begin2, Vector2 end1, Vector2 end2) {
        beginRaycasts_shoot.add(begin1);
        beginRaycasts_shoot.add(begin2);
        endRaycasts_shoot.add(end1);
        endRaycasts_shoot.add(end2);
    }

    /**
     * A null state becomes an empty string, which the state lines print as nothing after the
     * label; the values are also printed to standard output.
     */
    public static void addStateInfo(String name, SoldierState currState, SoldierState prevState) {
        soldier_name = name;

        if (currState != null) curr_state = currState.toString();
        else curr_state = "";

        if (prevState != null) prev_state = prevState.toString();
        else prev_state = "";

        System.out.println("addStateInfo: soldier_name = " + soldier_name + " | curr_state = " + curr_state + " | prev_state = " + prev_state);
    }

    public static void addAiStateInfo(AISoldierState currState, AISoldierState prevState) {
        if (currState != null) curr_ai_state = currState.toString();
        else curr_ai_state = "";

        if (prevState != null) prev_ai_state = prevState.toString();
        else prev_ai_state = "";
    }
}
