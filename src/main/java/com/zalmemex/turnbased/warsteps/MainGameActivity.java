/*
 * Acts as the libGDX game entry point and as a static gateway to platform services. create() loads
 * assets, builds the shared renderers, batches and stage, hands screen control to ScreenManager
 * with a blending transition and the loading screen, and then settles a persistent device id.
 * render() clears the frame before the managed screen draws. Most static methods forward to the
 * IActivityRequestHandler given to the constructor, so an instance must be constructed before they
 * are called. getString and formatString need initBundle or changeLanguage to have run first, and
 * getRestService needs initRetrofitClient. dispose() releases static resources held by many
 * classes and also runs from create() when the creation flag is still set.
 */
package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.I18NBundle;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmyManagerUnit;
import com.zalmemex.turnbased.warsteps.GUIElements.LogoPicture;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.SelectList.SelectItem;
import com.zalmemex.turnbased.warsteps.GUIElements.StatsBar;
import com.zalmemex.turnbased.warsteps.GUIElements.TopHUD;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameObjects.Bullet;
import com.zalmemex.turnbased.warsteps.GameScreens.MainMenuScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.MapSelectScreen;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.api.RestService;
import com.zalmemex.turnbased.warsteps.api.RetrofitClient;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.IActivityRequestHandler;
import com.zalmemex.turnbased.warsteps.utils.KeyboardShowListener;
import com.zalmemex.turnbased.warsteps.utils.LangUtils;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.core.ManagedGame;
import de.eskalon.commons.screen.ManagedScreen;
import de.eskalon.commons.screen.transition.ScreenTransition;
import de.eskalon.commons.screen.transition.impl.BlendingTransition;

import java.util.HashMap;
import java.util.Locale;

/**
 * Besides being a ManagedGame, the class implements Screen, but its show, render(float), update,
 * resize and hide bodies are empty, so all drawing goes through render() and the screen manager.
 */
public class MainGameActivity extends ManagedGame<ManagedScreen, ScreenTransition> implements Screen {
    private static final String TAG = MainGameActivity.class.toString();

    /**
     * These drawing objects are static so every screen shares one set through the getters below.
     * They are null until create() runs and are disposed at the end of dispose().
     */
    static ShapeRenderer shapeRenderer;
    static SpriteBatch staticSpriteBatch;
    static SpriteBatch dynamicSpriteBatch;
    public static Stage stage;

    /**
     * Set only by the constructor; each forwarding method below dereferences it, so calling one
     * before a MainGameActivity exists throws NullPointerException.
     */
    private static IActivityRequestHandler myRequestHandler;
    AuthController authController;
    private static RestService restService;
    public static I18NBundle myBundle;

    /**
     * True from the end of create() until dispose() starts. Being static, it outlives an instance,
     * which lets a new create() see that earlier state was never released.
     */
    public static boolean isAlreadyCreated = false;

    public MainGameActivity(IActivityRequestHandler rh) {
        myRequestHandler = rh;
    }

    @Override
    public void create() {
        super.create();
        // With auto-dispose off for both screens and transitions, switched-away screens stay
        // alive, and releasing them is left to the dispose() path.
        screenManager.setAutoDispose(false, false);
        // LOG_NONE silences every Gdx.app.log call, including this class's own; the System.out
        // lines still print.
        Gdx.app.setLogLevel(Application.LOG_NONE);
        System.out.println("---------> MainGameActivity.create() isAlreadyCreated = " + isAlreadyCreated + " | GameConstants.LANG = " + GameConstants.LANG);
        // If a previous run's static state survived, dispose() releases it first and clears the
        // flag; the flag is then set again and every renderer is recreated below.
        if (isAlreadyCreated == true) {
            dispose();
        }
        isAlreadyCreated = true;

        // The asset manager is reinitialised before the common and menu assets are queued, so
        // loads never go into a manager left over from a disposed run.
        GameAssetManager.getInstance().init_new();
        GameAssetManager.getInstance().loadCommonAssets();
        GameAssetManager.getInstance().loadMenuAssets();

        shapeRenderer = new ShapeRenderer();
        staticSpriteBatch = new SpriteBatch();
        dynamicSpriteBatch = new SpriteBatch();
        stage = new Stage();
        ScreenManager.getInstance().initialize(this);
        // The transition draws with staticSpriteBatch, so it must be set after that batch is
        // created; it blends linearly over 0.30 seconds.
        ScreenManager.getInstance().setBatchTransition(new BlendingTransition(staticSpriteBatch, 0.30f, Interpolation.linear));
        ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_SCREEN);

