/*
 * Represents one soldier as a scene2d Image backed by a Box2D dynamic body. act copies the body
 * position into the soldier every frame through the overridden setPosition, which also counts
 * walked distance, detects arrival at waypoints and reports entering or leaving the capture point.
 * Actions go through setState and a StackStateMachine of SoldierState. setState charges steps when
 * a move ends and, while recording, opens a TurnPackage that moves and shots fill and that is
 * later sent or queued. A shot is a chain of three timers advanced in draw, and every soldier
 * shares the static bar textures and camera scale.
 */
package com.zalmemex.turnbased.warsteps.Soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ai.fsm.StackStateMachine;
import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.ArmyManager;
import com.zalmemex.turnbased.warsteps.ArtificialManager;
import com.zalmemex.turnbased.warsteps.DebugVisualizer;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.TopHUD;
import com.zalmemex.turnbased.warsteps.GUIElements.Widgets.DamageLabel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SpecialtyModel;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Multiplayer.TurnPackage;
import com.zalmemex.turnbased.warsteps.PathFinding.RaycastMaker;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Soldier extends Image {

    private static final String TAG = Soldier.class.toString();

    /**
     * Shared by every soldier and kept reciprocal by setCamScale. draw scales the camera matrix by
     * camScale for the overlay and then by camScaleInv. updateHealthPosition multiplies world
     * positions by camScaleInv so the overlay lands on the soldier. With scale 2, a soldier at
     * (10, 6) has its overlay laid out at (5, 3) and drawn under a matrix scaled by 2.
     */
    static float camScale = 1.0f;
    static float camScaleInv = 1.0f;
    /**
     * Health is a float so fractional bullet damage accumulates. The health bar width is
     * health_width times health / 100, so 45 health draws a bar 0.45 of full width.
     */
    int maxHealth = 100;
    float health = 100f;
    /**
     * constantSteps is the per-turn budget and stepsLeft is what remains of it. Moves and shots
     * subtract from stepsLeft in reduceSteps. The steps bar is health_width times stepsLeft /
     * constantSteps, so 4 of 10 steps fill 40 percent.
     */
    int constantSteps = 10;
    float stepsLeft = 10;
    float visibilityDistance = 15f;
    /**
     * Seconds of accumulated frame time, not steps, between the visibility and edge-scroll checks
     * in updateState while the soldier walks; 0.1 means about every sixth frame at 60 frames per
     * second.
     */
    float stepsToCheckVisibility = 0.1f;
    int gameLevel = 1;
    int gameLevelOnLevelStart = 1;
    int accuracy = 0;
    int experience;
    int gained_experience = 0;
    int max_experience;
    /**
     * Step costs of a single and a multiple shot, both overwritten by setSpecialtyModel.
     * startShoot allows a shot if either cost is affordable, and turns a multiple shot into a
     * single one when only the single cost fits.
     */
    public float stepsForShoot = 8;
    public float stepsForThreeShoot = 12;
    /**
     * Mode of the shot in progress, stored by shoot and handed to each timer handler from draw.
     */
    boolean isOneShoot;
    float checkVisibilityCounter = 0;

    public static final float bodyPaddingX = 0.4f;

    //get stats -------------------------->
    int kills = 0;
    /**
     * Bullets fired, counted in startShoot; hot-seat replays skip the count.
     */
    int shoots = 0;
    /**
     * Length of the move, set by setWaypointsPath. setState charges it to soldiers replaying
     * another player's move.
     */
    float limitedPathLength = 0f;
    /**
     * Distance walked since the last charge, summed in setPosition(float, float) on every act.
     * setState resets it after charging a finished move, and updateSteps(true) resets it when
     * steps are refilled.
     */
    float passedSteps = 0f;
    /**
     * Half-size of the square window that counts as arriving at destinationPoint. A destination at
     * (5, 5) is reached anywhere with x and y between 4.85 and 5.15, after which the body is
     * snapped onto it.
     */
    float checkPointDelta = 0.15f;
    boolean soldierSelected = false;
    String soldierType;
    int numFaces = 4;
    float angle = 0f;
    /**
     * Unit facing vector rebuilt from angle by setAngle; it starts along +y, matching angle 0.
     */
    Vector2 directionVector = new Vector2(0f, 1);
    Vector2 positionVector = new Vector2();
    Vector2 previousPosition = new Vector2();

    Vector2 shootStartPoint = null; //normalize point + positionVector
    /**
     * Muzzle offset relative to the soldier's centre. getNormalizeShootPoint computes it on the
     * first getShootPoint call, and later calls reuse it.
     */
    Vector2 normalizeShootStartPoint = null;
    /**
     * Degrees applied twice to the muzzle: first to rotate the base offset in
     * getNormalizeShootPoint, then on top of the aim angle in getShootPoint.
     */
    float angleToShoot = 7f;
    /**
     * Turn bookkeeping set by rotateForAngle. dirRotation is the sign of the turn,
     * angleAfterRotation is the absolute angle to end on, and angleRotateTo is the degrees still
     * to turn. setAngle reduces angleRotateTo by each frame's change until act snaps to
     * angleAfterRotation.
     */
    float dirRotation = 0f;
    float angleAfterRotation = 0f;
    float angleRotateTo = 0f;
    /**
     * Planned path. Index 0 is the point being left and index 1 is the next destination chosen by
     * getNextPoint; setPosition removes the head on each arrival. restPathWaypoints holds the
     * second list given to setWaypointsPath; it decides finalPoint and, when empty, lets actionEnd
     * clear finalPoint.
     */
    ArrayList<Vector2> waypoints = new ArrayList<Vector2>();
    ArrayList<Vector2> restPathWaypoints = new ArrayList<Vector2>();
    /**
     * End of the whole route: the last point of restPathWaypoints, or of waypoints when that list
     * is empty.
     */
    public Vector2 finalPoint = null;
    public Vector2 finalPathPoint = null;
    public Vector2 targetPoint = new Vector2();
    /**
     * Current leg target, set by getNextPoint and cleared on arrival or by makeStand. While it is
     * null, the arrival check in setPosition does nothing and positionToLastPoint has nothing to
     * snap to.
     */
    Vector2 destinationPoint = null;
    float rotationSpeed = 2f;
    float moveSpeed = 8f;
    /**
     * ROTATE_STARTED marks a running animated turn. ACTION_STARTED lasts from startAction to
     * actionEnd and gates the state update, the arrival check and the step sounds. canMakeAction
     * picks the selection marker texture; startAction clears it, and so does running out of steps.
     */
    boolean ROTATE_STARTED = false;
    boolean ACTION_STARTED = false;
    boolean canMakeAction = true;

    /**
     * Keyboard movement flags set and cleared by the move and rotate methods; the body velocity
     * does the actual motion.
     */
    boolean goingUp = false;
    boolean goingDown = false;
    boolean turnLeft = false;
    boolean turnRight = false;
    /**
     * isVisible hides the whole draw, including the shot timers. showStepsLeft hides only the
     * steps bar and is turned off by makeDie.
     */
    boolean isVisible = true;
    boolean showStepsLeft = true;

    /**
     * Overlay layout in camera-scaled space, recomputed by updateHealthPosition whenever the
     * position changes.
     */
    Vector2 selectMarkerPos;
    Vector2 selectMarkerSize;
    public GameConstants.SoldierTeam soldierTeam;
    Vector2 selectMarkerOffset = new Vector2();
    Vector2 health_position = new Vector2();
    Vector2 steps_position = new Vector2();
    /**
     * Static bar textures, built once by setRepeatedImage and released by dispose. The two size
     * vectors give the source rectangle used when drawing them.
     */
    static Texture healthRectTex;
    static Texture healthRectDarkTex;
    static Texture stepsRectTex;
    static Texture stepsRectDarkTex;
    static Vector2 healthRectTextSize;
    static Vector2 stepsRectTextSize;
    /**
     * Bar height and the gap below the body, in world units.
     */
    float health_height = 0.1f;
    float health_padding = 0.2f;
    BitmapFont font;
    Vector2 namePosition = new Vector2();

    public StateMachine<Soldier, SoldierState> stateMachine;
    MySprite currentSoldierImage;
    Body soldierBody;
    /**
     * Body outline. boxVertices are the local corners, and normalizedBoxVertices is the sign of
     * each corner as (±1, ±1). boxVerticesTranslated holds the corners moved to the body position
     * and is refreshed in getOuterVertices.
     */
    Vector2[] boxVertices;
    Vector2[] normalizedBoxVertices;
    Vector2[] boxVerticesTranslated;
    float boxWidth; //this is only X size
    float boxHeight; //this is only Y size
    /**
     * boxWidth plus 0.5; getRaycastWidth and getPointSquareWidth return half of it.
     */
    float raycastWidth; //this is only X size
    /**
     * Half-diagonal of the box plus 0.15, computed in the constructor after createBody;
     * getOuterVertices pushes the corners out by it.
     */
    float soldierRadius;

    private int id;
    String name;
    String name_level;
    float health_width;
    float current_health_width;
    float steps_left_width;
    DamageLabel damageLabel;
    /**
     * Set by makeDie and cleared by revive. Once it is set, setState ignores further state changes
     * and reduceHealth skips its death and wound handling.
     */
    boolean soldier_death = false;
    float lostHealth = 0f;

    /**
     * Number of keys currently held: incremented on keyDown and decremented on keyUp, for any key.
     */
    int buttonPressed = 0;

    RaycastMaker raycastMaker;
    SoldierAnimation soldierAnim;
    MySprite selectMarker;
    MySprite selectMarkerNoActive;
    int nearestVisibleEnemyId = -1;
    Vector2 nearestVisibleEnemy;
    float distanceToNearestEnemy = 0;

    /**
     * Durations in seconds of the three shot phases, set in startShoot: 0.3, 0.1 and 0.3 for one
     * bullet, and 0.05, 0.2 and 0.05 for two or more.
     */
    float shoot_speed1;
    float shoot_speed2;
    float shoot_speed3;
    /**
     * shoot_amount is the number of bullets in the burst and shoot_amount_count is how many have
     * been fired. The count starts at 1 because startShoot fires the first bullet itself;
     * handleShoot3 resets it to 1.
     */
    int shoot_amount = 3;
    int shoot_amount_count = 1;
    boolean isMoveToLastPoint = false;
    /**
     * When a camera edge lies within viewportVisibilityDelta of the soldier,
     * checkViewportVisibility pans the camera viewportMoveDelta units toward that edge.
     */
    float viewportVisibilityDelta = 1f;
    float viewportMoveDelta = 4f;

    RandomXS128 random;
    /**
     * Frame time summed toward the next step sound; a sound plays every 0.18 seconds of walking.
     */
    float elapsed = 0f;
    float stepInterval = 0.18f;
    float madenDamage = 0f;

    /**
     * True only on the CAREER screen. It chooses between LevelScreen and LevelScreenMultiplayer
     * for the camera, world and map point throughout.
     */
    boolean isSinglePlayer = true;

    Stage stage;

    ArrayList<Sound> stepSounds;
    Sound woundedSound;
    Sound killedSound;
    /**
     * True when this device rolls shot spread and damage and records moves and shots into
     * turnPackage. False when replaying; shots then pop their target points and damages from
     * bulletShiftedPositions and bulletDamages.
     */
    boolean isFormingTurnPackage = true;
    /**
     * Edge detector for the capture point: setPosition compares it with the current overlap so
     * enter and leave events fire once per crossing.
     */
    boolean isOnTargetPoint = false;

    TurnPackage turnPackage;
    /**
     * Recorded replay data, consumed from the front, one entry per bullet.
     */
    ArrayList<Vector2> bulletShiftedPositions;
    ArrayList<Float> bulletDamages;

    /**
     * Each timer is -1 when idle and otherwise counts seconds. draw advances it and calls its
     * handler once it passes the matching shoot_speed.
     */
    float stateTimeShoot1 = -1; //shoot
    float stateTimeShoot2 = -1; //aim
    float stateTimeShoot3 = -1; //shoot

    /**
     * Steps to charge when the current move ends. It is set from
     * PlayerActionMenu.getFullPathLength when an action starts, or to passedSteps when a sighted
     * enemy cuts the move short.
     */
    float stepsToReduceFromPlayerMenu = 0f;

    boolean isShootStarted = false;
    /**
     * Aim bonus from a boost item, subtracted from the specialty spread for each bullet.
     * endShootFunc clears it, so it lasts for one shooting action.
     */
    int boostedAimVal = 0;

    /**
     * Both models are optional. Without specialtyModel, shots use accuracy, fixed bullet counts
     * from the caller and the default damage roll.
     */
    SoldierModel soldierModel;
    SpecialtyModel specialtyModel;
    /**
     * isSoldierFromPlayerTeam enables vibration on hits. isAiSoldier makes reduceSteps end the
     * action right after an affordable charge.
     */
    boolean isSoldierFromPlayerTeam = false;
    boolean isAiSoldier = false;

    /**
     * Snapshot taken by saveLastPosition and applied by restoreLastPosition.
     */
    float lastHealth;
    float lastAngle;
    Vector2 lastPosition;

    /**
     * The order here matters. isSinglePlayer must be known before createBody picks a world, and
     * setSoldierImage must run before createBody because the box size comes from the stand image.
     * The box size must then exist before health_width and soldierRadius are derived. The static
     * bar textures are not made here, so setRepeatedImage has to run before the first draw.
     */
    public Soldier(int id, float soldierX, float soldierY, String name, GameConstants.SoldierTeam soldierTeam,
                   String type, boolean isSoldierFromPlayerTeam, Stage stage) {
        super();
        this.id = id;
        positionVector = new Vector2(soldierX, soldierY);
        this.name = name;
        // Built with the default level 1; setGameLevel rebuilds it.
        name_level = getNameLevel();
        soldierType = type;
        this.stage = stage;

        // Any screen type other than CAREER is handled as multiplayer.
        if(GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            isSinglePlayer = true;
        }
        else {
            isSinglePlayer = false;
        }
        this.soldierTeam = soldierTeam;
        this.isSoldierFromPlayerTeam = isSoldierFromPlayerTeam;
        // Create a state machine:
        stateMachine = new StackStateMachine<>(this, SoldierState.STAND);

        // Add input listener to interact with the keyboard
        addListener(inputListener);

        setSoldierImage();
        createBody(bodyPaddingX, 0f);
        health_width = boxWidth + 0.17f;
        current_health_width = health_width;
        steps_left_width = health_width;
        // The font comes from the shared asset manager, so the scale, colour and filter set here
        // apply to every user of that font; the 0.008 scale brings it to world units.
        font = GameAssetManager.getInstance().get("fonts/XC0_35.fnt", BitmapFont.class);
        font.setColor(Color.WHITE);
        font.getData().setScale(0.008f);
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        updateHealthPosition();
        selectMarkerOffset.set(0, 0);
        soldierRadius = getSoldierRadius();
        random = new RandomXS128();
        raycastMaker = new RaycastMaker();
        // Derives moveSpeed and rotationSpeed from the global game speed.
        updateGameSpeed();
        soldier_death = false;
    }

    /**
     * Draws the soldier and its overlay, and also advances the animation and the three shot
     * timers, so a shot sequence only progresses while the soldier is visible and drawn. The
     * sprite is drawn in world space. The marker, name and bars are drawn with the projection
     * scaled by camScale, and the matrix is scaled back by camScaleInv at the end.
     */
    public void draw(Batch batch) {
        if(isVisible) {

            soldierAnim.update(Gdx.graphics.getDeltaTime());
            // Timer 1 ends in handleShoot1, which fires a bullet and starts timer 2. Timer 2 ends
            // in handleShoot2, which restarts timer 1 for the next bullet or starts timer 3, and
            // timer 3 ends the shot in handleShoot3. For three bullets the phases run 1, 2, 1, 2,
            // 1, 2, 3.
            if(stateTimeShoot1 != -1){
                stateTimeShoot1 += Gdx.graphics.getDeltaTime();
                if(stateTimeShoot1 >= shoot_speed1){
                    handleShoot1(isOneShoot);
                }
            }

            if(stateTimeShoot2 != -1){
                stateTimeShoot2 += Gdx.graphics.getDeltaTime();
                if (stateTimeShoot2 >= shoot_speed2){
                    handleShoot2(isOneShoot);
                }
            }

            if(stateTimeShoot3 != -1){
                stateTimeShoot3 += Gdx.graphics.getDeltaTime();
                if(stateTimeShoot3 >= shoot_speed3){
                    handleShoot3(isOneShoot);
                }
            }

            currentSoldierImage = soldierAnim.getCurrentImage();
            // Drawn with its origin at positionVector so it rotates about the soldier's centre;
            // each frame's own angle is subtracted from the facing angle.
            batch.draw(
                    currentSoldierImage.getTexture(), positionVector.x - currentSoldierImage.getOriginX(), positionVector.y - currentSoldierImage.getOriginY(),
                    currentSoldierImage.getOriginX(), currentSoldierImage.getOriginY(), currentSoldierImage.getWidth(), currentSoldierImage.getHeight(), 1, 1, angle-currentSoldierImage.getAngle()
            );
            //sound
            if(ACTION_STARTED && GameConstants.GAME_STATE == GameConstants.GameState.RUN && GameConstants.IS_SOUND_ON) {
                // Step sounds play only while walking toward a target in a running game with sound
                // on; a dead soldier stays silent.
                if (!getIsDead()
                        && getCurrentState() == SoldierState.GO_TO_TARGET
                ) {
                    elapsed += Gdx.graphics.getDeltaTime();
                    if(elapsed >= stepInterval){
                        elapsed = 0f;
                        playStepSound();
                    }
                }
            }

            if(isSinglePlayer) {
                // Matrix4.scl changes the camera's combined matrix in place, which is why the same
                // matrix is scaled back by camScaleInv after the overlay; the two calls must stay
                // paired.
                batch.setProjectionMatrix(LevelScreen.getCam().combined.scl(camScale));
            }
            else {
                batch.setProjectionMatrix(LevelScreenMultiplayer.getCam().combined.scl(camScale));
            }

            // The marker shows only for a selected soldier that is not in the middle of an action;
            // the inactive texture marks a soldier that cannot act.
            if( !ACTION_STARTED && soldierSelected) {
                if(canMakeAction) {
                    batch.draw(selectMarker.getTexture(), selectMarkerPos.x, selectMarkerPos.y, selectMarkerSize.x, selectMarkerSize.y);
                }
                else{
                    batch.draw(selectMarkerNoActive.getTexture(), selectMarkerPos.x, selectMarkerPos.y, selectMarkerSize.x, selectMarkerSize.y);
                }
            }
            font.draw(batch, name, namePosition.x, namePosition.y);
            // Each bar is a dark full-width background with a bright part on top whose width
            // tracks health or steps. The source rectangle comes from the static texture sizes,
            // and the textures repeat.
            batch.draw(
                    healthRectDarkTex, health_position.x, health_position.y, 0, 0, health_width , health_height, 1, 1, 0, 0, 0,
                    (int) healthRectTextSize.x, (int) healthRectTextSize.y, false, false
            );
            batch.draw(
                    healthRectTex, health_position.x, health_position.y, 0, 0, current_health_width , health_height, 1, 1, 0, 0, 0,
                    (int) healthRectTextSize.x, (int) healthRectTextSize.y, false, false
            );
            if(showStepsLeft) {
                batch.draw(
                        stepsRectDarkTex, health_position.x, steps_position.y, 0, 0, health_width, health_height, 1, 1, 0, 0, 0,
                        (int) stepsRectTextSize.x, (int) stepsRectTextSize.y, false, false
                );
                batch.draw(
                        stepsRectTex, health_position.x, steps_position.y, 0, 0, steps_left_width, health_height, 1, 1, 0, 0, 0,
                        (int) stepsRectTextSize.x, (int) stepsRectTextSize.y, false, false
                );
            }
            if (isSinglePlayer) {
                batch.setProjectionMatrix(LevelScreen.getCam().combined.scl(camScaleInv));
            }
            else {
                batch.setProjectionMatrix(LevelScreenMultiplayer.getCam().combined.scl(camScaleInv));
            }
        }
    }

    /**
     * Disposes the textures and drops the static references; setRepeatedImage recreates the
     * textures on its next call.
     */
    public static void dispose(){
        Gdx.app.log(TAG, "--------> dispose() Soldier");
        if (healthRectTex != null) healthRectTex.dispose();
        if (healthRectDarkTex != null) healthRectDarkTex.dispose();
        if (stepsRectTex != null) stepsRectTex.dispose();
        if (stepsRectDarkTex != null) stepsRectDarkTex.dispose();
        healthRectTex = null;
        healthRectDarkTex = null;
        stepsRectTex = null;
        stepsRectDarkTex = null;
    }

    /**
     * Runs each frame and mirrors the body position through setPosition(float, float), so walked
     * distance, waypoint arrival and capture checks all happen from here. While idle and not
     * turning, any linear or angular velocity left on the body is zeroed so the soldier stays
     * still.
     */
    @Override
    public void act(float delta){
        Vector2 position = soldierBody.getPosition();
        setPosition(position.x, position.y);

        //start action
        if(ACTION_STARTED) {
            updateState();
            // Set by positionToLastPoint: the soldier is placed exactly on the leg target and all
            // motion stops, once.
            if(isMoveToLastPoint) {
                isMoveToLastPoint = false;

                if(destinationPoint != null) {
                    setPosition(destinationPoint);
                }
                stopMove();
                stopRotate();
            }
        }
        else if(!ROTATE_STARTED && soldierBody.getLinearVelocity().len() > 0){ //stand, so lock linear velocity
            soldierBody.setLinearVelocity(0, 0);
            soldierBody.setAngularVelocity(0);
        }

        if (ROTATE_STARTED) {
            // angleRotateTo counts down in setAngle; once it reaches zero, angle is set exactly to
            // angleAfterRotation. Example: angle 10 and rotateForAngle(30) give a target of 40.
            // Frame turns of 12 degrees leave 18, then 6, then -6, and the next frame snaps to 40.
            if(angleRotateTo <= 0) {
                angle = angleAfterRotation;
                soldierBody.setTransform(positionVector, angle * MathUtils.degreesToRadians);
                stopRotate();
            }
            setAngle(soldierBody.getAngle() * MathUtils.radiansToDegrees);
        }
    }

    private boolean isValidPosition(Vector2 positions1) {
        return (getPosition().x == positions1.x || getPosition().y == positions1.y);
    }

    /**
     * Called from act while an action runs, and from setState after a state change. During
     * GO_TO_TARGET it samples visibility and edge scrolling every stepsToCheckVisibility seconds,
     * then lets the current SoldierState update itself.
     */
    public void updateState() {

        if (getCurrentState().equals(SoldierState.GO_TO_TARGET)) {

            this.checkVisibilityCounter += Gdx.graphics.getDeltaTime();
            if (this.checkVisibilityCounter >= this.stepsToCheckVisibility) {
                this.checkVisibilityCounter = 0;

                // Enemy sightings are not checked while a recorded turn is being shown; this reads
                // LevelScreenMultiplayer even on the career screen.
                if(!LevelScreenMultiplayer.getIsShowingPlayerTurn()) {
                    checkEnemiesVisibility();
                }

                //Visibility
                if(isSinglePlayer) {
                    // No edge scrolling while the camera is still moving from an earlier request.
                    if(!LevelScreen.getCam().getIsCamMoving()) {
                        checkViewportVisibility();
                    }
                }
                else {
                    if(!LevelScreenMultiplayer.getCam().getIsCamMoving()) {
                        checkViewportVisibility();
                    }
                }
            }
        }
        stateMachine.update();

    }

    /**
     * Builds the soldier's dynamic body from the stand image size and stores it in soldierBody.
     * Example: a 2.0 by 3.0 image with cutX 0.4 and cutY 0 gives boxWidth 0.9, boxHeight 1.8 and
     * raycastWidth 1.4. revive calls this again to give the soldier a new body.
     */
    public Body createBody(float cutX, float cutY) {

        Vector2 size = soldierAnim.getStandImageSize();
        boxWidth = size.x - cutX - 0.7f; //first cut for fit image to body
        boxHeight = (size.y - cutY - 1.2f);
        raycastWidth = boxWidth + 0.5f;

        BodyDef def = new BodyDef();

        // We set our body to dynamic, for something like ground which doesn't move we would set it to StaticBody
        def.type = BodyDef.BodyType.DynamicBody;

        def.position.set(positionVector.x, positionVector.y);

        Body body;
        // The body goes into the world of the level screen this soldier belongs to.
        if(isSinglePlayer) {
            body = LevelScreen.getWorld().createBody(def);
        }
        else {
            body = LevelScreenMultiplayer.getWorld().createBody(def);
        }

        PolygonShape shape = new PolygonShape();

        // 4 vertices, describing a single box
        boxVertices = new Vector2[numFaces];
        boxVerticesTranslated = new Vector2[numFaces];
        normalizedBoxVertices = new Vector2[numFaces];

        // The left edges sit 0.1 right of -boxWidth/2 and the top edges 0.1 below boxHeight/2, so
        // the fixture is 0.1 narrower and 0.1 shorter than boxWidth by boxHeight.
        boxVertices[0] = new Vector2(0.1f - boxWidth/2, 0 - boxHeight/2);
        boxVertices[1] = new Vector2(boxWidth/2, 0 - boxHeight/2);
        boxVertices[2] = new Vector2(boxWidth/2, boxHeight/2 - 0.1f);
        boxVertices[3] = new Vector2(0.1f - boxWidth/2, boxHeight/2 - 0.1f);

        for(int i = 0; i < numFaces; i++){
            // Sign of each corner coordinate, for example (-1, -1) for the bottom-left corner,
            // later used to push corners outward.
            normalizedBoxVertices[i] = new Vector2(boxVertices[i].x/Math.abs(boxVertices[i].x), boxVertices[i].y/Math.abs(boxVertices[i].y) );
            boxVerticesTranslated[i] = new Vector2(boxVertices[i].x + body.getPosition().x, boxVertices[i].y + body.getPosition().y);
        }
        shape.set(boxVertices);

        body.createFixture(shape, 1.0f);
        // Box2D copies the shape into the fixture, so the native shape can be freed right after
        // createFixture.
        shape.dispose();

        soldierBody = body;
        // The user data points back to this soldier; getBodyObject returns it.
        body.setUserData(this);
        positionVector.set(body.getPosition());

        return body;
    }

    /**
     * Creates the animation and both selection markers. The marker size is the sprite's pixel size
     * scaled by RATIO_1920 and converted to meters.
     */
    public void setSoldierImage() {
        soldierAnim = new SoldierAnimation(getId(), getName(), getSoldierTeam(), soldierType);
        selectMarker = GameAssetManager.getGuiPixSprite("select_marker_custom");
        selectMarkerNoActive = GameAssetManager.getGuiPixSprite("select_marker_custom_noactive");
        selectMarkerSize = new Vector2(
                GameConstants.convertPixelsToMeters(selectMarker.getWidth() * GameConstants.RATIO_1920),
                GameConstants.convertPixelsToMeters(selectMarker.getHeight() * GameConstants.RATIO_1920));
    }

    /**
     * Creates the four shared bar textures only while they are null, so the first soldier builds
     * them and later calls reuse them. The wrap mode and the size vectors are set again on each
     * call.
     */
    public void setRepeatedImage(){
        if (healthRectTex == null) {
            healthRectTex = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("health_rect").getTexture()));
        }
        healthRectTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        healthRectTextSize = GameConstants.metersToPixels(new Vector2(healthRectTex.getWidth(), healthRectTex.getHeight()));
        if (healthRectDarkTex == null) {
            healthRectDarkTex = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("health_rect_dark").getTexture()));
        }

        if (stepsRectDarkTex == null) {
            stepsRectDarkTex = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("steps_rect_dark").getTexture()));
        }

        healthRectDarkTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        stepsRectDarkTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        if (stepsRectTex == null) {
            stepsRectTex = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getObjectSprite("steps_rect").getTexture()));
        }
        stepsRectTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        stepsRectTextSize = GameConstants.metersToPixels(new Vector2(stepsRectTex.getWidth(), stepsRectTex.getHeight()));
    }

    /**
     * Called every frame from act with the body position. Besides moving the actor, it sums walked
     * distance, handles arrival at the current leg target and turns overlap with the capture point
     * into enter and leave events.
     */
    @Override
    public void setPosition(float posX, float posY) {
        // passedSteps grows by the distance of this frame's move, even while no action runs.
        passedSteps += GameConstants.vectorLength2(positionVector, new Vector2(posX, posY));
        previousPosition.set(positionVector.x, positionVector.y);
        positionVector.set(posX, posY);

        updateHealthPosition();

        // The arrival check runs only during an action. Example: with waypoints [A, B, C] heading
        // to B, arrival records and removes A, leaving [B, C], and the next target is C at index
        // 1. On reaching C, B is recorded and removed, leaving [C]; that is the last point, so C
        // is recorded, the list is cleared and the soldier stands.
        if(ACTION_STARTED) {
            if (destinationPoint != null
                    && positionVector.x >= destinationPoint.x - checkPointDelta
                    && positionVector.x <= destinationPoint.x + checkPointDelta
                    && positionVector.y >= destinationPoint.y - checkPointDelta
                    && positionVector.y <= destinationPoint.y + checkPointDelta
                ) {

                if (waypoints.size() != 0) {
                    if(isFormingTurnPackage) {
                        turnPackage.addPathPoint(waypoints.get(0));
                    }
                    waypoints.remove(0);
                }

                // The body is placed exactly on the target so each leg starts from the exact
                // waypoint rather than from within checkPointDelta of it.
                soldierBody.setTransform(destinationPoint, soldierBody.getAngle());

                positionVector.set(destinationPoint.x, destinationPoint.y);

                destinationPoint = null;
                stopMoveUp();
                //Last waypoint reached
                if (waypoints.size() == 1) {
                    // Standing here charges the move's steps through setState, and the camera's
                    // moved flag is cleared.
                    if (isFormingTurnPackage) {
                        turnPackage.addPathPoint(waypoints.get(0));
                    }
                    waypoints.clear();
                    Gdx.app.log(TAG, "-------> STAND call #1");
                    setState(SoldierState.STAND);
                    if(isSinglePlayer) {
                        LevelScreen.getCam().setIsCamWasMoved(false);
                    }
                    else {
                        LevelScreenMultiplayer.getCam().setIsCamWasMoved(false);
                    }
                }
            }
        }

        //simple catch point algorithm
        //1. check point not captured
        //2. check for soldier intersects point (getIsSoldierIntersect)

        if(isSinglePlayer) {
            // controlled by Player ---------------------------------------------------------
            if(this.getSoldierTeam().equals(GameConstants.SoldierTeam.PLAYER)) {
                // Player soldier in career play. On the first frame inside, a capture starts only
                // if no soldier is counted on the point and no AI soldier holds it, and this
                // soldier is revealed to the AI; with an AI soldier present, the capture is
                // blocked instead. The soldier is re-added to the capture area on every frame it
                // stays inside.
                if (LevelScreen.getMapPointTarget().getIsSoldierIntersect(getPosition())) {
                    if (!isOnTargetPoint && !LevelScreen.getMapPointTarget().isSoldierOnPoint()) {

                        if(!LevelScreen.getMapPointTarget().isAiSoldierOnPoint()) {
                            LevelScreen.getMapPointTarget().captureStarted(getId());
                            ArtificialManager.setEnemySoldierVisible("", this.getPosition(), getId());
                        }
                        else {
                            LevelScreen.getMapPointTarget().captureBlocked();
                        }
                    }
                    LevelScreen.getMapPointTarget().addSoldierOnCaptureArea(getId());

                    isOnTargetPoint = true;
                }

                else { //soldier not intersect
                    // On leaving, the capture ends only if this was the sole counted soldier or
                    // the point reports no soldier.
                    if (isOnTargetPoint) {
                        if((LevelScreen.getMapPointTarget().getCountSoldiersOnPoint() == 1) || !LevelScreen.getMapPointTarget().isSoldierOnPoint()) {
                            LevelScreen.getMapPointTarget().captureEnd(getId());
                            LevelScreen.getMapPointTarget().removeSoldierFromCaptureArea(getId());
                        }
                    }
                    isOnTargetPoint = false;
                }
            }

            //enemy controlled by computer ---------------------------------------------------------
            else {
                // AI soldier: stepping onto the point while a capture runs blocks it, and stepping
                // off while player soldiers remain restarts the capture with id -1.
                if(LevelScreen.getMapPointTarget().getIsSoldierIntersect(getPosition())) {
                    if(!isOnTargetPoint && LevelScreen.getMapPointTarget().getIsCaptureStarted()) {
                        LevelScreen.getMapPointTarget().captureBlocked();
                    }
                    isOnTargetPoint = true;
                }
                else {
                    if(isOnTargetPoint) {
                        if(LevelScreen.getMapPointTarget().isSoldierOnPoint()) {
                            LevelScreen.getMapPointTarget().captureStarted(-1);
                        }
                    }
                    isOnTargetPoint = false;
                }
            }
        }
        else {
            // Multiplayer: enter and exit are reported once per crossing, and the soldier is
            // re-added to the capture area on each frame inside.
            if(LevelScreenMultiplayer.getMapPointTarget().getIsSoldierIntersect(getPosition())) {
                if(!isOnTargetPoint) {
                    LevelScreenMultiplayer.getMapPointTarget().soldierEnter(getId());
                }
                LevelScreenMultiplayer.getMapPointTarget().addSoldierOnCaptureArea(getId());
                isOnTargetPoint = true;
            }
            else {
                if(isOnTargetPoint) {
                    LevelScreenMultiplayer.getMapPointTarget().soldierExit(getId());
                }
                isOnTargetPoint = false;
            }
        }
    }

    /**
     * Moves the body directly. Unlike the float overload, it neither adds to passedSteps nor runs
     * the arrival or capture checks, so a jump made here costs no steps.
     */
    public void setPosition(Vector2 newVector) {
        soldierBody.setTransform(newVector, soldierBody.getAngle());
        previousPosition.set(positionVector.x, positionVector.y);
        positionVector.set(newVector.x, newVector.y);
        updateHealthPosition();
    }

    //this is used for reset soldier position
    public void setPositionInWorld(Vector2 newVector) {
        // Same effect as setPosition(Vector2).
        soldierBody.setTransform(newVector, soldierBody.getAngle());
        previousPosition.set(positionVector.x, positionVector.y);
        positionVector.set(newVector.x, newVector.y);
        updateHealthPosition();
    }

    /**
     * Stores the facing angle in degrees and rebuilds directionVector. While an animated turn
     * runs, each change is subtracted from angleRotateTo. An angle that reaches a full turn is
     * brought back by 360 and written to the body, so 370 becomes 10 and -365 becomes -5; only one
     * turn is removed per call.
     */
    public void setAngle(float newAngle) {
        if(ROTATE_STARTED) {
            float abs = Math.abs(angle - newAngle);
            angleRotateTo = angleRotateTo - abs;
        }

        angle = newAngle;
        if (newAngle >= 360) {
            angle = newAngle - 360;
            if(soldierBody != null) {
                soldierBody.setTransform(soldierBody.getPosition(), angle * MathUtils.degreesToRadians);
            }
        }
        else if(newAngle <= -360) {
            angle = newAngle + 360;
            if(soldierBody != null) {
                soldierBody.setTransform(soldierBody.getPosition(), angle * MathUtils.degreesToRadians);
            }
        }
        directionVector =  GameConstants.getDirectionFromAngle(angle);
    }

    /**
     * Turns the body instantly and then updates angle; rotateToPointFast uses this instead of the
     * animated rotateForAngle.
     */
    public void setBodyAngle(float newAngle) {
        if (soldierBody != null) {
            soldierBody.setTransform(soldierBody.getPosition(), newAngle * MathUtils.degreesToRadians);
        }
        setAngle(newAngle);
    }

    /**
     * Lays out the overlay below the soldier in camera-scaled space. Example: with camScaleInv 1,
     * position (10, 10), boxHeight 1.8 and health_width 1.07, the health bar starts at (9.465,
     * 8.8). The steps bar then sits at y 8.7 and the name at y 8.6.
     */
    public void updateHealthPosition(){
        Vector2 soldierPosition = new Vector2(positionVector.x * camScaleInv, positionVector.y * camScaleInv);
        health_position.set(
                soldierPosition.x - health_width * 0.5f,
                soldierPosition.y - boxHeight * camScaleInv / 2 - health_height*camScaleInv - health_padding
        );

        steps_position.set(
                health_position.x, health_position.y - health_height
        );

        if(font != null) {
            // Half the name length times the cap height is used as half the name's width.
            namePosition.set(soldierPosition.x - (name.length() * font.getCapHeight() * 0.5f), steps_position.y - 0.1f); // character length approx
        }
        // Before setSoldierImage has set the marker size, the marker is placed at the soldier
        // position without centring.
        if(selectMarkerSize != null){
            selectMarkerPos =  new Vector2(soldierPosition.x - selectMarkerSize.x * 0.5f, soldierPosition.y - selectMarkerSize.y * 0.5f);
        }
        else {
            selectMarkerPos =  new Vector2(soldierPosition.x, soldierPosition.y);
        }
    }

    // Process key presses
    InputListener inputListener = new InputListener() {

        // WASD drives the body directly. W and S set velocity forward or back along the facing
        // angle, and A and D apply angular impulses; returning true marks the key event handled.
        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            switch (keycode) {
                case Input.Keys.D:
                    rotateRight();
                    break;
                case Input.Keys.A:
                    rotateLeft();
                    break;
                case Input.Keys.S:
                    moveDown();
                    break;
                case Input.Keys.W:
                    moveUp();
                    break;
            }
            buttonPressed ++;
            return true;
        }

        @Override
        public boolean keyUp (InputEvent event, int keycode) {
            buttonPressed --;
            switch(keycode){
                case Input.Keys.D:
                    stopRotateRight();
                    break;
                case Input.Keys.A:
                    stopRotateLeft();
                    break;
                case Input.Keys.S:
                    stopMoveDown();
                    break;
                case Input.Keys.W:
                    stopMoveUp();
                    break;
            }
            return super.keyUp(event, keycode);
        }

    };

    /**
     * Forward is +y rotated by the facing angle; moveDown below uses -y and starts no walk
     * animation.
     */
    public void moveUp() {
        goingUp = true;
        soldierBody.setLinearVelocity(GameConstants.RotateVector2(new Vector2(0, moveSpeed), angle));

        soldierAnim.startWalkAnim();
    }

    public void moveDown() {
        soldierBody.setLinearVelocity(GameConstants.RotateVector2(new Vector2(0, - moveSpeed), angle));
        goingDown = true;
    }

    /**
     * One angular impulse of rotationSpeed per call; a positive impulse turns counterclockwise in
     * Box2D.
     */
    public void rotateLeft() {
        turnLeft = true;
        soldierBody.applyAngularImpulse(rotationSpeed, true);
    }

    public void rotateRight() {
        turnRight = true;
        soldierBody.applyAngularImpulse(-rotationSpeed, true);
    }

    public void stopMoveUp() {
        goingUp = false;
        soldierBody.setLinearVelocity(0, 0);
    }

    public void stopMoveDown() {
        goingDown = false;
        soldierBody.setLinearVelocity(0, 0);
    }

    public void stopRotateLeft() {
        turnLeft = false;
        soldierBody.setAngularVelocity(0);
    }

    public void stopRotateRight() {
        turnRight = false;
        soldierBody.setAngularVelocity(0);
    }

    /**
     * Ends an animated or keyboard turn; the null check lets it run after destroyBody.
     */
    public void stopRotate() {
        ROTATE_STARTED = false;
        turnLeft = false;
        turnRight = false;
        if(soldierBody != null) {
            soldierBody.setAngularVelocity(0);
        }
    }

    /**
     * Clears the movement flags and both velocities, and also works without a body.
     */
    public void stopMove() {
        goingUp = false;
        goingDown = false;
        if(soldierBody != null) {
            soldierBody.setLinearVelocity(0, 0);
            soldierBody.setAngularVelocity(0);
        }
    }

    public void moveToPosition() {
        moveUp();
    }


    /**
     * Turns toward a point over several frames through rotateForAngle; rotateToPointFast below
     * reaches it in one call.
     */
    public void rotateToPoint(Vector2 newDirectionPoint) {
        rotateForAngle(getAngleToTarget(newDirectionPoint));
    }

    public void rotateToPointFast(Vector2 newDirectionPoint) {
        setBodyAngle(angle + getAngleToTarget(newDirectionPoint));
    }


    /**
     * Signed degrees to turn from the current facing toward a point. The size comes from
     * GameConstants.angleBetweenVectors of the facing and the normalized direction to the point.
     * The sign is flipped when GameConstants.vectorMulti, taken over the position, a point one
     * unit ahead and the target, is negative.
     */
    public float getAngleToTarget( Vector2 newDirectionPoint) {

        //calc rotate
        Vector2 cursorVec = new Vector2(newDirectionPoint.x - positionVector.x, newDirectionPoint.y - positionVector.y);
        Vector2 directionPoint = new Vector2(positionVector.x + directionVector.x, positionVector.y + directionVector.y);
        cursorVec = GameConstants.normalizeVector(cursorVec);

        float vectorMulti = GameConstants.vectorMulti(positionVector, directionPoint, newDirectionPoint);
        float angleToPoint = GameConstants.angleBetweenVectors(cursorVec, directionVector);
        if(vectorMulti < 0) {
            angleToPoint = angleToPoint * (-1);
        }

        return angleToPoint;
    }

    /**
     * Starts an animated turn by a signed angle with one angular impulse in the turn's direction;
     * act and setAngle then count the remaining degrees down. A zero angle clears ROTATE_STARTED
     * at once, so act has nothing to wait for.
     */
    public void rotateForAngle(float angleToShoot) {
        ROTATE_STARTED = true;
        if (angleToShoot != 0) {
            dirRotation = angleToShoot / Math.abs(angleToShoot);
            angleAfterRotation = angle + angleToShoot;
            angleRotateTo = Math.abs(angleToShoot);

            if(soldierBody != null) {
                soldierBody.applyAngularImpulse(rotationSpeed * dirRotation, true);
            }
        }
        else {
            ROTATE_STARTED = false;
        }
    }

    /**
     * Shared delayed stop. makeStop schedules it 0.15 seconds ahead, and the isScheduled check
     * keeps repeated calls from queueing it twice.
     */
    Timer.Task stopping = new Timer.Task() {
        @Override
        public void run() {
            stopRotate();
            stopMove();
        }
    };

    public void makeStop() {
        if (!stopping.isScheduled()) {
            Timer.schedule(stopping, 0.15f);
        }
    }


    /**
     * Marks the soldier dead and releases the capture point if it was on it. A player soldier ends
     * the capture only when it was the last one counted. An AI soldier's death restarts a capture
     * for the player when player soldiers remain and no AI soldier does, and in multiplayer the
     * soldier simply exits. makeDie itself leaves the body in place and starts the death
     * animation.
     */
    public void makeDie() {
        Gdx.app.log(TAG, "------> makeDie() soldier: " + name);
        soldier_death = true;
        showStepsLeft = false;
        setCanMakeAction(false);
        if(isOnTargetPoint) {
            if(isSinglePlayer) {
                if(this.getSoldierTeam().equals(GameConstants.SoldierTeam.PLAYER)) {
                    if(LevelScreen.getMapPointTarget().getCountSoldiersOnPoint() == 1) {
                        LevelScreen.getMapPointTarget().captureEnd(getId());
                    }
                }
                else {
                    if (LevelScreen.getMapPointTarget().isSoldierOnPoint() && !LevelScreen.getMapPointTarget().isAiSoldierOnPoint()) {
                        LevelScreen.getMapPointTarget().captureStarted(-1);
                    }
                }
            }
            else {
                LevelScreenMultiplayer.getMapPointTarget().soldierExit(getId());
            }
            isOnTargetPoint = false;
        }

        soldierAnim.startDeathAnim();
    }


    /**
     * Restores maxHealth and a standing pose, and creates a new body at positionVector.
     */
    public void revive(){
        soldier_death = false;
        showStepsLeft = true;
        setCurrentHealth(maxHealth);
        makeStand();

        setCanMakeAction(true);
        createBody(bodyPaddingX, 0f);
    }

    /**
     * Clearing destinationPoint also stops the arrival check in setPosition.
     */
    public void makeStand() {
        soldierAnim.stopAnim();
        soldierAnim.setStandImage();
        destinationPoint = null;
    }

    /**
     * Starts a shot at targetPoint and returns whether it was allowed. Example with no specialty:
     * stepsLeft 10, stepsForShoot 8 and stepsForThreeShoot 12 turn a multiple shot into a single
     * one that costs 8 and leaves 2. When allowed, it picks the phase durations, pays the steps
     * and fires the first bullet through shoot; otherwise it only clears isShootStarted.
     */
    public boolean startShoot(int shoots, boolean isOneShoot){
        isShootStarted = true;
        if(specialtyModel != null){
            if(isOneShoot){
                // The specialty decides the bullet count, whatever the caller passed in shoots.
                shoots = specialtyModel.getOneShootBullets();
            }
            else {
                shoots = specialtyModel.getMultipleShootBullets();
            }
            System.out.println("----------> startShoot(): skinType = " + specialtyModel.getType()
                    + " | shootAmount " + shoots + " | isOneShoot = "+ isOneShoot
            );
            Gdx.app.log(TAG, "---------> stepsLeft = " + stepsLeft + " | stepsForShoot = " + stepsForShoot + " | stepsForThreeShoot = " + stepsForThreeShoot);
        }

        boolean isAbleToShoot = stepsLeft - stepsForShoot >= 0 || stepsLeft - stepsForThreeShoot >= 0;
        if(!isOneShoot && stepsLeft - stepsForThreeShoot < 0) {
            if(specialtyModel != null) {
                shoots = specialtyModel.getOneShootBullets();
            }
            else {
                shoots = 1;
            }
            isOneShoot = true;
        }

        // WEB_SOCKET_MULTIPLAYER skips the step check; the local isSoldierFromPlayerTeam here is
        // only logged.
        if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            boolean isSoldierFromPlayerTeam = LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(getId());
            System.out.println("----------> isSoldierFromPlayerTeam = " + isSoldierFromPlayerTeam);
            isAbleToShoot = true;
        }
        Gdx.app.log(TAG, "----------> isAbleToShoot = " + isAbleToShoot + " | shootAmount = " + shoots);

        //set enemy visibility when my soldier started shooting
        if(isSinglePlayer) {
            // Shooting reveals the shooter's position to the AI when the selected career soldier
            // is a player soldier.
            if(LevelScreen.getSelectedSoldier() != null && LevelScreen.getSelectedSoldier().isSoldierFromPlayerTeam) {
                ArtificialManager.setEnemySoldierVisible("", this.getPosition(), getId());
            }
        }

        if(isAbleToShoot) {

            if(shoots == 1) {
                shoot_speed1 = 0.3f;
                shoot_speed2 = 0.1f;
                shoot_speed3 = 0.3f;
            }
            else if( shoots >= 2) {
                shoot_speed1 = 0.05f;
                shoot_speed2 = 0.2f;
                shoot_speed3 = 0.05f;
            }

            if(GameConstants.IS_SOUND_ON) {
                ArmyManager.playShootSound(soldierTeam, shoots);
            }
            //fix angle if enemy is near
            if (GameConstants.vectorLength2(positionVector, targetPoint) < 1.2f) {
                // A target closer than 1.2 is replaced by a point 1.5 from the shooter. That point
                // comes from rotating (0, 1.5) by the angle from +y to the target direction,
                // negated when the target lies to the right. targetPoint is changed in place, so
                // the vector handed to setTargetPoint changes too.
                Vector2 tempDirectionPoint = new Vector2(targetPoint.x - positionVector.x, targetPoint.y - positionVector.y);
                tempDirectionPoint = GameConstants.normalizeVector(tempDirectionPoint);
                float tempAngleToShoot = GameConstants.angleBetweenVectors(new Vector2(0f, 1f), tempDirectionPoint);

                if (tempDirectionPoint.x > 0) {
                    tempAngleToShoot = tempAngleToShoot * -1;
                }
                Vector2 tempShootVector = GameConstants.RotateVector2(new Vector2(0, 1.5f), tempAngleToShoot);
                targetPoint.set(positionVector.x + tempShootVector.x, positionVector.y + tempShootVector.y);
            }

            // The muzzle point is taken once targetPoint is final and stays the same for the whole
            // burst.
            shootStartPoint = getShootPoint();
            shoot_amount = shoots;
            // A hot-seat replay shows again a shot that was counted when it was fired.
            if(isFormingTurnPackage || !GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                this.shoots += shoots;
            }
            // The charge depends on the bullet count: one bullet pays stepsForShoot and more pay
            // stepsForThreeShoot. reduceSteps may already call actionEnd here, before the first
            // bullet appears.
            if(shoots == 1) {
                reduceSteps(stepsForShoot);
            }
            else {
                reduceSteps(stepsForThreeShoot);
            }

            soldierAnim.startShootAnim();
            Gdx.app.log(TAG, "--------> shoot() call #2");
            shoot(isOneShoot);
            return isAbleToShoot;
        }
        isShootStarted = false;
        return isAbleToShoot;
    }


    /**
     * First phase of each bullet: picks spread and damage, or takes them from the replay queues,
     * creates the bullet and moves on to the aim phase. Without a specialty the spread is ±(10 -
     * accuracy) degrees, so accuracy 4 gives -6 to 6. With a specialty it is ±(accuracy value -
     * boostedAimVal), so 8 with a boost of 3 gives -5 to 5.
     */
    private void handleShoot1(boolean isOneShoot){
        float min_diff = accuracy - 10;
        float max_diff = 10 - accuracy;
        if (specialtyModel != null){
            if (isOneShoot) {
                min_diff = (specialtyModel.getOneShootAccuracy() - boostedAimVal) * -1f;
                max_diff = specialtyModel.getOneShootAccuracy() - boostedAimVal;
            }
            else {
                min_diff = (specialtyModel.getMultipleShootAccuracy() - boostedAimVal) * -1f;
                max_diff = specialtyModel.getMultipleShootAccuracy() - boostedAimVal;
            }
        }
        float diff = random.nextFloat() * (max_diff - min_diff) + min_diff;
        System.out.println("---------> shoot() isFormingTurnPackage = " + isFormingTurnPackage + " | min = " + min_diff + " | max = " + max_diff);

        float randomDamageFactor;
        boolean isCritical = false;
        Vector2 tempTargetPoint;
        if (isFormingTurnPackage) {
            // Default damage is a roll moved into the range 0.2 to 0.8 and multiplied by 100,
            // giving 20 to 80. A roll of 0.1 becomes 0.3, or 30 damage; a roll of 0.9 becomes 0.7,
            // or 70.
            randomDamageFactor = random.nextFloat();

            if(randomDamageFactor < 0.2f) {
                randomDamageFactor += 0.2f;
            }
            else if (randomDamageFactor > 0.8f) {
                randomDamageFactor -= 0.2f;
            }

            // With a specialty, a fresh roll at or below the critical rate selects the critical
            // range, and the damage is then uniform within the chosen range. Example: rate 0.1 and
            // a roll of 0.07 give a critical hit.
            if(specialtyModel != null) {
                randomDamageFactor = random.nextFloat();
                float shootMin = specialtyModel.getNormalShootMin();
                float shootMax = specialtyModel.getNormalShootMax();

                System.out.println("----------> criticalChance = " + randomDamageFactor + " | criticalRate = " + specialtyModel.getCriticalShootRate());
                if (randomDamageFactor <= specialtyModel.getCriticalShootRate()) {//critical hit
                    System.out.println("----------> makeCriticalHit !");
                    shootMin = specialtyModel.getCriticalShootMin();
                    shootMax = specialtyModel.getCriticalShootMax();
                    isCritical = true;
                }
                else {
                    System.out.println("----------> makeNormalHit");
                }

                randomDamageFactor = random.nextFloat() * (shootMax - shootMin) + shootMin;

                System.out.println("----------> shootMin = " + shootMin + " | shootMax = " + shootMax);
                System.out.println("----------> randomDamageFactor = " + randomDamageFactor);
            }
            else {
                randomDamageFactor = randomDamageFactor * 100;
            }

            Gdx.app.log("WebSession: ", "--------> reduceHealth (addToTurnPackage) = " + randomDamageFactor);
            // The aimed point is turned by the spread angle around the muzzle. The point and
            // damage go into the turn package so a replay reproduces this bullet.
            tempTargetPoint = GameConstants.RotateV2AroundPoint(targetPoint, diff, shootStartPoint);

            turnPackage.addShiftedTargetPoint(tempTargetPoint);
            Gdx.app.log("WebSession: ", "---------> shoot: shiftedTargetPoint = " + tempTargetPoint);
            turnPackage.addBulletDamage(randomDamageFactor);
            turnPackage.setVisible(true);

            if(!isSinglePlayer) {
                LevelScreenMultiplayer.setSoldierVisible(this.getId());
            }
        }
        else {
            //load from turn package
            tempTargetPoint = getBulletShiftedPos();
            // A replay takes the next recorded point and damage in firing order; isCritical is not
            // part of the recording and stays false.
            randomDamageFactor = getBulletDamage();
            if(!isSinglePlayer) {
                LevelScreenMultiplayer.setShowActionAfterShoot(true);
            }
        }

        //createBullet
        ArmyManager.createBullet(shootStartPoint, tempTargetPoint, getName(), getId(), randomDamageFactor, isCritical);

        // Timer 1 stops and timer 2, the aim pause, starts.
        soldierAnim.setShootImage();
        stateTimeShoot1 = -1;
        stateTimeShoot2 = 0f;
    }

    /**
     * Aim phase: fires the next bullet while the burst is not done, and otherwise starts the
     * closing phase. With shoot_amount 3, the count goes from 1 to 2 to 3 over two calls, and the
     * third call starts timer 3.
     */
    private void handleShoot2(boolean isOneShoot){
        soldierAnim.setAimImage();
        if (shoot_amount_count < shoot_amount) {
            shoot_amount_count ++;
            Gdx.app.log(TAG, "--------> shoot() call #1");
            shoot(isOneShoot);
        }
        else {
            stateTimeShoot3 = 0f;
        }
        stateTimeShoot2 = -1;
    }

    /**
     * Closing phase: resets the burst count for the next shot and ends the shooting action.
     */
    private void handleShoot3(boolean isOneShoot){
        shoot_amount_count = 1;
        endShootFunc();
        stateTimeShoot3 = -1;
    }

    /**
     * Remembers the mode for the timer handlers and starts timer 1 from zero.
     */
    private void shoot(boolean isOneShoot){
        Gdx.app.log(TAG, "--------> shoot() isOneShoot = " + isOneShoot);
        this.isOneShoot = isOneShoot;
        stateTimeShoot1 = 0f;
    }


    /**
     * Clears the aim boost and the shooting flag, then stands. Because the current state is a
     * shooting state, this STAND charges no steps; the shot was paid in startShoot. The
     * getLimitPath result is not used.
     */
    public void endShootFunc(){

        Gdx.app.log(TAG, "-------> endShootFunc() boostedAimVal = " + boostedAimVal + " | getName = " + getName());
        boostedAimVal = 0;
        isShootStarted = false;
        if (isSinglePlayer) {
            LevelScreen.getLimitPath();
        }
        else {
            LevelScreenMultiplayer.getLimitPath();
        }
        Gdx.app.log(TAG, "-------> STAND call #2");
        setState(SoldierState.STAND);
    }

    /**
     * Raycasts to enemies within visibilityDistance that are not yet seen and marks the ones
     * found: in career play through ArtificialManager, in multiplayer as a pair recorded after the
     * loop. nearestVisibleEnemy ends up as the last enemy found in the map's iteration order. A
     * sighting during an action cuts the move short.
     */
    public void checkEnemiesVisibility() {
        //check and set visibility neutral or enemy soldiers
        float distance;
        HashMap<Integer, Vector2> enemiesPositions = getEnemiesPositions();
        DebugVisualizer.clearVisibilityRaycast();
        nearestVisibleEnemy = null;
        distanceToNearestEnemy = 0f;
        int tempEnemyId = -1;

        for(Integer enemyData: enemiesPositions.keySet()){
            int enemyId = enemyData;
            Vector2 enemyPosition = enemiesPositions.get(enemyData);
            distance = GameConstants.vectorLength2(positionVector, enemyPosition);
            if(distance <= visibilityDistance) {
                if(isSinglePlayer) {
                    // Career: AI soldiers that are already visible are not raycast again.
                    if(!ArtificialManager.getAISoldier(enemyId).getIsVisible()) {
                        if(checkTargetVisibility(positionVector, enemyPosition)) {
                            nearestVisibleEnemy = enemyPosition;
                            distanceToNearestEnemy = distance;
                            ArtificialManager.setSoldierVisible(enemyId, true);
                        }
                    }
                }
                else {
                    // Multiplayer: a pair is raycast while either this soldier or the enemy is
                    // still hidden.
                    if((!LevelScreenMultiplayer.getSoldierVisible(this.getId()) || !LevelScreenMultiplayer.getEnemyVisible(enemyId))
                            && checkTargetVisibility(positionVector, enemyPosition)) {
                        nearestVisibleEnemy = enemyPosition;
                        distanceToNearestEnemy = distance;
                        tempEnemyId = enemyId;
                    }
                }
            }
        }

        // Cutting the move short: the recorded path ends at the current position, the walked
        // distance replaces the planned charge, and STAND charges it.
        if (nearestVisibleEnemy != null && ACTION_STARTED) {

            if(isFormingTurnPackage) {
                // A move without waypoints (its target beside the soldier) has no head to record.
                if(!waypoints.isEmpty()) {
                    turnPackage.addPathPoint(waypoints.get(0));
                }
                turnPackage.addPathPoint(getPosition());
            }
            // The head becomes the live positionVector object itself, so the remaining path starts
            // at the soldier and that entry follows later moves.
            if (waypoints.size() >= 2) {
                waypoints.set(0, positionVector);
            }

            Gdx.app.log(TAG, "-------> soldier: " + getName() + " | enemySoldierId = " + tempEnemyId);

            if(!isSinglePlayer) {
                if(!LevelScreenMultiplayer.getIsShowingPlayerTurn()) {
                    LevelScreenMultiplayer.setSoldierVisible(this.getId(), tempEnemyId);
                    if(isFormingTurnPackage) {
                        turnPackage.setVisibleTargetId(tempEnemyId);
                    }
                }
            }

            // The charge becomes the distance actually walked instead of the planned path length.
            stepsToReduceFromPlayerMenu = passedSteps;
            Gdx.app.log(TAG, "-------> STAND call #3");
            setState(SoldierState.STAND);
        }
    }

    //checks three rays to the left edge, centre and right edge of the enemy box
    public boolean checkTargetVisibility(Vector2 startPoint, Vector2 enemyPoint) {
        Gdx.app.log("Soldier", getName() + " checkTargetVisibility: ");

        if(enemyPoint == null) {
            return false;
        }
        Vector2 rangeX1Y1;
        Vector2 rangeX2Y2;
        Vector2 rangeX1Y2;

        // Three sample points across the enemy are used: its centre, and half of this soldier's
        // own boxWidth to the left and right. They are turned around the enemy centre by the
        // signed angle to the enemy plus the current facing, and a ray goes to each.
        rangeX1Y1 = new Vector2(enemyPoint.x - boxWidth/2, enemyPoint.y);
        rangeX2Y2 = new Vector2(enemyPoint.x, enemyPoint.y);
        rangeX1Y2 = new Vector2(enemyPoint.x + boxWidth /2, enemyPoint.y);

        Vector2 directionPoint = new Vector2(startPoint.x + directionVector.x, startPoint.y + directionVector.y);
        Vector2 toTarget = new Vector2(enemyPoint.x - startPoint.x, enemyPoint.y - startPoint.y);

        float vectorMulti = GameConstants.vectorMulti(startPoint, directionPoint, enemyPoint);
        float angle = GameConstants.angleBetweenVectors(toTarget, directionVector);
        if(vectorMulti < 0) {
            angle = angle * (-1);
        }
        angle += getAngle();

        Vector2 s = GameConstants.RotateV2AroundPoint(rangeX1Y1, angle, enemyPoint);
        Vector2 e = GameConstants.RotateV2AroundPoint(rangeX2Y2, angle, enemyPoint);
        Vector2 c = GameConstants.RotateV2AroundPoint(rangeX1Y2, angle, enemyPoint);

        boolean ans1 = raycastMaker.makeRaycastCheckTarget(startPoint, s);
        boolean ans2 = raycastMaker.makeRaycastCheckTarget(startPoint, e);
        boolean ans3 = raycastMaker.makeRaycastCheckTarget(startPoint, c);
        boolean[] ans = new boolean[]{ans1, ans2, ans3};

        DebugVisualizer.addEnemysVisibilityRaycast(startPoint, s, ans1);
        DebugVisualizer.addEnemysVisibilityRaycast(startPoint, e, ans2);
        DebugVisualizer.addEnemysVisibilityRaycast(startPoint, c, ans3);

        // A false result from makeRaycastCheckTarget counts as a clear line, and one clear ray of
        // the three is enough to see the enemy.
        for(int i = 0; i < 3; i++) {
            if(!ans[i]){
                return true;
            }
        }

        return false;
    }

    /**
     * The base muzzle offset (0.3, 0.7), rotated by angleToShoot around the origin.
     */
    public Vector2 getNormalizeShootPoint() {
        return GameConstants.RotateV2AroundPoint(new Vector2(0.3f, 0.7f), angleToShoot, new Vector2(0, 0));
    }

    //From where start ray for shoot
    public Vector2 getShootPoint() {
        // The muzzle is the position plus the cached offset, turned around the position by the
        // angle toward targetPoint plus angleToShoot, so it swings with the aim.
        Vector2 shootStartPoint = new Vector2();

        if (normalizeShootStartPoint == null) {
            normalizeShootStartPoint = getNormalizeShootPoint();
        }

        shootStartPoint.x = normalizeShootStartPoint.x + positionVector.x;
        shootStartPoint.y = normalizeShootStartPoint.y + positionVector.y;

        if(positionVector != null && targetPoint != null) {
            shootStartPoint = GameConstants.RotateV2AroundPoint(shootStartPoint, getShootRotationAngle(positionVector, targetPoint) + angleToShoot, positionVector);
        }

        return shootStartPoint;
    }

    /**
     * Angle toward the target in degrees, measured counterclockwise from +y and kept in [0, 360).
     * A target straight up gives 0, to the left 90, down 180 and to the right 270.
     */
    public float getShootRotationAngle(Vector2 shooter, Vector2 target) {

        Vector2 toTarget = new Vector2(target.x - shooter.x, target.y - shooter.y);

        // atan2 for angle
        float angle = (float) Math.atan2(toTarget.y, toTarget.x) * MathUtils.radiansToDegrees;

        // custom rotation
        angle = (angle + 360f) % 360f;
        angle = (angle - 90 + 360) % 360;

        return angle;
    }

    /**
     * Asks act to place the soldier on the current leg target on its next frame; nothing happens
     * without a target.
     */
    public void positionToLastPoint() {
        if(destinationPoint != null) {
            stopMove();
            isMoveToLastPoint = true;
        }
    }

    /**
     * Steps are charged on the GO_TO_TARGET to STAND change before the state machine switches, so
     * reduceSteps, and any actionEnd it triggers, still sees GO_TO_TARGET as the current state.
     * Career AI soldiers pay passedSteps, the distance actually walked. Soldiers outside the
     * player's team in multiplayer replay a recorded move and pay its length, which
     * ArmyManager.showSoldierAction sets as limitedPathLength, cut as the action menu cuts the
     * length it charges. The player's own soldiers pay stepsToReduceFromPlayerMenu, the planned
     * path length set when the move began.
     */
    public void setState(SoldierState state) {
        Gdx.app.log(TAG, "-------> setState() " + state.name());

        //reduce steps
        if(state == SoldierState.STAND && getCurrentState() == SoldierState.GO_TO_TARGET) {
            Gdx.app.log(TAG, "--------> setState: STAND");
            if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                if(this.getSoldierTeam().equals(GameConstants.SoldierTeam.AI)) {
                    if(getSpecialtyModel() != null) {
                        reduceSteps(passedSteps);
                    }
                    else {
                        reduceSteps(passedSteps);
                    }
                }
                else {
                    if(getSpecialtyModel() != null) {
                        reduceSteps(stepsToReduceFromPlayerMenu);
                    }
                    else {
                        reduceSteps(stepsToReduceFromPlayerMenu);
                    }
                }
            }
            else {
                if(LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(this.getId())) {
                    reduceSteps(stepsToReduceFromPlayerMenu);
                }
                else {
                    // The replayed length is passed through GameConstants.getScaleDouble with 2
                    // before it is charged.
                    reduceSteps((float) GameConstants.getScaleDouble(limitedPathLength, 2));
                }
            }

            // Reset so the next move counts from zero.
            passedSteps = 0;
        }

        // After death there are no state changes and no new turn packages, though the charge above
        // still happens.
        if (!getIsDead()) {
            if(state == SoldierState.GO_TO_TARGET || state == SoldierState.SHOOT || state == SoldierState.SHOOT_THREE){
                // Every action first plans its charge from the menu's path length. When forming,
                // it also starts a new turn package carrying the state, the soldier and the shot
                // point, before the state's first update may already end the action.
                stepsToReduceFromPlayerMenu = PlayerActionMenu.getFullPathLength();

                if(isFormingTurnPackage) {
                    turnPackage = new TurnPackage();
                    turnPackage.setSoldierState(state.name());
                    turnPackage.setSoldierName(getName());
                    turnPackage.setSoldierId(getId());
                    turnPackage.setSoldierTeam(getTeamColor());
                    // The package keeps targetPoint as its shot point.
                    turnPackage.setShootPoint(targetPoint);

                    Gdx.app.log(TAG, "--------> turnPackage.create(): setSoldierName = " + getName());
                    Gdx.app.log("WebSession: ", "---------> shoot: turnPackage.setShootPoint = " + targetPoint);
                }
            }
            stateMachine.changeState(state);

            // The new state's update runs once immediately, so a move or shot can already finish
            // inside this call.
            updateState();
            // A move with no waypoints ends at once and is charged through a nested STAND.
            if(state == SoldierState.GO_TO_TARGET && waypoints.isEmpty()) {
                Gdx.app.log(TAG, "-------> STAND call #4");
                setState(SoldierState.STAND);
            }
            else if(state == SoldierState.STAND
                    && GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                // Hot-seat play: a recording soldier adds its finished package to
                // LevelScreenMultiplayer. A replaying soldier asks for the next recorded action;
                // after a shot, it asks only once no bullet is left in flight.
                if (isFormingTurnPackage) {
                    if(turnPackage != null) {
                        if (LevelScreenMultiplayer.getSoldierVisible(getId())) {
                            turnPackage.setVisible(true);
                        }
                        LevelScreenMultiplayer.addTurnPackage(turnPackage);
                    }
                } else {
                    //next action from local array package list
                    if (getPreviousState().equals(SoldierState.SHOOT) || getPreviousState().equals(SoldierState.SHOOT_THREE)) {
                        if(ArmyManager.getBulletListSize() <= 0) {
                            LevelScreenMultiplayer.showNextActionForSoldier();
                        }
                    }
                    else {
                        LevelScreenMultiplayer.showNextActionForSoldier();
                    }
                }
            }
        }
    }

    public void setCanMakeAction(boolean canAction) {
        canMakeAction = canAction;
    }

    /**
     * Refills to constantSteps and clears passedSteps when asked, then redraws the steps bar and
     * reports the count to the interface.
     */
    public void updateSteps(boolean isResetSteps) {
        if(isResetSteps) {
            stepsLeft = constantSteps;
            passedSteps = 0;
        }
        steps_left_width = health_width * (stepsLeft / constantSteps);
        GraphicInterface.updateSteps(id, stepsLeft);
    }

    /**
     * Only ever turns acting back on, and only when steps remain. In WEB_SOCKET_MULTIPLAYER it
     * also reopens a visible action menu at its target for the player's own soldier.
     */
    public void checkCanMakeAction() {
        if (stepsLeft > 0) {
            setCanMakeAction(true);

            if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                Gdx.app.log(TAG, "--------> updateSteps() name: " + getName() + " | isSoldierFromPlayerTeam: " + LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(getId()));
                if(LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(this.getId())) {
                    if(PlayerActionMenu.getIsVisible()) {
                        PlayerActionMenu.showUp(PlayerActionMenu.getTargetPos().x, PlayerActionMenu.getTargetPos().y);
                    }
                }
            }

        }
    }

    /**
     * Uses up the right to act, marks the action as running and clears the camera's moved flag.
     */
    public void startAction() {
        if(canMakeAction) {
            canMakeAction = false;
        }

        ACTION_STARTED = true;
        if(isSinglePlayer) {
            LevelScreen.getCam().setIsCamWasMoved(false);
        }
        else {
            LevelScreenMultiplayer.getCam().setIsCamWasMoved(false);
        }
    }

    /**
     * Ends the current action. It updates the map points for a visible opponent in multiplayer,
     * decides whether the soldier can still act and reopens the action menu where needed. For the
     * player's own soldier over Bluetooth or WebSocket, it also sends the turn package.
     */
    public void actionEnd() {
        Gdx.app.log(TAG, "actionEnd() for soldier: " + getName() + " | stepsLeft = " + stepsLeft + " | passedSteps = " + passedSteps);
        ACTION_STARTED = false;

        if(!isSinglePlayer) {
            if (!LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(this.getId()) && isVisible) {
                LevelScreenMultiplayer.updateMapPointsPos();
                LevelScreenMultiplayer.moveMapPoints();
            }
        }

        //mark moved or inactive
        if(stepsLeft < 0.1f) {
            // Below 0.1 steps the soldier counts as spent. If it was the selected career soldier,
            // the next one is selected, and the camera moves to it when it is out of view and the
            // camera's moved flag is not set.
            setCanMakeAction(false);
            Soldier selectedSoldier;
            if(isSinglePlayer) {
                selectedSoldier = LevelScreen.getSelectedSoldier();
            }
            else {
                selectedSoldier = LevelScreenMultiplayer.getSelectedSoldier();
            }

            if (selectedSoldier != null && selectedSoldier.getName().equals(this.getName())) {
                if(isSinglePlayer) {
                    if (LevelScreen.selectNextSoldier()) {
                        if (!LevelScreen.getSelectedSoldier().isInsideScope() && !LevelScreen.getCam().getIsCamWasMoved()) {
                            LevelScreen.getCam().startMoveToPoint(LevelScreen.getSelectedSoldier().getPosition()); //MOVE TO SELECTED SOLDIER
                        }
                    }
                }
            }

            // finalPoint is cleared only when no route remains beyond this move.
            if(restPathWaypoints.isEmpty()) {
                Gdx.app.error(TAG, "--------> restPathWaypoints.isEmpty !");
                finalPoint = null;
            }
        }
        else {
            // Steps remain, so the soldier can act again, and a selected career soldier gets its
            // action menu back.
            setCanMakeAction(true);
            if(isSinglePlayer) {
                if(LevelScreen.getSelectedSoldier() != null && LevelScreen.getSelectedSoldier().getId() == id) {
                    Gdx.app.log("Check","--------> showForSoldier() call #4");
                    PlayerActionMenu.showForSoldier(this);
                }
            }
        }

        if(!isSinglePlayer) {
            if(LevelScreenMultiplayer.getSelectedSoldier() != null
                    && LevelScreenMultiplayer.getSelectedSoldier().getId() == id
                    && !LevelScreenMultiplayer.getIsShowingPlayerTurn()
                    && LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(getId())) {
                Gdx.app.log("Check","--------> showForSoldier() call #5");
                PlayerActionMenu.showForSoldier(this);
            }

            // Only own-team soldiers send packages; hot-seat packages are queued in setState
            // instead.
            if(LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(getId())) {
                if(LevelScreenMultiplayer.getSoldierVisible(getId())) {
                    if(turnPackage != null) {
                        turnPackage.setVisible(true);
                    }
                }
                Gdx.app.log("WebSession: ", "-------> actionEnd() screenType = " + GameField.screenType);
                if(!GameField.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                    if(GameField.screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
                        MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonActionMsg(turnPackage));
                    }
                    else if(GameField.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                        MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebActionMsg(turnPackage, LevelScreenMultiplayer.getBluetoothSessionModel().getSessid()));
                    }
                }
            }
        }
    }


    /**
     * Subtracts damage with health floored at 0, updates the bar and interface, shows a floating
     * label and plays death or wound feedback. lostHealth adds the full hit even past zero: 45
     * damage at 30 health leaves health 0 and adds 45.
     */
    public void reduceHealth(float reduceVal, boolean isCriticalHit) {
        health -= reduceVal;
        if(health < 0){
            health = 0;
        }
        if(health >= 0){
            lostHealth += reduceVal;
            current_health_width = health_width * (health * 0.01f);
            GraphicInterface.updateHealth(id, health);
        }

        // The labels are added to the stage through postRunnable, so they appear on the render
        // thread after this call returns.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                damageLabel = new DamageLabel();
                stage.addActor(damageLabel.getOutlineLabel());
                stage.addActor(damageLabel.getDamageLabel());
                String healthDamage = "- " + Math.round(reduceVal);
                if (isCriticalHit){
                    healthDamage += " CRITICAL";
                }
                damageLabel.showDamage(getPosition().x, getPosition().y, healthDamage);
            }
        });

        // The first hit that brings health to 0 moves the soldier to DEATH; hits on a dead soldier
        // only update the numbers and the label.
        if (!getIsDead() && health <= 0) {
            setState(SoldierState.DEATH);
            if(GameConstants.IS_SOUND_ON) {
                killedSound.play();
            }
            if(isSoldierFromPlayerTeam) {
                MainGameActivity.makeVibrate(GameConstants.VIBRATE_KILL);
            }
        }
        else if(!getIsDead())
        {
            if(GameConstants.IS_SOUND_ON) {
                woundedSound.play();
            }
            //make wounded
            soldierAnim.startInjuredAnim();
            if(isSoldierFromPlayerTeam) {
                MainGameActivity.makeVibrate(GameConstants.VIBRATE_INJURE);
            }
        }
    }

    /**
     * Charges steps. An affordable charge is subtracted and ends the action only for AI soldiers,
     * while an overdraw empties stepsLeft and ends the action for any soldier. Example: 5 left and
     * a charge of 7 give 0 and a call to actionEnd.
     */
    public void reduceSteps(float stepsToReduce){
        Gdx.app.log(TAG, "--------------> reduceSteps: " + getName() + " | isAiSoldier = " + isAiSoldier);
        Gdx.app.log(TAG, "--------------> stepsToReduce = " + stepsToReduce + " | stepsLeft = " + stepsLeft);
        if(stepsLeft - stepsToReduce >= 0) {
            Gdx.app.log(TAG, "---------> reduceSteps #1");
            stepsLeft -= stepsToReduce;
            steps_left_width = health_width * (stepsLeft / constantSteps);
            GraphicInterface.updateSteps(id, stepsLeft);
            if(isAiSoldier){
                actionEnd();
            }
        }
        else if(stepsLeft - stepsToReduce < 0) {
            Gdx.app.log(TAG, "---------> reduceSteps #2");
            stepsLeft = 0;
            steps_left_width = health_width * (stepsLeft / constantSteps);
            GraphicInterface.updateSteps(id, stepsLeft);
            actionEnd();
        }
    }

    public void setSelection() {
        soldierSelected = true;
    }

    public void clearSelection() {
        soldierSelected = false;
    }

    /**
     * Copies both lists, though the Vector2 objects inside are shared with the caller. finalPoint
     * keeps its old value when both lists are empty.
     */
    public void setWaypointsPath(ArrayList<Vector2> newWaypoints, ArrayList<Vector2> restWay, float structLimit) {
        waypoints = new ArrayList<>(newWaypoints);
        restPathWaypoints = new ArrayList<>(restWay);
        limitedPathLength = structLimit;

        if(restPathWaypoints.size() != 0) {
            finalPoint = restPathWaypoints.get(restPathWaypoints.size() - 1);
        }
        else if(waypoints.size() != 0) {
            finalPoint = waypoints.get(waypoints.size() - 1);
        }
    }

    public void setSoldierTargetPoint(Vector2 target) {
        targetPoint = target;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    /**
     * Removes the body from its world; afterwards getPosition returns null.
     */
    public void destroyBody() {
        if(isSinglePlayer) {
            LevelScreen.getWorld().destroyBody(soldierBody);
        }
        else {
            LevelScreenMultiplayer.getWorld().destroyBody(soldierBody);
        }
        soldierBody = null;
    }

    /**
     * Pulls position and angle from the body without counting distance or running the arrival and
     * capture checks.
     */
    public void synchBodyPosition() {
        positionVector.set(soldierBody.getPosition());
        setAngle(soldierBody.getAngle() * MathUtils.radiansToDegrees);
        updateHealthPosition();
    }


    /**
     * Scales outside 0.7 to 4.1 are ignored; a scale of 2 sets camScaleInv to 0.5.
     */
    public static void setCamScale(float scale) {

        if(scale >= 0.7f && scale <= 4.1f) {
            camScale = scale;
            camScaleInv = 1/camScale;
        }
    }

    /**
     * Also rebuilds name_level; draw shows the plain name.
     */
    public void setGameLevel(int level)
    {
        gameLevel = level;
        name_level = getNameLevel();
    }

    public void setGameLevelOnLevelStart(int level)
    {
        gameLevelOnLevelStart = level;
    }

    public void setMaxHealth(int health)
    {
        maxHealth = health;
    }

    /**
     * The bar width follows health / 100.
     */
    public void setCurrentHealth(int newHealth)
    {
        health = newHealth;
        current_health_width = health_width * (health * 0.01f);
    }

    /**
     * Sets a new budget and refills stepsLeft. setNewConstantSteps below keeps the current
     * stepsLeft, so 12 steps left under a new budget of 10 draw a bar 1.2 times full width.
     */
    public void setConstantSteps(int newSteps)
    {
        constantSteps = newSteps;
        stepsLeft = newSteps;
        steps_left_width = health_width * (stepsLeft / constantSteps);
    }

    public void setNewConstantSteps(int newSteps)
    {
        constantSteps = newSteps;
        steps_left_width = health_width * (stepsLeft / constantSteps);
    }

    public void setExperience(int xp)
    {
        experience = xp;
    }

    public void setGainedExperience(int xp)
    {
        gained_experience = xp;
    }

    public void setMaxExperience(int maxXp)
    {
        max_experience = maxXp;
    }

    /**
     * Copies level, health, steps and experience from the model; setConstantSteps refills
     * stepsLeft to the model's steps.
     */
    public void setModel(SoldierModel soldierModel) {
        this.soldierModel = soldierModel;
        setGameLevel(soldierModel.getLevel());
        setGameLevelOnLevelStart(soldierModel.getLevel());
        setMaxHealth(soldierModel.getMaxHealth());
        setCurrentHealth(soldierModel.getHealth());
        setConstantSteps(soldierModel.getSteps());
        setExperience(soldierModel.getExperience());
        setMaxExperience(soldierModel.getMaxExperience());
    }

    /**
     * The specialty's one-shot and multiple-shot costs replace stepsForShoot and
     * stepsForThreeShoot.
     */
    public void setSpecialtyModel(SpecialtyModel specialtyModel) {
        this.specialtyModel = specialtyModel;
        setStepsForShoot(specialtyModel.getOneShootCost());
        setStepsForThreeShoot(specialtyModel.getMultipleShootCost());
    }

    public void setTargetPoint(Vector2 point) {
        targetPoint = point;
    }

    /**
     * Experience for damage is half of the damage as a percentage of the target's max health,
     * truncated: 40 damage against 100 max health gives 20.
     */
    public void addMadeDamage(float madenDamageVal, float maxHealth){
        addGainedExperience((int)(madenDamageVal / maxHealth * 100f * 0.5f));
    }

    /**
     * A kill is worth 100 experience.
     */
    public void addMadeKill(){
        kills ++;
        addGainedExperience(100);
    }

    /**
     * Adds to this soldier's gained experience and passes the same amount to the top HUD.
     */
    private void addGainedExperience(int gainedExperience){
        //and update menu
        gained_experience += gainedExperience;
        TopHUD.updateExperience(gainedExperience);
    }

    /**
     * With GAME_SPEED 2, moveSpeed becomes 1.4 times DEFAULT_MOVE_SPEED and rotationSpeed equals
     * DEFAULT_ROTATION_SPEED.
     */
    public void updateGameSpeed() {
        setMoveSpeed(GameConstants.DEFAULT_MOVE_SPEED * (GameConstants.GAME_SPEED - (GameConstants.GAME_SPEED * 0.3f))); //70% of game speed
        setRotationSpeed(GameConstants.DEFAULT_ROTATION_SPEED * (GameConstants.GAME_SPEED - (GameConstants.GAME_SPEED * 0.5f))); //50% of game speed
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Copies the position, so later moves do not change the snapshot.
     */
    public void saveLastPosition() {
        lastHealth = getHealth();
        lastAngle = getAngle();
        lastPosition = new Vector2(getPosition());
    }

    /**
     * Restores health, truncated to an int, refills steps, and puts the body back at the saved
     * angle and spot.
     */
    public void restoreLastPosition() {
        setCurrentHealth((int) lastHealth);
        updateSteps(true);
        setBodyAngle(lastAngle);
        setPositionInWorld(lastPosition);
    }

    //--------------------> getters
    public Body getBody() {
        return soldierBody;
    }

    public SoldierState getCurrentState() {
        return stateMachine.getCurrentState();
    }

    public SoldierState getPreviousState() {
        return stateMachine.getPreviousState();
    }

	/**
	 * Returns a copy of the body position, or null once the body is gone.
	 */
	public Vector2 getPosition() {
        if(soldierBody != null) {
            return new Vector2(soldierBody.getPosition());
        }
        else {
            return null;
        }
	}

	public Vector2 getDirection() {
		return directionVector;
	}

	/**
	 * Example: a 0.9 by 1.8 box gives sqrt(0.45² + 0.9²) ≈ 1.006, plus 0.15, about 1.156.
	 */
	public float getSoldierRadius() {
		return (float) (Math.sqrt(Math.pow(boxWidth/2,2) + Math.pow(boxHeight/2,2))) + 0.15f;
	}

	public float getAngle() {
		return angle;
	}

	public boolean getCanMakeAction() {
		return canMakeAction;
	}

	public boolean getActionStarted() {
    	return ACTION_STARTED;
    }

	public int getWaypointsPathSize() {
		return waypoints.size();
	}
	
	public ArrayList<Vector2> getWaypointsPath(){
		return waypoints;
	}

	public ArrayList<Vector2> getRestWay(){ return restPathWaypoints; }

	/**
	 * Corners of the box grown by soldierRadius, in world space and rotated with the soldier; a
	 * dead soldier returns an empty list.
	 */
	public ArrayList<Vector2> getOuterVertices() {
    	ArrayList<Vector2> outerVertices = new ArrayList<Vector2>();
        if(!getIsDead()) {
            for (int i = 0; i < numFaces; i++) {
                boxVerticesTranslated[i] = new Vector2(boxVertices[i].x + soldierBody.getPosition().x, boxVertices[i].y + soldierBody.getPosition().y);
            }
            // Each corner moves soldierRadius along both axes, following its sign. The top-right
            // corner (0.45, 0.8) of a soldier at the origin with radius 1.156 becomes (1.606,
            // 1.956) before rotation.
            for (int i = 0; i < numFaces; i++) {
                //Add soldierRadius
                outerVertices.add(GameConstants.RotateV2AroundPoint(new Vector2(
                                boxVerticesTranslated[i].x + (soldierRadius * normalizedBoxVertices[i].x),
                                boxVerticesTranslated[i].y + (soldierRadius * normalizedBoxVertices[i].y)), angle, soldierBody.getPosition()
                        )
                );
            }
        }
        return outerVertices;
	}

	//Half of width
	public float getRaycastWidth() {
    	return raycastWidth/2;
	}

	public float getPointSquareWidth() {
    	return raycastWidth/2;
	}

    /**
     * Without a body, a new plain Object is returned, which equals no soldier.
     */
    public Object getBodyObject() {
        if(soldierBody != null) {
            return soldierBody.getUserData();
        }
        return new Object();
    }


    public float getStepsLeft() {
    	return stepsLeft;
	}

    /**
     * Walkable steps: stepsLeft times the specialty's steps cost, or stepsLeft alone when there is
     * no specialty.
     */
    public float getStepsLeftForWalk() {
        float resVal = stepsLeft;
        if(getSpecialtyModel() != null) {
            resVal = stepsLeft * getSpecialtyModel().getStepsCost();
        }
	    return resVal;
    }

	@Override
	public String getName() {
		return name;
	}

	public int getId() {
    	return id;
    }

    /**
     * Half the angle between the muzzle offset and the target direction, capped at 20 degrees
     * first, so the result lies between 0 and 10: an angle of 12 gives 6 and 30 gives 10.
     */
    public static float calcAngleToShoot(Vector2 shootPoint, Vector2 target, Vector2 shooterPosition) {
        float angle;
        Vector2 toTarget = new Vector2(target.x - shooterPosition.x, target.y - shooterPosition.y);
        toTarget = GameConstants.normalizeVector(toTarget);

        Vector2 shootToMiss = new Vector2(shootPoint.x - shooterPosition.x, shootPoint.y - shooterPosition.y);
        angle = GameConstants.angleBetweenVectors(shootToMiss, toTarget);

        if(angle > 20) {
            angle = 20;
        }
        angle = angle / 2;

        return angle;
    }

    public float getAngleToShoot() {
    	return angleToShoot;
    }

    public Vector2 getTargetPoint() {
    	return  targetPoint;
    }

	/**
	 * Besides returning the second waypoint, it sets destinationPoint to it. With fewer than two
	 * waypoints it returns null and leaves destinationPoint as it was.
	 */
	public Vector2 getNextPoint() {
		if(waypoints.size() > 1){
			destinationPoint = waypoints.get(1);
			return destinationPoint;
		}
		else{
			return null;
		}
	}

	public boolean isSelected() {
		if(soldierSelected) {
			return true;
		} else {
			return false;
		}
	}



	public float getHealth() {
    	return health;
	}

	public GameConstants.SoldierTeam getSoldierTeam() {
        return soldierTeam;
    }

	/**
	 * Empty string when no model is set.
	 */
	public String getTeamColor(){
		if(soldierModel != null){
			return soldierModel.getTeamColor();
		}
        return "";
    }


    /**
     * Positions keyed by soldier id, from ArtificialManager in career play or from
     * LevelScreenMultiplayer otherwise.
     */
    public HashMap<Integer, Vector2> getEnemiesPositions() {
        if(isSinglePlayer) {
            return ArtificialManager.getAllSoldiersPositions();
        }
        else {
            return LevelScreenMultiplayer.getAllSoldiersPositions();
        }
    }

    public boolean getIsVisible() {
    	return isVisible;
    }


    public float getMoveSpeed() {
    	return moveSpeed;
    }


    public float getRotationSpeed() {
    	return rotationSpeed;
    }

    /**
     * True when the soldier lies within the camera rectangle, edges included; also true when it
     * has no body.
     */
    public boolean isInsideScope() {
    	boolean res = true;

        Vector2 leftBottom;
        Vector2 rightTop;

    	if(isSinglePlayer) {
            leftBottom = LevelScreen.getCam().getLeftBottomPoint();
            rightTop = LevelScreen.getCam().getRightTopPoint();
        }
        else {
            leftBottom = LevelScreenMultiplayer.getCam().getLeftBottomPoint();
            rightTop = LevelScreenMultiplayer.getCam().getRightTopPoint();
        }

        Vector2 tempSoldierPoint = getPosition();

        if(tempSoldierPoint != null) {
            if (tempSoldierPoint.x < leftBottom.x) {
                res = false;
            } else if (tempSoldierPoint.x > rightTop.x) {
                res = false;
            } else if (tempSoldierPoint.y < leftBottom.y) {
                res = false;
            } else if (tempSoldierPoint.y > rightTop.y) {
                res = false;
            }
        }

    	return res;
    }

    public boolean isInsideScope(Vector2 pointToCheck) {
        boolean res = true;

        Vector2 leftBottom;
        Vector2 rightTop;

        if(isSinglePlayer) {
            leftBottom = LevelScreen.getCam().getLeftBottomPoint();
            rightTop = LevelScreen.getCam().getRightTopPoint();
        }
        else {
            leftBottom = LevelScreenMultiplayer.getCam().getLeftBottomPoint();
            rightTop = LevelScreenMultiplayer.getCam().getRightTopPoint();
        }

        if(pointToCheck.x < leftBottom.x) {
            res = false;
        }
        else if(pointToCheck.x > rightTop.x) {
            res = false;
        }
        else if(pointToCheck.y < leftBottom.y) {
            res = false;
        }
        else if(pointToCheck.y > rightTop.y) {
            res = false;
        }

        return res;
    }

    /**
     * Pans the camera viewportMoveDelta units toward the first edge, tested left, right, bottom
     * then top, that lies within viewportVisibilityDelta of the soldier. Nothing happens while the
     * camera's moved flag is set.
     */
    public void checkViewportVisibility() {

        if(isSinglePlayer) {
            if (!LevelScreen.getCam().getIsCamWasMoved()) {
                Vector2 leftBottom = LevelScreen.getCam().getLeftBottomPoint();
                Vector2 rightTop = LevelScreen.getCam().getRightTopPoint();

                if (Math.abs(getPosition().x - leftBottom.x) <= viewportVisibilityDelta) {
                    //move left
                    LevelScreen.getCam().startMoveToPoint(new Vector2(LevelScreen.getCam().getPosX() - viewportMoveDelta, LevelScreen.getCam().getPosY()));
                    return;
                } else if (Math.abs(getPosition().x - rightTop.x) <= viewportVisibilityDelta) {//move right
                    LevelScreen.getCam().startMoveToPoint(new Vector2(LevelScreen.getCam().getPosX() + viewportMoveDelta, LevelScreen.getCam().getPosY()));
                    return;
                } else if (Math.abs(getPosition().y - leftBottom.y) <= viewportVisibilityDelta) {//move down
                    LevelScreen.getCam().startMoveToPoint(new Vector2(LevelScreen.getCam().getPosX(), LevelScreen.getCam().getPosY() - viewportMoveDelta));
                    return;
                } else if (Math.abs(getPosition().y - rightTop.y) <= viewportVisibilityDelta) { //move up
                    LevelScreen.getCam().startMoveToPoint(new Vector2(LevelScreen.getCam().getPosX(), LevelScreen.getCam().getPosY() + viewportMoveDelta));
                    return;
                }
            }
        }
        else {
            if (!LevelScreenMultiplayer.getCam().getIsCamWasMoved()) {
                Vector2 leftBottom = LevelScreenMultiplayer.getCam().getLeftBottomPoint();
                Vector2 rightTop = LevelScreenMultiplayer.getCam().getRightTopPoint();

                if (Math.abs(getPosition().x - leftBottom.x) <= viewportVisibilityDelta) {
                    //move left
                    LevelScreenMultiplayer.getCam().startMoveToPoint(new Vector2(LevelScreenMultiplayer.getCam().getPosX() - viewportMoveDelta, LevelScreenMultiplayer.getCam().getPosY()));
                    return;
                } else if (Math.abs(getPosition().x - rightTop.x) <= viewportVisibilityDelta) {//move right
                    LevelScreenMultiplayer.getCam().startMoveToPoint(new Vector2(LevelScreenMultiplayer.getCam().getPosX() + viewportMoveDelta, LevelScreenMultiplayer.getCam().getPosY()));
                    return;
                } else if (Math.abs(getPosition().y - leftBottom.y) <= viewportVisibilityDelta) {//move down
                    LevelScreenMultiplayer.getCam().startMoveToPoint(new Vector2(LevelScreenMultiplayer.getCam().getPosX(), LevelScreenMultiplayer.getCam().getPosY() - viewportMoveDelta));
                    return;
                } else if (Math.abs(getPosition().y - rightTop.y) <= viewportVisibilityDelta) { //move up
                    LevelScreenMultiplayer.getCam().startMoveToPoint(new Vector2(LevelScreenMultiplayer.getCam().getPosX(), LevelScreenMultiplayer.getCam().getPosY() + viewportMoveDelta));
                    return;
                }
            }
        }
    }

    /**
     * Whether a single shot is affordable on its own; getIsCanThreeShoot below does the same for a
     * multiple shot.
     */
    public boolean getIsCanShoot() {
        return stepsLeft - stepsForShoot >= 0;
    }

    public boolean getIsCanThreeShoot() {
        return stepsLeft - stepsForThreeShoot >= 0;
    }

    public float getLimitedPathLength() {
        return limitedPathLength;
    }

    public int getGameLevel() {
        return gameLevel;
    }

    public String getNameLevel() {
        return name + " [ " + gameLevel + " ]";
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public int getMaxSteps() {
        return constantSteps;
    }

    public int getKills() {
        return kills;
    }

    public int getShoots() {
        return shoots;
    }

    public int getExperience() {
        return experience;
    }

    public int getMaxExperience() {
        return max_experience;
    }

    public int getGainedExpirience() {
        return gained_experience;
    }

    /**
     * Rounded through GameConstants.formatFloat to one decimal.
     */
    public float getLostHealth() {
        return GameConstants.formatFloat(lostHealth, 1);
    }

    public boolean getIsDead() {
        return soldier_death;
    }

    public float getMadenDamage(){
        return madenDamage;
    }

    public int getAccuracy(){
        return accuracy;
    }

    public SpecialtyModel getSpecialtyModel(){
        return specialtyModel;
    }

    /**
     * Pops the next recorded target point; an empty or missing queue yields (0, 0).
     */
    public Vector2 getBulletShiftedPos(){
        Vector2 shiftedPos = new Vector2();
        if(bulletShiftedPositions != null && bulletShiftedPositions.size() > 0) {
            shiftedPos = bulletShiftedPositions.get(0);
            bulletShiftedPositions.remove(0);
        }
        return shiftedPos;
    }


    //damage from turnPackage
    public float getBulletDamage(){
        // Pops the next recorded damage; an empty or missing queue yields 0.
        Gdx.app.log("WebSession: ", "--------> getBulletDamage()");
        float resDamage = 0f;

        if(bulletDamages != null && !bulletDamages.isEmpty()) {
            resDamage = bulletDamages.get(0);
            bulletDamages.remove(0);
            Gdx.app.log("WebSession: ", "--------> reduceHealth (fromTurnPackage) = " + resDamage);
        }
        else {
            Gdx.app.error("WebSession: ", "---------> bulletDamages is empty !");
        }
        return resDamage;
    }

    public int getBulletDamagesSize(){
        return bulletDamages.size();
    }

    public ArrayList<Float> getBulletDamageList(){
        return bulletDamages;
    }

    public boolean getIsOnTargetPoint()
    {
        return isOnTargetPoint;
    }

    public int getGameLevelOnLevelStart()
    {
        return gameLevelOnLevelStart;
    }


    //----------------->  specific functions
    public void setIsFormingTurnPackage(boolean need){
        isFormingTurnPackage = need;
    }

    /**
     * Keeps the caller's list, so popping during a replay empties that same list; setBulletDamages
     * below works the same way.
     */
    public void setBulletShiftedPositions(ArrayList<Vector2> positions) {
        bulletShiftedPositions = positions;
    }

    public void setBulletDamages(ArrayList<Float> damages) {
        bulletDamages = damages;
    }

    public void setTurnPackage(TurnPackage tempTurnPackage) {
        turnPackage = tempTurnPackage;
    }

    public void setStepsForShoot(float value) {
        stepsForShoot = value;
    }

    public void setStepsForThreeShoot(float value) {
        stepsForThreeShoot = value;
    }


    //play sound
    public void playStepSound(){
        // Plays a random step sound at volume 0.2. The list must be non-empty, because nextInt(0)
        // throws.
        int randIndex = random.nextInt(stepSounds.size());
        if(stepSounds.get(randIndex) != null) {
            stepSounds.get(randIndex).play(0.2f);
        }
    }

    /**
     * Caps the value at constantSteps but not below zero. When isResetSteps is true, updateSteps
     * refills to constantSteps and overwrites the value set here.
     */
    public void setCurrentSteps(float value, boolean isResetSteps){
        if(value <= constantSteps) {
            stepsLeft = value;
        }
        else {
            stepsLeft = constantSteps;
        }
        updateSteps(isResetSteps);
    }

    public void setSound(ArrayList<Sound> steps, Sound wounded, Sound killed){
        stepSounds = steps;
        woundedSound = wounded;
        killedSound = killed;
    }

    //BOOST METHODS

    public boolean getIsShootStarted(){
        return isShootStarted;
    }

    /**
     * Health after a boost, rounded and capped at maxHealth: 72.6 + 20 gives 93, and 90 + 20 gives
     * 100 when maxHealth is 100.
     */
    int getUpdatedHealth(float increasingVal){
        int updateHealthVal = Math.round(getHealth() + increasingVal);
        if( updateHealthVal > maxHealth){
            updateHealthVal = maxHealth;
        }
        return updateHealthVal;
    }

    /**
     * Applies a shop boost. Aid and health add health up to the maximum, walks add to the walkable
     * steps and may re-enable acting, and aim stores a bonus for the next shot.
     */
    public void useSessionBoost(ShopItem item){
        Gdx.app.log(TAG, "--------> useSessionBoost() soldier.name = " + getName() + " | boostName: " + item.getName() + " | increasingVal = " + item.getIncreasingValue());

        if (item.getName().equals(ShopItem.ItemName.BOOST_AID.toString())) {
            setCurrentHealth(getUpdatedHealth(item.getIncreasingValue()));
            GraphicInterface.updateHealth(getId(), health);
        } else if (item.getName().equals(ShopItem.ItemName.BOOST_HEALTH.toString())) {
            setCurrentHealth(getUpdatedHealth(item.getIncreasingValue()));
            GraphicInterface.updateHealth(getId(), health);
        } else if (item.getName().equals(ShopItem.ItemName.BOOST_WALKS.toString())) {
            Gdx.app.log(TAG, "--------> getStepsLeftForWalk() = " + getStepsLeftForWalk() + " | increasingVal = " + item.getIncreasingValue() + " | constantSteps = " + constantSteps);
            // The base is getStepsLeftForWalk, so with a specialty the steps cost scales the
            // current steps before the boost is added; the sum is then capped at constantSteps.
            setCurrentSteps(getStepsLeftForWalk() + item.getIncreasingValue(), false);
            if (!canMakeAction) {
                checkCanMakeAction();
            }
            if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                if(PlayerActionMenu.getIsVisible() && LevelScreenMultiplayer.getIsSoldierFromPlayerTeam(getId())) {
                    PlayerActionMenu.updateActionIcons(this);
                }
            }
        } else if (item.getName().equals(ShopItem.ItemName.BOOST_AIM.toString())) {
            boostedAimVal = item.getIncreasingValue();
        }
    }

    public int getNearestVisibleEnemyId() {
        return nearestVisibleEnemyId;
    }

    /**
     * Box size used for the body, before the 0.1 trims applied to the vertices.
     */
    public Vector2 getBox2DSize() {
        return new Vector2(boxWidth, boxHeight);
    }

}
