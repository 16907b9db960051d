package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.zalmemex.turnbased.warsteps.ArmyManager;
import com.zalmemex.turnbased.warsteps.ArtificialManager;
import com.zalmemex.turnbased.warsteps.BodyContactListener;
import com.zalmemex.turnbased.warsteps.DebugVisualizer;
import com.zalmemex.turnbased.warsteps.GUIElements.MapPoint;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ArmyHorizontalList;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.TopHUD;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.TutorialModel;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.NewCameraController;
import com.zalmemex.turnbased.warsteps.Soldiers.AISoldier;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.TouchManager;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Basic class for screen with level
 *
 */

public class LevelScreen extends ManagedScreen {
    /**
     * Class.toString() adds a "class " prefix to the full name.
     */
    private static final String TAG = LevelScreen.class.toString();

    static MenuButton deathButton;
    static GameConstants.PlayScreenType screenType;
    static String level_name = "";
    static boolean isLoaded = false;

    /**
     * This state is static and outlives one screen instance. The pending fields below let code
     * outside render() queue changes that render() applies after drawing.
     */
    static ArrayList<MapPoint> mapPointsList;
    static ArrayList<Soldier> deadSoldiersList;
    static Soldier deadSoldierToAdd = null;
    static boolean isAddDeadSoldier = false;
    static MapPoint mapPointToRemove = null;
    static MapPoint mapPointTarget = null;
    static MapPoint mapPointToAdd = null;
    private static final ArrayList<Soldier> deadSoldiersToAdd = new ArrayList<>();
    private static final ArrayList<MapPoint> mapPointsToRemove = new ArrayList<>();
    private static final ArrayList<MapPoint> mapPointsToAdd = new ArrayList<>();

    static LevelModel levelModel;
    static SpriteBatch dynamicSpriteBatch;

    private static World world;
    private World levelWorld;
    private Box2DDebugRenderer debugRenderer;
    DebugVisualizer debugVisualizer;
    ShapeRenderer dynamicShapeRenderer;

    Stage stage;
    BodyContactListener contactListener;
    SpriteBatch staticSpriteBatch;

    static NewCameraController mCamControll;

    static TouchManager mTouchManager;
    static ArmyManager mArmyManager;
    static ArtificialManager mAiManager;
    static GameField mGameField;
    GraphicInterface mGUI;
    Viewport viewport;
    TutorialModel tutorialModel;

