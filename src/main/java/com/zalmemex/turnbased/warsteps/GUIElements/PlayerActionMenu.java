/*
 * Shows an action menu for the selected soldier: an aim icon at a target point with three action
 * buttons around it (walk, single shot, multiple shot). It also draws the walk route as a green
 * reachable part and a red remaining part, and a straight aim line tinted gray or red.
 * showForSoldier or showUp set the soldier and target, run path finding and the aim raycast, and
 * turn waypoints into per-segment draw data through initTexturePaths. updateMenuPosition then
 * places the buttons. Nearly all state is static and shared by every instance; only the four
 * texture and line height fields live on the instance, so the constructor and initBatches must run
 * before draw. checkTouch records the pressed button, and endTouch turns it into a soldier state
 * change and starts the turn timer.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameObjects.Barrier;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.PathFinding.PathFinder;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.Soldiers.SoldierState;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.TouchManager;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerActionMenu {
    private static final String TAG = PlayerActionMenu.class.toString();

    /**
     * Keys of actionButtons and also the case labels in endTouch, so a renamed key must change in
     * both places.
     */
    private static final String ACTION_MULTIPLE_SHOOT = "three_bullet_action";
    private static final String ACTION_ONE_SHOOT = "one_bullet_action";
    private static final String ACTION_STEPS = "steps_action";

    /**
     * Shared by all instances and replaced by each constructor call.
     */
    static HashMap<String, ActionButton> actionButtons;
    /**
     * Aim line endpoints in meters; initAimLine replaces rayFrom with a new vector moved 0.5 m
     * toward rayTo, so the line starts off the soldier's center.
     */
    static Vector2 rayFrom = new Vector2(), rayTo = new Vector2(), aimImageSize = new Vector2();
    /**
     * Built in initBatches with Repeat wrap, so a srcWidth wider than the texture tiles the
     * pattern along a segment instead of stretching it.
     */
    static Texture pathRedTex, pathGreenTex, aimPathGrayTex, aimPathRedTex, currentAimPathTex;
    static String touchedButtonName;
    static Vector2 aimIconPos;
    static boolean isVisible = false;
    static PathFinder pathFinder;
    /**
     * Each route is held as parallel lists: the points, then one entry per segment (points minus
     * one) for draw origin, length in meters, rotation in degrees and length in pixels.
     */
    static ArrayList<Vector2> limitedPath = new ArrayList<>();
    static ArrayList<Float> limitedPathAngles = new ArrayList<>(), limitedPathLengths = new ArrayList<>();
    static ArrayList<Vector2> limitedPathRotatePoints = new ArrayList<>();
    static ArrayList<Integer> limitedPathPixelLengths = new ArrayList<>();
    static ArrayList<Vector2> restWay = new ArrayList<>();
    static ArrayList<Float> restWayAngles = new ArrayList<>(), restWayLengths = new ArrayList<>();
    static ArrayList<Vector2> restWayRotatePoints = new ArrayList<>();
    static ArrayList<Integer> restWayPixelLengths = new ArrayList<>();
    static boolean isShowAimLine = false;
    static boolean isShootLineClean = true;
    static Barrier selectedBarrier;
    /**
     * camScale comes from the active camera; draw scales the projection by camScale and then by
     * camScaleInv, so the two values must stay reciprocal.
     */
    static float camScale = 1, camScaleInv = 1;
    /**
     * Sum of route segment lengths divided by the specialty steps cost; it is reset to 0 only in
     * showUp and showForSoldier, so limited and rest paths both add to it.
     */
    static float fullPathLength;
    static Soldier selectedSoldier = null;
    static float xTrans = 0, yTrans = 0;
    static boolean showRestWay = false, showWayForAI = false;
    static float straightLineLength, straightLineAngle;
    static int straightLineLengthPixel;
    static float actionButtonWidth;
    static MySprite aimIconTex;
    /**
     * Gap in meters between the aim icon and each button.
     */
    static float iconsPadding = 0.08f;

    /**
     * Chooses whether the camera comes from LevelScreen or LevelScreenMultiplayer; set from the
     * screen type in initBatches.
     */
    static boolean isSinglePlay = true;
    /**
     * Defaults until showForSoldier copies the costs from the soldier's specialty model; shown as
     * points on the shoot buttons.
     */
    private static int oneShootCost = 8;
    private static int multipleShootCost = 12;

    int aimLineTexHeight;
    int pathTexHeight;
    float pathLineHeight;
    float aimLineHeight;


    public PlayerActionMenu() {
        // Static and loaded once; dispose nulls it, so the next construction loads it again.
        if (aimIconTex == null) {
            aimIconTex = GameAssetManager.getGuiPixSprite("sniper_aim");
        }

        aimImageSize = new Vector2(GameConstants.convertPixelsToMeters(aimIconTex.getWidth()),
                GameConstants.convertPixelsToMeters(aimIconTex.getHeight()));
        aimIconPos = new Vector2();

        actionButtons = new HashMap<>();
        actionButtons.put(ACTION_STEPS, new ActionButton("steps", 0));
        actionButtons.put(ACTION_ONE_SHOOT, new ActionButton("one_bullet", oneShootCost));
        actionButtons.put(ACTION_MULTIPLE_SHOOT, new ActionButton("three_bullets", multipleShootCost));
        // The position helpers use this width as the button height too, which centers the side
        // buttons vertically on the target.
        actionButtonWidth = actionButtons.get(ACTION_STEPS).getWidth();

        pathFinder = new PathFinder();

        // Fixed 7 and 3 pixel line thicknesses, turned into world meters.
        pathLineHeight = GameConstants.convertPixelsToMeters(7f);
        aimLineHeight = GameConstants.convertPixelsToMeters(3f);
    }

    /**
     * Must run before draw: it creates the line textures if missing and sets the instance texture
     * heights and isSinglePlay.
     */
    public void initBatches() {
        if (pathGreenTex == null) {
            Pixmap temp1 = GfxUtils.extractPixmapFromTextureRegion(
                    GameAssetManager.getObjectSprite("path_green").getTexture());
            // new Texture(Pixmap) uploads the pixels, so the pixmap can be disposed right after.
            pathGreenTex = new Texture(temp1);
            temp1.dispose();
            pathGreenTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        }
        if (pathRedTex == null) {
            Pixmap temp2 = GfxUtils.extractPixmapFromTextureRegion(
                    GameAssetManager.getObjectSprite("path_red").getTexture());
            pathRedTex = new Texture(temp2);
            temp2.dispose();
            pathRedTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        }
        // The red texture's height also serves as srcHeight for the green path in visible mode.
        pathTexHeight = pathRedTex.getHeight();

        if (aimPathGrayTex == null) {
            Pixmap temp3 = GfxUtils.extractPixmapFromTextureRegion(
                    GameAssetManager.getObjectSprite("aim_path_gray").getTexture());
            aimPathGrayTex = new Texture(temp3);
            temp3.dispose();
            aimPathGrayTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        }
        if (aimPathRedTex == null) {
            Pixmap temp4 = GfxUtils.extractPixmapFromTextureRegion(
                    GameAssetManager.getObjectSprite("aim_path_red").getTexture());
            aimPathRedTex = new Texture(temp4);
            temp4.dispose();
            aimPathRedTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        }
        aimLineTexHeight = aimPathGrayTex.getHeight();
        currentAimPathTex = aimPathGrayTex;

        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            isSinglePlay = true;
        }  else {
            isSinglePlay = false;
        }
    }

    /**
     * Disposes the four line textures and drops the references. The next initBatches call and
     * the next construction reload whatever is null.
     */
    public static void dispose() {
        if (pathGreenTex != null) pathGreenTex.dispose();
        if (pathRedTex != null) pathRedTex.dispose();
        if (aimPathGrayTex != null) aimPathGrayTex.dispose();
        if (aimPathRedTex != null) aimPathRedTex.dispose();
        pathGreenTex = null;
        pathRedTex = null;
        aimPathGrayTex = null;
        aimPathRedTex = null;
        aimIconTex = null;
    }

    /**
     * In visible mode this draws routes, aim line, icon and buttons. When hidden, it draws only
     * the routes, and only while showRestWay is set.
     */
    public void draw(Batch batch) {

        if (isVisible) {
            //--------------- draw limited path (GREEN) ---------------------------//
            if (limitedPath.size() > 1) {
                // Segment i starts at its rotate point; initTexturePaths picks the left endpoint
                // of each segment, so the quad grows from origin (0,0) along the rotation.
                for (int i=0; i<limitedPath.size()-1; i++)
                    batch.draw(pathGreenTex, limitedPathRotatePoints.get(i).x, limitedPathRotatePoints.get(i).y,	      // X, Y
                            0, 0,  																						  // originX, originY
                            limitedPathLengths.get(i), pathLineHeight, 							  			  // width, height
                            1, 1, 																						  // scaleX, scaleY
                            limitedPathAngles.get(i), 																      // rotation
                            0,0,																						  // srcX, srcY
                            limitedPathPixelLengths.get(i), pathTexHeight, false, false); 				  // srcWidth, srcHeight, flipX, flipY
            }
            //----------------- draw rest path (RED) -------------------------------//
            if (restWay.size() > 1) {
                for (int i=0; i<restWay.size()-1; i++)
                    batch.draw(pathRedTex, restWayRotatePoints.get(i).x, restWayRotatePoints.get(i).y, 	  // X, Y
                            0, 0,  																						  // originX, originY
                            restWayLengths.get(i), pathLineHeight, 													  // width, height
                            1, 1, 																						  // scaleX, scaleY
                            restWayAngles.get(i), 																	  // rotation
                            0,0,																						  // srcX, srcY
                            restWayPixelLengths.get(i), pathTexHeight, false, false); 					  // srcWidth, srcHeight, flipX, flipY
            }
            if (isShowAimLine) { 		// DRAW LINE OF SHOOT (RED or GRAY depending on obstacles)
                // srcWidth equals the line length in pixels, so with Repeat wrap the dashes keep
                // their native size for any length.
                batch.draw(currentAimPathTex, rayFrom.x, rayFrom.y, 											// X, Y
                        0, 0,  																						// originX, originY
                        straightLineLength, aimLineHeight, 													    // width, height
                        1, 1, 																						// scaleX, scaleY
                        straightLineAngle, 																  		// rotation
                        0,0,																						// srcX, srcY
                        straightLineLengthPixel, aimLineTexHeight, false, false); 							  		// srcWidth, srcHeight, flipX, flipY
            }
            //-----------------------------------DRAW AIM-------------------------------------//
            //-------draw aim image on end point ------//
            if (isSinglePlay) {
                // Matrix4.scl changes the camera's combined matrix in place. Icon and button
                // coordinates were divided by camScale in updateMenuPosition, so this scaling
                // brings them back to the target point in world space.
                batch.setProjectionMatrix(LevelScreen.getCam().combined.scl(camScale));
            }  else {
                batch.setProjectionMatrix(LevelScreenMultiplayer.getCam().combined.scl(camScale));
            }

            batch.draw(aimIconTex.getTexture(), aimIconPos.x, aimIconPos.y,
                    aimImageSize.x, aimImageSize.y);

            for (ActionButton button : actionButtons.values()) {
                button.draw(batch);
            }

            // Undoes the scaling above on the same matrix; removing either call leaves the camera
            // matrix scaled for later drawing.
            if (isSinglePlay) {
                batch.setProjectionMatrix(LevelScreen.getCam().combined.scl(camScaleInv));
            }  else {
                batch.setProjectionMatrix(LevelScreenMultiplayer.getCam().combined.scl(camScaleInv));
            }
        } else {
            //--------------- draw limited path (GREEN) ---------------------------//
            if (showRestWay) {
                if (limitedPathRotatePoints.size() > 0) {
                    for (int i=0; i<limitedPathRotatePoints.size(); i++)
                        batch.draw(pathGreenTex, limitedPathRotatePoints.get(i).x, limitedPathRotatePoints.get(i).y,	  // X, Y
                                0, 0,  																						  // originX, originY
                                limitedPathLengths.get(i), pathLineHeight, 						  // width, height
                                1, 1, 																						  // scaleX, scaleY
                                limitedPathAngles.get(i), 				 													  // rotation
                                0,0,																						  // srcX, srcY
                                (int) GameConstants.convertMetersToPixels(limitedPathLengths.get(i)),pathGreenTex.getHeight(), false, false); // srcWidth, srcHeight, flipX, flipY
                }
                //----------------- draw rest path (RED) -------------------------------//
                if (restWay.size() > 1) {
                    for (int i=0; i<restWay.size()-1; i++)
                        batch.draw(pathRedTex, restWayRotatePoints.get(i).x, restWayRotatePoints.get(i).y, 	  // X, Y
                                0, 0,  																						  // originX, originY
                                restWayLengths.get(i), pathLineHeight, 							      // width, height
                                1, 1, 																						  // scaleX, scaleY
                                restWayAngles.get(i), 																	  // rotation
                                0,0,																						  // srcX, srcY
                                (int) GameConstants.convertMetersToPixels(restWayLengths.get(i)), pathRedTex.getHeight(), false, false); // srcWidth, srcHeight, flipX, flipY
                }
            }
        }
    }

    // входные данные передаются в метры
    public static void showUp(float xPos, float yPos) {
        System.out.println("----> PlayerActionMenu.showUp -> xPos = " + xPos + " | yPos = " + yPos);
        // The target is kept so updateMenuPosition and getTargetPos can reuse it later.
        xTrans = xPos;
        yTrans = yPos;
        fullPathLength = 0;

        Vector2 target = new Vector2(xTrans, yTrans);
        // testRaycast reads selectedSoldier directly, so showForSoldier must have set a soldier
        // first. It runs before updateMenuPosition so the steps button shows the new path length.
        testRaycast(target);
        updateMenuPosition();
        isVisible = true;
        if (selectedSoldier != null) {
            Gdx.app.log(TAG, "--------> PlayerActionMenu.showUp() selectedSoldier not null");
            updateActionIcons(selectedSoldier);
        }  else {
            Gdx.app.error(TAG, "--------> PlayerActionMenu.showUp() selectedSoldier is null !");
        }
    }

    /**
     * The buttons sit left, top and right of the target, and at most one moves into the bottom
     * slot when the menu would cross a world edge. Costs are written on the buttons at the end.
     */
    public static void updateMenuPosition() {
        Gdx.app.log(TAG, "-----------> updateMenuPosition()");
        if (aimIconTex != null) {
            if (isSinglePlay) {
                camScale = LevelScreen.getCam().getScale();
            }  else {
                camScale = LevelScreenMultiplayer.getCam().getScale();
            }
            camScaleInv = 1 / camScale;
            // Positions are divided by camScale because draw multiplies the projection by camScale
            // again.
            float x = xTrans * camScaleInv;
            float y = yTrans * camScaleInv;

            // Distance from the target to the outer edge of a side button: half the icon width,
            // the padding, and the scaled button width.
            float offset = GameConstants.convertPixelsToMeters(aimIconTex.getWidth()) * 0.5f +
                    iconsPadding + actionButtons.get(ACTION_STEPS).getWidth() * camScale;

            Vector2 stepsActionPos = getLeftActionPos(x, y);
            Vector2 oneShootActionPos = getTopActionPos(x, y);
            Vector2 threeShootActionPos = getRightActionPos(x, y);

            aimIconPos.set(x - aimImageSize.x * 0.5f, y - aimImageSize.y * 0.5f);

            actionButtons.get(ACTION_STEPS).setPoints(getFullPathLength(), false);
            actionButtons.get(ACTION_STEPS).setPosition(stepsActionPos.x, stepsActionPos.y);
            actionButtons.get(ACTION_ONE_SHOOT).setPosition(oneShootActionPos.x, oneShootActionPos.y);
            actionButtons.get(ACTION_MULTIPLE_SHOOT).setPosition(threeShootActionPos.x ,threeShootActionPos.y);

            // Checked in order steps, one-shot, multiple-shot; only the first match moves. Example
            // for the top edge: world height 12, yTrans 11 and offset 1.5 give 12.5 > 12, so the
            // one-shot button drops below the icon.
            if (Math.abs(xTrans - offset) > GameField.getGameWorldWidth()) {
                Vector2 bottomActionPos = getBottomActionPos(x, y);
                actionButtons.get(ACTION_STEPS).setPosition(bottomActionPos.x, bottomActionPos.y);
            }  else if (yTrans + offset > GameField.getGameWorldHeight()) {
                Vector2 bottomActionPos = getBottomActionPos(x, y);
                actionButtons.get(ACTION_ONE_SHOOT).setPosition(bottomActionPos.x, bottomActionPos.y);
            }  else if (xTrans + offset > GameField.getGameWorldWidth()) {
                Vector2 bottomActionPos = getBottomActionPos(x, y);
                actionButtons.get(ACTION_MULTIPLE_SHOOT).setPosition(bottomActionPos.x, bottomActionPos.y);
            }

            // Applied after positioning, so the positions above use unscaled button sizes.
            for (ActionButton button : actionButtons.values()) {
                button.setScale(camScale);
            }

            System.out.print("----------> setPoints: oneShootBullets = " + oneShootCost);
            actionButtons.get(ACTION_ONE_SHOOT).setPoints(oneShootCost, true);
            actionButtons.get(ACTION_MULTIPLE_SHOOT).setPoints(multipleShootCost, true);
        }
    }

    /**
     * Returns the button's lower-left corner. Example: x = 5, y = 5, icon width 1, button width
     * 0.8, padding 0.08 give (5 - 0.5 - 0.8 - 0.08, 5 - 0.4) = (3.62, 4.6).
     */
    public static Vector2 getLeftActionPos(float xPos, float yPos) {
        Vector2 leftPos = new Vector2(xPos - aimImageSize.x * 0.5f -
                actionButtonWidth - iconsPadding , yPos - actionButtonWidth * 0.5f);

        return leftPos;
    }

    public static Vector2 getRightActionPos(float xPos, float yPos) {
        return new Vector2(xPos + aimImageSize.x * 0.5f + iconsPadding ,
                yPos - actionButtonWidth * 0.5f);
    }

    public static Vector2 getTopActionPos(float xPos, float yPos) {
        return new Vector2(xPos - actionButtonWidth * 0.5f ,
                yPos + aimImageSize.y * 0.5f + iconsPadding);
    }

    /**
     * Places the button's top edge one padding below the icon's bottom edge, centered
     * horizontally.
     */
    public static Vector2 getBottomActionPos(float xPos, float yPos) {
        return new Vector2(xPos - actionButtonWidth * 0.5f,
                yPos - actionButtonWidth - aimImageSize.y * 0.5f - iconsPadding);
    }

    /**
     * Point and segment lists are cleared only when a route has more than one point. Pixel length
     * lists are left as is until initTexturePaths clears them, and fullPathLength is kept.
     */
    public static void hide() {
        isVisible = false;
        showRestWay = false;
        if (limitedPath!=null && limitedPath.size()>1) {
            limitedPath.clear();
            limitedPathAngles.clear();
            limitedPathLengths.clear();
            limitedPathRotatePoints.clear();
        }
        if (restWay!=null && restWay.size()>1) {
            restWay.clear();
            restWayAngles.clear();
            restWayLengths.clear();
            restWayRotatePoints.clear();
        }
    }

    /**
     * A dead soldier is skipped by asking the active screen for the next soldier. Otherwise the
     * soldier's saved route is restored or its rest path is shown, and the buttons are set from
     * its abilities.
     */
    public static void showForSoldier(Soldier soldier) {
        Gdx.app.log(TAG, "----------> showForSoldier(): soldier.name = " + soldier.getName());
        if (!soldier.getIsDead()) {
            selectedSoldier = soldier;
            fullPathLength = 0;

            if (selectedSoldier.getSpecialtyModel() != null) {
                // The cast truncates, so a cost of 8.7 shows as 8.
                oneShootCost = (int)selectedSoldier.getSpecialtyModel().getOneShootCost();
                multipleShootCost = (int)selectedSoldier.getSpecialtyModel().getMultipleShootCost();

                System.out.println("----------> set oneShootCost = " + oneShootCost);
            }  else {
                System.out.println("----------> error: getSpecialtyModel is null !");

            }


            // A soldier with stored waypoints already has a planned move, so its route and target
            // are copied here. hide then clears these copies, not the soldier's own lists.
            if (selectedSoldier.getWaypointsPathSize() != 0) {
                limitedPath = new ArrayList<>();
                limitedPath.addAll(selectedSoldier.getWaypointsPath());
                restWay = new ArrayList<>();
                restWay.addAll(selectedSoldier.getRestWay());

                xTrans = selectedSoldier.getTargetPoint().x;
                yTrans = selectedSoldier.getTargetPoint().y;
                // Order matters: addRestPath reads limitedPath.size() for the aim line rule, and
                // both calls add to fullPathLength.
                addLimitedPath(limitedPath);
                addRestPath(restWay);
                updateMenuPosition();
                isVisible = true;
            }  else {
                Gdx.app.error(TAG, "----------> selectedSoldier.getWaypointsPathSize() is empty !");
                actionButtons.get(ACTION_ONE_SHOOT).setPoints(oneShootCost, true);
                actionButtons.get(ACTION_MULTIPLE_SHOOT).setPoints(multipleShootCost, true);
                addRestPath(selectedSoldier.getRestWay());
                updateMenuPosition();
                showRestWay = true;
                if (TouchManager.getTouchedDown()) {
                    isVisible = true;
                }  else {
                    isVisible = false;
                }
            }
            // initAimLine assigns a new vector to rayFrom, so the soldier's position object is not
            // changed by the 0.5 m shift.
            rayFrom = selectedSoldier.getPosition();
            rayTo = new Vector2(xTrans, yTrans);
            initAimLine();
            actionButtons.get(ACTION_STEPS).setIsShowUp(true);
            actionButtons.get(ACTION_ONE_SHOOT).setIsShowUp(true);
            actionButtons.get(ACTION_MULTIPLE_SHOOT).setIsShowUp(true);
            // The multiple-shot check only runs when the soldier can shoot at all.
            if (!selectedSoldier.getIsCanShoot()) {
                actionButtons.get(ACTION_ONE_SHOOT).setIsShowUp(false);
                actionButtons.get(ACTION_MULTIPLE_SHOOT).setIsShowUp(false);
            }  else {
                if (!selectedSoldier.getIsCanThreeShoot()) {
                    actionButtons.get(ACTION_MULTIPLE_SHOOT).setIsShowUp(false);
                }
            }
        }  else {
            if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                LevelScreen.selectNextSoldier();
            }  else {
                LevelScreenMultiplayer.nextSoldier();
            }
        }
    }

    /**
     * Unlike showForSoldier, this checks the two shooting abilities independently and leaves the
     * steps button alone.
     */
    public static void updateActionIcons(Soldier soldier) {
        Gdx.app.log(TAG, "----------> PlayerActionMenu.updateActionIcons() soldier: " + soldier.getName() +
                " | soldier.getIsCanShoot() = " + soldier.getIsCanShoot() +
                " | soldier.getIsCanThreeShoot() = " + soldier.getIsCanThreeShoot());
        if (!soldier.getIsCanShoot()) {
            actionButtons.get(ACTION_ONE_SHOOT).setIsShowUp(false);
        }  else {
            actionButtons.get(ACTION_ONE_SHOOT).setIsShowUp(true);
        }
        if (!soldier.getIsCanThreeShoot()) {
            actionButtons.get(ACTION_MULTIPLE_SHOOT).setIsShowUp(false);
        }  else {
            actionButtons.get(ACTION_MULTIPLE_SHOOT).setIsShowUp(true);
        }
    }

    public static boolean getIsVisible() {
        return isVisible;
    }

    /**
     * Returns the first hit in HashMap iteration order, so if buttons overlap, which one wins is
     * not fixed.
     */
    public boolean checkTouch(float x, float y) {
        for (String buttonName : actionButtons.keySet()) {
            if (actionButtons.get(buttonName).checkTouch(new Vector2(x, y))) {
                touchedButtonName = buttonName;
                return true;
            }
        }
        return false;
    }

    /**
     * The route is hidden before the soldier starts walking. The camera follows only a living
     * soldier that is not inside the scope, and the turn timer starts only if none is running.
     */
    public static void stepsIconTouch() {
        hide();
        selectedSoldier.setState(SoldierState.GO_TO_TARGET);
        if (!selectedSoldier.getIsDead() && !selectedSoldier.isInsideScope()) {
            if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                LevelScreen.getCam().startMoveToPoint(selectedSoldier.getPosition());
            }  else {
                LevelScreenMultiplayer.getCam().startMoveToPoint(selectedSoldier.getPosition());
            }
        }
        if (GraphicInterface.getTurnTimer() == null) {
            GraphicInterface.startTurnTimer();
        }
    }

    public static Vector2 getStepsButtonPos() {
        ActionButton button = actionButtons.get(ACTION_STEPS);
        if (button != null) {
            return button.getPosition();
        }  else {
            return new Vector2();
        }
    }

    /**
     * The button's touch state is always released. The action runs only if the camera reports no
     * movement during the touch, so dragging the view over a button does nothing.
     */
    public void endTouch() {
        if (touchedButtonName != null) {
            actionButtons.get(touchedButtonName).endTouch();

            if ((isSinglePlay && !LevelScreen.getCam().getIsCamWasMovedDelta()) ||
                (!isSinglePlay && !LevelScreenMultiplayer.getCam().getIsCamWasMovedDelta())) {
                switch (touchedButtonName) {
                    case ACTION_STEPS:
                        stepsIconTouch();
                        break;
                    case ACTION_ONE_SHOOT:
                        hide();
                        selectedSoldier.setState(SoldierState.SHOOT);
                        if (GraphicInterface.getTurnTimer() == null) {
                            GraphicInterface.startTurnTimer();
                        }
                        break;
                    case ACTION_MULTIPLE_SHOOT:
                        hide();
                        selectedSoldier.setState(SoldierState.SHOOT_THREE);
                        if (GraphicInterface.getTurnTimer() == null) {
                            GraphicInterface.startTurnTimer();
                        }
                        break;
                }
            }

            // Cleared in every case, so a second endTouch without a new checkTouch does nothing.
            touchedButtonName = null;
        }
    }

    /**
     * Builds the aim line, then asks the path finder for a route limited by the soldier's steps
     * left. On success the route, target and facing are stored on the soldier; if the finder
     * throws or returns null, the aim line is hidden.
     */
    private static void testRaycast(Vector2 target) {
        rayFrom = selectedSoldier.getPosition();
        rayTo = target;
        initAimLine();

        ArrayList<Vector2> newPath;
        System.out.println("--------> testRaycast()");
        if (rayFrom != null) {
            Gdx.app.log(TAG, "-----------> selectedSoldier.getStepsLeftForWalk() = " + selectedSoldier.getStepsLeftForWalk());
            try {
                newPath = pathFinder.findShortestWay(selectedSoldier.getPosition(), rayTo, selectedSoldier.getStepsLeftForWalk());
            }  catch (Exception e) {
                Gdx.app.error(TAG, "---------> testRaycast exception = " + e.getMessage());
                newPath = null;
            }
            if (newPath!=null) {
                addLimitedPath(newPath);
                // The rest way and limited length are read from the same finder right after
                // findShortestWay, before any other search can replace them.
                addRestPath(pathFinder.getRestWay());
                Gdx.app.log(TAG, "----------> pathFinder.getLimitedPathLength() = " + pathFinder.getLimitedPathLength());
                // Passes the copy that addRestPath just made, not the finder's own list.
                selectedSoldier.setWaypointsPath(newPath, restWay, pathFinder.getLimitedPathLength());
                selectedSoldier.setSoldierTargetPoint(rayTo);
                selectedSoldier.rotateToPoint(rayTo);
            }   else {
                rayFrom = new Vector2();
                isShowAimLine = false;
            }
        }  else {
            rayFrom = new Vector2();
            System.out.println("---------> testRaycast() error: rayFrom is null !");
        }

    }

    /**
     * Computes the aim line's rotation, start, length and color from rayFrom and rayTo; when
     * either is null, both become zero vectors.
     */
    public static void initAimLine() {
        if (rayTo!=null && rayFrom!=null) {
            Vector2 direction = GameConstants.normalizeVector(new Vector2(rayTo.x - rayFrom.x, rayTo.y - rayFrom.y));
            // The angle is measured from the up vector, mirrored for leftward directions, then
            // turned into an angle from the x axis by 90 minus it. Example: a straight-left
            // direction is 90 from up, becomes -90, and ends as 180.
            straightLineAngle = GameConstants.angleBetweenVectors(new Vector2(0, 1), GameConstants.normalizeVector(
                    new Vector2(rayTo.x - rayFrom.x, rayTo.y - rayFrom.y)));

            if (direction.x < 0) {
                straightLineAngle *= -1f;
            }
            straightLineAngle = 90 - straightLineAngle;
            // Moves the start 0.5 m along the aim direction; the length is measured from this
            // moved point.
            Vector2 aimTempVector = GameConstants.RotateVector2(new Vector2(0.5f, 0), straightLineAngle);
            rayFrom = new Vector2(rayFrom.x + aimTempVector.x, rayFrom.y + aimTempVector.y);
            straightLineLength = GameConstants.vectorLength2(rayFrom, rayTo);
            straightLineLengthPixel = (int)GameConstants.convertMetersToPixels(straightLineLength);

            // The obstacle ray starts at the soldier's shoot point, not at the moved line start. A
            // false result means a clear shot and the gray texture; true gives the red one.
            Vector2 pos = selectedSoldier.getShootPoint();
            if (!pathFinder.makeCheckTargetRaycast(pos, rayTo)) {
                isShootLineClean = true;
                currentAimPathTex = aimPathGrayTex;
            }   else {
                isShootLineClean = false;
                currentAimPathTex = aimPathRedTex;
            }
        }  else {
            rayTo = new Vector2();
            rayFrom = new Vector2();
        }

    }

    /**
     * Clears only the point lists; the per-segment draw lists keep their data until
     * initTexturePaths runs again.
     */
    public static void clearArrays() {
        restWay.clear();
        limitedPath.clear();
    }

    /**
     * The aim line is shown when the route has more than two points and hidden at one or two. An
     * empty route leaves the flag as it was.
     */
    public static void addLimitedPath(ArrayList<Vector2> path) {
        showRestWay = true;
        showWayForAI = true;
        limitedPath = new ArrayList<>(path);

        if (limitedPath.size()>2) {
            isShowAimLine = true;
        }   else if (limitedPath.size() != 0) {
            isShowAimLine = false;
        }
        initTexturePaths(limitedPath, limitedPathRotatePoints, limitedPathLengths, limitedPathAngles, limitedPathPixelLengths);
    }

    /**
     * Must follow addLimitedPath, since it reads limitedPath.size(). This can only switch the aim
     * line on: a non-empty rest path with more than four points in total, for example 3 + 2, sets
     * it.
     */
    public static void addRestPath(ArrayList<Vector2> path) {
        restWay = new ArrayList<>(path);
        initTexturePaths(restWay, restWayRotatePoints, restWayLengths, restWayAngles, restWayPixelLengths);
        if (restWay.size() != 0 && (limitedPath.size() + restWay.size() > 4)) {
            isShowAimLine = true;
        }
    }

    /**
     * Unlike hide, this keeps all route lists, so the route can be shown again without rebuilding.
     */
    public static void makeInvisible() {
        showWayForAI = false;
        showRestWay = false;
        isVisible = false;
    }

    /**
     * Fills the four output lists with one entry per consecutive point pair and adds each
     * segment's cost-scaled length to fullPathLength.
     */
    private static void initTexturePaths(ArrayList<Vector2> source, ArrayList<Vector2> rotatePoints, ArrayList<Float> resultLengths,
                                         ArrayList<Float> resultRotatedAngles, ArrayList<Integer> resultLengthPixels) {
        rotatePoints.clear();
        resultLengths.clear();
        resultRotatedAngles.clear();
        resultLengthPixels.clear();

        for (int i=0; i<source.size()-1; i++) {
            Vector2 p1 = source.get(i);
            Vector2 p2 = source.get(i + 1);

            float length = GameConstants.vectorLength2(p1, p2);
            float angle; 				//угол между исходным вектором (0, 1) и направлением к следующей точке
            Vector2 direction = GameConstants.normalizeVector(new Vector2(p2.x - p1.x, p2.y - p1.y));
            // Segments pointing left or straight up or down are flipped to start at p2. Example:
            // p1 (0,0), p2 (-3,0) uses direction (1,0), angle 90, rotation 0, origin (-3,0), so
            // the quad covers -3 to 0.
            if (direction.x <= 0) {
                Vector2 reversedDirection = GameConstants.normalizeVector(new Vector2(p1.x - p2.x, p1.y - p2.y));
                angle = GameConstants.angleBetweenVectors(new Vector2(0, 1), reversedDirection);
                rotatePoints.add(source.get(i + 1));
            }   else {
                angle = GameConstants.angleBetweenVectors(new Vector2(0, 1), direction);
                rotatePoints.add(source.get(i));
            }
            float rotated = 90f - angle;

            resultLengths.add(length);
            // The pixel length is taken before the cost division, so only fullPathLength uses the
            // scaled value.
            resultLengthPixels.add((int)GameConstants.convertMetersToPixels(length));

            if (selectedSoldier.getSpecialtyModel() != null) {
                // Example: a 3 m segment with a steps cost of 0.5 adds 6; without a specialty
                // model the raw meters are added.
                length = length / selectedSoldier.getSpecialtyModel().getStepsCost();
            }

            fullPathLength += length;

            resultRotatedAngles.add(rotated);
        }

        // Applied after each call, so an empty limited path sets 0.1, and a following 2 m rest
        // path at cost 1 gives 2.1.
        if (fullPathLength < 0.1f) {
            fullPathLength = 0.1f;
        }
    }

    /**
     * Returns a new vector each time, so callers cannot change the stored target.
     */
    public static Vector2 getTargetPos() {
        return new Vector2(xTrans, yTrans);
    }

    /**
     * Reads the total built by initTexturePaths, covering every path added since the last reset.
     */
    public static float getFullPathLength() {
        return (float) GameConstants.getScaleDouble(fullPathLength, 2);
    }
}
