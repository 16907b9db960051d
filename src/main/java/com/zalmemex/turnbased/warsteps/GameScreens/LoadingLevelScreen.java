/*
 * Loading screen that sits between the menu and a battle, in either direction; which constructor
 * is used picks the direction. render() draws a logo and, while loading runs, a wheel in the
 * lower-left corner, and polls GameAssetManager.update(). Once update() returns true, render()
 * starts a worker thread that loads the remaining assets, plus a 4-second timer. Both lock on the
 * screen, and isGameScreenLoading moves from 0 to 1 only when both have finished. After that,
 * render() builds the atlas and opens the next screen. Network multiplayer clients also wait for
 * receiveSoldiersPositions() before leaving.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.LogoPicture;
import com.zalmemex.turnbased.warsteps.GUIElements.MapPoint;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.ArrayList;

public class LoadingLevelScreen extends ManagedScreen {

    LogoPicture logoPicture;

    Animation<TextureRegion> animation;
    float elapsed;

    Vector2 loadingWheelPos;
    Vector2 loadingWheelSize;

    /**
     * True only from the no-argument constructor; on that path screenType stays null and the main
     * menu is the target.
     */
    boolean isLoadingMenu;
    ScreenEnum openNextScreen;

    PlayScreenType screenType;
    /**
     * Static so that the static receiveSoldiersPositions() can write into the session being
     * loaded; each battle constructor replaces it.
     */
    static SessionModel sessionModel;

    SpriteBatch spriteBatch;
    float percentLoading = 0;

    float screenWidth;
    float progressBarWidth;
    float progressBarHeight;
    float innerProgressBarWidth;
    float innerProgressBarHeight;
    Vector2 progressBarPos;
    Color backgroundColor;

    /**
     * Non-null after the first start call, so later render() frames do not start a second loader.
     */
    private Thread loadGameLevelRunnable = null;
    /**
     * -1 until a loader thread starts, 0 while it runs (wheel shown), 1 once loading and the
     * 4-second timer have both finished, and 2 after the next screen opens, which stops any
     * further transition.
     */
    volatile int isGameScreenLoading = -1;
    volatile boolean isAdvertTimeSheduled = false;
    /**
     * Only touched inside blocks that lock this screen; the timer task reads it to tell whether
     * loading has already ended.
     */
    private boolean isLoadingFinished = false;
    Timer advertTimer = null;
    /**
     * Set by the static receiveSoldiersPositions() and read in render(); volatile makes the write
     * visible across threads.
     */
    static volatile boolean isPositionsReceived;

    // Menu
    public LoadingLevelScreen() {

        isLoadingMenu = true;

        spriteBatch = MainGameActivity.getStaticSpriteBatch();

        screenWidth = GameConstants.SCREEN_WIDTH_PX;
        // Leaves 50 px margins on both sides: a 1920 px screen gives a 1820 px bar at x 50, and
        // the inner bar is 4 px smaller in each dimension (1816 by 6), leaving a 2 px border.
        progressBarWidth = screenWidth - 100.f;
        progressBarHeight = 10;
        innerProgressBarWidth = progressBarWidth - 4;
        innerProgressBarHeight = progressBarHeight - 4;
        progressBarPos = new Vector2(50, 200);
        backgroundColor = Color.valueOf("#b3b3b3");

        logoPicture = new LogoPicture(80f);

        MapPoint.dispose();
    }

    // Level battle
    public LoadingLevelScreen(PlayScreenType screenType, SessionModel sessionModel) {

        isLoadingMenu = false;
        this.screenType = screenType;
        LoadingLevelScreen.sessionModel = sessionModel;

        new MapsInfo();
        // The session's map name selects the level model, which is handed to
        // GameAssetManager.loadLevel before render() first polls update().
        LevelModel levelModel = MapsInfo.getLevelModel(LoadingLevelScreen.sessionModel.getMapName());
        GameAssetManager.getInstance().loadLevel(levelModel);

        spriteBatch = MainGameActivity.getStaticSpriteBatch();

        screenWidth = GameConstants.SCREEN_WIDTH_PX;
        progressBarWidth = screenWidth - 100.f;
        progressBarHeight = 10;
        innerProgressBarWidth = progressBarWidth - 4;
        innerProgressBarHeight = progressBarHeight - 4;
        progressBarPos = new Vector2(50, 200);
        backgroundColor = Color.valueOf("#b3b3b3");

        logoPicture = new LogoPicture(80f);
    }

    @Override
    public void show() {
        Gdx.app.log("LoadingLevelScreen", "------> LoadingLevelScreen.show()");

        initLoadingWheel();
        logoPicture.setRepeatedImage();
        // Each direction frees the other direction's assets: loading the menu clears level assets,
        // and loading a level clears menu assets.
        if (isLoadingMenu)
            GameAssetManager.getInstance().clearLevelAssets();
        else
            GameAssetManager.getInstance().clearMenuAssets();
    }

    public void startLoadLevel() {

        // render() calls this on every frame once update() returns true, so the null checks on the
        // thread and the timer make each start only once.
        if (loadGameLevelRunnable == null) {

            // The menu-side screens are disposed on the render thread before the level assets
            // start loading.
            ScreenManager.getInstance().disposeScreen(ScreenEnum.MAIN_MENU);
            ScreenManager.getInstance().disposeScreen(ScreenEnum.MAP_SELECT_SCREEN);
            ScreenManager.getInstance().disposeScreen(ScreenEnum.ARMY_SELECT_SCREEN);

            loadGameLevelRunnable = new Thread() {
                @Override
                public void run() {
                    isGameScreenLoading = 0;
                    GameAssetManager.getInstance().loadLevelAssets();
                    // Pairs with the timer task's lock: whichever of the two finishes second sets
                    // state 1, so this screen stays up for at least 4 seconds and until loading
                    // ends.
                    synchronized (LoadingLevelScreen.this) {
                        isLoadingFinished = true;
                        if (isAdvertTimeSheduled) {
                            isGameScreenLoading = 1;
                        }
                    }
                }
            };

            loadGameLevelRunnable.start();
        }

        if (advertTimer == null) {

            advertTimer = new Timer();
            // The delay is in seconds and the task fires once.
            advertTimer.scheduleTask(new Timer.Task() {

                @Override
                public void run() {
                    synchronized (LoadingLevelScreen.this) {
                        isAdvertTimeSheduled = true;
                        // Only moves 0 to 1 once loading has ended. If loading is still running or
                        // the thread has not started yet, the flag is read when it finishes.
                        if (isGameScreenLoading == 0 && isLoadingFinished)
                            isGameScreenLoading = 1;
                    }
                }
            }, 4.f);
        }
    }

    public void startLoadMultiplayerLevel() {

        if (loadGameLevelRunnable == null) {

            ScreenManager.getInstance().disposeScreen(ScreenEnum.MAIN_MENU);
            ScreenManager.getInstance().disposeScreen(ScreenEnum.MAP_SELECT_SCREEN);

            loadGameLevelRunnable = new Thread() {
                @Override
                public void run() {
                    isGameScreenLoading = 0;
                    GameAssetManager.getInstance().loadLevelAssets();

                    // Unlike the career path, the session screens are disposed on the worker
                    // thread after loading, chosen by the multiplayer type.
                    if (screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
                        ScreenManager.getInstance().disposeScreen(ScreenEnum.BLUETOOTH_MAIN_SCREEN);
                        ScreenManager.getInstance().disposeScreen(ScreenEnum.SESSION_CREATE_SCREEN);
                        ScreenManager.getInstance().disposeScreen(ScreenEnum.SESSION_AWAIT_SCREEN);
                    } else if (screenType.equals(PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                        ScreenManager.getInstance().disposeScreen(ScreenEnum.SESSION_AWAIT_SCREEN);
                    }

                    synchronized (LoadingLevelScreen.this) {
                        isLoadingFinished = true;
                        if (isAdvertTimeSheduled) {
                            isGameScreenLoading = 1;
                        }
                    }
                }
            };

            loadGameLevelRunnable.start();
        }

        if (advertTimer == null) {

            advertTimer = new Timer();
            advertTimer.scheduleTask(new Timer.Task() {

                @Override
                public void run() {
                    synchronized (LoadingLevelScreen.this) {
                        isAdvertTimeSheduled = true;
                        if (isGameScreenLoading == 0 && isLoadingFinished)
                            isGameScreenLoading = 1;
                    }
                }
            }, 4.f);
        }
    }

    public void startLoadMenu() {

        if (loadGameLevelRunnable == null) {

            // This screen's own screenType is null on the menu path, so the static
            // GraphicInterface.screenType decides which level screen to dispose; any other type
            // disposes nothing.
            if (GraphicInterface.screenType.equals(PlayScreenType.CAREER))
                ScreenManager.getInstance().disposeScreen(ScreenEnum.LEVEL_SCREEN);
            else if (GraphicInterface.screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER) || GraphicInterface.screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
                ScreenManager.getInstance().disposeScreen(ScreenEnum.MULTIPLAYER_LEVEL_SCREEN);
            }

            loadGameLevelRunnable = new Thread() {
                @Override
                public void run() {
                    isGameScreenLoading = 0;
                    GameAssetManager.getInstance().loadMenuAssets();
                    // Built on the worker thread before state 1 can be set, so openMenuScreen()
                    // always finds the main menu already loaded.
                    ScreenManager.getInstance().loadMainMenuScreen(null);
                    synchronized (LoadingLevelScreen.this) {
                        isLoadingFinished = true;
                        if (isAdvertTimeSheduled) {
                            isGameScreenLoading = 1;
                        }
                    }
                }
            };

            loadGameLevelRunnable.start();
        }

        if (advertTimer == null) {

            advertTimer = new Timer();
            advertTimer.scheduleTask(new Timer.Task() {

                @Override
                public void run() {
                    synchronized (LoadingLevelScreen.this) {
                        isAdvertTimeSheduled = true;
                        if (isGameScreenLoading == 0 && isLoadingFinished)
                            isGameScreenLoading = 1;
                    }
                }
            }, 4.f);
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); //Use combination here if u need both, like: GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT

        spriteBatch.begin();

        logoPicture.draw(spriteBatch, delta);

        // The wheel draws only in state 0; at -1 and once loading is past, only the logo shows.
        if (isGameScreenLoading == 0) {
            // Loading wheel
            elapsed += Gdx.graphics.getDeltaTime();
            spriteBatch.draw(animation.getKeyFrame(elapsed, true), loadingWheelPos.x, loadingWheelPos.y, loadingWheelSize.x, loadingWheelSize.y);
        }

        spriteBatch.end();

        // On the battle path, screenType picks the career or the multiplayer loader.
        if (GameAssetManager.getInstance().update()) {

            if (isLoadingMenu) {
                startLoadMenu();
            } else {
                if (screenType.equals(PlayScreenType.CAREER))
                    startLoadLevel();
                else
                    startLoadMultiplayerLevel();
            }
        }

        // Polling update() again means state 1 alone does not open the screen while
        // GameAssetManager still reports work. On the menu path screenType is null, so the
        // condition passes before sessionModel is ever read.
        if (isGameScreenLoading == 1 && GameAssetManager.getInstance().update()) {

            // Network multiplayer clients wait until the server has sent the soldier positions
            if (screenType == null || !(screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER) || screenType.equals(PlayScreenType.WEB_SOCKET_MULTIPLAYER)) || sessionModel.getIsDeviceServer() || isPositionsReceived) {

                // Set first so that later frames skip this block once the switch has begun.
                isGameScreenLoading = 2;

                if (isLoadingMenu) {

                    GameAssetManager.getInstance().initAtlasMenu();
                    openMenuScreen();
                } else {
                    GameAssetManager.getInstance().initAtlasLevel();

                    if (screenType.equals(PlayScreenType.CAREER))
                        openGameLevel();
                    else
                        openMultiplayerLevel();
                }

                // Cleared so that positions from this battle cannot let the next multiplayer load
                // pass without waiting.
                isPositionsReceived = false;
            }
        }
    }

    private void openMultiplayerLevel() {
        // The multiplayer screen is built with the type and session, then shown with the same
        // values, and showAds(false) is called after the switch.
        ScreenManager.getInstance().loadMultiplayerScreen(screenType, sessionModel);
        ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_LEVEL_SCREEN, screenType, sessionModel);
        MainGameActivity.showAds(false);
    }

    private void openGameLevel() {
        // The career level screen is built and shown by map name, taken from the static session.
        ScreenManager.getInstance().loadGameScreen(LoadingLevelScreen.sessionModel.getMapName());
        ScreenManager.getInstance().showScreen(ScreenEnum.LEVEL_SCREEN, LoadingLevelScreen.sessionModel.getMapName());
        MainGameActivity.showAds(false);
    }

    private void openMenuScreen() {
        Gdx.app.log("LoadingLevelScreen", "---------> openMenuScreen() openNextScreen = " + openNextScreen);
        // startLoadMenu has loaded the main menu, and showScreen takes a loaded main menu's next
        // screen from the first parameter.
        ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU, openNextScreen);
        MainGameActivity.showAds(false);
    }

    public void initLoadingWheel() {

        com.badlogic.gdx.graphics.Texture walkSheet;
        walkSheet = GameAssetManager.getInstance().get("loading_wheel_white_big.png", Texture.class);
        TextureRegion[][] tmp = TextureRegion.split(walkSheet, walkSheet.getWidth() / 8, walkSheet.getHeight());

        TextureRegion[] animationFrames = new TextureRegion[8];
        int index = 0;
        for (int i = 0; i < 8; i++) {
            animationFrames[index++] = tmp[0][i];
        }
        animation = new Animation<>(0.05f, animationFrames);

        // The wheel sits in the lower-left corner, offset 50 scaled px on each axis, with its size
        // taken from the scaled frame.
        loadingWheelPos = new Vector2(50f * GameConstants.RATIO_1920, 50f * GameConstants.RATIO_1920);
        loadingWheelSize = new Vector2(animation.getKeyFrame(1f).getRegionWidth() * GameConstants.RATIO_1920, animation.getKeyFrame(1f).getRegionHeight() * GameConstants.RATIO_1920);

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    /**
     * Needs a battle constructor to have set the static session first, or the setters have no
     * session to write into.
     */
    public static void receiveSoldiersPositions(ArrayList<GameObject> soldiersGameObjectsP1, ArrayList<GameObject> soldiersGameObjectsP2) {
        LoadingLevelScreen.sessionModel.setSoldiersGameObjectsP1(soldiersGameObjectsP1);
        LoadingLevelScreen.sessionModel.setSoldiersGameObjectsP2(soldiersGameObjectsP2);
        // The flag is set after both lists are stored, so a render() that sees the volatile flag
        // also sees the lists.
        isPositionsReceived = true;
    }

    /**
     * Read only when the main menu opens; if this is never called, null is passed to showScreen.
     */
    public void setOpenNextScreen(ScreenEnum openNextScreen) {
        Gdx.app.log("LoadingLevelScreen", "------> setOpenNextScreen() openNextScreen = " + openNextScreen);
        this.openNextScreen = openNextScreen;
    }
}