        // On the first launch no "deviceId" is stored, so the platform supplies one and it is
        // flushed to preferences. Later launches read that same value back, which keeps the id
        // stable across restarts.
        Preferences preferences = Gdx.app.getPreferences("MyPreferences");
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            GameConstants.ANDROID_DEVICE_ID = myRequestHandler.initDeviceId();
            preferences.putString("deviceId", GameConstants.ANDROID_DEVICE_ID).flush();
        } else {
            GameConstants.ANDROID_DEVICE_ID = deviceId;
        }
    }

    @Override
    public void show() {

    }

    public static void initBundle(I18NBundle b) {
        myBundle = b;
    }

    public static void initRetrofitClient() {
        // The base URL comes from the "warsteps.server" system property and falls back to the
        // given host when the property is unset.
        restService = RetrofitClient.from(System.getProperty("warsteps.server", "https://game-server.example"))
                .create(RestService.class);

    }

    public static void changeLanguage(String lang) {
        // The locale is built from the language code alone. I18NBundle falls back to the base
        // MyBundle file when no file matches that language, and later getString calls use the new
        // bundle.
        myBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/MyBundle"), new Locale(lang,"",""));
    }

    @Override
    public void render() {
        // Each frame is cleared to a light grey in both the colour and depth buffers, and standard
        // alpha blending is selected before super.render() lets the active screen and transition
        // draw.
        Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        super.render();
    }

    @Override
    public void render(float delta) {

    }

