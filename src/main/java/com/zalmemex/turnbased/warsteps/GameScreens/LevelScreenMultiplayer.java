/*
 * Runs a two-army turn-based match in one of three modes: hot seat on one device, Bluetooth, or
 * WebSocket online play. Most state sits in static fields, so the static methods that other
 * classes call only work after the constructor and the first show have filled in the session, the
 * two ArmyManager instances and the map point lists. show builds both armies and decides whose
 * turn comes first. On the hot-seat or server device it also places the soldiers and sends their
 * positions to the peer, while the client reads them from the session. render steps the Box2D
 * world, draws every layer and then applies the deaths and map point removals queued during the
 * frame. Turn ends, replay of the other side's recorded actions, sightings and the win or fail
 * menus are driven from outside through the static methods.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.zalmemex.turnbased.warsteps.ArmyManager;
import com.zalmemex.turnbased.warsteps.BodyContactListener;
import com.zalmemex.turnbased.warsteps.GUIElements.MapPoint;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ArmyHorizontalList;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.TopHUD;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierPosition;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Multiplayer.TurnPackage;
import com.zalmemex.turnbased.warsteps.NewCameraController;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;
import com.zalmemex.turnbased.warsteps.utils.TouchManager;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen manager calls show, render and dispose on the instance, but most fields are static,
 * so each new instance overwrites the state of the previous one.
 */
public class LevelScreenMultiplayer extends ManagedScreen {

    private static final String TAG = LevelScreenMultiplayer.class.toString();

    /**
     * Level data looked up by the session's map name; it supplies the map file, the level name and
     * the mission target position used to place soldiers.
     */
    static LevelModel levelModel;
    /**
     * Match settings shared by every static method: map name, team colours, both soldier lists,
     * the server flag, the timer switch and the session id.
     */
    static SessionModel sessionModel;

    static GameField mGameField;
    static NewCameraController mCamControll;
    private static World world;
    private Box2DDebugRenderer debugRenderer;
    BodyContactListener contactListener;
    /**
     * Guards the one-time setup in show. Only the delayed task in dispose sets it back to false,
     * so later show calls just reattach input.
     */
    static boolean isLoaded = false;

    /**
     * Draws the GUI in screen coordinates; both batches come from MainGameActivity and are not
     * disposed here.
     */
    SpriteBatch staticSpriteBatch;
    /**
     * Draws world content; render loads the camera's combined matrix into it each frame.
     */
    static SpriteBatch dynamicSpriteBatch;

    static GraphicInterface mGUI;
    static TouchManager mTouchManager;

    /**
     * Mode of play; nearly every branch in this class compares it with ONE_DEVICE_MULTIPLAYER,
     * BLUETOOTH_MULTIPLAYER or WEB_SOCKET_MULTIPLAYER.
     */
    static GameConstants.PlayScreenType screenType;

    Viewport viewport;
    Stage stage;

    /**
     * Set by addSoldierToDeadList and cleared by render once the queued soldiers have been moved
     * into deadSoldiersList.
     */
    static boolean isAddDeadSoldier = false;
    /**
     * Holds only the last queued soldier; the whole batch is in deadSoldiersToAdd.
     */
    static Soldier deadSoldierToAdd = null;
    /**
     * Soldiers already dead; render draws them under the live armies, and getP1DeadSoldiers and
     * getP2DeadSoldiers split them by team.
     */
    static ArrayList<Soldier> deadSoldiersList;

    /**
     * Non-null means removeMapPointEnemy marked at least one point this frame; render uses it as
     * the signal to remove the batch in mapPointsToRemove.
     */
    static MapPoint mapPointToRemove = null;
    private static final ArrayList<Soldier> deadSoldiersToAdd = new ArrayList<>();
    private static final ArrayList<MapPoint> mapPointsToRemove = new ArrayList<>();
    /**
     * Sighting markers that player 1 sees; addMapPointEnemy puts enemy positions here while player
     * 1 is in turn.
     */
    static ArrayList<MapPoint> p1MapPointsList;
    /**
     * Sighting markers that player 2 sees, filled the same way while player 2 is in turn.
     */
    static ArrayList<MapPoint> p2MapPointsList;
    /**
     * Markers every player sees; show puts the mission target here.
     */
    static ArrayList<MapPoint> mapPointsList;
    /**
     * Chooses which list render removes the marked points from; each removeMapPointEnemy call
     * overwrites it.
     */
    static boolean isRemovePlayer1Point = false;

    // Multiplayer
    static ArmyManager p1ArmyManager;
    /**
     * Player 2's army. Together with p1ArmyManager it answers getTurnInProcess, which most static
     * methods use to route a call to the army in turn or to its opponent.
     */
    static ArmyManager p2ArmyManager;
    /**
     * The capture point. It is made only when null and set to null in dispose, so it lives across
     * screens until then.
     */
    static MapPoint mapPointTarget = null;
    /**
     * True while a turn hand-over or a replay of the other side's actions is under way. endP1Turn,
     * endP2Turn, showPlayerTurnActions and showEnemyAction set it, and endShowPlayerTurn clears
     * it.
     */
    static boolean isShowingPlayerTurn = false;
    /**
     * Only stored and read through setShowActionAfterShoot and getIsShowActionAfterShoot here.
     */
    static boolean showActionAfterShoot = false;

    /**
     * Ids of soldiers whose kill has already been credited, so addMadenKill credits each victim
     * once. It is reset in the constructor, in show and in playAgain.
     */
    static ArrayList<Integer> killedSoldiersIdsList = new ArrayList<>();
    /**
     * Set by makeGameEnd. clientDisconnected checks it so that a disconnect after the result is
     * known does not leave the screen.
     */
    boolean isGameEnd = false;

