/*
 * Shows the game's main menu over a slowly panning, randomly zoomed view of a game field. The
 * constructor builds the background field and camera. show() lays out the logo, four stacked menu
 * buttons, three info buttons along the bottom and the overlay panels, then installs input and may
 * jump straight to another screen or schedule a sign-up advert. render() draws the field, then
 * exactly one overlay or the menu, then the scene2d stage on top. Input works in two steps:
 * touchDown records what was pressed and touchUp acts on it, with both checking overlays in the
 * same priority order. Static flags outlive single instances and are reset by onDestroy().
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.LogoPicture;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.AcceptEnum;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.AcceptMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.GameRules;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.InfoButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalMultiplayerAdvert;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.SettingsMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.FingerPointing;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierPosition;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.TutorialModel;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.NewCameraController;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.LangUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class MainMenuScreen extends ManagedScreen implements InputProcessor {
    private static final String TAG = MainMenuScreen.class.toString();
    GameField mGameField;
    NewCameraController mCamControll;
    Texture logoBigTexture;
    Texture ownLogoTexture;
    Vector2 fontPos2;
    /**
     * Replaced by a new list in initMenuButtons; list order is the top-to-bottom order of the
     * button column.
     */
    ArrayList<MenuButton> menu_buttons_list = new ArrayList<>();
    /**
     * Gap above the logo and again between the logo and the first button, scaled to screen size
     * through RATIO_1280.
     */
    float logoPadding = 50f* GameConstants.RATIO_1280;
    InputMultiplexer multiplexer;
    /**
     * playGameClicked sets this to 1, and render checks it after drawing; openGameLevel then
     * switches screens and sets it back to -1, so the switch runs inside the frame loop rather
     * than inside input handling.
     */
    int isGameScreenLoading = -1; //-1 - off | 1 - loading start
    /**
     * Static, so it outlives a single menu instance; it is cleared only on mobile platforms, so
     * elsewhere launchAppCall runs on every show(). onDestroy sets it back to true.
     */
    static boolean isFirstLaunch = true;
    static boolean isLoaded = false;
    /**
     * Once the advert has been shown it stays hidden for the rest of the run, until onDestroy
     * clears this.
     */
    public static boolean isModalMultiplayerOnStartShowed = false;
    /**
     * Static and only overwritten by a non-null constructor argument, so new MainMenuScreen(null)
     * reuses the last background level path, or "" if none was ever given.
     */
    static String levelPathToFly = "";

    SettingsMenu settingsMenu;
    GameRules gameRules;
    GameRules aboutUs;
    AcceptMenu acceptMenu;
    InfoButton gameRulesButton;
    InfoButton webVersionButton;
    InfoButton aboutUsButton;
    /**
     * Info button pressed in touchDown; touchUp acts on it and clears it.
     */
    InfoButton touchedInfoButton = null;
    ModalMultiplayerAdvert modalMultiplayerAdvert;
    /**
     * Set by initMenuButtons and read by initFingerActions, so the buttons must be laid out before
     * the tutorial finger is created.
     */
    Vector2 playButtonPos;
    Vector2 playButtonSize;
    float titleNewHeight;
    float titleNewWidth;
    Vector2 logoPos = new Vector2();
    Vector2 logoBigSize = new Vector2();

    /**
     * Screen to jump to on the next show(); set through setOpenNextScreen and cleared once show()
     * has used it.
     */
    ScreenEnum openNextScreen = null;

    FingerPointing fingerPointing;
    TutorialModel tutorialModel;
    /**
     * Reset to false at every show() and set to true whenever the menu sends the user to another
     * screen; the delayed advert task reads it so the advert is not added after the user has left.
     */
    boolean isThirdScreenOpened = false;

    /**
     * Renderer and batch come from MainGameActivity and are shared; dispose() here does not
     * release them.
     */
    ShapeRenderer shapeRenderer = MainGameActivity.getShapeRenderer();
    SpriteBatch staticSpriteBatch = MainGameActivity.getStaticSpriteBatch();
    DataProviderSQLite dataProvider;

    /**
     * Menu button pressed in touchDown and still waiting for its release in touchUp.
     */
    MenuButton touchedButton;
    Stage stage;
    AuthController authController;

    Label versionLabel;

    /**
     * Builds the state that does not depend on show(): the background field, a camera with a
     * random zoom, the data provider and the auth controller.
     */
    public MainMenuScreen(String _levelPathToFly){
        // A null argument keeps the previous static path, so the background stays on the last
        // level shown.
        if (_levelPathToFly != null) {
            levelPathToFly = _levelPathToFly;
        }

        Gdx.app.log(TAG, "----------> MainMenuScreen() levelPathToFly = " + levelPathToFly);

        mGameField = new GameField(levelPathToFly, false, GameConstants.PlayScreenType.CAREER);

        Random random = new Random();
        // Uniform zoom in [0.1, 0.5): for example, nextFloat() = 0.5 gives 0.1 + 0.5 * 0.4 = 0.3.
        float randomZoom = 0.1F + random.nextFloat() * (0.5F - 0.1F);
        mCamControll = new NewCameraController(GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT, GameConstants.PlayScreenType.CAREER);
        mCamControll.zoomCam(randomZoom);
        // show() creates this again if DataProviderSQLite reports it is no longer connected.
        dataProvider = new DataProviderSQLite();
        stage = MainGameActivity.getStage();
        authController = new AuthController();
    }

    /**
     * Rebuilds all menu widgets each time the screen becomes visible, so layout and texts follow
     * the current language and screen state.
     */
    @Override
    public void show() {
        // Cleared first so a delayed advert task scheduled here is allowed to show until the user
        // navigates away.
        isThirdScreenOpened = false;
        Gdx.app.log("MainMenuScreen", "---------> show() MainMenu openNextScreen = " + openNextScreen);

        // A new advert is created on every show(). Its register action closes the advert at once,
        // then opens the native registration activity on mobile or the signing screen elsewhere.
        modalMultiplayerAdvert = new ModalMultiplayerAdvert(new ModalMultiplayerAdvert.ModalClickListener() {
            @Override
            public void openRegistrationScreen() {
                closeModelMultiplayerAdvert(true);
                if (GameConstants.IS_MOBILE_PLATFORM) {
                    MainGameActivity.openRegistrationActivity();
                } else {
                    ScreenManager.getInstance().loadSigningScreen();
                    ScreenManager.getInstance().showScreen(ScreenEnum.SIGNING_SCREEN);
                }
            }

            @Override
            public void closeModal() {
                closeModelMultiplayerAdvert(false);
            }
        });

        GameConstants.IS_LEVEL_STARTED = false;

        // The camera pans from a random point on one world edge to a random point on the opposite
        // edge; for example, a start of (x, height+5) on the top pairs with an end of (x', -5) on
        // the bottom.
        Vector2 edgePoint = generateRandomEdgePoint();
        Vector2 oppositeEdgePoint = generateOppositeEdgePoint(edgePoint);

        // On a coin flip the two ends are swapped, so the pan runs either way across the world.
        if (shouldReverseDirection(edgePoint, oppositeEdgePoint)) {
            Vector2 temp = oppositeEdgePoint;
            oppositeEdgePoint = edgePoint;
            edgePoint = temp;
        }

        // render() calls updateCam each frame, which moves the camera along this path.
        mCamControll.startMovePath(edgePoint, oppositeEdgePoint,0.0005f);
        mGameField.initBatches();

        // Prefers the shared logo texture from LogoPicture; otherwise it loads its own once and
        // reuses it on later shows, and only that own texture is released in dispose().
        logoBigTexture = LogoPicture.getLogoTexture();
        if (logoBigTexture == null) {
            if (ownLogoTexture == null) {
                ownLogoTexture = new Texture("logo_big.png");
            }
            logoBigTexture = ownLogoTexture;
        }
        logoBigTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Logo size is the texture size scaled by RATIO_1280.
        logoBigSize = new Vector2(logoBigTexture.getWidth() * GameConstants.RATIO_1280, logoBigTexture.getHeight() * GameConstants.RATIO_1280);
        // Centers the logo horizontally with its top logoPadding below the top of the screen; for
        // example, a width of 1280 and a logo 600 wide gives x = 640 - 300 = 340.
        logoPos = new Vector2(GameConstants.HALF_SCREEN_WIDTH_PX - logoBigSize.x*0.5f, GameConstants.SCREEN_HEIGHT_PX - logoBigSize.y - logoPadding);
        fontPos2 = new Vector2(logoPos.x + logoBigSize.x+20, logoPos.y);

        initLabelNewTitle();
        // initMenuButtons reads logoPos, so it must run after the logo layout above.
        initMenuButtons();
        for (MenuButton menuButton : menu_buttons_list) {
            menuButton.setRepeatedImage();
        }

        isLoaded = true;

        // Info buttons are placed right to left along the bottom, 20 px up with 40 px gaps, and
        // each one is placed from the previous one's x. For example, with width 1280 and a rules
        // button 100 wide, rules sits at x = 1140, and a web button 120 wide at 1140 - 40 - 120 =
        // 980.
        gameRulesButton = new InfoButton(MainGameActivity.getString("rules"), "info_icon", "rulesButton");
        gameRulesButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - 40 - gameRulesButton.getButtonSize().x, 20));
        webVersionButton = new InfoButton(MainGameActivity.getString("webVersion"), "web_icon", "webButton");
        webVersionButton.setPosition(new Vector2(gameRulesButton.getPos().x - 40 - webVersionButton.getButtonSize().x, 20));
        aboutUsButton = new InfoButton(MainGameActivity.getString("aboutUs"), "group_icon", "aboutUs");
        aboutUsButton.setPosition(new Vector2(webVersionButton.getPos().x - aboutUsButton.getButtonSize().x - 40, 20));

        if (dataProvider == null || !DataProviderSQLite.getIsConnected()) {
            dataProvider = new DataProviderSQLite();
        }

        // Language changes chosen in the settings panel come back through this listener to
        // updateLanguage.
        settingsMenu = new SettingsMenu(dataProvider, stage, new SettingsMenu.LanguageChangeListener() {
            @Override
            public void onLanguageChanged(String langSymb) {
                System.out.println("--------> onLanguageChanged() langSymbol = " + langSymb);
                updateLanguage(langSymb);
            }
        });
        settingsMenu.setRepeatedImage();
        gameRules = new GameRules();
        gameRules.setRepeatedImage();
        aboutUs = new GameRules();
        aboutUs.setRepeatedImage();
        aboutUs.setIsAboutUs();

        // AcceptMenu is a shared singleton, so its open state and texts are shared with whatever
        // else uses it.
        acceptMenu = AcceptMenu.getInstance();
        acceptMenu.setButtonsAlignBottom();

        // The stage is added first, so scene2d actors such as the advert and the finger see events
        // before this screen's own handlers; the multiplexer stops at the first processor that
        // returns true.
        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);
        // Catching BACK keeps Android from handling it itself, so keyDown can open the exit dialog
        // instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // The finger animation plays only while the main_menu tutorial is incomplete, and
        // initFingerActions marks it complete at once, so it plays on one show only.
        tutorialModel = dataProvider.selectTutorial("main_menu");
        System.out.println("-----> select tutorialModel for main_menu:");
        if (tutorialModel != null) {
            System.out.println("-----> tutorialModel.name = " + tutorialModel.getName() + " | tutorialModel.isComplete = " + tutorialModel.isComplete());
            if (!tutorialModel.isComplete()) {
                initFingerActions();
            }
        } else {
            System.out.println("-----> error: tutorialModel is null!");
        }

        String generateRandomString = GameConstants.getDeviceId();
        Gdx.app.log("MainMenuScreen", "----------> generateRandomString = " + generateRandomString);

        // True when a pending screen jump exists; it is passed to launchAppCall.
        boolean handleOpenWebsession = false;
        if (openNextScreen != null) {
            handleOpenWebsession = true;
            if (openNextScreen.equals(ScreenEnum.PROFILE_SCREEN)) {
                ScreenManager.getInstance().loadProfileScreen(null);
                ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
            } else if (openNextScreen.equals(ScreenEnum.MAP_SELECT_SCREEN)) {
                // The map select screen gets the negation of the auth state as its multiplayer
                // flag.
                boolean isMultiplayer = !authController.isAuthenticated();
                ScreenManager.getInstance().loadMapSelectScreen(GameConstants.PlayScreenType.CAREER, "", isMultiplayer);
                isThirdScreenOpened = true;
                ScreenManager.getInstance().showScreen(ScreenEnum.MAP_SELECT_SCREEN);
            }
            // Cleared so the next show() stays on the menu.
            openNextScreen = null;
        }

        modalMultiplayerAdvert.setRepeatedImage();
        // launchAppCall runs here while isFirstLaunch is set; on mobile the flag is then cleared
        // and push permissions are requested once.
        if (isFirstLaunch) {
            authController.launchAppCall(handleOpenWebsession);
            if (GameConstants.IS_MOBILE_PLATFORM) {
                isFirstLaunch = false;
                initFirebasePush();
            }
            Gdx.app.log(TAG, "-----------> MainMenuScreen() openScreen = " + MainGameActivity.getOpenScreen());
        }
        // The advert is considered only when no web session jump was handled, no push dialog is
        // pending and this is not the first start reported by LoadingScreen. Clearing that flag
        // afterwards lets later shows offer it.
        boolean isOpenedFromNotification = handleOpenScreen();
        if (!isOpenedFromNotification && !MainGameActivity.isNeedToShowSendPushDialog() && !LoadingScreen.isFirstStart) {
            openModalMultiplayerAdvert();
        }
        LoadingScreen.isFirstStart = false;
        // Rebuilt on every show so the label uses the current language and font.
        initVersionLabel();
    }

    /**
     * Picks one of the four world edges with equal chance and a random coordinate along it. The
     * point lies 5 units outside the world, so the pan starts off the field. Since the switch
     * covers every value 0 to 3 that nextInt(4) returns, the result is never null. For example,
     * edge 1 with height 100 and nextFloat() = 0.25 gives (width+5, 25).
     */
    private Vector2 generateRandomEdgePoint() {
        Random random = new Random();
        Vector2 point = null;

        int edge = random.nextInt(4);

        switch (edge) {
            case 0: // Top edge
                float x1 = random.nextFloat() * GameField.getGameWorldWidth();
                point = new Vector2(x1, GameField.getGameWorldHeight()+5);
                break;
            case 1: // Right edge
                float y2 = random.nextFloat() * GameField.getGameWorldHeight();
                point = new Vector2(GameField.getGameWorldWidth()+5, y2);
                break;
            case 2: // Bottom edge
                float x3 = random.nextFloat() * GameField.getGameWorldWidth();
                point = new Vector2(x3, -5);
                break;
            case 3: // Left edge
                float y4 = random.nextFloat() * GameField.getGameWorldHeight();
                point = new Vector2(-5, y4);
                break;
        }

        return point;
    }

    /**
     * Finds which side the point lies outside of, checking top, right and bottom in that order
     * with left as the fallback, and returns a fresh random point just outside the opposite side.
     * This relies on the input being outside exactly one side, as generateRandomEdgePoint
     * produces.
     */
    private Vector2 generateOppositeEdgePoint(Vector2 edgePoint) {
        Random random = new Random();
        Vector2 oppositePoint = null;

        if (edgePoint.y > GameField.getGameWorldHeight()) { // Top edge
            float x = random.nextFloat() * GameField.getGameWorldWidth();
            oppositePoint = new Vector2(x, -5);
        } else if (edgePoint.x > GameField.getGameWorldWidth()) { // Right edge
            float y = random.nextFloat() * GameField.getGameWorldHeight();
            oppositePoint = new Vector2(-5, y);
        } else if (edgePoint.y < 0) { // Bottom edge
            float x = random.nextFloat() * GameField.getGameWorldWidth();
            oppositePoint = new Vector2(x, GameField.getGameWorldHeight()+5);
        } else { // Left edge
            float y = random.nextFloat() * GameField.getGameWorldHeight();
            oppositePoint = new Vector2(GameField.getGameWorldWidth()+5, y);
        }

        return oppositePoint;
    }

    /**
     * The two points do not affect the result, which is a fair coin flip.
     */
    private boolean shouldReverseDirection(Vector2 startPoint, Vector2 endPoint) {
        // Generate a random decision to determine whether to reverse the direction
        Random random = new Random();
        return random.nextBoolean();
    }

    /**
     * Resets the static flags so the next app start runs the first-launch call again and may show
     * the advert again.
     */
    public static void onDestroy() {
        isFirstLaunch = true;
            isModalMultiplayerOnStartShowed = false;
    }

    /**
     * Parses a fixed JSON array of two soldier states and logs each entry. Each element is turned
     * back into text with toString() and parsed again as a SoldierPosition, and null results are
     * logged as errors.
     */
    private void tryToParse() {
        Gdx.app.log("MainMenuScreen", "-------> tryToParse()");

        String p1SoldierStateStr = "[{\"angle\":-74.51303,\"health\":100,\"isDead\":false,\"position\":{\"x\":-11.947998,\"y\":-10.251997},\"soldierName\":\"Bob\"},{\"angle\":-23.599594,\"health\":100,\"isDead\":false,\"position\":{\"x\":-0.57599974,\"y\":-9.511999},\"soldierName\":\"David\"}]";

        ArrayList<JsonValue> p1SoldierStatePosArr = new Json().fromJson(ArrayList.class, p1SoldierStateStr);

        if (p1SoldierStatePosArr != null) {
            Gdx.app.log("MainMenuScreen", "-------> p1SoldierStatePosArr.size = " + p1SoldierStatePosArr.size());
            for (JsonValue p1SoldierStatePosString : p1SoldierStatePosArr) {
                Gdx.app.log("MainMenuScreen","------> p1SoldierStatePosString = " + p1SoldierStatePosString);
                SoldierPosition soldierPosition = new Json().fromJson(SoldierPosition.class, p1SoldierStatePosString.toString());
                if (soldierPosition != null) {
                    Gdx.app.log("MainMenuScreen", "-----> soldierPos.id = " + soldierPosition.getSoldierId() + " | soldierPosition.getPosition() = " + soldierPosition.getPosition());
                } else {
                    Gdx.app.error("MainMenuScreen", "-------> soldierPosition is null !");
                }
            }
        } else {
            Gdx.app.error("MainMenuScreen", "-------> p1SoldierStatePosArr is null !");
        }
    }

    /**
     * Loads the title font, scales it by RATIO_1920 with linear filtering, and measures the text
     * "New" into titleNewWidth and titleNewHeight.
     */
    private void initLabelNewTitle() {
        BitmapFont titleFont = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        titleFont.setUseIntegerPositions(false);
        // The asset manager hands out one shared BitmapFont, so this scale applies to every other
        // user of this font file.
        titleFont.getData().setScale(GameConstants.RATIO_1920);
        titleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle titleStyle = new Label.LabelStyle(titleFont, null);
        titleNewWidth = GfxUtils.getTextFontWidth(titleFont, "New");
        titleNewHeight = GfxUtils.getTextFontHeight(titleFont, "New");
    }

    @Override
    public void render (float delta) {
        // The camera is advanced before drawing, so the field is drawn at this frame's pan
        // position.
        mCamControll.updateCam(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        // Blending is enabled so sprites with alpha, such as the fading advert, are composited
        // over the field.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Field layers are drawn bottom to top with the camera's combined matrix; the menu then
        // uses the static batch in screen pixels.
        mGameField.draw(mCamControll.combined);
        mGameField.drawMiddleLayer();
        mGameField.drawTopLayer();

        staticSpriteBatch.begin();
        // Only one full overlay is drawn, and while settings, rules or about is open the logo and
        // buttons are hidden. The accept dialog instead replaces only the buttons and keeps the
        // logo.
        if (settingsMenu.getIsOpen()) {
            settingsMenu.draw(staticSpriteBatch);
        } else if (gameRules.isOpen()) {
            gameRules.draw(staticSpriteBatch);
        } else if (aboutUs.isOpen()) {
            aboutUs.draw(staticSpriteBatch);
        } else {

            if (logoBigTexture != null) {
                staticSpriteBatch.draw(logoBigTexture, logoPos.x, logoPos.y, logoBigSize.x, logoBigSize.y);
            }

            if (!acceptMenu.getIsOpen()) {
                for (MenuButton button : menu_buttons_list) {
                    button.draw(staticSpriteBatch);
                }
                gameRulesButton.draw(staticSpriteBatch);
                webVersionButton.draw(staticSpriteBatch);
                // The version label is drawn straight onto the batch with full parent alpha, not
                // through the stage.
                versionLabel.draw(staticSpriteBatch, 1);
                aboutUsButton.draw(staticSpriteBatch);
            } else {
                acceptMenu.draw(staticSpriteBatch);
            }
        }
        staticSpriteBatch.end();

        // Runs after the frame is drawn, so a screen change requested by playGameClicked happens
        // here.
        if (isGameScreenLoading == 1) {
            openGameLevel();
        }

        // The stage is drawn last, so the advert and the tutorial finger appear above the menu;
        // act() advances their fade and move actions.
        stage.act();
        stage.draw();
    }

    @Override
    public void dispose() {
        if (modalMultiplayerAdvert != null) {
            modalMultiplayerAdvert.setShow(false);
        }
        if (acceptMenu != null) {
            acceptMenu.dispose();
        }
        MenuButton.dispose();
        mGameField.dispose();
        if (ownLogoTexture != null) {
            ownLogoTexture.dispose();
            ownLogoTexture = null;
        }
        isLoaded = false;
    }

    /**
     * Builds the four main buttons with equal width and stacks them under the logo, or centers the
     * stack vertically when there is room and centering moves it lower.
     */
    private void initMenuButtons() {
        MenuButton multiplayerButton = new MenuButton(MainGameActivity.getString("playOnline"));
        MenuButton hotseatButton = new MenuButton(MainGameActivity.getString("playOffline"));
        MenuButton settingsButton = new MenuButton(MainGameActivity.getString("menuSettings"));
        MenuButton exitButton = new MenuButton(MainGameActivity.getString("menuExit"));

        // Every button takes the widest button's full width, so the column has one clean edge.
        float maxButtonWidth = Collections.max(Arrays.asList(multiplayerButton.getFullWidth(), hotseatButton.getFullWidth(), settingsButton.getFullWidth(), exitButton.getFullWidth()));
        multiplayerButton.setWidth(maxButtonWidth);
        hotseatButton.setWidth(maxButtonWidth);
        settingsButton.setWidth(maxButtonWidth);
        exitButton.setWidth(maxButtonWidth);
        multiplayerButton.setName("playOnline");
        hotseatButton.setName("playOffline");
        settingsButton.setName("settingsButton");
        exitButton.setName("exitButton");

        float vertPadding = 35f * GameConstants.RATIO_1280;
        float buttonsXPos = GameConstants.SCREEN_WIDTH_PX * 0.5f - multiplayerButton.getWidth()*0.5f;
        // Top of the column by default: the logo bottom minus logoPadding.
        float logoBottomToButtons = logoPos.y - logoPadding;
        // Space left below the stack, split four ways. When it exceeds vertPadding, the centered
        // top (half screen height plus half the stack height) is used only if it is lower. For
        // example, at ratio 1, height 1080, a 200 px logo, 60 px buttons and 35 px padding: top =
        // 780, (780 - 240) / 4 = 135 > 35, and the centered top 540 + 345 / 2 = 712.5 replaces
        // 780.
        float predictBottomHeight = ((logoBottomToButtons - (multiplayerButton.getHeight()*4)) / 4f);
        if (predictBottomHeight > vertPadding) {
            float paddingSize = multiplayerButton.getHeight()*4 + (3*vertPadding);
            float buttonsYStartPos = GameConstants.HALF_SCREEN_HEIGHT_PX + paddingSize*0.5f;
            if (buttonsYStartPos < logoBottomToButtons) {
                logoBottomToButtons = buttonsYStartPos;
            }
        }

        menu_buttons_list = new ArrayList<>();
        menu_buttons_list.add(multiplayerButton);
        menu_buttons_list.add(hotseatButton);
        menu_buttons_list.add(settingsButton);
        menu_buttons_list.add(exitButton);

        int i = 1;
        for (MenuButton button : menu_buttons_list) {
            // Button i's bottom edge is top - (i*h + (i-1)*pad); with top 712.5, h = 60 and pad =
            // 35, button 1 is at 652.5 and button 2 at 557.5.
            button.setPosition(new Vector2(buttonsXPos, logoBottomToButtons - ((button.getHeight()*i) + (i-1)*vertPadding)));
            i++;
            // play button is remembered for the tutorial finger
            if (button.getName().equals("playOnline")) {
                playButtonPos = new Vector2(button.getXpos(), button.getYpos());
                playButtonSize = new Vector2(button.getWidth(), button.getHeight());
                button.setIsGlow(true);
            }
        }
    }

    /**
     * Moves a pointing finger from the left edge, halfway up the screen, to the middle of the play
     * button. It taps down and up 50 px, then fades out. It needs playButtonPos from
     * initMenuButtons and a non-null tutorialModel. The tutorial is saved as complete right away,
     * so leaving mid-animation does not replay it.
     */
    private void initFingerActions() {
        fingerPointing = new FingerPointing();
        fingerPointing.setPosition(0, GameConstants.HALF_SCREEN_HEIGHT_PX);
        stage.addActor(fingerPointing);

        SequenceAction action = new SequenceAction();
        float posOnBtnX = playButtonPos.x + playButtonSize.x * 0.5f;
        // y is the button's top edge minus the finger height, so the finger rests against the top
        // of the button.
        float posOnBtnY = playButtonPos.y + playButtonSize.y - fingerPointing.getHeight();
        action.addAction(Actions.moveTo(posOnBtnX, posOnBtnY, 0.6f));
        action.addAction(Actions.moveBy(0.0f, -50.0f, 0.3f));
        action.addAction(Actions.moveBy(0.0f, 50.0f, 0.3f));
        action.addAction(Actions.fadeOut(0.3f));
        fingerPointing.addAction(action);

        tutorialModel.setComplete(true);
        dataProvider.updateTutorial(tutorialModel);
        stage.addActor(fingerPointing);
    }

    /**
     * BACK and ESCAPE toggle the exit confirmation, whichever other panel is open, and are
     * consumed by returning true.
     */
    @Override
    public boolean keyDown (int keyCode) {
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
            if (acceptMenu.getIsOpen()) {
                acceptMenu.setIsOpen(false);
            } else {
                acceptMenu.setText(AcceptEnum.EXIT_GAME_ACCEPT);
                acceptMenu.setAcceptanceText(MainGameActivity.getString("exitGameTitle"));
                acceptMenu.setIsOpen(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean keyUp (int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped (char character) {
        return false;
    }

    /**
     * Only records the target; the action happens in touchUp. A press on a main button returns
     * true, and every other case returns false.
     */
    @Override
    public boolean touchDown (int screenX, int screenY, int pointer, int button) {
        // Input y grows downward while drawing y grows upward, so it is flipped; for example,
        // height 720 and screenY 100 give 620.
        Vector2 touchPos = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);
        // Overlays are checked in a fixed priority order: advert, settings, rules, about, accept
        // dialog, then the menu buttons. touchUp uses the same order.
        if (modalMultiplayerAdvert.isShow()) {
            modalMultiplayerAdvert.checkTouch(touchPos);
        } else if (settingsMenu.getIsOpen()) {
            settingsMenu.checkTouch(touchPos);
        } else if (gameRules.isOpen()) {
            gameRules.checkTouch(touchPos);
        } else if (aboutUs.isOpen()) {
            aboutUs.checkTouch(touchPos);
        } else if (acceptMenu.getIsOpen()) {
            acceptMenu.checkTouch(touchPos);
        } else {
            for (MenuButton menuButton : menu_buttons_list) {
                boolean isTouchedButton = menuButton.checkTouch(touchPos);
                if (isTouchedButton) {
                    touchedButton = menuButton;
                    return true;
                }
            }

            if (gameRulesButton.checkTouch(touchPos)) {
                touchedInfoButton = gameRulesButton;
            } else if (webVersionButton.checkTouch(touchPos)) {
                touchedInfoButton = webVersionButton;
            } else if (aboutUsButton.checkTouch(touchPos)) {
                touchedInfoButton = aboutUsButton;
            }
        }

        return false;
    }

    /**
     * Acts on the press recorded by touchDown, or ends the touch in the top open overlay, using
     * the same priority order; it always returns true.
     */
    @Override
    public boolean touchUp (int screenX, int screenY, int pointer, int button) {
        if (modalMultiplayerAdvert.isShow()) {
            modalMultiplayerAdvert.touchEnd();
        } else if (settingsMenu.getIsOpen()) {
            settingsMenu.endTouch();
        } else if (gameRules.isOpen()) {
            gameRules.endTouch();
        } else if (aboutUs.isOpen()) {
            aboutUs.endTouch();
        } else if (acceptMenu.getIsOpen()) {
            // endTouch returns the confirmed choice or null. An exit confirmation disposes the
            // screen and quits, and any other choice just closes the dialog.
            AcceptEnum ae = acceptMenu.endTouch();
            if (ae != null) {
                switch (ae) {
                    case EXIT_GAME_ACCEPT:
                        dispose();
                        Gdx.app.exit();
                        break;
                    default:
                        acceptMenu.setIsOpen(false);
                        break;
                }
            }
        } else if (touchedButton != null) {
            if (fingerPointing != null) {
                // Any released main button removes the tutorial finger, even in the middle of its
                // animation.
                fingerPointing.addAction(Actions.removeActor());
            }

            // These names come from setName in initMenuButtons; updateLanguage matches the same
            // strings, so a rename must change all three places.
            switch (touchedButton.getName()) {
                case "playOnline":
                    // Set before navigating so a pending advert task does not add the advert over
                    // the next screen.
                    isThirdScreenOpened = true;
                    if (authController.isAuthenticated()) {
                        ScreenManager.getInstance().loadProfileScreen(null);
                        ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
                    } else {
                        if (GameConstants.IS_MOBILE_PLATFORM) {
                            MainGameActivity.openRegistrationActivity();
                        } else {
                            ScreenManager.getInstance().loadSigningScreen();
                            ScreenManager.getInstance().showScreen(ScreenEnum.SIGNING_SCREEN);
                        }
                    }
                    break;
                case "playOffline":
                    isThirdScreenOpened = true;
                    ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TYPE_SCREEN);
                    break;
                case "settingsButton":
                    settingsMenu.setIsOpen(true);
                    break;
                case "exitButton":
                    acceptMenu.setText(AcceptEnum.EXIT_GAME_ACCEPT);
                    acceptMenu.setAcceptanceText(MainGameActivity.getString("exitGameTitle"));
                    acceptMenu.setIsOpen(true);
                    break;
            }
            touchedButton.endTouch();
            touchedButton = null;
        } else if (touchedInfoButton != null) {
            // Info buttons are matched by their name strings, not by reference, so rebuilding them
            // in initChineseFonts does not break this match.
            if (touchedInfoButton.getName().equals(gameRulesButton.getName())) {
                gameRules.setIsOpen(true);
            } else if (touchedInfoButton.getName().equals(webVersionButton.getName())) {
                MainGameActivity.openCustomTabsLink(GameConstants.webVersionUrl);
            } else if (touchedInfoButton.getName().equals(aboutUsButton.getName())) {
                aboutUs.setIsOpen(true);
            }
            touchedInfoButton = null;
        } else {
            // A release that started on nothing still ends any touch held by the advert.
            modalMultiplayerAdvert.touchEnd();
        }
        return true;
    }

    @Override
    public boolean touchCancelled (int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged (int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved (int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled (float amountX, float amountY) {
        return false;
    }

    /**
     * Prepares the map select screen now and leaves the switch to render through
     * isGameScreenLoading.
     */
    private void playGameClicked() {
        ScreenManager.getInstance().loadMapSelectScreen(GameConstants.PlayScreenType.CAREER, "", false);
        isGameScreenLoading = 1;
    }

    private void openGameLevel() {
        isThirdScreenOpened = true;
        ScreenManager.getInstance().showScreen(ScreenEnum.MAP_SELECT_SCREEN);
        isGameScreenLoading = -1;
    }

    /**
     * Re-texts every visible widget for the new language. For languages LangUtils marks as
     * extended, fonts and info buttons are rebuilt first, so the texts below land on the new
     * widgets.
     */
    private void updateLanguage(String symb) {
        if (LangUtils.getIsLangExtended(symb)) {
            initChineseFonts();
        }
        for (MenuButton button : menu_buttons_list) {
            if (button.getName().equals("playOnline")) {
                button.setText(MainGameActivity.getString("playOnline"));
            } else if (button.getName().equals("playOffline")) {
                button.setText(MainGameActivity.getString("playOffline"));
            } else if (button.getName().equals("settingsButton")) {
                button.setText(MainGameActivity.getString("menuSettings"));
            } else if (button.getName().equals("exitButton")) {
                button.setText(MainGameActivity.getString("menuExit"));
            }
        }
        if (versionLabel != null) {
            versionLabel.setText(MainGameActivity.getString("version") + " " + MainGameActivity.getVersionName());
        }
        gameRulesButton.setText(MainGameActivity.getString("rules"));
        webVersionButton.setText(MainGameActivity.getString("webVersion"));
        aboutUsButton.setText(MainGameActivity.getString("aboutUs"));
        gameRules.updateLanguage(symb);
        aboutUs.updateLanguage(symb);
        acceptMenu.updateLanguage(symb);
    }

    /**
     * Updates each main button's style and recreates the three info buttons with the same
     * right-to-left layout as show(), then rebuilds the version label with the current strings.
     */
    private void initChineseFonts() {
        Gdx.app.log(TAG, "-----------> initChineseFonts ##1");
        for (MenuButton button : menu_buttons_list) {
            button.updateButtonStyle();
        }
        gameRulesButton = new InfoButton(MainGameActivity.getString("rules"), "info_icon", "rulesButton");
        gameRulesButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - 40 - gameRulesButton.getButtonSize().x, 20));
        webVersionButton = new InfoButton(MainGameActivity.getString("webVersion"), "web_icon", "webButton");
        webVersionButton.setPosition(new Vector2(gameRulesButton.getPos().x - 40 - webVersionButton.getButtonSize().x, 20));
        aboutUsButton = new InfoButton(MainGameActivity.getString("aboutUs"), "group_icon", "aboutUs");
        aboutUsButton.setPosition(new Vector2(webVersionButton.getPos().x - aboutUsButton.getButtonSize().x - 40, 20));
        initVersionLabel();
    }

    /**
     * Takes effect only if called before the next show(), which consumes the value once.
     */
    public void setOpenNextScreen(ScreenEnum opScreen) {
        Gdx.app.log("MainMenuScreen", "---------> setOpenNextScreen()");

        openNextScreen = opScreen;
    }

    private void initFirebasePush() {
        MainGameActivity.requestPushPermissions();
    }

    @Override
    public void resize (int width, int height) {
    }

    @Override
    public void pause () {
    }

    @Override
    public void resume () {
    }

    @Override
    public void hide () {
    }

    /**
     * Opens the screen requested at launch (e.g. from a push notification).
     * Returns true only when the web session screen was handled.
     */
    private boolean handleOpenScreen() {
        Gdx.app.log(TAG, "-------> handleOpenScreen()");
        if (MainGameActivity.getOpenScreen() != null) {
            // The launch request is compared by enum name. A web session opens the profile aimed
            // at the extended multiplayer session when signed in, or registration otherwise, and
            // is the only case that returns true.
            if (MainGameActivity.getOpenScreen().equals(ScreenEnum.WEB_SESSION_SELECT_SCREEN.name())) {
                if (authController.isAuthenticated()) {
                    ScreenManager.getInstance().loadProfileScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);
                    ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
                } else {
                    MainGameActivity.openRegistrationActivity();
                }
                MainGameActivity.setOpenScreen(null);
                return true;

            } else if (MainGameActivity.getOpenScreen().equals(ScreenEnum.BOX_FORTUNE_SCREEN.name())) {
                if (authController.isAuthenticated()) {
                    ScreenManager.getInstance().loadProfileScreen(ScreenEnum.BOX_FORTUNE_SCREEN);
                    ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
                }
            }
            MainGameActivity.setOpenScreen(null);
        } else {
            Gdx.app.error(TAG, "-------> openScreen is null!");
        }
        return false;
    }

    /**
     * Offered only to users who are not signed in and only once per run. After a 0.5 s delay the
     * task checks again that the user has not left, then adds the advert transparent and fades it
     * in over 0.3 s. The shown flag is set inside the task, so a skipped attempt can try again on
     * a later show.
     */
    private void openModalMultiplayerAdvert() {
        if (!isModalMultiplayerOnStartShowed && !authController.isAuthenticated()) {

            Timer timer = new Timer();
            timer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    if (!isThirdScreenOpened) {
                        Color color = modalMultiplayerAdvert.getColor();
                        color.a = 0.0f;
                        modalMultiplayerAdvert.setColor(color);
                        stage.addActor(modalMultiplayerAdvert);
                        modalMultiplayerAdvert.setShow(true);
                        SequenceAction sequenceAction = new SequenceAction();
                        sequenceAction.addAction(Actions.fadeIn(0.3F));
                        modalMultiplayerAdvert.addAction(sequenceAction);
                        isModalMultiplayerOnStartShowed = true;
                    }
                }
            }, 0.5f);

        }
    }

    /**
     * Immediate mode hides and removes the advert at once, as used before leaving for
     * registration. Otherwise it fades out for 0.1 s, and a timer with the same delay hides and
     * removes it when the fade ends.
     */
    private void closeModelMultiplayerAdvert(boolean isImmediately) {
        if (isImmediately) {
            modalMultiplayerAdvert.setShow(false);
            modalMultiplayerAdvert.addAction(Actions.removeActor());
        } else {
            SequenceAction sequenceAction = new SequenceAction();
            sequenceAction.addAction(Actions.fadeOut(0.1F));
            modalMultiplayerAdvert.addAction(sequenceAction);
            Timer timer = new Timer();
            timer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    modalMultiplayerAdvert.setShow(false);
                    modalMultiplayerAdvert.addAction(Actions.removeActor());
                }
            }, 0.1f);
        }
    }

    /**
     * Builds the version text label at the bottom left, 30 by 25 units scaled by RATIO_1920, in
     * black; render draws it by hand, not through the stage.
     */
    private void initVersionLabel() {
        BitmapFont font = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        // Like the title font, this shared font asset's scale changes for every user of it.
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        versionLabel = new Label(MainGameActivity.getString("version") + " " + MainGameActivity.getVersionName(), labelStyle);
        versionLabel.setPosition(GameConstants.RATIO_1920 * 30f, GameConstants.RATIO_1920 * 25f);
        versionLabel.setColor(Color.BLACK);
    }
}
