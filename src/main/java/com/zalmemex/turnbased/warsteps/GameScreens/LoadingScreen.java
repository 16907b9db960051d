/*
 * Shows a loading screen with a logo and progress bar, then picks the first real screen. The
 * constructor sets the scale ratios, sizes the bar and queues a random career level map. render()
 * draws each frame and polls the asset manager. Once the queue is done, it builds atlases, names,
 * language, auth token and saved settings, then asks the screen manager to load the main menu with
 * that map. If the language needs extended fonts, a second phase waits for them too.
 * openAfterLoad() then shows team selection when no team is saved, or the main menu.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.I18NBundle;
import com.zalmemex.turnbased.warsteps.GUIElements.LogoPicture;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SettingsModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.LangUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.Locale;

public class LoadingScreen extends ManagedScreen {

    /**
     * Set by openAfterLoad(): true when the saved team is "empty", false otherwise; public static
     * so it can be read without an instance of this screen.
     */
    public static boolean isFirstStart = true;

    GameAssetManager assetManager;
    float screenWidth;
    float progressBarWidth;
    float progressBarHeight;
    float innerProgressBarWidth;
    float innerProgressBarHeight;
    Vector2 progressBarPos;
    Color backgroundColor;
    Color loadingColor;
    Color borderColor;
    /**
     * Fraction of queued assets loaded, 0 to 1; it scales the red fill of the bar.
     */
    float percentLoading = 0.0f;
    ShapeRenderer shapeRenderer;
    SpriteBatch spriteBatch;

    /**
     * True when the saved team is the "empty" marker; it makes openAfterLoad() route to team
     * selection.
     */
    boolean firstLaunch = false;
    /**
     * Second loading phase: set once the extended fonts are queued, so render() keeps polling
     * until they finish.
     */
    boolean isLoading2 = false;
    String levelMapPathNameToFly = "";

    DataProviderSQLite dataProvider;
    SettingsModel settingsModel;
    /**
     * First loading phase; cleared on the first frame the queue reports done, so the setup block
     * runs only once.
     */
    boolean isLoading = true;
    AuthController authController;
    LogoPicture logoPicture;

    public LoadingScreen() {
        shapeRenderer = MainGameActivity.getShapeRenderer();
        spriteBatch = MainGameActivity.getStaticSpriteBatch();
        System.out.println("----------> loadingScreen: GameConstants.SCREEN_WIDTH_PX = " + GameConstants.SCREEN_WIDTH_PX +
                " | GameConstants.SCREEN_HEIGHT_PX = " + GameConstants.SCREEN_HEIGHT_PX);
        // Ratios only shrink for narrower screens; e.g. a 1280 px width gives RATIO_1920 = 1280 /
        // 1920 ≈ 0.667 and leaves RATIO_1280 as it was, since 1280 is not below 1280.
        if (GameConstants.SCREEN_WIDTH_PX < 1920) {
            GameConstants.RATIO_1920 = GameConstants.SCREEN_WIDTH_PX / 1920.0f;
        }
        if (GameConstants.SCREEN_WIDTH_PX < 1280) {
            GameConstants.RATIO_1280 = GameConstants.SCREEN_WIDTH_PX / 1280.0f;
        }

        assetManager = GameAssetManager.getInstance();

        screenWidth = Gdx.graphics.getWidth();
        // 50 px margin on the left plus 54 px total on the right; e.g. width 1920 gives an outer
        // bar of 1816 x 10 and an inner bar of 1812 x 6, inset 2 px per side.
        progressBarWidth = screenWidth - 100 - 4;
        progressBarHeight = 10;
        innerProgressBarWidth = progressBarWidth - 4;
        innerProgressBarHeight = progressBarHeight - 4;

        progressBarPos = new Vector2(50, 100);
        backgroundColor = Color.valueOf("#b3b3b3");
        loadingColor = Color.valueOf("#ff6666");
        borderColor = Color.valueOf("#ccff66");
        logoPicture = new LogoPicture(progressBarPos.y);

        // Runs in the constructor so the level map and floor assets are already queued when the
        // first render() polls the queue; the chosen filename is later passed to
        // loadMainMenuScreen.
        generateAndLoadRandomLevelMapToFly();

        // Ad loading starts here, in parallel with the asset loading.
        MainGameActivity.loadYandexAds();
    }

    @Override
    public void show() {
        logoPicture.setRepeatedImage();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (logoPicture != null) {
            spriteBatch.begin();
            logoPicture.draw(spriteBatch, delta);
            spriteBatch.end();
        }

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(borderColor);
        shapeRenderer.rect(progressBarPos.x, progressBarPos.y, progressBarWidth, progressBarHeight);
        shapeRenderer.setColor(backgroundColor);
        // Layers draw in order, border first, then grey background, then the progress fill on top,
        // so each rectangle covers the one before.
        shapeRenderer.rect(progressBarPos.x + 2, progressBarPos.y + 2, innerProgressBarWidth, innerProgressBarHeight);
        shapeRenderer.setColor(loadingColor);
        // Fill width is the inner width times progress; e.g. 1812 * 0.5 = 906 px at half loaded.
        shapeRenderer.rect(progressBarPos.x + 2, progressBarPos.y + 2, innerProgressBarWidth * percentLoading, progressBarHeight - 4);
        shapeRenderer.end();

        // The short-circuit keeps update() from being polled once this phase is over; the else
        // branch then handles the extended-font phase.
        if (isLoading && assetManager.update()) {
            isLoading = false;
            GameAssetManager.getInstance().initAtlasCommon();
            GameAssetManager.getInstance().initAtlasMenu();

            GameConstants.initSoldierNames();   // init soldier names
            // Must run before the extended-font check below, because it sets GameConstants.LANG,
            // which that check reads.
            initLanguage();

            authController = new AuthController();
            GameConstants.AUTH_TOKEN = authController.getJwtToken();
            MainGameActivity.initRetrofitClient();

            dataProvider = new DataProviderSQLite();
            settingsModel = dataProvider.selectSettings();
            GameConstants.IS_SOUND_ON = settingsModel.getIsSoundOn();
            GameConstants.IS_MUSIC_ON = settingsModel.getIsMusicOn();
            GameConstants.PLAYER_TEAM = settingsModel.getTeam();
            GameConstants.GAME_TIMER_ON = settingsModel.getGameTimerOn();
            GameConstants.VIBRATION_ON = settingsModel.getVibrationOn();

            // The string "empty" marks a team never chosen, meaning a first launch.
            if (settingsModel.getTeam().equals("empty")) {
                firstLaunch = true;
            }

            ScreenManager.getInstance().loadMainMenuScreen(levelMapPathNameToFly);
            if (LangUtils.getIsLangExtended(GameConstants.LANG)) {
                GameAssetManager.getInstance().loadExtendedFonts(GameConstants.LANG);
                isLoading2 = true;
            } else {
                // Without extended fonts, nothing more is queued, so the next screen opens on this
                // same frame.
                openAfterLoad();
            }
        } else if (isLoading2 && assetManager.update()){
            isLoading2 = false;
            openAfterLoad();
        }

        // Read after the checks above, so the bar drawn this frame shows the progress from the
        // previous frame.
        percentLoading = assetManager.getProgress();
    }

    private void openAfterLoad() {
        if (firstLaunch) {
            isFirstStart = true;
            ScreenManager.getInstance().showScreen(ScreenEnum.SELECT_TEAM_SCREEN);
        } else {
            isFirstStart = false;
            Gdx.app.log("LoadingScreen", "---------> ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU); call from LoadingScreen");
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
        }
    }

    private void initLanguage() {
        // Handle to the i18n bundle base name; the locale chosen below picks the variant.
        FileHandle fileHandle = Gdx.files.internal("i18n/MyBundle");
        System.out.println("-----> initLanguage()");

        DataProviderSQLite dataProvider = new DataProviderSQLite();
        SettingsModel settingsModel = dataProvider.selectSettings();

        String sysLangSymbol = MainGameActivity.getLangSymbol();
        String settingsLangSymbol = settingsModel.getLanguage();
        System.out.println("-----> sysLangSymbol = " + sysLangSymbol + " | settingsLangSymbol = " + settingsLangSymbol);

        // The stored language is the literal string "null" until set; the system language then
        // replaces it and is saved, so later launches keep it.
        if (settingsLangSymbol.equals("null")) {
            System.out.println("-----> updateSettingsModelLang: " + sysLangSymbol);
            settingsModel.setLanguage(sysLangSymbol);
            dataProvider.updateSettings(settingsModel);
        }

        GameConstants.LANG = settingsModel.getLanguage();
        Gdx.app.log("LoadingScreen", "---------> GameConstants.LANG = " + GameConstants.LANG);
        // Locale built from the language code alone, with empty country and variant.
        MainGameActivity.initBundle(I18NBundle.createBundle(fileHandle, new Locale(settingsModel.getLanguage(), "", "")));
        if (LangUtils.getIsLangExtended(GameConstants.LANG)) {
            Gdx.app.log("LoadingScreen", "---------> loadExtendedFonts call");
            GameAssetManager.getInstance().loadExtendedFonts(GameConstants.LANG);
        }
    }

    private void generateAndLoadRandomLevelMapToFly() {
        // Only the static MapsInfo accessors are used below; the new instance is discarded.
        new MapsInfo();
        // random career level map for menu background
        LevelModel levelModel = MapsInfo.getLevelModel(MapsInfo.getRandomMapName(MapsInfo.getLevelsMap(GameConstants.PlayScreenType.CAREER)));
        levelMapPathNameToFly = levelModel.getLevelMapFilename();
        // Queues the level and its background floor assets on the shared manager, so they are
        // counted in the bar's progress.
        GameAssetManager.getInstance().loadLevel(levelModel);
        GameAssetManager.getInstance().loadBackgroundFloorLevelAssets();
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
    public void hide() {

    }

    @Override
    public void dispose() {

    }
}