//         -------------------------- UPDATE -----------------------------
    public void update(float delta){

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void dispose() {
        // The flag is cleared first, so create() treats the next start as fresh even if a later
        // step in this method throws.
        isAlreadyCreated = false;

        Gdx.app.log(TAG, "--------------> dispose() MainGameActivity");
        // Common assets are cleared before the manager itself is disposed. Extended-language fonts
        // are cleared only for languages that LangUtils reports as extended.
        GameAssetManager.getInstance().clearCommonAssets();
        GameAssetManager.getInstance().dispose();
        if (LangUtils.getIsLangExtended(GameConstants.LANG)) {
            GameAssetManager.getInstance().clearExtendedFonts(GameConstants.LANG);
        }
        ScreenManager.getInstance().dispose();

        // These static dispose calls release class-level resources shared by all instances of each
        // GUI and game class.
        PlayerActionMenu.dispose();
        Soldier.dispose();
        StatsBar.dispose();
        ArmyManagerUnit.dispose();
        TopHUD.dispose();

        MapSelectScreen.disposeTex();
        LogoPicture.dispose();
        DataProviderSQLite.closeConnection();
        SelectItem.dispose();
        Bullet.dispose();
        myRequestHandler.dispose();
        closeServerConnection();
        closeClientConnection();
        // The stage and the shared renderers are disposed last, after the screens and GUI classes
        // that draw with them have been released.
        stage.dispose();
        MainMenuScreen.onDestroy();
        shapeRenderer.dispose();
        staticSpriteBatch.dispose();
        dynamicSpriteBatch.dispose();
    }

    @Override
    public void pause() {
        // Only the global state is changed; gameplay code that checks GAME_STATE stops advancing
        // while the app is in the background.
        GameConstants.GAME_STATE = GameConstants.GameState.PAUSE;
    }

    @Override
    public void resume() {
        Gdx.app.log("MainGameActivity", "--------> resume");
        try {
            // RUN is restored only when the pause menu is closed, so a pause the player opened
            // themselves is still in effect after returning to the app.
            if (!GraphicInterface.getIsPauseMenuOpen()) {
                GameConstants.GAME_STATE = GameConstants.GameState.RUN;
            }
        } catch (java.lang.NoClassDefFoundError e) {
            Gdx.app.log("MainGameActivity", "---------> java.lang.NoClassDefFoundError for GraphicInterface");
        }
    }

    @Override
    public void hide() {

    }

    public static ShapeRenderer getShapeRenderer() {
        return shapeRenderer;
    }

    public static SpriteBatch getStaticSpriteBatch() {
        return staticSpriteBatch;
    }

    public static SpriteBatch getDynamicSpriteBatch() {
        return dynamicSpriteBatch;
    }

    public static Stage getStage() {
        return stage;
    }

    public static void showAds(boolean bool) {
        System.out.println("--------> MainGameActivity.showAds() = " + bool);
        myRequestHandler.showAds(bool);
    }

    public static void showInterstitalAds(int contextCode) {
        myRequestHandler.showInterstital(contextCode);
    }

    public static boolean checkInternetConnection() {
        return myRequestHandler.checkInternetConnection();
    }

    public static void sendToastMessage(String mes) {
        myRequestHandler.sendToastMessage(mes);
    }

    public static void sendErrorToastMessage(String mes) {
        myRequestHandler.sendErrorToastMessage(mes);
    }

    public static void turnOnBluetooth() {
        myRequestHandler.turnOnBluetooth();
    }

    public static void turnOffBluetooth() {
        myRequestHandler.turnOffBluetooth();
    }

    public static boolean isBluetoothEnable() {
        return myRequestHandler.isBluetoothEnable();
    }

    public static void turnOnDeviceDiscoverable() {
        myRequestHandler.makeDiscoverable();
    }

    public static void startSearchingDevices() {
        myRequestHandler.startSearchingDevices();
    }

    public static void sendMessage(String mes) {
        myRequestHandler.writeBluetoothMessage(mes);
    }

    public static void createServerSession() {
        myRequestHandler.createServerSession();
    }

    public static void createClientSession(String serverUUID, String devMac) {
        myRequestHandler.createClientSession(serverUUID, devMac);
    }

    public static void closeServerConnection() {
        myRequestHandler.closeServerSession();
    }

    public static void closeClientConnection() {
        myRequestHandler.closeClientSession();
    }

    public static String getDeviceName() {
        return myRequestHandler.getDeviceName();
    }

    /**
     * The name is cut at the first space, or else capped at 8 characters. For example, "Living
     * Room Tablet" gives "Living", "ABCDEFGHIJ" gives "ABCDEFGH", and "Phone" is returned
     * unchanged.
     */
    public static String getShortDeviceName() {
        String devName = getDeviceName();
        if (devName.contains(" ")) {
            return devName.substring(0, devName.indexOf(" "));
        } else if (devName.length() > 8) {
            return devName.substring(0, 8);
        }
        return devName;
    }

    public static void logFirebaseEvent(String eventName, Param... par) {
        myRequestHandler.logFirebaseEvent(eventName, par);
    }

    public static String getLangSymbol() {
        return myRequestHandler.getLangSymbol();
    }

    /**
     * The bundle must already be set through initBundle or changeLanguage; otherwise this throws
     * NullPointerException.
     */
    public static String getString(String key) {
        return myBundle.get(key);
    }

    /**
     * The arguments fill the {0}, {1}… placeholders of the keyed pattern using the bundle's locale
     * formatting.
     */
    public static String formatString(String key, Object... objs) {
        return myBundle.format(key, objs);
    }

    public static void openCustomTabsLink(String link) {
        myRequestHandler.openCustomTabsLink(link);
    }

    public static void loadYandexAds() {
        myRequestHandler.loadYandexAds();
    }

    public static void connectWebSocket() {
        myRequestHandler.connectWebSocket();
    }

    public static void sendWebSocketMessage(String mes) {
        myRequestHandler.sendWebSocketMessage(mes);

    }

    public static void closeWebSocketSession() {
        myRequestHandler.closeWebSocketSession();
    }

    public static void setKeyboardShowListener(KeyboardShowListener listener) {
        myRequestHandler.setKeyboardShowListener(listener);
    }

    public static RestService getRestService() {
        return restService;
    }

    public static void openRegistrationActivity() {
        myRequestHandler.openRegistrationActivity();
    }

    public static int getSdkVersion() {
        return myRequestHandler.getSdkVersion();
    }

    public static boolean checkPushPermissionGranted() {
        return myRequestHandler.checkPushPermissionGranted();
    }

    public static boolean checkPushEnabled() { return myRequestHandler.checkPushEnabled(); }

    public static void requestPushPermissions() {
        myRequestHandler.requestPushPermissions();
    }

    public static void initFirebaseApp() {
        myRequestHandler.initializeFirebaseApp();
    }

    public static String getOpenScreen() {
        return myRequestHandler.getOpenScreen();
    }

    public static void setOpenScreen(String scr) {
        myRequestHandler.setOpenScreen(scr);
    }

    public static void initBluetoothReceivers() {
        myRequestHandler.initBluetoothReceivers();
    }

    public static String getVersionName() {
        return myRequestHandler.getVersionName();
    }

    public static void openAppUpdatePage() {
        myRequestHandler.openAppMarketPage();
    }

    /**
     * The request reaches the platform only while the global vibration setting is on; otherwise
     * the call does nothing.
     */
    public static void makeVibrate(long f) {
        if (GameConstants.VIBRATION_ON) {
            myRequestHandler.makeVibrate(f);
        }
    }

    public static void copyTextToClipboard(String tx) {
        myRequestHandler.copyTextToClipboard(tx);
    }

    public static void hideKeyboard() {
        myRequestHandler.hideKeyboard();
    }

    public static boolean isNeedToShowSendPushDialog() {
        return myRequestHandler.isNeedToShowSendPushDialog();
    }

    public static void showRequestPushDialog() {
        myRequestHandler.showPushSettingsDialog();
    }

    public static boolean checkNeedToShowSendPushDialog() {
        return myRequestHandler.checkNeedToShowSendPushDialog();
    }

    public static HashMap<String, String> getSavedBtDevices() {
        return myRequestHandler.getSavedBtDevices();
    }

    public static void sharePromoClicked(String promoText) {
        myRequestHandler.showSharePromoIntent(promoText);
    }
}