    public LevelScreen(String levelName) {
        level_name = levelName;
        screenType = GameConstants.PlayScreenType.CAREER;
        // screenType must be set before this and the other objects built below, since they all
        // take it.
        contactListener = new BodyContactListener(screenType);

        SoundHelper.getInstance().initLevelSounds();

        stage = MainGameActivity.getStage();

        MapsInfo mapsInfo = new MapsInfo();
        levelModel = mapsInfo.getLevelModel(level_name);
        mapPointsList = new ArrayList<>();
        viewport = new ScreenViewport();
        deadSoldiersList = new ArrayList<>();

        // Create world for Box2D
        world = new World(new Vector2(0, 0), false);
        world.setContactListener(contactListener);
        levelWorld = world;

        // Load assets
        mGameField = new GameField(levelModel.getLevelMapFilename(), true, screenType);
        mCamControll = new NewCameraController(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, screenType);
        stage = new Stage(new ScreenViewport(mCamControll));
        debugVisualizer = new DebugVisualizer();

        mTouchManager = new TouchManager(screenType);

        deathButton = new MenuButton("Death", 200f);
        deathButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - 250, GameConstants.SCREEN_HEIGHT_PX - 100));

        MainGameActivity.logFirebaseEvent("level_started", Param.create("level_name", level_name));
    }

    /**
     * Call when screen will be shown first time
     */
    @Override
    public void show() {
        // Setup runs only while isLoaded is false. It is set true below and reset only by the
        // deferred dispose(). isLoaded is static, so a new LevelScreen created before that reset
        // skips the whole setup and keeps the previous level's state. Later show() calls only
        // re-register input.
        if (!isLoaded) {
            GameConstants.IS_LEVEL_STARTED = true;
            GameConstants.GAME_STATE = GameConstants.GameState.RUN;

            // PLAYER
            mArmyManager = new ArmyManager(screenType, GameConstants.SoldierTeam.PLAYER, 0, stage);
            mArmyManager.playNewGame();

            // GUI
            mGUI = new GraphicInterface(screenType, new TopHUD.BoostItemTouchListener() {
                @Override
                public void onBoostItemTouched(ShopItem item) { /*not used*/ }
            }, null);

            // Renderers
            dynamicSpriteBatch = MainGameActivity.getDynamicSpriteBatch();
            staticSpriteBatch = MainGameActivity.getStaticSpriteBatch();
            debugRenderer = new Box2DDebugRenderer();
            dynamicShapeRenderer = new ShapeRenderer();

            // Init batches
            mArmyManager.initBatches();
            mGameField.initBatches();
            mGUI.initBatches();

            // Start first player turn
            mArmyManager.startPlayerTurn(true);

            // AI controller
            int addCount = levelModel.getMinEnemiesAmount();
            if (mArmyManager.getSoldiersCount() > addCount) {
                addCount = mArmyManager.getSoldiersCount();
            }
            mAiManager = new ArtificialManager(viewport, addCount, levelModel.getMissionTargetPos(), stage);
            mAiManager.initBatches();

            isLoaded = true;

            // Set soldiers start position and target point
            int worldWidth = Math.round(GameField.getWorldWidth());
            int worldHeight = Math.round(GameField.getWorldHeight());
            Vector2 randomTargetPoint = MapPoint.getRandomTargetPoint(worldWidth, worldHeight);
            // The random target replaces the level's stored one. The target marker and both spawn
            // lists below read it, while the AI manager above was created before this point.
            levelModel.setMissionTargetPos(randomTargetPoint);

            Gdx.app.log("LevelScreen", "-----------> worldWidth = " + worldWidth + " | worldHeight = " + worldHeight);
            Gdx.app.log("LevelScreen", "-----------> paddingHorizontal = " + worldWidth + " | paddingVertical = " + worldHeight);
            Gdx.app.log("LevelScreen", "-----------> randomTargetPoint = " + randomTargetPoint);

            //Create special mapPoint for player target
            if (mapPointTarget == null) {
                mapPointTarget = new MapPoint(levelModel.getMissionTargetPos(), true);
            }
            mapPointsList.add(mapPointTarget);

            // Player positions are placed first because the AI placement receives them as its
            // second argument. The list must not be empty, since its first entry is read next.
            ArrayList<GameObject> soldierGameObjects = mGameField.getSoldiersGameObjectsList(5, levelModel.getMissionTargetPos(), levelModel.getName(), mArmyManager.getSoldierBox2DSize().x);
            mArmyManager.setSoldiersPositions(soldierGameObjects);
            Vector2 selectedSoldierPos = new Vector2(soldierGameObjects.get(0).getX(), soldierGameObjects.get(0).getY());
            mAiManager.setSoldiersPositions(mGameField.getAISoldiersGameObjectsListMissionTarget(addCount, levelModel.getMissionTargetPos(), mArmyManager.getSoldierBox2DSize().x), soldierGameObjects);

            // Set visibility for all soldiers for zoom debug
            if (GameConstants.DEBUG_MODE) {
                ArtificialManager.setAllSoldiersVisible(true);
            }

            Vector2 selectedSoldierPosition = mArmyManager.getSelectedSoldier().getPosition();
            mCamControll.setPosition(selectedSoldierPosition.x, selectedSoldierPosition.y);
            mCamControll.zoomCam(1.4f);

            // show tutorial
            DataProviderSQLite db = new DataProviderSQLite();
            // The tutorial is marked complete and saved as soon as it starts, so leaving
            // mid-tutorial never shows it again. With no "level" row, nothing changes here.
            tutorialModel = db.selectTutorial("level");
            if (tutorialModel != null) {
                if (!tutorialModel.isComplete()) {
                    mGUI.initTutorial();
                    tutorialModel.setComplete(true);
                    db.updateTutorial(tutorialModel);
                } else {
                    GraphicInterface.setIsShowTutorial(false);
                }
            }
        }
        // Runs on every show, not just the first, so input returns here each time the screen is
        // shown. Catching BACK keeps the Android back key from reaching the system.
        Gdx.input.setInputProcessor(mTouchManager);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    /**
     * Call when new frame will be showed
     *
     * @param delta the time in seconds since the last render.
     */
    @Override
    public void render(float delta) {
        // The camera is updated before its matrix is handed to the batch, so drawing uses this
        // frame's view.
        mCamControll.updateCam(delta);

        Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        dynamicSpriteBatch.setProjectionMatrix(mCamControll.combined);

        // Physics only steps while the game state is RUN. In other states the frame is still
        // drawn, frozen.
        switch (GameConstants.GAME_STATE) {
            case RUN:
                update(Gdx.graphics.getDeltaTime());
                break;
        }

        // Draw map
        mGameField.draw(mCamControll.combined);

        // Draw order sets the layering. The map comes first, then the target and enemy points,
        // dead soldiers and both armies. The map's middle and top layers then cover these, and the
        // army's top layer goes above them.
        dynamicSpriteBatch.begin();
        for (MapPoint mapPoint : mapPointsList) {
            mapPoint.draw(dynamicSpriteBatch);
        }

        for (Soldier deadSoldier : deadSoldiersList) {
            deadSoldier.draw(dynamicSpriteBatch);
        }

        mArmyManager.draw(dynamicSpriteBatch);
        mAiManager.draw(dynamicSpriteBatch);

        dynamicSpriteBatch.end();

        mGameField.drawMiddleLayer();

        mGameField.drawTopLayer();

        dynamicSpriteBatch.begin();

        mArmyManager.drawTopLayer(dynamicSpriteBatch);

        dynamicSpriteBatch.end();

        // The GUI uses the static batch, which never receives the camera matrix here, so it stays
        // fixed on screen.
        staticSpriteBatch.begin();
        mGUI.draw(staticSpriteBatch);
        staticSpriteBatch.end();

        // Draw only in debug mode
        if (GameConstants.DEBUG_MODE) {
            dynamicShapeRenderer.setProjectionMatrix(getCam().combined);
            debugVisualizer.draw(dynamicShapeRenderer, staticSpriteBatch);
            // Draw Box2d objects
            debugRenderer.render(world, mCamControll.combined);
        }

        // Pending changes are applied at the end of the frame, after every list has been drawn.
        // The fail and win menus are only checked when a death is applied here.
        if (isAddDeadSoldier) {
            deadSoldiersList.addAll(deadSoldiersToAdd);
            deadSoldiersToAdd.clear();
            deadSoldierToAdd.getName();
            deadSoldierToAdd = null;
            isAddDeadSoldier = false;
            // To win state
            if (mArmyManager.getSoldiersCount() == 0) {
                GraphicInterface.openFailMenu();
            }
            if (ArtificialManager.getSoldiersCount() == 0) {
                GraphicInterface.openWinMenu(false);
            } else {
                mAiManager.updateVisibleEnemies();
            }
        }

        // Remove mapPoint for vision bar
        if (mapPointToRemove != null) {
            mapPointsList.removeAll(mapPointsToRemove);
            mapPointsToRemove.clear();
            mapPointToRemove = null;
        }

        // Add mapPoint for vision bar. The list changes only when a point waits: the AI's path
        // thread walks it (moveMapPoints through the camera) while the frames go on.
        if (!mapPointsToAdd.isEmpty()) {
            mapPointsList.addAll(mapPointsToAdd);
            mapPointsToAdd.clear();
        }
        if (mapPointToAdd != null) {
            mapPointsList.add(mapPointToAdd);
            mapPointToAdd = null;
        }

        // The stage is drawn before it acts, so its actions show on the next frame.
        stage.draw();
        stage.act();
    }

    /**
     * Update all logic in game
     *
     * @param dt
     */
    public void update(float dt) {
        // Variable time step with Box2D's velocity and position iteration counts of 6 and 2.
        world.step(dt, 6, 2);
    }

    /**
     * Call when necessary free memory
     */
    @Override
    public void dispose() {
        // Teardown waits 500 ms and then runs on the render thread (libGDX's Timer), which also
        // steps the Box2D world whose bodies it destroys. The ShapeRenderer's dispose follows in the
        // next frame. Resetting isLoaded and mapPointTarget lets the next show() rebuild the level
        // and the target marker.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                GraphicInterface.endTimerTurn();

                Gdx.app.postRunnable(() -> dynamicShapeRenderer.dispose());
                isLoaded = false;
                mArmyManager.dispose();
                mAiManager.dispose();
                mapPointTarget = null;
                Soldier.dispose();
                PlayerActionMenu.dispose();
                GraphicInterface.disposePauseMenu(false);
                stage.dispose();
                if (debugRenderer != null) debugRenderer.dispose();
                levelWorld.dispose();
            }
        }, 0.5f);
    }

    /**
     * Get world object
     *
     * @return world object
     */
    public static World getWorld() {
        return world;
    }

    /**
     * Return screen pos to camera position
     *
     * @param worldCoords
     * @return 0-based screen coords by camera
     */
    public static Vector2 projectCam(Vector2 worldCoords) {
        // Screen y grows downward, so (0, SCREEN_HEIGHT_PX) unprojects to the world position of
        // the bottom-left corner. Subtracting it makes the point relative to that corner with y
        // upward.
        Vector3 unprojectScreenStart = unprojectCam(0, GameConstants.SCREEN_HEIGHT_PX);
        Vector2 pointCoordsAfterSubstract = new Vector2(worldCoords.x - unprojectScreenStart.x, worldCoords.y - unprojectScreenStart.y);
        Vector3 unprojectScreenEnd = unprojectCam(GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);

        System.out.println("projectCam()");
        System.out.println("worldCoords = " + worldCoords);
        System.out.println("unprojectScreenStart = " + unprojectScreenStart);
        System.out.println("UnprojectTopRightCorner = " + unprojectScreenEnd);
        System.out.println("pointCoordsAfterSubstract = " + pointCoordsAfterSubstract);

        // Pixels per world unit, taken from the visible width and used for both axes. Example:
        // 1080 px showing 20 world units gives k = 54, so a point 5 units right of the corner
        // lands at x = 270.
        float screenUnprojectWidth = Math.abs(unprojectScreenEnd.x - unprojectScreenStart.x);
        float k = GameConstants.SCREEN_WIDTH_PX / screenUnprojectWidth;
        return new Vector2(pointCoordsAfterSubstract.x * k, pointCoordsAfterSubstract.y * k);
    }

    /**
     * Return screen pos to camera position
     *
     * @param screenCoordX
     * @param screenCoordY
     * @return 0-based screen coords by camera
     */
    public static Vector3 unprojectCam(float screenCoordX, float screenCoordY) {
        Vector3 projPoint = new Vector3(screenCoordX, screenCoordY, 0);
        // Before a camera exists the screen coordinates come back unchanged, and projectCam then
        // uses k = 1. Otherwise the vector is unprojected in place and returned.
        if (mCamControll != null) {
            return mCamControll.unproject(projPoint);
        }
        return projPoint;
    }

    /**
     * Get camera controller
     *
     * @return cam controller object
     */
    public static NewCameraController getCam() {
        return mCamControll;
    }

    /**
     * Add dead soldier to level scene
     *
     * @param soldierToAdd
     */
    public static void addSoldierToDeadList(Soldier soldierToAdd) {
        // Only queues the soldier. render() moves it into deadSoldiersList after all drawing, so
        // the list is never changed while the draw loop walks it. Every soldier queued before the
        // next frame is moved.
        deadSoldierToAdd = soldierToAdd;
        deadSoldiersToAdd.add(soldierToAdd);
        isAddDeadSoldier = true;
    }

    /**
     * Remove dead soldier from level scene
     *
     * @param soldier
     */
    public static void removeSoldierFromDeadList(Soldier soldier) {
        deadSoldiersList.remove(soldier);
    }

    /**
     * Get all dead soldiers
     *
     * @return list of dead soldiers
     */
    public static ArrayList<Soldier> getDeadSoldiersList() {
        // Returns the live list, not a copy, so changes made by the caller affect what render
        // draws.
        return deadSoldiersList;
    }

    /**
     * Get all dead soldiers of the player team
     *
     * @return list of dead player soldiers
     */
    public static ArrayList<Soldier> getDeadPlayerSoldierList() {
        ArrayList<Soldier> deadSoldiers = new ArrayList<>();
        // Builds a new list on each call. The dead list itself is not changed.
        for (Soldier soldier : deadSoldiersList) {
            if (soldier.getSoldierTeam().equals(GameConstants.SoldierTeam.PLAYER)) {
                deadSoldiers.add(soldier);
            }
        }
        return deadSoldiers;
    }

    /**
     * Update position of soldier's health bars depend from camera position
     */
    public static void updateDeadSoldiersBarPos() {
        // Walks a copy so the dead list can change during the loop without a
        // ConcurrentModificationException.
        for (Soldier soldier : (new ArrayList<>(deadSoldiersList))) {
            soldier.updateHealthPosition();
        }
    }

    /**
     * Is level is loaded
     *
     * @return boolean
     */
    public static boolean getIsLoaded() {
        return isLoaded;
    }

    /**
     * Get level name
     *
     * @return level_name
     */
    public static String getLevelName() {
        return level_name;
    }

    /**
     * Restart current level
     */
    public static void playAgain() {
        // Reset some constants before new game
        ArmyHorizontalList.setIsSoldierRevived(false);
        GameConstants.GAME_STATE = GameConstants.GameState.RUN;

        // Remove dead soldiers from list
        if (deadSoldiersList != null) deadSoldiersList.clear();

        // Get new mission target pos
        int worldWidth = Math.round(GameField.getWorldWidth());
        int worldHeight = Math.round(GameField.getWorldHeight());
        Vector2 randomTargetPoint = MapPoint.getRandomTargetPoint(worldWidth, worldHeight);
        levelModel.setMissionTargetPos(randomTargetPoint);

        mapPointTarget = new MapPoint(levelModel.getMissionTargetPos(), true);

        if (mCamControll == null) {
            mCamControll = new NewCameraController(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, screenType);
        }

        // Soldier managers
        mAiManager.playNewGame();
        mArmyManager.playNewGame();
        mArmyManager.updateSoldiersValues();
        mArmyManager.startPlayerTurn(true);

        // Set positions
        mArmyManager.selectNextSoldier();
        ArrayList<GameObject> soldierGameObjects = mGameField.getSoldiersGameObjectsList(5, levelModel.getMissionTargetPos(), levelModel.getName(), mArmyManager.getSoldierBox2DSize().x);
        mArmyManager.setSoldiersPositions(soldierGameObjects);
        Vector2 selectedSoldierPos = new Vector2(soldierGameObjects.get(0).getX(), soldierGameObjects.get(0).getY());
        mAiManager.setSoldiersPositions(mGameField.getAISoldiersGameObjectsListMissionTarget(ArtificialManager.getSoldiersCount(), levelModel.getMissionTargetPos(), mArmyManager.getSoldierBox2DSize().x), soldierGameObjects);

        Gdx.app.error(TAG, "----------> selectedSoldierPos not null, set cam position to: " + selectedSoldierPos);
        mCamControll.setPosition(selectedSoldierPos.x, selectedSoldierPos.y);

        mapPointTarget.captureEnd(-1);
        mapPointTarget.clearCaptureSoldierNames();

        // Remove all enemy map points
        removeAllPointEnemies();

        // Update soldiers list in GUI
        GraphicInterface.updateArmyListUnits(mArmyManager.getSoldiersList());

        // Set visibility for all soldiers for zoom debug
        if (GameConstants.DEBUG_MODE) {
            ArtificialManager.setAllSoldiersVisible(true);
        }
    }

    /**
     * Update mapPoints zoom
     */
    public static void updateZoom() {
        for (MapPoint mapPoint : mapPointsList) {
            mapPoint.updateZoom();
        }
    }

    /**
     * Update mapPoints pos following for camera
     */
    public static void moveMapPoints() {
        for (MapPoint mapPoint : mapPointsList) {
            mapPoint.updatePos();
        }
    }

    public static void updateMapPointsPos() {
        for (MapPoint mapPoint : mapPointsList) {
            // Points whose id matches no AI soldier keep their position.
            AISoldier aiSoldier = ArtificialManager.getSoldierById(mapPoint.getSoldierId());
            if (aiSoldier != null) {
                mapPoint.setInitialPos(aiSoldier.getPosition());
            }
        }
    }

    /**
     * Add enemy point for drawing on compass
     *
     * @param position
     */
    public static void addMapPointEnemy(Vector2 position, String name, int soldiedId) {
        // Queued like a death, it reaches mapPointsList on the next render, together with any other
        // point queued before then.
        MapPoint mapPoint = new MapPoint(position, false);
        mapPoint.setSoldierId(soldiedId);
        mapPointsToAdd.add(mapPoint);
    }

    /**
     * Remove enemy point with soldierId from compass
     *
     * @param soldierId
     */
    public static void removeMapPointEnemy(int soldierId) {
        // The loop does not stop at the first match, so every point carrying the id is queued.
        // Removal happens on the next render.
        for (MapPoint mapPoint : mapPointsList) {
            if (mapPoint.getSoldierId() == soldierId) {
                mapPointToRemove = mapPoint;
                mapPointsToRemove.add(mapPoint);
            }
        }
    }

    /**
     * Remove all enemy points from compass
     */
    public static void removeAllPointEnemies() {
        // Replaces the list rather than clearing it, so references returned earlier still hold the
        // old points. The mission target is queued to be added back on the next render, so that
        // frame draws no point at all. Any enemy point still waiting to be added is dropped.
        mapPointsList = new ArrayList<>();
        mapPointsToAdd.clear();
        mapPointToAdd = mapPointTarget;
    }

    public static void updateGameSpeed() {
        mArmyManager.updateGameSpeed();
        mAiManager.updateGameSpeed();
    }

    /**
     * Get target point pos
     *
     * @return map target point
     */
    static Vector2 getMapTargetPoint() {
        // mapPointTarget is null after dispose() until the next show() or playAgain(), so calling
        // this in that window throws.
        return mapPointTarget.getSpritePos();
    }

    /**
     * Check has player action
     *
     * @param touch position
     * @return is has player action
     */
    public static boolean checkPlayerActionTouch(Vector3 touch) {
        return mArmyManager.checkPlayerActionTouch(touch);
    }

    /**
     * Select soldier by clicking on it
     *
     * @param soldierToSelect
     */
    public static void selectSoldier(Soldier soldierToSelect) {
        mArmyManager.selectSoldier(soldierToSelect);
    }

    /**
     * End player action touch
     */
    public static void endPlayerActionTouch() {
        mArmyManager.endPlayerActionTouch();
    }

    /**
     * Get current selected soldier
     *
     * @return selected soldier
     */
    public static Soldier getSelectedSoldier() {
        return mArmyManager.getSelectedSoldier();
    }

    /**
     * Get max soldier level from list
     *
     * @return max soldier level
     */
    public static int getMaxSoldierLevel() {
        return mArmyManager.getMaxSoldierLevel();
    }

    /**
     * Start new player turn
     *
     * @param isEndTimer
     */
    public static void startPlayerTurn(boolean isEndTimer) {
        mArmyManager.startPlayerTurn(isEndTimer);
    }

    /**
     * Add Maden kill points
     *
     * @param amount
     */
    public static void addMadenKill(int amount) {
        mArmyManager.addMadenKill(amount);
    }

    public static void addMadenDamage(int damage, float x, float y) {
        mArmyManager.addMadenDamage(damage, x, y);
    }

    /**
     * Get soldiers amount
     *
     * @return soldiers amount
     */
    public static int getSoldiersCount() {
        return mArmyManager.getSoldiersCount();
    }

    /**
     * Get list of active soldiers
     *
     * @return list of active soldiers
     */
    public static ArrayList<Soldier> getSoldiersList() {
        return mArmyManager.getSoldiersList();
    }

    /**
     * Check if turn in process
     *
     * @return is turn in process
     */
    public static boolean getPlayerTurnInProcess() {
        return mArmyManager.getTurnInProcess();
    }

    /**
     * End player turn
     */
    public static void endPlayerTurn() {
        mArmyManager.endPlayerTurn();
    }

    /**
     * Prev soldier in list
     */
    public static void prevSoldier() {
        mArmyManager.prevSoldier();
    }

    /**
     * Next soldier in list
     */
    public static void nextSoldier() {
        mArmyManager.nextSoldier();
    }

    /**
     * Update soldier bars position depend of camera position
     */
    public static void updateSoldiersHealthPos() {
        mArmyManager.updateSoldiersHealthPos();
    }

    /**
     * select soldier by id
     *
     * @param soldierId
     */
    public static void selectSoldier(int soldierId) {
        mArmyManager.selectSoldier(soldierId);
        // The camera only pans when the newly selected soldier is outside the visible scope.
        if (!mArmyManager.getSelectedSoldier().isInsideScope()) {
            LevelScreen.getCam().startMoveToPoint(mArmyManager.getSelectedSoldierPos());
        }
    }

    /**
     * Save soldiers data and level completion
     */
    public static void saveLevelComplete(String level_name) {
        mArmyManager.saveSoldiersData();
        mArmyManager.saveLevelComplete(level_name);
    }

    /**
     * Get all positions of all soldiers
     *
     * @return hashmap with all positions of all soldiers
     */
    public static HashMap<Integer, Vector2> getAllSoldiersPositions() {
        return mArmyManager.getAllSoldiersPositions();
    }

    /**
     * Remove soldier from list by id
     *
     * @param soldierId
     */
    public static void clearSoldierAfterDeath(int soldierId) {
        mArmyManager.clearSoldierAfterDeath(soldierId);
    }

    /**
     * Get limited patch for selected soldier
     */
    public static void getLimitPath() {
        mArmyManager.getLimitPath();
    }

    /**
     * Select next soldier from list
     *
     * @return is player has more than 1 soldiers in selection list
     */
    public static boolean selectNextSoldier() {
        return mArmyManager.selectNextSoldier();
    }

    /**
     * Revive soldier with id from dead to active list
     *
     * @param soldierID
     */
    public static void reviveSoldier(int soldierID) {
        mArmyManager.reviveSoldier(soldierID);
    }

    /**
     * Get mission point
     *
     * @return mission target map point
     */
    public static MapPoint getMapPointTarget() {
        return mapPointTarget;
    }

    /**
     * Kill selected soldier
     */
    public static void killSelectedSoldier() {
        mArmyManager.killSelectedSoldier();
    }

    public static Matrix4 getCamCombined() {
        return mCamControll.combined;
    }

    public static ArrayList<Integer> getSoldiersIdsList() {
        ArrayList<Integer> list = new ArrayList<>();
        for (Soldier soldier : mArmyManager.getSoldiersList()) {
            list.add(soldier.getId());
        }
        return list;
    }

    public static ArrayList<Integer> getAiSoldiersIdsList() {
        ArrayList<Integer> list = new ArrayList<>();
        for (Soldier soldier : ArtificialManager.getSoldiersList()) {
            list.add(soldier.getId());
        }
        return list;
    }

    /**
     * Method not implemented
     *
     * @param width Width of the screen.
     * @param height Height of the screen.
     */
    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    /**
     * Not implemented
     */
    @Override
    public void pause() {
    }

    /**
     * Not implemented
     */
    @Override
    public void hide() {
    }
}