    /**
     * Stores the mode and session in the static fields, loads the level and builds the physics
     * world, field, camera, stage and touch manager. The armies and GUI are built later, in show.
     */
    public LevelScreenMultiplayer(GameConstants.PlayScreenType screenType_, SessionModel sessionModel_) {
        sessionModel = sessionModel_;
        Gdx.app.log(TAG, "----------> sessionModel.serverDeviceName = "+sessionModel.getServerDeviceName() + " | sessionModel.getClientDeviceName = "+sessionModel.getClientDeviceName());
        Gdx.app.log(TAG, "----------> _sessionModel.getMissionTargetPoint() = "+sessionModel.getMissionTargetPoint());

        screenType = screenType_;
        contactListener = new BodyContactListener(screenType);

        SoundHelper.getInstance().initLevelSounds();

        // The instance is thrown away; only its construction runs before the static lookup on the
        // next line.
        new MapsInfo();
        levelModel = MapsInfo.getLevelModelMultiplayer(sessionModel.getMapName());

        // A target carried by the session replaces the level's default. With null, the position
        // from the level model stays.
        if (sessionModel.getMissionTargetPoint() != null) {
            levelModel.setMissionTargetPos(sessionModel.getMissionTargetPoint());
        }

        // The static lists are recreated here because a previous instance may have left entries in
        // them.
        killedSoldiersIdsList = new ArrayList<>();

        p1MapPointsList = new ArrayList<>();
        p2MapPointsList = new ArrayList<>();
        mapPointsList = new ArrayList<>();
        viewport = new ScreenViewport();
        deadSoldiersList = new ArrayList<>();
        // Zero gravity. The false argument turns off body sleeping in Box2D, so every body is
        // simulated each step.
        world = new World(new Vector2(0, 0), false);
        world.setContactListener(contactListener);
        mGameField = new GameField(levelModel.getLevelMapFilename(), true, screenType);

        mCamControll = new NewCameraController(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, screenType);
        // The stage's viewport wraps the game camera, so stage actors move and zoom with the
        // world.
        stage = new Stage(new ScreenViewport(mCamControll));

        mTouchManager = new TouchManager(screenType);

        // Logs an analytics event with the map, the mode and both team sizes; the three branches
        // differ only in the event name.
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            MainGameActivity.logFirebaseEvent("multiplayer_started_hot_seat",
                    Param.create("level_name", sessionModel.getMapName()),
                    Param.create("screen_type", screenType.toString()),
                    Param.create("description", "soldiersCount team1 = " + sessionModel.getSoldiersListP1().size() + " | soldiersCount team2 = " + sessionModel.getSoldiersListP2().size()));
        } else if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            MainGameActivity.logFirebaseEvent("multiplayer_started_bluetooth",
                    Param.create("level_name", sessionModel.getMapName()),
                    Param.create("screen_type", screenType.toString()),
                    Param.create("description", "soldiersCount team1 = " + sessionModel.getSoldiersListP1().size() + " | soldiersCount team2 = " + sessionModel.getSoldiersListP2().size()));
        } else if (screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            MainGameActivity.logFirebaseEvent("multiplayer_started_online",
                    Param.create("level_name", sessionModel.getMapName()),
                    Param.create("screen_type", screenType.toString()),
                    Param.create("description", "soldiersCount team1 = " + sessionModel.getSoldiersListP1().size() + " | soldiersCount team2 = " + sessionModel.getSoldiersListP2().size()));
        }
    }

    @Override
    public void show() {

        // Setup runs once per load. Re-showing the screen, for example after another screen took
        // over, skips straight to the input processor below.
        if (!isLoaded) {
            GameConstants.IS_LEVEL_STARTED = true;
            isGameEnd = false;

            debugRenderer = new Box2DDebugRenderer();
            GameConstants.GAME_STATE = GameConstants.GameState.RUN;

            GameConstants.SoldierTeam p1team;
            GameConstants.SoldierTeam p2team;

            // The string compare is exact: "green" makes player 1 the PLAYER team and player 2 the
            // AI team, and any other value swaps them.
            if (sessionModel.getTeamP1().equals("green")) {
                p1team = GameConstants.SoldierTeam.PLAYER;
                p2team = GameConstants.SoldierTeam.AI;
            } else {
                p1team = GameConstants.SoldierTeam.AI;
                p2team = GameConstants.SoldierTeam.PLAYER;
            }

            killedSoldiersIdsList = new ArrayList<>();

            // Both armies are created with their soldier count and the shared stage before any
            // position is known.
            p1ArmyManager = new ArmyManager(screenType, p1team, sessionModel.getSoldiersListP1().size(), stage);
            p2ArmyManager = new ArmyManager(screenType, p2team, sessionModel.getSoldiersListP2().size(), stage);

            // The second argument is the server flag for player 1 and its negation for player 2,
            // so on each device exactly one of the two armies gets true.
            p1ArmyManager.playNewMultiplayerGame(sessionModel.getSoldiersListP1(), sessionModel.getIsDeviceServer());
            p2ArmyManager.playNewMultiplayerGame(sessionModel.getSoldiersListP2(), !sessionModel.getIsDeviceServer());

            // The boost listener does nothing unless a soldier is selected and an item was
            // touched. It only sends a boost-use request over the WebSocket; the boost is applied
            // later in cleanBoostItemInUse.
            mGUI = new GraphicInterface(screenType, new TopHUD.BoostItemTouchListener() {
                @Override
                public void onBoostItemTouched(ShopItem item) {
                    if (getSelectedSoldier() != null && item != null) {
                        Gdx.app.log(TAG, "---------> onBoostItemTouched() name = " + item.getName());
                        MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebUseSessionBoostsMsg(
                                String.valueOf(sessionModel.getSessid()), item.getName(),
                                getSelectedSoldier().getName(), getSelectedSoldier().getId()));
                    }
                }
            }, sessionModel);

            dynamicSpriteBatch = MainGameActivity.getDynamicSpriteBatch();
            staticSpriteBatch = MainGameActivity.getStaticSpriteBatch();

            p1ArmyManager.initBatches();
            p2ArmyManager.initBatches();
            mGameField.initBatches();
            mGUI.initBatches();

            // Decides who moves first. In hot seat and on the server, player 1 starts with player
            // 2 hidden. On the client, player 1 is hidden and player 2's own soldiers are shown
            // while the enemy-turn flag blocks play.
            if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                p2ArmyManager.hideAllSoldiers();
                p1ArmyManager.startPlayerTurn(true);

            } else if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                    screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {

                if (sessionModel.getIsDeviceServer()) {
                    p2ArmyManager.hideAllSoldiers();
                    p1ArmyManager.startPlayerTurn(true);

                    // The turn timer starts here only on the server and only when the session
                    // enables it.
                    if (sessionModel.getIsTimerOn()) {
                        GraphicInterface.startTurnTimer();
                    }
                    // Only the army this device controls records turn packages. In hot seat
                    // neither flag is set here; endP1Turn and endP2Turn set them at each
                    // hand-over.
                    p1ArmyManager.setIsFormingTurnPackages(true);
                    p2ArmyManager.setIsFormingTurnPackages(false);
                } else {
                    p1ArmyManager.hideAllSoldiers();
                    p2ArmyManager.endPlayerTurn();
                    p2ArmyManager.makeVisibleAllSoldiers();
                    p2ArmyManager.focusCamOnFirstSoldier();

                    GraphicInterface.setIsEnemyTurn(true);

                    p1ArmyManager.setIsFormingTurnPackages(false);
                    p2ArmyManager.setIsFormingTurnPackages(true);
                }
            }

            // Positions are generated only in hot seat or on the server; the client reads the same
            // layout from the session in the branch below, so both devices start from one layout.
            if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) ||
                    ((screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                            screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) && sessionModel.getIsDeviceServer())) {

                int soldierCount = sessionModel.getSoldiersListP1().size();
                ArrayList<GameObject> p1SoldiersGameObjectsList = mGameField.getSoldiersGameObjectsList(soldierCount,
                        levelModel.getMissionTargetPos(), levelModel.getName(), p1ArmyManager.getSoldierBox2DSize().x);
                // Player 1's first spawn point is the anchor for generating player 2's spawns;
                // get(0) needs the field to return at least one object.
                float missionPosX = p1SoldiersGameObjectsList.get(0).getX();
                float missionPosY = p1SoldiersGameObjectsList.get(0).getY();

                ArrayList<GameObject> p2SoldiersGameObjectsList = mGameField.getAISoldiersGameObjectsList(
                        sessionModel.getSoldiersListP2().size(), new Vector2(missionPosX, missionPosY), p1ArmyManager.getSoldierBox2DSize().x);

                // Sends both layouts to the peer, over Bluetooth or, with the session id, over the
                // WebSocket, before applying them locally.
                if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
                    MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonSoldiersPositionsMsg(
                            p1SoldiersGameObjectsList, p2SoldiersGameObjectsList));
                } else if (screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                    MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebSoldiersPositionsMsg(
                            p1SoldiersGameObjectsList, p2SoldiersGameObjectsList, sessionModel.getSessid()));
                }

                p1ArmyManager.setSoldiersPositions(p1SoldiersGameObjectsList);
                p2ArmyManager.setSoldiersPositions(p2SoldiersGameObjectsList);

            } else if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                    screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                p1ArmyManager.setSoldiersPositions(sessionModel.getSoldiersGameObjectsP1());
                p2ArmyManager.setSoldiersPositions(sessionModel.getSoldiersGameObjectsP2());
            }

            // Hot seat centres the camera on player 1's selected soldier and saves both armies'
            // positions as the first point that restoreLastPositions goes back to at a turn
            // hand-over.
            if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                Vector2 camPos = p1ArmyManager.getSelectedSoldier().getPosition();
                mCamControll.setPosition(camPos.x, camPos.y);

                saveLastPositions();

            } else if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                    screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                // Starts at the zero vector, so a client whose player 2 list is empty centres the
                // camera on the origin.
                Vector2 camPos = new Vector2();

                if (sessionModel.getIsDeviceServer()) {
                    camPos = p1ArmyManager.getSelectedSoldierPos();
                } else {
                    if (p2ArmyManager.getSoldiersList().size() > 0) {
                        camPos = p2ArmyManager.getSoldiersList().get(0).getPosition();
                    }
                }
                mCamControll.setPosition(camPos.x, camPos.y);
            }


            // An existing target survives because dispose clears it only after a 500 ms delay. The
            // list it joins is new for each instance, so it is added once per load.
            if (mapPointTarget == null) {
                mapPointTarget = new MapPoint(levelModel.getMissionTargetPos(), true);
            }
            mapPointsList.add(mapPointTarget);

            // Set here so a later show skips everything above.
            isLoaded = true;
            mCamControll.zoomCam(1.4f); // Zoom camera

            ArmyHorizontalList.setIsSoldierRevived(true);
            GraphicInterface.setIsShowTutorial(false);

            // Online play only: asks the server for the boost items available in this session.
            if (screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebGetSessionBoostsMsg(
                        String.valueOf(sessionModel.getSessid())));
            }

        }

        // Runs on every show so touches reach this screen's touch manager even after another
        // screen replaced the input processor.
        Gdx.input.setInputProcessor(mTouchManager);
    }

    @Override
    public void hide() {
    }

    @Override
    public void render(float delta) {
        // Order per frame: camera update, clear, physics step, field base layer, world sprites,
        // field middle and top layers, soldiers' top layer, GUI, deferred list changes, debug
        // bodies, stage. Each later step draws over the earlier ones.
        mCamControll.updateCam(delta);

        Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1.f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Set every frame because the camera moves and zooms between frames.
        dynamicSpriteBatch.setProjectionMatrix(mCamControll.combined);

        // Physics only advances in RUN, so other game states freeze bodies while drawing goes on.
        switch (GameConstants.GAME_STATE) {
            case RUN:
                update(Gdx.graphics.getDeltaTime());
                break;
            default:
        }

        // World Layer
        mGameField.draw(mCamControll.combined);
        // The field's base layer is drawn outside this batch, so begin comes after it. The batch
        // is ended again before the field's middle and top layers.
        dynamicSpriteBatch.begin();

        // Game Entities Layer
        // Draw enemy points visible to the current player
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            // In hot seat the markers follow whose turn it is, and none are drawn when neither
            // army is in turn. On a networked device they always belong to the local army: player
            // 1 on the server, player 2 on the client.
            if (p1ArmyManager.getTurnInProcess()) {
                for (MapPoint mapPoint : p1MapPointsList) {
                    mapPoint.draw(dynamicSpriteBatch);
                }
            } else if (p2ArmyManager.getTurnInProcess()) {
                for (MapPoint mapPoint : p2MapPointsList) {
                    mapPoint.draw(dynamicSpriteBatch);
                }
            }

        } else {
            if (sessionModel.getIsDeviceServer()) {
                for (MapPoint mapPoint : p1MapPointsList) {
                    mapPoint.draw(dynamicSpriteBatch);
                }
            } else {
                for (MapPoint mapPoint : p2MapPointsList) {
                    mapPoint.draw(dynamicSpriteBatch);
                }
            }
        }
        // Draw shared points (mission target)
        for (MapPoint mapPoint : mapPointsList) {
            mapPoint.draw(dynamicSpriteBatch);
        }

        //Draw Dead Soldiers
        for (Soldier soldier : deadSoldiersList) {
            soldier.draw(dynamicSpriteBatch);
        }

        p1ArmyManager.draw(dynamicSpriteBatch);
        p2ArmyManager.draw(dynamicSpriteBatch);
        dynamicSpriteBatch.end();

        // The field's middle and top layers cover soldiers, and each army's top layer is then
        // drawn above those.
        mGameField.drawMiddleLayer();
        mGameField.drawTopLayer();

        dynamicSpriteBatch.begin();
        p1ArmyManager.drawTopLayer(dynamicSpriteBatch);
        p2ArmyManager.drawTopLayer(dynamicSpriteBatch);
        dynamicSpriteBatch.end();

        staticSpriteBatch.begin();
        // The static batch is not tied to the camera, so the GUI keeps its place on screen.
        mGUI.draw(staticSpriteBatch);
        staticSpriteBatch.end();

        // Dead soldiers are queued by addSoldierToDeadList and added here, after every draw loop,
        // so deadSoldiersList never changes while render is iterating it. Every soldier queued
        // this frame is added. The win or loss check runs only when a death has been queued.
        if (isAddDeadSoldier) {
            deadSoldiersList.addAll(deadSoldiersToAdd);
            deadSoldiersToAdd.clear();
            deadSoldierToAdd = null;
            isAddDeadSoldier = false;

            // Checks player 1 first. With player 1 wiped out: hot seat shows a win for player 2,
            // the server shows its own fail menu as player 1, and the client shows its win as
            // player 2. If both counts are zero, only this branch runs.
            if (p1ArmyManager.getSoldiersCount() == 0) {
                if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                    showWinMenuOneDeviceMP(2, false);

                } else if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                        screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                    if (sessionModel.getIsDeviceServer()) {
                        Gdx.app.log(TAG, "-------> showFailMenu #2 call");
                        showFailMenu(1, false);
                    } else {
                        showWinMenu(2, false);
                    }
                }

            } else if (p2ArmyManager.getSoldiersCount() == 0) {
                if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                    showWinMenuOneDeviceMP(1, false);

                } else if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                        screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                    if (sessionModel.getIsDeviceServer()) {
                        showWinMenu(1, false);
                    } else {
                        Gdx.app.log(TAG, "-------> showFailMenu #3 call");
                        showFailMenu(2, false);
                    }
                }
            }
        }

        // Map points are removed here rather than in removeMapPointEnemy for the same reason: the
        // point lists are iterated during drawing. Every point marked this frame is removed.
        if (mapPointToRemove != null) {
            // One flag covers the whole batch. removeMapPointEnemy rewrites it on each call, so
            // the last call of the frame decides which list the points are removed from.
            if (isRemovePlayer1Point) {
                p1MapPointsList.removeAll(mapPointsToRemove);
            } else {
                p2MapPointsList.removeAll(mapPointsToRemove);
            }
            mapPointsToRemove.clear();
            mapPointToRemove = null;
        }

        // Box2D body outlines are drawn only in debug mode, using the same camera matrix as the
        // sprites.
        if (GameConstants.DEBUG_MODE) {
            debugRenderer.render(world, mCamControll.combined);
        }

        // The stage acts and draws last, so its actors sit above everything else.
        stage.act();
        stage.draw();
    }

    /**
     * Advances the Box2D world with 6 velocity and 2 position iterations per step.
     */
    public void update(float dt) {
        // Step for bodies
        world.step(dt, 6, 2);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    /**
     * Teardown waits 500 ms and then runs on the render thread (libGDX's Timer), which also steps
     * the Box2D world whose bodies it destroys. isLoaded stays true until then, so a show call in
     * that window skips setup.
     */
    @Override
    public void dispose() {
        // The world is captured now because the static field may already point to a newer
        // instance's world by the time the task runs; this way the old world is the one disposed.
        final World oldWorld = world;
        com.badlogic.gdx.utils.Timer.Task timerTask = new com.badlogic.gdx.utils.Timer.Task() {
            @Override
            public void run() {
                // Runs on the render thread after the delay. It stops the turn timer, allows a
                // fresh setup, frees the armies, soldier and action menu resources, closes the
                // pause menu and then frees the world, debug renderer and stage.
                GraphicInterface.endTimerTurn();
                isLoaded = false;
                p1ArmyManager.dispose();
                p2ArmyManager.dispose();
                Soldier.dispose();
                PlayerActionMenu.dispose();
                GraphicInterface.closePauseMenu(false);

                // Cleared so the next show builds a new target.
                if (mapPointTarget != null) {
                    mapPointTarget = null;
                }

                oldWorld.dispose();
                // Null when show never ran its setup on this instance.
                if (debugRenderer != null) {
                    debugRenderer.dispose();
                }
                stage.dispose();
            }
        };
        // libGDX timers take seconds, so the task runs 0.5 s later.
        com.badlogic.gdx.utils.Timer.schedule(timerTask, 0.5f);
    }

    // Static methods
    ////////////////////////////////////////////////
    public static boolean getIsLoaded() {
        return isLoaded;
    }

    public static NewCameraController getCam() {
        return mCamControll;
    }

    public static World getWorld() {
        return world;
    }

    /**
     * The team and level getters read the session and need the constructor to have run.
     */
    public static String getLevelName() {
        return sessionModel.getMapName();
    }

    public static String getPlayer1Team() {
        return sessionModel.getTeamP1();
    }
    public static String getPlayer2Team() {
        return sessionModel.getTeamP2();
    }

    public static MapPoint getMapPointTarget() {
        return mapPointTarget;
    }

    /**
     * Goes to player 1 while it is in turn and to player 2 otherwise, including when neither army
     * is in turn.
     */
    public static boolean checkPlayerActionTouch(Vector3 touchPos) {
        if (p1ArmyManager.getTurnInProcess()) {
            return p1ArmyManager.checkPlayerActionTouch(touchPos);
        } else {
            return p2ArmyManager.checkPlayerActionTouch(touchPos);
        }
    }

    // returns true if soldier is from player team
    public static boolean selectSoldier(Soldier soldier) {
        // Selection goes to the hot-seat army in turn or to the local networked army. The return
        // value comes from getIsSoldierFromPlayerTeam, which picks the local army by the same
        // rule.
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (p1ArmyManager.getTurnInProcess()) {
                p1ArmyManager.selectSoldier(soldier.getId());
            } else {
                p2ArmyManager.selectSoldier(soldier.getId());
            }

        } else if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            if (sessionModel.getIsDeviceServer()) {
                p1ArmyManager.selectSoldier(soldier.getId());
            } else {
                p2ArmyManager.selectSoldier(soldier.getId());
            }
        }
        if (getIsSoldierFromPlayerTeam(soldier.getId())) {
            return true;
        }
        return false;
    }

    /**
     * Same routing as checkPlayerActionTouch: player 2 receives the call whenever player 1 is not
     * in turn.
     */
    public static void endPlayerActionTouch() {
        if (p1ArmyManager.getTurnInProcess()) {
            p1ArmyManager.endPlayerActionTouch();
        } else {
            p2ArmyManager.endPlayerActionTouch();
        }
    }

    /**
     * Returns the selection of the hot-seat army in turn or of the local networked army; null only
     * when the mode is none of the three.
     */
    public static Soldier getSelectedSoldier() {
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (p1ArmyManager.getTurnInProcess()) {
                return p1ArmyManager.getSelectedSoldier();
            }
            return p2ArmyManager.getSelectedSoldier();

        } else if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {

            if (sessionModel.getIsDeviceServer()) {
                return p1ArmyManager.getSelectedSoldier();
            }
            return p2ArmyManager.getSelectedSoldier();
        }
        return null;
    }

    // Counts a kill only once per killed soldier
    public static void addMadenKill(int soldierId, int killedSoldierId) {
        Gdx.app.log(TAG, "---------> addMadenKill() soldierId = "+soldierId + " | killedSoldierId = "+killedSoldierId);

        // A linear scan of the credited ids. For example, with [4, 7] recorded, a second report of
        // victim 7 credits nothing and adds nothing.
        boolean isAlreadyInKillList = false;
        for (int value : killedSoldiersIdsList) {
            if (killedSoldierId == value) {
                isAlreadyInKillList = true;
            }
        }
        Gdx.app.log(TAG, "--------> isAlreadyInKillList = "+isAlreadyInKillList);

        if (!isAlreadyInKillList) {
            // Both armies get the shooter id; which one counts the kill is left to ArmyManager.
            p1ArmyManager.addMadenKill(soldierId);
            p2ArmyManager.addMadenKill(soldierId);
            killedSoldiersIdsList.add(killedSoldierId);
        }
    }

    /**
     * Both armies get the report, just as in addMadenKill.
     */
    public static void addMadenDamage(int soldierId, float dX, float dY) {
        p1ArmyManager.addMadenDamage(soldierId, dX, dY);
        p2ArmyManager.addMadenDamage(soldierId, dX, dY);
    }

    /**
     * Counts player 1's soldiers only.
     */
    public static int getSoldiersCount() {
        return p1ArmyManager.getSoldiersCount();
    }

    public static ArrayList<Soldier> getP1SoldiersList() {
        return p1ArmyManager.getSoldiersList();
    }

    public static ArrayList<Soldier> getP2SoldiersList() {
        return p2ArmyManager.getSoldiersList();
    }

    /**
     * Builds a new list of ids on each call, in army order; an empty army gives an empty list.
     */
    public static ArrayList<Integer> getP1SoldiersIdsList() {
        ArrayList<Integer> resultList = new ArrayList<>();
        for (Soldier soldier : getP1SoldiersList()) {
            resultList.add(soldier.getId());
        }
        return resultList;
    }

    public static ArrayList<Integer> getP2SoldiersIdsList() {
        ArrayList<Integer> resultList = new ArrayList<>();
        for (Soldier soldier : getP2SoldiersList()) {
            resultList.add(soldier.getId());
        }
        return resultList;
    }

    public static boolean getP1TurnInProcess() {
        return p1ArmyManager.getTurnInProcess();
    }

    public static boolean getP2TurnInProcess() {
        return p2ArmyManager.getTurnInProcess();
    }

    /**
     * Hot-seat hand-over from player 1 to player 2. Player 2 starts with actions disabled, and
     * endShowPlayerTurn re-enables them once player 1's recorded turn has been shown.
     */
    public static void endP1Turn() {
        Gdx.app.log(TAG, "--------> set isShowingPlayerTurn = true #1");
        isShowingPlayerTurn = true;
        p1ArmyManager.endPlayerTurn();

        mGUI.openStartTurnScreen(MainGameActivity.getString("player") + " 2", getPlayer2Team());

        if (sessionModel.getIsTimerOn()) {
            GraphicInterface.startTurnTimer();
        }
        p2ArmyManager.startPlayerTurn(false);
        p2ArmyManager.setCanMakeAction(false);
        // Marker start points are moved to the soldiers' current positions before both armies go
        // back to their saved positions.
        updateMapPointsPos();

        // Both armies return to the positions saved by the last saveLastPositions call, from which
        // the recorded actions are shown again.
        p1ArmyManager.restoreLastPositions();
        p2ArmyManager.restoreLastPositions();

        p1ArmyManager.hideAllSoldiers();
        p2ArmyManager.makeVisibleAllSoldiers();
        p1ArmyManager.printTurnPackages();

        updateZoom();

        // From now on player 2's actions are recorded and player 1's are not.
        p2ArmyManager.setIsFormingTurnPackages(true);
        p1ArmyManager.setIsFormingTurnPackages(false);
    }

    /**
     * Mirror of endP1Turn for the hand-over from player 2 back to player 1.
     */
    public static void endP2Turn() {
        Gdx.app.log(TAG, "--------> set isShowingPlayerTurn = true #2");
        isShowingPlayerTurn = true;
        p2ArmyManager.endPlayerTurn();

        mGUI.openStartTurnScreen(MainGameActivity.getString("player") + " 1", getPlayer1Team());

        if (sessionModel.getIsTimerOn()) {
            GraphicInterface.startTurnTimer();
        }
        p1ArmyManager.startPlayerTurn(false);
        p1ArmyManager.setCanMakeAction(false);
        updateMapPointsPos();

        p1ArmyManager.restoreLastPositions();
        p2ArmyManager.restoreLastPositions();

        p2ArmyManager.hideAllSoldiers();
        p1ArmyManager.makeVisibleAllSoldiers();
        p2ArmyManager.printTurnPackages();

        updateZoom();

        p1ArmyManager.setIsFormingTurnPackages(true);
        p2ArmyManager.setIsFormingTurnPackages(false);

        Gdx.app.log(TAG, "--------> endP2Turn()");
        p2ArmyManager.printTurnPackages();
    }

    /**
     * Adds a capture turn only while a capture is running and the capturing soldier is not in the
     * local army. After the local player ends a turn, an enemy capturer gains a turn.
     */
    private static void checkPlusCaptureTurn() {
        if (mapPointTarget.getIsCaptureStarted()) {
            Gdx.app.log(TAG, "--------> mapPointTarget.getSoldierName() = " + mapPointTarget.getSoldierId());
            if (!getIsSoldierFromPlayerTeam(mapPointTarget.getSoldierId())) {
                Gdx.app.log(TAG, "----------> soldier '" + mapPointTarget.getSoldierId() + "' is not from player team, plusCaptureTurn >");
                mapPointTarget.plusCaptureTurn();
            }
        }
    }

    /**
     * Networked end of player 1's turn. Bluetooth sends the plain message; any other mode sends
     * the WebSocket message with the session id. mapPointTarget must be non-null because the log
     * line reads it.
     */
    public static void endP1TurnBluetoothSend() {
        p1ArmyManager.endPlayerTurn();

        if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonActionEndMsg(1));
        } else {
            MainGameActivity.sendWebSocketMessage(
                    ScreenManager.getInstance().getJsonWebActionEndMsg(1, sessionModel.getSessid()));
        }
        Gdx.app.log(TAG, "--------> endP1TurnBluetoothSend() getIsCaptureStarted = "+mapPointTarget.getIsCaptureStarted());
        checkPlusCaptureTurn();
    }

    /**
     * Mirror of endP1TurnBluetoothSend for player 2.
     */
    public static void endP2TurnBluetoothSend() {
        p2ArmyManager.endPlayerTurn();

        if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonActionEndMsg(2));
        } else {
            MainGameActivity.sendWebSocketMessage(
                    ScreenManager.getInstance().getJsonWebActionEndMsg(2, sessionModel.getSessid()));
        }

        Gdx.app.log(TAG, "--------> endP2TurnBluetoothSend() getIsCaptureStarted = "+mapPointTarget.getIsCaptureStarted());
        checkPlusCaptureTurn();
    }

    /**
     * Handles the peer's notice that player 1's turn has ended. Player 1's soldiers get full steps
     * back. Only the client then starts player 2's turn, lifts the enemy-turn flag, starts the
     * timer and reopens the action menu for the selected soldier.
     */
    public static void endP1TurnBluetoothReceive() {
        p1ArmyManager.endPlayerTurn();
        p1ArmyManager.setSoldiersStepsFull();

        if (!sessionModel.getIsDeviceServer()) {
            p2ArmyManager.startPlayerTurn(true);
            GraphicInterface.setIsEnemyTurn(false);
            GraphicInterface.startTurnTimer();
            // In networked mode endShowPlayerTurn only clears the replay flag and resets initial
            // positions; its hot-seat part is skipped.
            endShowPlayerTurn();

            if (p2ArmyManager.getSelectedSoldier() != null) {
                Gdx.app.log("Check", "--------> showForSoldier() call #2");
                PlayerActionMenu.showForSoldier(p2ArmyManager.getSelectedSoldier());
            }
        }
    }

    /**
     * Mirror of endP1TurnBluetoothReceive: only the server resumes player 1.
     */
    public static void endP2TurnBluetoothReceive() {
        Gdx.app.log(TAG, "--------> endP2TurnBluetoothReceive()");
        p2ArmyManager.endPlayerTurn();
        p2ArmyManager.setSoldiersStepsFull();

        if (sessionModel.getIsDeviceServer()) {
            p1ArmyManager.startPlayerTurn(true);
            GraphicInterface.setIsEnemyTurn(false);
            GraphicInterface.startTurnTimer();
            endShowPlayerTurn();

            if (p1ArmyManager.getSelectedSoldier() != null) {
                Gdx.app.log("Check", "--------> showForSoldier() call #3");
                PlayerActionMenu.showForSoldier(p1ArmyManager.getSelectedSoldier());
            }
        }
    }

    /**
     * Cycling goes to player 1 while it is in turn and to player 2 otherwise.
     */
    public static void prevSoldier() {
        if (p1ArmyManager.getTurnInProcess()) {
            p1ArmyManager.prevSoldier();
        } else {
            p2ArmyManager.prevSoldier();
        }
    }

    public static void nextSoldier() {
        if (p1ArmyManager.getTurnInProcess()) {
            p1ArmyManager.nextSoldier();
        } else {
            p2ArmyManager.nextSoldier();
        }
    }

    public static void updateSoldiersHealthPos() {
        p1ArmyManager.updateSoldiersHealthPos();
        p2ArmyManager.updateSoldiersHealthPos();
    }

    /**
     * Iterates a copy, so a change to deadSoldiersList during the loop cannot raise a concurrent
     * modification error.
     */
    public static void updateDeadSoldiersBarPos() {
        ArrayList<Soldier> tempList = new ArrayList<>(deadSoldiersList);
        for (Soldier soldier : tempList) {
            soldier.updateHealthPosition();
        }
    }

    /**
     * Picks the marker list by the same rule as render, then refreshes the shared markers as well.
     */
    public static void updateZoom() {
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (p1ArmyManager.getTurnInProcess()) {
                for (MapPoint mapPoint : p1MapPointsList) {
                    mapPoint.updateZoom();
                }
            } else if (p2ArmyManager.getTurnInProcess()) {
                for (MapPoint mapPoint : p2MapPointsList) {
                    mapPoint.updateZoom();
                }
            }

        } else {
            if (sessionModel.getIsDeviceServer()) {
                for (MapPoint mapPoint : p1MapPointsList) {
                    mapPoint.updateZoom();
                }
            } else {
                for (MapPoint mapPoint : p2MapPointsList) {
                    mapPoint.updateZoom();
                }
            }
        }
        for (MapPoint mapPoint : mapPointsList) {
            mapPoint.updateZoom();
        }
    }

    /**
     * Same list choice as updateZoom, refreshing marker positions instead of zoom.
     */
    public static void moveMapPoints() {
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (p1ArmyManager.getTurnInProcess()) {
                for (MapPoint mapPoint : p1MapPointsList) {
                    mapPoint.updatePos();
                }
            } else if (p2ArmyManager.getTurnInProcess()) {
                for (MapPoint mapPoint : p2MapPointsList) {
                    mapPoint.updatePos();
                }
            }

        } else {
            if (sessionModel.getIsDeviceServer()) {
                for (MapPoint mapPoint : p1MapPointsList) {
                    mapPoint.updatePos();
                }
            } else {
                for (MapPoint mapPoint : p2MapPointsList) {
                    mapPoint.updatePos();
                }
            }
        }
        for (MapPoint mapPoint : mapPointsList) {
            mapPoint.updatePos();
        }
    }

    /**
     * Player 1's list holds markers for player 2's soldiers and the other way round. Each marker's
     * start point is reset to its soldier's current position; markers whose soldier is gone are
     * left as they are.
     */
    public static void updateMapPointsPos() {
        Gdx.app.log(TAG, "---------> updateMapPointsPos()");

        for (MapPoint mapPoint : p1MapPointsList) {
            if (p2ArmyManager.getSoldierById(mapPoint.getSoldierId()) != null) {
                mapPoint.setInitialPos(p2ArmyManager.getSoldierById(mapPoint.getSoldierId()).getPosition());
            }
        }

        for (MapPoint mapPoint : p2MapPointsList) {
            if (p1ArmyManager.getSoldierById(mapPoint.getSoldierId()) != null) {
                mapPoint.setInitialPos(p1ArmyManager.getSoldierById(mapPoint.getSoldierId()).getPosition());
            }
        }
    }

    /**
     * Selects in the army in turn and moves the camera only when the selected soldier is outside
     * the view. Nothing happens between turns, and the army must return a selection after
     * selectSoldier.
     */
    public static void selectSoldier(int soldierId) {
        if (p1ArmyManager.getTurnInProcess()) {
            p1ArmyManager.selectSoldier(soldierId);
            if (!p1ArmyManager.getSelectedSoldier().isInsideScope()) {
                getCam().startMoveToPoint(p1ArmyManager.getSelectedSoldierPos());
            }

        } else if (p2ArmyManager.getTurnInProcess()) {
            p2ArmyManager.selectSoldier(soldierId);
            if (!p2ArmyManager.getSelectedSoldier().isInsideScope()) {
                getCam().startMoveToPoint(p2ArmyManager.getSelectedSoldierPos());
            }
        }
    }

    /**
     * Both armies are told, since the id belongs to only one of them.
     */
    public static void clearSoldierAfterDeath(int soldierId) {
        p1ArmyManager.clearSoldierAfterDeath(soldierId);
        p2ArmyManager.clearSoldierAfterDeath(soldierId);
    }

    /**
     * Only the army in turn is asked; nothing happens between turns.
     */
    public static void getLimitPath() {
        if (p1ArmyManager.getTurnInProcess()) {
            p1ArmyManager.getLimitPath();
        } else if (p2ArmyManager.getTurnInProcess()) {
            p2ArmyManager.getLimitPath();
        }
    }

    /**
     * Nothing changes in deadSoldiersList here. The soldier is queued for render, and its marker
     * is queued for removal through removeMapPointEnemy.
     */
    public static void addSoldierToDeadList(Soldier s) {
        deadSoldierToAdd = s;
        deadSoldiersToAdd.add(s);
        isAddDeadSoldier = true;

        removeMapPointEnemy(s.getId());
    }

    /**
     * Without a camera the screen coordinates come back unchanged, with z at 0.
     */
    public static Vector3 unprojectCam(float screenX, float screenY) {
        Vector3 touch = new Vector3(screenX, screenY, 0);
        if (mCamControll != null) {
            touch = mCamControll.unproject(touch);
        }
        return touch;
    }

    /**
     * Returns the opponent of player 1 while player 1 is in turn, and player 1's positions
     * otherwise, including when neither army is in turn.
     */
    public static HashMap<Integer, Vector2> getAllSoldiersPositions() {
        if (p1ArmyManager.getTurnInProcess()) {
            return p2ArmyManager.getAllSoldiersPositions();
        } else {
            return p1ArmyManager.getAllSoldiersPositions();
        }
    }

    /**
     * Checks the opponent of the army in turn; false when neither army is in turn.
     */
    public static boolean getEnemyVisible(int enemyId) {
        if (p1ArmyManager.getTurnInProcess()) {
            return p2ArmyManager.getIsSoldierVisible(enemyId);
        } else if (p2ArmyManager.getTurnInProcess()) {
            return p1ArmyManager.getIsSoldierVisible(enemyId);
        }
        return false;
    }

    /**
     * Checks the army in turn itself; false between turns.
     */
    public static boolean getSoldierVisible(int soldierId) {
        if (p1ArmyManager.getTurnInProcess()) {
            return p1ArmyManager.getIsSoldierVisible(soldierId);
        } else if (p2ArmyManager.getTurnInProcess()) {
            return p2ArmyManager.getIsSoldierVisible(soldierId);
        }
        return false;
    }

    /**
     * Marks the soldier visible in the army in turn and the enemy visible in the other army. It
     * then adds a marker pair; if either lookup fails, only an error is logged, after both
     * visibility marks are already set.
     */
    public static void setSoldierVisible(int soldierId, int enemyId) {
        Soldier soldier = null;
        Soldier enemy = null;

        Gdx.app.log(TAG, "--------> setSoldierVisible: soldierId = "+soldierId+ " | enemyId = "+enemyId);

        if (p1ArmyManager.getTurnInProcess()) {
            p1ArmyManager.addVisibleSoldier(soldierId);
            p2ArmyManager.addVisibleSoldier(enemyId);

            soldier = p1ArmyManager.getSoldierById(soldierId);
            enemy = p2ArmyManager.getSoldierById(enemyId);

        } else if (p2ArmyManager.getTurnInProcess()) {
            p2ArmyManager.addVisibleSoldier(soldierId);
            p1ArmyManager.addVisibleSoldier(enemyId);

            soldier = p2ArmyManager.getSoldierById(soldierId);
            enemy = p1ArmyManager.getSoldierById(enemyId);
        }

        if (soldier != null && enemy != null) {
            addMapPointEnemy(soldier.getPosition(), enemy.getPosition(), soldierId, enemyId);
        } else {
            Gdx.app.log(TAG, "-------> err: soldier is null ! or enemy is null !");
        }
    }

    /**
     * Marks the id in both armies, then places one marker at the position from whichever army owns
     * it, checking player 1 first.
     */
    public static void setSoldierVisible(int soldierId) {
        p1ArmyManager.addVisibleSoldier(soldierId);
        p2ArmyManager.addVisibleSoldier(soldierId);

        if (p1ArmyManager.getSoldierById(soldierId) != null) {
            addMapPointEnemyBluetooth(p1ArmyManager.getSoldierById(soldierId).getPosition(), soldierId);
        }
        else if (p2ArmyManager.getSoldierById(soldierId) != null) {
            addMapPointEnemyBluetooth(p2ArmyManager.getSoldierById(soldierId).getPosition(), soldierId);
        }
    }

    public static void saveLastPositions() {
        Gdx.app.log(TAG, "---------> saveLastPositions()");
        p1ArmyManager.saveLastPositions();
        p2ArmyManager.saveLastPositions();
    }

    /**
     * The package goes to the army in turn; it is dropped when neither army is in turn.
     */
    public static void addTurnPackage(TurnPackage tp) {
        if (p1ArmyManager.getTurnInProcess()) {
            p1ArmyManager.addTurnPackage(tp);
        } else if (p2ArmyManager.getTurnInProcess()) {
            p2ArmyManager.addTurnPackage(tp);
        }
    }

    /**
     * Shows the recorded actions of the army that is not in turn; with neither in turn, only the
     * flag is set.
     */
    public static void showPlayerTurnActions() {
        Gdx.app.log(TAG, "--------> showPlayerTurnActions() isShowingPlayerTurn = "+isShowingPlayerTurn);
        Gdx.app.log(TAG, "--------> set isShowingPlayerTurn = true #3");

        Gdx.app.log(TAG, "--------> p1ArmyManager.getTurnInProcess() = "+p1ArmyManager.getTurnInProcess() + " | p2ArmyManager.getTurnInProcess() = "+p2ArmyManager.getTurnInProcess());
        isShowingPlayerTurn = true;

        if (p1ArmyManager.getTurnInProcess()) {
            p2ArmyManager.showTurnActions();

        } else if (p2ArmyManager.getTurnInProcess()) {
            p1ArmyManager.showTurnActions();
        }
    }

    /**
     * Does nothing while the start-turn screen is open, so the replay pauses behind it.
     */
    public static void showNextActionForSoldier() {
        if (!GraphicInterface.getStartTurnScreenOpened()) {
            if (p1ArmyManager.getTurnInProcess()) {
                p2ArmyManager.showNextAction();

            } else if (p2ArmyManager.getTurnInProcess()) {
                p1ArmyManager.showNextAction();
            }
        }
    }

    /**
     * In hot seat this also clears both package lists, enables actions for the army in turn,
     * starts the timer and saves positions as the next point to go back to. In networked mode only
     * the first three lines apply.
     */
    public static void endShowPlayerTurn() {
        Gdx.app.log(TAG, "--------> endShowPlayerTurn()");
        isShowingPlayerTurn = false;
        p1ArmyManager.setAllSoldiersInitialPos();
        p2ArmyManager.setAllSoldiersInitialPos();

        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            GraphicInterface.setIsEnemyTurn(false);
            GraphicInterface.startTurnTimer();

            if (p1ArmyManager.getTurnInProcess()) {
                p1ArmyManager.clearTurnPackages();
                p2ArmyManager.clearTurnPackages();

                p1ArmyManager.setCanMakeAction(true);
            }
            else if (p2ArmyManager.getTurnInProcess()) {
                p1ArmyManager.clearTurnPackages();
                p2ArmyManager.clearTurnPackages();

                p2ArmyManager.setCanMakeAction(true);
            }

            saveLastPositions();
        }
    }

    // ----------------------------------------------
    // Bluetooth:
    public void showEnemyAction(TurnPackage tp) {
        Gdx.app.log(TAG, "--------> set isShowingPlayerTurn = true #4");
        isShowingPlayerTurn = true;

        if (!sessionModel.getIsDeviceServer()) {
            p1ArmyManager.setCanMakeAction(true);
            p1ArmyManager.clearTurnPackages();
            p1ArmyManager.addTurnPackage(tp);
            p1ArmyManager.showTurnActions();

            // Visibility is copied only when the package says the soldier was seen and the army in
            // turn does not already see it. Both the actor and its target then get markers.
            if (tp.isVisible()) {
                if (!getSoldierVisible(tp.getSoldierId())) {
                    setSoldierVisible(tp.getSoldierId());
                    setSoldierVisible(tp.getVisibleTargetId());
                }
            }
        } else {
            p2ArmyManager.setCanMakeAction(true);
            p2ArmyManager.clearTurnPackages();
            p2ArmyManager.addTurnPackage(tp);
            p2ArmyManager.showTurnActions();

            if (tp.isVisible()) {
                if (!getSoldierVisible(tp.getSoldierId())) {
                    setSoldierVisible(tp.getSoldierId());
                    setSoldierVisible(tp.getVisibleTargetId());
                }
            }
        }
    }

    /**
     * Stops the remote army from acting once a received action has been shown.
     */
    public static void endBluetoothAction() {
        if (!sessionModel.getIsDeviceServer()) {
            p1ArmyManager.setCanMakeAction(false);
        } else {
            p2ArmyManager.setCanMakeAction(false);
        }
    }

    public static boolean getIsShowingPlayerTurn() {
        return isShowingPlayerTurn;
    }

    /**
     * Player 1 is searched first; null when neither army has the id.
     */
    public static Soldier getSoldierById(int soldierId) {
        Soldier s = p1ArmyManager.getSoldierById(soldierId);
        if (s != null) {
            return s;
        }
        return p2ArmyManager.getSoldierById(soldierId);
    }

    public static Soldier getSoldierByName(String soldierName) {
        Soldier s = p1ArmyManager.getSoldierByName(soldierName);
        if (s != null) {
            return s;
        }
        return p2ArmyManager.getSoldierByName(soldierName);
    }

    /**
     * False for a soldier of the army in turn, and true otherwise. For example, a player 2 soldier
     * while player 1 is in turn gives true, and so does an unknown id.
     */
    public static boolean getIsShowShoot(int soldierId) {
        if (p1ArmyManager.getSoldierById(soldierId) != null && p1ArmyManager.getTurnInProcess()) {
            return false;
        }
        else if (p2ArmyManager.getSoldierById(soldierId) != null && p2ArmyManager.getTurnInProcess()) {
            return false;
        }
        return true;
    }

    public static void showSoldierAction(Soldier shooter, TurnPackage tp) {
        if (p1ArmyManager.getTurnInProcess()) {
            p2ArmyManager.showSoldierAction(shooter, tp);
        } else if (p2ArmyManager.getTurnInProcess()){
            p1ArmyManager.showSoldierAction(shooter, tp);
        }
    }

    /**
     * The message must be a JSON object whose "soldiersTurnPackages" field is an array of strings,
     * each the JSON of one TurnPackage. A missing field or a non-string element makes this throw.
     */
    public static void parseTurnPackages(String turnPcksReceived) {
        Class<Array> tpArray = Array.class;

        Json turnPacksJson = new Json();
        HashMap<String,Object> hashMapMessage = new HashMap<String,Object>();
        hashMapMessage = turnPacksJson.fromJson(HashMap.class, turnPcksReceived);

        Array packagesFromJson = turnPacksJson.fromJson(tpArray, hashMapMessage.get("soldiersTurnPackages").toString());
        ArrayList<TurnPackage> resultList = new ArrayList<>();

        for (Object tpToItems : packagesFromJson) {
            TurnPackage tpFromJson = turnPacksJson.fromJson(TurnPackage.class, (String) tpToItems);
            resultList.add(tpFromJson);
        }

        // The packages go to the army not in turn, checked with player 2 first; with neither army
        // in turn they are dropped.
        if (p2ArmyManager.getTurnInProcess()){
            p1ArmyManager.setTurnPackages(resultList);
            p1ArmyManager.printTurnPackages();

        } else if (p1ArmyManager.getTurnInProcess()){
            p2ArmyManager.setTurnPackages(resultList);
            p2ArmyManager.printTurnPackages();
        }
    }

    // Dead Soldier:
    public static void removeSoldierFromDeadList(Soldier soldier) {
        deadSoldiersList.remove(soldier);
    }

    /**
     * Returns the live list, so changes made by the caller show up in render.
     */
    public static ArrayList<Soldier> getDeadSoldiersList() {
        return deadSoldiersList;
    }

    // Only for one device multiplayer
    public static void playAgain() {
        // Resets the match in place: clears dead soldiers, markers and kill credits, rebuilds both
        // armies from the session, regenerates positions as show does and gives player 1 the first
        // turn.
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (deadSoldiersList != null) {
                deadSoldiersList.clear();
            }
            if (p1MapPointsList != null) {
                p1MapPointsList.clear();
            }
            if (p2MapPointsList != null) {
                p2MapPointsList.clear();
            }

            killedSoldiersIdsList = new ArrayList<>();

            // The running turn ends, so player 1's turn below starts afresh, and nobody holds the target
            p1ArmyManager.endPlayerTurn();
            p2ArmyManager.endPlayerTurn();
            // The capture state and the recorded capturer names are cleared on the shared target.
            mapPointTarget.captureEnd(-1);
            mapPointTarget.clearCaptureSoldierNames();

            p1ArmyManager.playNewMultiplayerGame(sessionModel.getSoldiersListP1(), sessionModel.getIsDeviceServer());
            p2ArmyManager.playNewMultiplayerGame(sessionModel.getSoldiersListP2(), !sessionModel.getIsDeviceServer());

            p1ArmyManager.updateSoldiersValues();
            p2ArmyManager.updateSoldiersValues();

            p2ArmyManager.hideAllSoldiers();
            p1ArmyManager.makeVisibleAllSoldiers();
            p1ArmyManager.startPlayerTurn(true);

            int soldierCount = sessionModel.getSoldiersListP1().size();
            ArrayList<GameObject> p1SoldiersGameObjectsList = mGameField.getSoldiersGameObjectsList(soldierCount,
                    levelModel.getMissionTargetPos(), levelModel.getName(), p1ArmyManager.getSoldierBox2DSize().x);

            // Player 1 is placed before the anchor is read; the anchor is again its first spawn
            // point.
            p1ArmyManager.setSoldiersPositions(p1SoldiersGameObjectsList);
            float missionPosX = p1SoldiersGameObjectsList.get(0).getX();
            float missionPosY = p1SoldiersGameObjectsList.get(0).getY();

            ArrayList<GameObject> p2SoldiersGameObjectsList = mGameField.getAISoldiersGameObjectsList(
                    sessionModel.getSoldiersListP2().size(),
                    new Vector2(missionPosX, missionPosY), p1ArmyManager.getSoldierBox2DSize().x);

            p2ArmyManager.setSoldiersPositions(p2SoldiersGameObjectsList);

            Soldier firstSoldier = p1ArmyManager.getSelectedSoldier();
            Vector2 camPos = firstSoldier.getPosition();
            if (camPos != null) {
                mCamControll.setPosition(camPos.x, camPos.y);
            }
            // Ends the camera move that the turn start began before the soldiers were placed
            mCamControll.stopMoveByTime();

            // Reopens the start screen for player 1, with that team, and starts the first turn.
            mGUI.openStartTurnScreen("Player1", getPlayer1Team());
            mGUI.startFirstTurn();
        }
    }

    /**
     * Both armies are told, since the id belongs to only one of them.
     */
    public static void removeSoldierFromAliveList(int soldierId) {
        p1ArmyManager.removeSoldierFromAliveList(soldierId);
        p2ArmyManager.removeSoldierFromAliveList(soldierId);
    }

    public static void setShowActionAfterShoot(boolean isFlyStarted) {
        showActionAfterShoot = isFlyStarted;
    }

    public static boolean getIsShowActionAfterShoot() {
        return showActionAfterShoot;
    }

    /**
     * Finds the army that owns the capturing soldier and shows that player's capture win. An id in
     * neither army shows nothing.
     */
    public static void showWinMenuForOneDeviceMP(int soldierId) {
        Gdx.app.log(TAG, "-------> showWinMenuForOneDeviceMP() soldierId = "+soldierId);

        for (Soldier soldier : p1ArmyManager.getSoldiersList()) {
            Gdx.app.log(TAG, "-----> p1 soldier.getName() = "+soldier.getName());

            if (soldier.getId() == soldierId) {
                Gdx.app.log(TAG, "--------> show win menu for player 1");
                showWinMenuOneDeviceMP(1, true);
                return;
            }
        }

        for (Soldier soldier : p2ArmyManager.getSoldiersList()) {
            Gdx.app.log(TAG, "-----> p2 soldier.getName() = "+soldier.getName());

            if (soldier.getId() == soldierId) {
                Gdx.app.log(TAG, "--------> show win menu for player 2");
                showWinMenuOneDeviceMP(2, true);
                return;
            }
        }
    }

    /**
     * Hot seat needs no delay: the turn timer is paused and the menu opens at once, without
     * checking whether one is already open.
     */
    public static void showWinMenuOneDeviceMP(int playerNum, boolean isWinByCapture) {
        GraphicInterface.pauseTurn();
        Gdx.app.log(TAG, "------> showWinMenu() sessionModel.getTeamP1() = "+sessionModel.getTeamP1() + " | sessionModel.getTeamP2() = "+sessionModel.getTeamP2());

        Gdx.app.log(TAG, "------> playerNum = "+playerNum);
        if (playerNum == 1) {
            GraphicInterface.openWinMenu("player1", sessionModel.getTeamP2(), 1, isWinByCapture);

        } else {
            GraphicInterface.openWinMenu("player2", sessionModel.getTeamP1(), 2, isWinByCapture);
        }
    }

    /**
     * Waits 1000 ms on its own timer thread, then posts to the render thread, where the GUI can be
     * touched. The already-open check runs there, so of two queued calls only the first opens the
     * menu. A number other than 1 or 2 opens nothing.
     */
    public static void showWinMenu(int playerNum, boolean isWinByCapture) {
        Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each call makes its own Timer; cancelling it inside the task ends that timer's
                // thread after this one run.
                timer.cancel();
                Gdx.app.postRunnable(() -> {
                    if (!GraphicInterface.getIsWinMenuOpen()) {
                        if (playerNum == 1) {
                            GraphicInterface.openWinMenu("player1", sessionModel.getTeamP1(), 1, isWinByCapture);

                        } else if (playerNum == 2) {
                            GraphicInterface.openWinMenu("player2", sessionModel.getTeamP1(), 2, isWinByCapture);
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000);
    }

    /**
     * Same one-second delay as showWinMenu, but the already-open check runs on the timer thread
     * before posting. The label is "player1" for 1, "player2" for 2 and empty otherwise.
     */
    public static void showFailMenu(int playerNum, boolean isWinByCapture) {
        Gdx.app.log(TAG, "-------> showFailMenu: ");

        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Gdx.app.log(TAG, "-------> showFailMenu run() GraphicInterface.getIsWinMenuOpen() = "+GraphicInterface.getIsWinMenuOpen());
                if (!GraphicInterface.getIsWinMenuOpen()) {
                    Gdx.app.postRunnable(() -> GraphicInterface.openFailMenu(playerNum == 1 ? "player1" : (playerNum == 2 ? "player2" : ""), playerNum, isWinByCapture));
                }
            }
        };
        timer.schedule(timerTask, 1000);
    }

    /**
     * Keeps the dead soldiers whose team equals player 1's army team; gives an empty list when
     * there are none.
     */
    public static ArrayList<Soldier> getP1DeadSoldiers() {
        ArrayList<Soldier> list = new ArrayList<>();
        if (deadSoldiersList != null && deadSoldiersList.size() > 0) {
            list = new ArrayList<>();
            for (Soldier soldier : deadSoldiersList) {
                if (soldier.getSoldierTeam().equals(p1ArmyManager.getSoldierTeam())) {
                    list.add(soldier);
                }
            }
        }
        return list;
    }

    /**
     * deadSoldiersList is created in the constructor, so it is non-null here for any built screen.
     */
    public static ArrayList<Soldier> getP2DeadSoldiers() {
        ArrayList<Soldier> list = new ArrayList<>();

        for (Soldier soldier : deadSoldiersList) {
            if (soldier.getSoldierTeam().equals(p2ArmyManager.getSoldierTeam())) {
                list.add(soldier);
            }
        }
        return list;
    }

    /**
     * Networked version: the enemy marker goes into the local player's list, player 1 on the
     * server and player 2 on the client. It is skipped if that list already has a marker for the
     * id.
     */
    public static void addMapPointOnlyEnemy(int enemyId, Vector2 enemyPos) {
        boolean enemyExist = false;
        MapPoint mapPointEnemy = new MapPoint(enemyPos, false);
        mapPointEnemy.setSoldierId(enemyId);

        Gdx.app.log(TAG, "--------> addMapPointOnlyEnemy() soldierId = "+enemyId);
        if (sessionModel.getIsDeviceServer()) {
            Gdx.app.log(TAG, "--------> p1MapPointsList.addEnemyPoint > ");

            // check if enemy exist in list
            for (MapPoint mapPoint : p1MapPointsList) {
                if (mapPoint.getSoldierId() == enemyId) {
                    enemyExist = true;
                }
            }
            if (!enemyExist) {
                p1MapPointsList.add(mapPointEnemy);
                Gdx.app.log(TAG, "---------> p1MapPointsList.add(mapPointEnemy)");
            }

        } else {
            // check if enemy exist in list
            for (MapPoint mapPoint : p2MapPointsList) {
                if (mapPoint.getSoldierId() == enemyId) {
                    enemyExist = true;
                }
            }
            if (!enemyExist) {
                p2MapPointsList.add(mapPointEnemy);
                Gdx.app.log(TAG, "---------> p1MapPointsList.add(mapPointEnemy)");
            }
        }
    }

    /**
     * Records a sighting on both sides. For example, with player 1 in turn, soldier 3 seeing enemy
     * 8 adds a marker for 8 at aiPos to player 1's list and one for 3 at playerPos to player 2's
     * list. Each is skipped if its id is already present, and nothing is added between turns.
     */
    public static void addMapPointEnemy(Vector2 playerPos, Vector2 aiPos, int soldierId, int enemyId) {
        boolean enemyExist = false;
        boolean soldierExist = false;

        MapPoint mapPointEnemy = new MapPoint(aiPos, false);
        MapPoint mapPointSoldier = new MapPoint(playerPos, false);
        mapPointEnemy.setSoldierId(enemyId);
        mapPointSoldier.setSoldierId(soldierId);

        Gdx.app.log(TAG, "--------> addMapPointEnemy()");
        if (p1ArmyManager.getTurnInProcess()) {
            Gdx.app.log(TAG, "--------> p1ArmyManager.turnInProcess > ");

            // check if enemy exist in list
            for (MapPoint mapPoint : p1MapPointsList) {
                if (mapPoint.getSoldierId() == enemyId) {
                    enemyExist = true;
                }
            }
            if (!enemyExist) {
                p1MapPointsList.add(mapPointEnemy);
                Gdx.app.log(TAG, "---------> p1MapPointsList.add(mapPointEnemy)");
            }

            // Add soldier mapPoint:
            for (MapPoint mapPoint : p2MapPointsList) {
                if (mapPoint.getSoldierId() == soldierId) {
                    soldierExist = true;
                }
            }
            if (!soldierExist) {
                p2MapPointsList.add(mapPointSoldier);
                Gdx.app.log(TAG, "---------> p2MapPointsList.add(mapPointSoldier)");
            }

        } else if (p2ArmyManager.getTurnInProcess()) {
            Gdx.app.log(TAG, "--------> p2ArmyManager.turnInProcess > ");

            // check if enemy exist in list
            for (MapPoint mapPoint : p2MapPointsList) {
                if (mapPoint.getSoldierId() == enemyId) {
                    enemyExist = true;
                }
            }
            if (!enemyExist) {
                p2MapPointsList.add(mapPointEnemy);
                Gdx.app.log(TAG, "---------> p2MapPointsList.add(mapPointEnemy)");
            }

            // Add soldier mapPoint:
            for (MapPoint mapPoint : p1MapPointsList) {
                if (mapPoint.getSoldierId() == soldierId) {
                    soldierExist = true;
                }
            }
            if (!soldierExist) {
                p1MapPointsList.add(mapPointSoldier);
                Gdx.app.log(TAG, "---------> p1MapPointsList.add(mapPointSoldier)");
            }
        }
    }

    /**
     * Adds only the enemy marker, to the list of the army in turn, with the same duplicate check
     * by soldier id.
     */
    public static void addMapPointEnemyBluetooth(Vector2 enemyPos, int enemyId) {
        boolean enemyExist = false;

        MapPoint mapPointEnemy = new MapPoint(enemyPos, false);
        mapPointEnemy.setSoldierId(enemyId);

        if (p1ArmyManager.getTurnInProcess()) {
            // check if enemy exist in list
            for (MapPoint mapPoint : p1MapPointsList) {
                if (mapPoint.getSoldierId() == enemyId) {
                    enemyExist = true;
                }
            }
            if (!enemyExist) {
                p1MapPointsList.add(mapPointEnemy);
            }

        } else if (p2ArmyManager.getTurnInProcess()) {
            // check if enemy exist in list
            for (MapPoint mapPoint : p2MapPointsList) {
                if (mapPoint.getSoldierId() == enemyId) {
                    enemyExist = true;
                }
            }
            if (!enemyExist) {
                p2MapPointsList.add(mapPointEnemy);
            }
        }
    }

    /**
     * Only the list of the army in turn is searched, and matches are just marked; render removes
     * them. Markers with this id in the other list stay.
     */
    public static void removeMapPointEnemy(int soldierId) {
        if (p1ArmyManager.getTurnInProcess()) {

            for (MapPoint mapPoint : p1MapPointsList) {
                if (mapPoint.getSoldierId() == soldierId) {
                    mapPointToRemove = mapPoint;
                    mapPointsToRemove.add(mapPoint);
                }
            }
            isRemovePlayer1Point = true;

        } else if (p2ArmyManager.getTurnInProcess()) {

            for (MapPoint mapPoint : p2MapPointsList) {
                if (mapPoint.getSoldierId() == soldierId) {
                    mapPointToRemove = mapPoint;
                    mapPointsToRemove.add(mapPoint);
                }
            }
            isRemovePlayer1Point = false;
        }
    }

    public static boolean getIsTimerOn() {
        return sessionModel.getIsTimerOn();
    }

    public static SessionModel getBluetoothSessionModel() {
        return sessionModel;
    }

    /**
     * The local army is P1 on the server and P2 otherwise. In hot seat it is the army whose turn
     * it is.
     */
    public static boolean getIsSoldierFromPlayerTeam(int soldierId) {
        Gdx.app.log(TAG, "--------> getIsSoldierFromPlayerTeam() soldierId = "+soldierId);
        // Hot seat treats the army in turn as local; networked play uses the server flag. The
        // answer is a linear search of that army only.
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) ? p1ArmyManager.getTurnInProcess() : sessionModel.getIsDeviceServer()) {
            for (Soldier soldier : p1ArmyManager.getSoldiersList()) {
                if (soldier.getId() == soldierId) {
                    Gdx.app.log(TAG, "---------> getIsSoldierFromPlayerTeam true");
                    return true;
                }
            }
        } else {
            for (Soldier soldier : p2ArmyManager.getSoldiersList()) {
                if (soldier.getId() == soldierId) {
                    Gdx.app.log(TAG, "---------> getIsSoldierFromPlayerTeam true");
                    return true;
                }
            }
        }
        Gdx.app.log(TAG, "---------> getIsSoldierFromPlayerTeam false");

        return false;
    }

    /**
     * Builds a state snapshot for one player. Live soldiers carry id, name, position, angle and
     * health rounded to an int (37.6 becomes 38); dead ones carry only id, name and the dead flag.
     * Any playerNum other than 1 or 2 returns null. The local deadSoldiersList hides the static
     * field of the same name.
     */
    public static ArrayList<SoldierPosition> getSoldiersStatePos(int playerNum) {
        ArrayList<Soldier> soldiersList = null;
        ArrayList<Soldier> deadSoldiersList = null;
        ArrayList<SoldierPosition> output = null;

        if (playerNum == 1) {
            soldiersList = getP1SoldiersList();
            deadSoldiersList = getP1DeadSoldiers();
        } else if (playerNum == 2) {
            soldiersList = getP2SoldiersList();
            deadSoldiersList = getP2DeadSoldiers();
        }

        if (soldiersList != null) {
            output = new ArrayList<>();

            for (Soldier soldier : soldiersList) {
                SoldierPosition soldierPos = new SoldierPosition();

                soldierPos.setSoldierId(soldier.getId());
                soldierPos.setSoldierName(soldier.getName());
                soldierPos.setPosition(soldier.getPosition());
                soldierPos.setAngle(soldier.getAngle());
                soldierPos.setHealth(Math.round(soldier.getHealth()));
                soldierPos.setDead(false);

                output.add(soldierPos);
            }
        }

        if (deadSoldiersList != null) {
            if (output == null) {
                output = new ArrayList<>();
            }

            for (Soldier soldier : deadSoldiersList) {
                SoldierPosition soldierPos = new SoldierPosition();

                soldierPos.setSoldierId(soldier.getId());
                soldierPos.setSoldierName(soldier.getName());
                soldierPos.setDead(true);

                output.add(soldierPos);
            }
        }
        return output;
    }

    /**
     * Applies received snapshots to each army in turn. Null entries are skipped, and a null list
     * is logged and ignored.
     */
    public static void synchSoldiersStatePos(ArrayList<SoldierPosition> p1SoldiersStatePos,
                                             ArrayList<SoldierPosition> p2SoldiersStatePos) {
        Gdx.app.log("WebSession: ", "--------> synchSoldiersStatePos()");

        if (p1SoldiersStatePos != null) {
            Gdx.app.log("WebSession: ", "--------> synchSoldiersStatePos() #1");

            for (SoldierPosition soldierPos : p1SoldiersStatePos) {
                if (soldierPos != null) {
                    p1ArmyManager.setSoldierStatePos(soldierPos);
                }
            }
        } else {
            Gdx.app.error("WebSession: ", "--------> p1SoldiersStatePos is null !");
        }

        Gdx.app.log("WebSession: ", "--------> synchSoldiersStatePos() #2");
        if (p2SoldiersStatePos != null) {
            Gdx.app.log("WebSession: ", "--------> synchSoldiersStatePos() #3");

            for (SoldierPosition soldierPos : p2SoldiersStatePos) {
                if (soldierPos != null) {
                    p2ArmyManager.setSoldierStatePos(soldierPos);
                }
            }
        } else {
            Gdx.app.error("WebSession: ", "--------> p1SoldiersStatePos is null !");
        }
    }

    /**
     * The flag is set even when a menu is already open, so a later disconnect is ignored. true
     * shows the capture win for the local player number (1 on the server, 2 on the client), and
     * false shows its capture fail menu.
     */
    public void makeGameEnd(boolean isWinPlayerNum) {
        Gdx.app.log("WebSession: ", "--------> makeGameEnd()");
        Gdx.app.log("WebSession: ", "--------> GraphicInterface.getIsWinMenuOpen() = "+GraphicInterface.getIsWinMenuOpen());

        isGameEnd = true;
        if (!GraphicInterface.getIsWinMenuOpen()) {
            int showForPlayer;

            if (sessionModel.getIsDeviceServer()) {
                showForPlayer = 1;
            } else {
                showForPlayer = 2;
            }

            if (isWinPlayerNum) {
                showWinMenu(showForPlayer, true);

            } else {
                Gdx.app.log(TAG, "-------> showFailMenu #4 call");
                showFailMenu(showForPlayer, true);
            }
        }
    }

    public void receiveMoneyEarned(int moneyEarned) {
        mGUI.receiveMoneyEarned(moneyEarned);
    }

    /**
     * Leaves the match only when the result is not yet known and the local army still has
     * soldiers. The screen change is posted to the render thread; the toast and session close run
     * right away.
     */
    public void clientDisconnected() {
        Gdx.app.log("WebSession: ", "-------> clientDisconnected() LevelScreenMultiplayer");
        Gdx.app.log("WebSession: ", "-------> isWinMenuOpen = "+GraphicInterface.getIsWinMenuOpen() + " | isGameEnd = "+isGameEnd);

        if (sessionModel.getIsDeviceServer()) {
            Gdx.app.log("WebSession: ", "-------> p1SoldierList.size = "+getP1SoldiersList().size());
        } else {
            Gdx.app.log("WebSession: ", "-------> p2SoldierList.size = "+getP2SoldiersList().size());
        }

        if (!isGameEnd && ((sessionModel.getIsDeviceServer() && !getP1SoldiersList().isEmpty()) ||
                (!sessionModel.getIsDeviceServer() && !getP2SoldiersList().isEmpty()) )) {
            Gdx.app.postRunnable(new Runnable(){
                @Override
                public void run() {
                    ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_MENU_SCREEN);
                    MainGameActivity.showAds(true);
                }
            });

            MainGameActivity.sendErrorToastMessage("Session server has been disconnected !");
            MainGameActivity.closeWebSocketSession();
        }
    }

    public void setSessionBoostItems(ArrayList<ShopItem> sessionBoosts) {
        mGUI.setSessionBoostItems(sessionBoosts);
    }

    /**
     * The boost is applied to whichever army holds the soldier, player 1 checked first. It is
     * removed from the GUI even when neither army has the id.
     */
    public void cleanBoostItemInUse(ShopItem boost, String soldierNameToUse, int soldierIdToUse) {
        Gdx.app.log(TAG, "----------> cleanBoostItemInUse() boost: "+boost.getName() + " | soldierNameToUse = "+soldierNameToUse
        + " | soldierIdToUse = "+soldierIdToUse);

        if (p1ArmyManager.isSoldierInsideList(soldierIdToUse)) {
            p1ArmyManager.useSessionBoost(boost, soldierIdToUse);
        } else if (p2ArmyManager.isSoldierInsideList(soldierIdToUse)) {
            p2ArmyManager.useSessionBoost(boost, soldierIdToUse);
        }

        mGUI.cleanBoostItemInUse(boost.getName());
    }
}
