/*
 * Runs the player profile screen of a libGDX game. The constructor lays out the header, footer,
 * user block, stats block, four small action blocks and the invite-friends link, and attaches an
 * observer to the user-info request. The first show() sends that request, and the observer passes
 * each result to initUserInfo, which stores it in a static field shared with the static getters
 * and the screen callbacks. Drawing and input for the user-info elements stay off until
 * initUserInfo's posted runnable sets isShowUserInfo. Touches are only recorded on touchDown, and
 * touchUp acts on them.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.profile;

import static com.zalmemex.turnbased.warsteps.api.models.ErrorApi.ERROR_UPDATE_CLIENT;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.IS_MOBILE_PLATFORM;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.USER_NAME;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.getBackgroundColor;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.getgBottomColor;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.getgTopColor;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.mpDarkBrownColor;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.mpLightBrownColor;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.mpYellowTitleColor;
import static com.zalmemex.turnbased.warsteps.utils.GfxUtils.getTextFontHeight;
import static com.zalmemex.turnbased.warsteps.utils.GfxUtils.getTextFontWidth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.DecorBlockMP;
import com.zalmemex.turnbased.warsteps.GUIElements.LoadingWheel;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalMultiplayerAdvert;
import com.zalmemex.turnbased.warsteps.GameScreens.ArmySelectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune.BoxFortuneScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.InviteFriendsScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.ShopScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.ReferralBonus;
import com.zalmemex.turnbased.warsteps.api.models.user.ReferralCode;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.api.models.user.UserInfoModel;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.controllers.UserController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own InputProcessor: show() installs it, so all touch and key events for this screen
 * come here and not through the stage.
 */
public class ProfileScreen extends ManagedScreen implements InputProcessor {

    /**
     * Class.toString() gives "class " followed by the fully qualified name, and that string tags
     * every log line from this screen.
     */
    private static final String TAG = ProfileScreen.class.toString();

    /**
     * Height of both the header and footer strips, which is 150 units scaled by RATIO_1920; the
     * scrollable content sits between them.
     */
    float topBottomPadding;
    /**
     * Screen to jump to once the first user info arrives; initUserInfo clears it, so the jump
     * happens at most once per constructed screen.
     */
    ScreenEnum openNextScreen;
    Stage stage;

    SpriteBatch spriteBatch;
    ShapeRenderer shapeRenderer;

    /**
     * Static, but the constructor reloads these from GameConstants, so the latest constructed
     * instance decides their values.
     */
    public static Color backgroundColor;
    public static Color gTopColor;
    public static Color gBottomColor;

    float centerBlockHeight;
    BitmapFont font;
    Label labelScreenTitle;
    UserController userController;
    AuthController authController;

    MenuButton backButton;
    MenuButton logoutButton;
    MenuButton webSessionsButton;

    UserBlock userBlock;
    PlayerStatsBlock playerStatsBlock;
    LoadingWheel loadingWheel;

    DecorBlockMP decorBlockTop;
    DecorBlockMP decorBlockBottom;

    float blockPadding;

    SmallBlock inventoryBlock;
    SmallBlock shopBlock;
    SmallBlock soldiersBlock;
    SmallBlock boxFortuneBlock;

    Label inviteFriendsLabel;

    MySprite giftBoxSprite;
    Vector2 giftBoxSpritePos;
    Vector2 giftBoxSpriteSize;

    MySprite questionSprite;
    Vector2 questionSpritePos;
    Vector2 questionSpriteSize;

    Vector2 headerPos;

    /**
     * Starting y of the user block's top edge; moveDy uses it as the lower limit of the scroll
     * offset.
     */
    float topPosY;
    /**
     * Static and shared by every instance, but only slot 0 is used. It holds the last raw screen
     * coordinates, with y growing downward, for drag deltas, and touchUp resets it to (0,0).
     */
    static Vector2[] prevTouches = new Vector2[2];
    /**
     * Button hit on touchDown; touchUp reads it to choose the action, then ends its touch and
     * clears it.
     */
    MenuButton touchedButton = null;
    float movedDy = 0;
    /**
     * Set only in the constructor, when the block row reaches below the footer; moveDy does
     * nothing while it is false.
     */
    boolean isScrollable = false;
    /**
     * Current top y of the user block while scrolling. It starts at the float default 0, so the
     * first moveDy call only copies currentPosY into it and moves nothing.
     */
    float shiftedValY;
    float currentPosY;

    /**
     * Last loaded profile, shared by the static getters and all callbacks; null until the first
     * successful response.
     */
    private static UserInfoModel userInfoModel;

    /**
     * Gates drawing and hit-testing of every user-info element; only the runnable posted by
     * initUserInfo sets it.
     */
    boolean isShowUserInfo = false;

    /**
     * Makes show() request user info only once; dispose() clears it so a reused instance requests
     * again.
     */
    boolean isLoaded = false;

    float leftPadding = RATIO_1920 * 25;

    /**
     * Underline width, measured from the "inviteFriends" text alone, so only the first phrase of
     * the label is underlined.
     */
    float bottomLineWidth = 0;
    /**
     * Width of the whole invite label, used both for the touch hit box and for placing the label
     * to the left of the gift box.
     */
    float inviteFriendsTextWidth = 0;

    boolean isInviteFriendsTouched = false;

    /**
     * Rebuilt on each show(). It is added to the stage only when the server reports the
     * update-client error.
     */
    ModalMultiplayerAdvert updateAppModal;

    float lastDy = 0;

    public ProfileScreen(ScreenEnum nextScreen) {
        super();
        openNextScreen = nextScreen;
        // Renderer, batch and stage come from MainGameActivity and are shared; dispose() releases
        // none of them.
        shapeRenderer = MainGameActivity.getShapeRenderer();
        spriteBatch = MainGameActivity.getStaticSpriteBatch();
        stage = MainGameActivity.getStage();

        userController = new UserController();
        authController = new AuthController();

        font = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        // Scales the font by RATIO_1920 so text keeps its size relative to the 1920-based layout;
        // the linear filter below smooths the scaled glyphs.
        font.getData().setScale(RATIO_1920);

        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);

        labelScreenTitle = new Label(MainGameActivity.getString("yourProfile"), labelStyle);
        labelScreenTitle.setColor(mpYellowTitleColor);

        topBottomPadding = RATIO_1920 * 150f;
        // Content height between the strips: with a 1080 height and RATIO_1920 of 1 it would be
        // 1080 - 2 * 150 = 780.
        centerBlockHeight = SCREEN_HEIGHT_PX - topBottomPadding * 2f;

        backgroundColor = getBackgroundColor();
        gTopColor = getgTopColor();
        gBottomColor = getgBottomColor();

        // Centres the title vertically in the header strip: the strip's middle minus half the
        // label height.
        labelScreenTitle.setPosition(leftPadding, SCREEN_HEIGHT_PX - topBottomPadding * 0.5f - labelScreenTitle.getHeight() * 0.5f);

        // Top-left of the user block is leftPadding below the top of the content area, and its
        // width leaves leftPadding on both sides.
        userBlock = new UserBlock(new Vector2(leftPadding, topBottomPadding + centerBlockHeight - leftPadding), new Vector2(SCREEN_WIDTH_PX - leftPadding * 2f, 0));
        // topPosY and currentPosY both keep this starting top; moveDy falls back to currentPosY
        // when the offset drops below topPosY.
        topPosY = userBlock.leftTopPos.y;
        currentPosY = topPosY;

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190, true);
        backButton.setName("backButton");
        // Centres the back button vertically in the footer: (strip height - button height) / 2
        // from the bottom.
        backButton.setPosition(new Vector2(RATIO_1920 * 25, (topBottomPadding - backButton.getHeight()) * 0.5f));

        logoutButton = new MenuButton(MainGameActivity.getString("logout"), 190, 1);
        logoutButton.setName("logoutButton");
        // Right-aligns the logout button in the header, 25 scaled units from the right edge and
        // vertically centred.
        logoutButton.setPosition(new Vector2(SCREEN_WIDTH_PX - logoutButton.getFullWidth() - RATIO_1920 * 25, SCREEN_HEIGHT_PX - topBottomPadding * 0.5f - logoutButton.getHeight() * 0.5f));

        webSessionsButton = new MenuButton(MainGameActivity.getString("webSessions"), 190, 1);
        webSessionsButton.setName("webSessionsButton");
        // Places the web-sessions button at the footer's right edge, on the back button's row.
        webSessionsButton.setPosition(new Vector2(SCREEN_WIDTH_PX - webSessionsButton.getFullWidth() - RATIO_1920 * 25, backButton.getYpos()));

        // Height of the glyph "T" serves as the vertical gap between stacked blocks; moveDy
        // measures it again the same way.
        float smallGap = getTextFontHeight(font,"T");

        playerStatsBlock = new PlayerStatsBlock();
        // Stats block goes one gap below the user block's bottom edge; pos is its lower-left
        // corner, hence the subtraction of its height.
        playerStatsBlock.setPos(new Vector2(userBlock.getLeftBottomPos().x, userBlock.getLeftBottomPos().y - smallGap - playerStatsBlock.getHeight()));

        loadingWheel = new LoadingWheel();
        loadingWheel.setPos(new Vector2(SCREEN_WIDTH_PX * .5f - loadingWheel.getSize().x * .5f, SCREEN_HEIGHT_PX * .5f - loadingWheel.getSize().y * .5f));

        // Attaches the user-info observer here, before show() sends the request.
        initSubscribers();

        // Bottom edge of the header strip; render draws the header gradient from this y.
        headerPos = new Vector2(0, SCREEN_HEIGHT_PX - topBottomPadding);

        decorBlockTop = new DecorBlockMP(headerPos, topBottomPadding, true);
        decorBlockBottom = new DecorBlockMP(new Vector2(0, 0), topBottomPadding, false);

        float leftRightSmallPadding = SCREEN_WIDTH_PX * 0.2f;
        // Four blocks each take 20% of the width, and the remainder is split into three gaps. With
        // a width of 1920 and leftPadding 25: (1920 - 50 - 1536) * 0.33 = 110.22 per gap, which
        // leaves about 3.3 units of slack on the right.
        blockPadding = (SCREEN_WIDTH_PX - leftPadding * 2f - leftRightSmallPadding * 4f) * 0.33f;

        // First small block sits one gap below the stats block and measures 20% of the width by
        // 300 scaled units.
        inventoryBlock = new SmallBlock(new Vector2(playerStatsBlock.getPos().x, playerStatsBlock.getPos().y - smallGap), new Vector2(SCREEN_WIDTH_PX * 0.2f, RATIO_1920 * 300));
        inventoryBlock.setLabelsText(MainGameActivity.getString("inventory") + " " + "0", MainGameActivity.getString("open"));
        inventoryBlock.setName("inventory");

        // Each next block starts at the previous block's left x plus its width plus blockPadding
        // and shares its top y and size, so all four stay in one row.
        shopBlock = new SmallBlock(new Vector2(inventoryBlock.getLeftBottomPos().x + inventoryBlock.getSize().x + blockPadding, inventoryBlock.getLeftTopPos().y), inventoryBlock.getSize());
        shopBlock.setLabelsText(MainGameActivity.getString("shop") + " $", MainGameActivity.getString("buy"));
        shopBlock.setName("shop");

        soldiersBlock = new SmallBlock(new Vector2(shopBlock.getLeftBottomPos().x + shopBlock.getSize().x + blockPadding, shopBlock.getLeftTopPos().y), shopBlock.getSize());
        soldiersBlock.setLabelsText(MainGameActivity.getString("yourSquad"), MainGameActivity.getString("manage"));
        soldiersBlock.setName("soldiers");

        boxFortuneBlock = new SmallBlock(new Vector2(soldiersBlock.getLeftBottomPos().x + soldiersBlock.getSize().x + blockPadding, soldiersBlock.getLeftTopPos().y), soldiersBlock.getSize());
        boxFortuneBlock.setLabelsText(MainGameActivity.getString("boxOfFortune"), MainGameActivity.getString("openNow"));
        boxFortuneBlock.setName("boxFortune");

        Gdx.app.log(TAG, "----------> inventoryBlock.leftBottom.y = " + inventoryBlock.getLeftBottomPos().y);
        Gdx.app.log(TAG, "----------> (shopBlock.getLeftBottomPos().y - topBottomPadding) = " + (shopBlock.getLeftBottomPos().y - topBottomPadding));

        // All blocks in the row share a top and a size, so the shop block's bottom is the row's
        // bottom; if it falls below the footer's top, the content is made scrollable.
        if (shopBlock.getLeftBottomPos().y - topBottomPadding < 0) {
            isScrollable = true;
        }

        // Runs after userBlock is placed, because the gift box, label and question icon are
        // positioned from its bottom-right corner.
        initInviteFriendsLink();
    }

    @Override
    public  void show() {
        Gdx.app.log(TAG, "-------> show() ProfileScreen isLoaded = " + isLoaded);
        backButton.setRepeatedImage();
        Gdx.input.setInputProcessor(this);
        // Catching BACK sends the Android back key to keyDown instead of letting the platform
        // close the app.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        MainGameActivity.showAds(false);

        updateAppModal = new ModalMultiplayerAdvert(new ModalMultiplayerAdvert.ModalClickListener() {
            @Override
            public void openRegistrationScreen() {
                // This callback closes the modal at once, without a fade, and then opens the app
                // update page.
                closeUpdateModal(true);
                MainGameActivity.openAppUpdatePage();
            }

            @Override
            public void closeModal() {
                closeUpdateModal(false);
            }
        });
        updateAppModal.setRepeatedImage();

        // Runs once per lifecycle: the wheel shows until the observer's onNext, onError or
        // onComplete hides it.
        if (!isLoaded) {
            loadingWheel.setShow(true);
            userController.requestUserInfo(MainGameActivity.getVersionName());
            isLoaded = true;
        }
    }

    /**
     * Draw order matters. Background and content go first, then the header and footer gradients
     * are painted over them so scrolled blocks disappear under the strips, then the strip
     * decorations, title and buttons, and the stage last so the update modal sits on top.
     */
    @Override
    public void render(float delta) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(backgroundColor);
        shapeRenderer.rect(0 , 0, SCREEN_WIDTH_PX, SCREEN_HEIGHT_PX);
        // Gradient over the content area only; libGDX takes the corner colours as bottom-left,
        // bottom-right, top-right, top-left, so the top edge gets gTopColor.
        shapeRenderer.rect(0 , topBottomPadding, SCREEN_WIDTH_PX, centerBlockHeight, gBottomColor, gBottomColor, gTopColor, gTopColor);
        shapeRenderer.end();

        spriteBatch.begin();
        if (isShowUserInfo) {
            userBlock.draw(spriteBatch);
            playerStatsBlock.draw(spriteBatch, shapeRenderer);
            inventoryBlock.draw(spriteBatch);
            shopBlock.draw(spriteBatch);
            soldiersBlock.draw(spriteBatch);
            boxFortuneBlock.draw(spriteBatch);

            inviteFriendsLabel.draw(spriteBatch, 1f);
            spriteBatch.draw(giftBoxSprite.getTexture(), giftBoxSpritePos.x, giftBoxSpritePos.y, giftBoxSpriteSize.x, giftBoxSpriteSize.y);

            spriteBatch.draw(questionSprite.getTexture(), questionSpritePos.x, questionSpritePos.y, questionSpriteSize.x, questionSpriteSize.y);
        }
        loadingWheel.draw(spriteBatch);
        spriteBatch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // Footer gradient, dark at the bottom and light at the top; the header on the next line
        // reverses it.
        shapeRenderer.rect(0 , 0, SCREEN_WIDTH_PX, topBottomPadding, mpDarkBrownColor, mpDarkBrownColor, mpLightBrownColor, mpLightBrownColor);
        shapeRenderer.rect(0 , headerPos.y, SCREEN_WIDTH_PX, topBottomPadding, mpLightBrownColor, mpLightBrownColor, mpDarkBrownColor, mpDarkBrownColor);

        if (isShowUserInfo) {
            shapeRenderer.setColor(Color.WHITE);
            // One-unit underline two units below the label's bottom edge, as wide as the
            // "inviteFriends" phrase only.
            shapeRenderer.rect(inviteFriendsLabel.getX(), inviteFriendsLabel.getY() - 2f, bottomLineWidth, 1f);
        }
        shapeRenderer.end();

        spriteBatch.begin();
        decorBlockTop.draw(spriteBatch);
        decorBlockBottom.draw(spriteBatch);
        labelScreenTitle.draw(spriteBatch, 1f);

        backButton.draw(spriteBatch);
        logoutButton.draw(spriteBatch);
        if (isShowUserInfo) { webSessionsButton.draw(spriteBatch); }
        spriteBatch.end();

        stage.act();
        stage.draw();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * Only clears isLoaded, so the next show() fetches the profile again; shared renderers and
     * fonts are left alone.
     */
    @Override
    public void dispose() {
        Gdx.app.log(TAG, "------------> dispose() ProfileScreen");
        isLoaded = false;
    }

    /**
     * Called by the observer and again by the shop and invite-friends callbacks after they change
     * the model. The static field is set at once, so callbacks and the delayed screen jump below
     * can read it before the posted UI update runs.
     */
    public void initUserInfo(UserInfoModel userInfoModel) {

        ProfileScreen.userInfoModel = userInfoModel;
        List<SoldierInfoModel> userSoldiersList = userInfoModel.getSoldiersList();
        Gdx.app.log(TAG, "----------> userSoldiersList.size() = " + userSoldiersList.size());
        for (SoldierInfoModel soldierInfoModel : userSoldiersList) {
            Gdx.app.log(TAG, "---------> soldierInfoModel.name = " + soldierInfoModel.getName() + " | skin.name = " + soldierInfoModel.getSkinShopItem().getName());
        }

        //Save last login to local preferences:
        Preferences prefs = Gdx.app.getPreferences("MyPreferences");
        prefs.putString("lastLogin", userInfoModel.getUsername());
        Gdx.app.log(TAG, "---------> userInfoModel.getUsername() = " + userInfoModel.getUsername());
        prefs.flush();

        // Block updates are posted to the render thread, because the observer may deliver results
        // on another thread; libGDX runs posted runnables before the next frame.
        Gdx.app.postRunnable(() -> {
            USER_NAME = userInfoModel.getName();

            userBlock.setUserInfo(userInfoModel);
            playerStatsBlock.setPlayerStats(userInfoModel.getStats());

            List<ShopItem> shopItems = userInfoModel.getInventoryShopItems();
            inventoryBlock.initInventoryItems(shopItems);

            // Takes no data from the model; the shop block sets itself up on its own.
            shopBlock.initShopItems();

            soldiersBlock.initSoldiersItems(userInfoModel.getSoldiersList());

            boxFortuneBlock.initBoxFortune(userInfoModel.getBoxFortuneAvailableClientTimestamp());

            // Referral data is only logged here; the referral code is read again in touchUp to
            // open the invite screen.
            ReferralCode userReferralCode = userInfoModel.getReferralCode();
            if (userReferralCode != null) {
                Gdx.app.log(TAG, "--------------> userReferralCode.getReferralCode() = " + userReferralCode.getReferralCode());
                ReferralBonus referralBonus = userReferralCode.getReferralBonus();
                if (referralBonus != null) {
                    List<ShopItem> bonusShopItems = referralBonus.getBonusShopItems();
                    Gdx.app.log(TAG, "------------> referralBonus.inviteMoney " + referralBonus.getInviteMoney());
                    for (ShopItem bonusShopItem : bonusShopItems) {
                        Gdx.app.log(TAG, "------------> bonusShopItem.name " + bonusShopItem.getName());
                    }
                }
            } else {
                Gdx.app.error(TAG, "--------------> userReferralCode is null !");
            }


            // Set last, after every block is filled, so render never draws half-initialised
            // blocks.
            isShowUserInfo = true;
        });


        //Open next screen if it is needed:
        if (openNextScreen != null) {
            // A 0.2 s libGDX Timer delay lets this screen finish showing before it jumps to the
            // requested screen.
            if (openNextScreen.equals(ScreenEnum.BOX_FORTUNE_SCREEN)) {

                Timer.schedule(new Timer.Task(){
                    @Override
                    public void run() {
                        openBoxFortuneScreen();
                    }
                }, 0.2f);
            } else if (openNextScreen.equals(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED)) {

                Timer.schedule(new Timer.Task(){
                    @Override
                    public void run() {
                        ScreenManager.getInstance().loadMultiplayerSessionsScreen();
                        MainGameActivity.showAds(false);
                        MainGameActivity.connectWebSocket();
                    }
                }, 0.2f);
            }

            // Cleared so later initUserInfo calls from callbacks don't repeat the jump.
            openNextScreen = null;
        }
    }

    /**
     * onNext handles three cases: a result goes to initUserInfo, an error is reported, and a
     * response with neither is only logged. A 401 also reaches the second check, so unless 401
     * equals ERROR_UPDATE_CLIENT its message is shown as a toast too.
     */
    public void initSubscribers() {
        userController.getUserInfoSubject().subscribe(new Observer<MyResponse<UserInfoModel, ErrorApi>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyResponse<UserInfoModel, ErrorApi> userInfoResponse) {
                Gdx.app.log(TAG, "----------> getUserInfoSubject().subscribe.onNext()");

                // Hidden before the response is inspected, so the wheel goes away on success and
                // on failure alike.
                loadingWheel.setShow(false);
                if (userInfoResponse != null) {
                    Gdx.app.log(TAG, "----------> jwtResponse is ok");

                    if (userInfoResponse.getResult() != null) {
                        Gdx.app.log(TAG, "----------> userInfoResponse.getResult() is ok");

                        UserInfoModel userInfoModel = userInfoResponse.getResult();

                        initUserInfo(userInfoModel);

                        Gdx.app.log(TAG, "----------> userInfoModel.name = " + userInfoModel.getName()
                                            + " | userInfoModel.getAccount = " + userInfoModel.getAccount());
                    } else if (userInfoResponse.getError() != null) {
                        Gdx.app.error(TAG, "--------> userInfoResponse.getError() code = " + userInfoResponse.getError().getCode()
                                        + " | message = " + userInfoResponse.getError().getMessage());

                        if (userInfoResponse.getError().getCode() == 401) {
                            // Forces a logout when the server says the session is no longer
                            // authorised.
                            AuthController.logoutWithError("Authorization required");
                        }

                        if (userInfoResponse.getError().getCode() == ERROR_UPDATE_CLIENT) {
                            // Sets the server's message on the modal before showUpdateModal fades
                            // it in.
                            updateAppModal.setIsUpdateModal(userInfoResponse.getError().getMessage());
                            showUpdateModal();
                        } else {
                            MainGameActivity.sendErrorToastMessage(userInfoResponse.getError().getMessage());
                        }
                    } else {
                        Gdx.app.error(TAG, "--------> userInfoResponse unknown error!");
                    }
                } else {
                    Gdx.app.error(TAG, "---------> userInfoResponse is null !");
                }
            }

            @Override
            public void onError(Throwable e) {
                Gdx.app.error(TAG, "--------> onError() e = " + e.getMessage());

                loadingWheel.setShow(false);
            }

            @Override
            public void onComplete() {
                loadingWheel.setShow(false);
            }
        });
    }

    /**
     * The leaderboard screen has to be loaded before showScreen can switch to it.
     */
    public void openLeadersBoardScreen() {
        ScreenManager.getInstance().loadLeadersBoardScreen();
        ScreenManager.getInstance().showScreen(ScreenEnum.LEADERS_BOARD_SCREEN);
    }

    /**
     * Only records what was hit; touchUp performs the action. The first hit in the chain wins, and
     * the empty branches just stop the chain, leaving any touched state to the block's own getter.
     * Always returns true, so the touch is consumed.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Flips y from screen space, which grows downward, to drawing space, which grows upward;
        // prevTouches keeps the raw y for drag deltas.
        Vector2 v = new Vector2(screenX, SCREEN_HEIGHT_PX - (float) screenY);
        float touchX = screenX;
        float touchY = screenY;

        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2(touchX, touchY);
        } else {
            prevTouches[0].set(touchX, touchY);
        }

        // The modal gets the touch first, but the checks below still run, so a button under it can
        // be marked; touchUp then only ends that touch while the modal is shown.
        if (updateAppModal.isShow()) {
            updateAppModal.checkTouch(v);
        }

        if (backButton.checkTouch(v)) {
            touchedButton = backButton;
        } else if (logoutButton.checkTouch(v)) {
            touchedButton = logoutButton;
        } else if (isShowUserInfo) {
            if (webSessionsButton.checkTouch(v)) {
                touchedButton = webSessionsButton;
            } else if (playerStatsBlock.checkTouch(v)) {

            } else if (inventoryBlock.checkTouch(v)) {

            } else if (shopBlock.checkTouch(v)) {

            } else if (soldiersBlock.checkTouch(v)) {

            } else if (boxFortuneBlock.checkTouch(v)) {

            } else if (v.x >= inviteFriendsLabel.getX() && v.x <= inviteFriendsLabel.getX() + inviteFriendsTextWidth
                       && v.y >= inviteFriendsLabel.getY() && v.y <= inviteFriendsLabel.getY() + inviteFriendsLabel.getHeight()) {
                isInviteFriendsTouched = true;
            }
        }
        return true;
    }

    private void backPressed() {
        ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
        MainGameActivity.showAds(false);
    }

    /**
     * Runs the action for whatever touchDown recorded. While the update modal is shown, it only
     * releases touches. Otherwise a recorded button wins, then the leaderboard, inventory, shop,
     * soldiers, invite link and box fortune in that order.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        if (prevTouches[0] != null) {
            prevTouches[0].set(0f, 0f);
        }

        if (updateAppModal.isShow()) {
            updateAppModal.touchEnd();
            if (touchedButton != null) {
                touchedButton.endTouch();
                touchedButton = null;
            }
        } else {
            if (touchedButton != null) {
                if (touchedButton.getName().equals(backButton.getName())) {
                    backPressed();
                } else if (touchedButton.getName().equals(logoutButton.getName())) {
                    // Clears the stored JWT before leaving. Mobile opens the registration activity
                    // and puts the main menu underneath; other platforms go to the signing screen.
                    authController.cleanJwtToken();
                    if (IS_MOBILE_PLATFORM) {
                        MainGameActivity.openRegistrationActivity();
                        ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                    } else {
                        ScreenManager.getInstance().showScreen(ScreenEnum.SIGNING_SCREEN);
                    }
                    MainGameActivity.showAds(false);
                } else if (touchedButton.getName().equals(webSessionsButton.getName())) {
                    MainGameActivity.showAds(false);
                    MainGameActivity.connectWebSocket();
                }

                touchedButton.endTouch();
                touchedButton = null;
            } else if (playerStatsBlock.isLeadersBoardTouched()) {
                playerStatsBlock.endTouch();
                openLeadersBoardScreen();
            } else if (inventoryBlock.getIsTouched()) {

                // The inventory and shop blocks open the same shop screen and differ only in the
                // boolean flag. Both return to PROFILE_SCREEN and feed purchases and the final
                // booster list and account back into the model.
                ScreenManager.getInstance().loadShopScreen(new ShopScreen.ShopListener() {
                    @Override
                    public void onBuyShopItem(ShopItem shopItem) {
                        addInventoryItem(shopItem);
                    }

                    @Override
                    public void onBackPressed(ArrayList<ShopItem> userBoosterItems, int updatedAccount) {
                        if (userInfoModel != null) {
                            userInfoModel.setSessionBoostItems(userBoosterItems);
                            userInfoModel.setAccount(updatedAccount);
                            // Re-runs initUserInfo so every block is redrawn from the changed
                            // model; openNextScreen is already null, so no screen jump repeats.
                            initUserInfo(userInfoModel);
                        }
                    }
                }, true, ScreenEnum.PROFILE_SCREEN);
                ScreenManager.getInstance().showScreen(ScreenEnum.SHOP_SCREEN);
                inventoryBlock.endTouch();
            } else if (shopBlock.getIsTouched()) {

                ScreenManager.getInstance().loadShopScreen(new ShopScreen.ShopListener() {
                    @Override
                    public void onBuyShopItem(ShopItem shopItem) {
                        addInventoryItem(shopItem);
                    }

                    @Override
                    public void onBackPressed(ArrayList<ShopItem> userBoosterItems, int updatedAccount) {
                        if (userInfoModel != null) {
                            userInfoModel.setSessionBoostItems(userBoosterItems);
                            userInfoModel.setAccount(updatedAccount);
                            initUserInfo(userInfoModel);
                        }
                    }
                }, false, ScreenEnum.PROFILE_SCREEN);
                ScreenManager.getInstance().showScreen(ScreenEnum.SHOP_SCREEN);
                shopBlock.endTouch();
            } else if (soldiersBlock.getIsTouched()) {

                ArrayList<ShopItem> userSkinsItems = new ArrayList<>();
                List<ShopItem> userInventoryShopItems = userInfoModel.getInventoryShopItems();
                for (ShopItem userInventoryShopItem : userInventoryShopItems) {
                    Gdx.app.log(TAG, "---------> userInventoryShopItem.getName() = " + userInventoryShopItem.getName() + " | type " + userInventoryShopItem.getType());
                    // Only items whose type is "skin" go to the army screen. Promo code rewards
                    // come back from InviteFriendsScreen with a name only, without a type.
                    if (ShopItem.isSkin(userInventoryShopItem)) {
                        userSkinsItems.add(userInventoryShopItem);
                    }
                }
                // Passes a copy of the soldier list, so the army screen works on its own list;
                // changes come back only through onSoldierListUpdated, which refreshes the block
                // alone.
                ScreenManager.getInstance().loadArmySelectScreen(null, backButton.getYpos(), true, new ArrayList<>(userInfoModel.getSoldiersList()), userSkinsItems, new ArmySelectScreen.SoldierChangeListener() {
                    @Override
                    public void onSoldierListUpdated(List<SoldierInfoModel> soldierInfoModelList) {
                        Gdx.app.log(TAG, "---------> onSoldierListUpdated() soldierInfoModelList.size = " + soldierInfoModelList.size());
                        for (SoldierInfoModel soldierInfoModel : soldierInfoModelList) {
                            Gdx.app.log(TAG, "-------> soldierInfoModel.name = " + soldierInfoModel.getName() + " | skin = " + soldierInfoModel.getSkinShopItem().getName());
                        }
                        soldiersBlock.initSoldiersItems(soldierInfoModelList);
                    }
                }, GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER);
                ScreenManager.getInstance().showScreen(ScreenEnum.ARMY_SELECT_SCREEN);
                soldiersBlock.endTouch();
            } else if (isInviteFriendsTouched) {
                isInviteFriendsTouched = false;

                if (userInfoModel.getReferralCode() != null) {
                    ScreenManager.getInstance().loadInviteFriendsScreen(userInfoModel.getReferralCode(), new InviteFriendsScreen.BackPressedListener() {
                        @Override
                        public void onBackPressed(List<ShopItem> bonusShopItemsList, int inviteMoney) {
                            // The model changes only when the invite screen reports bonus items or
                            // money. Items are appended to the inventory, a null inventory being
                            // replaced by a new list, and the money is added to the account.
                            if (!bonusShopItemsList.isEmpty() || inviteMoney > 0) {
                                List<ShopItem> userInventoryShopItems = userInfoModel.getInventoryShopItems();
                                if (userInventoryShopItems == null) {
                                    userInventoryShopItems = new ArrayList<>();
                                }
                                userInventoryShopItems.addAll(bonusShopItemsList);
                                userInfoModel.setInventoryShopItems(userInventoryShopItems);
                                userInfoModel.setAccount(userInfoModel.getAccount() + inviteMoney);

                                ProfileScreen.this.initUserInfo(userInfoModel);
                            }
                        }
                    });
                    ScreenManager.getInstance().showScreen(ScreenEnum.INVITE_FRIENDS_SCREEN);
                } else  {
                    Gdx.app.error(TAG, "---------> can't open INVITE_FRIENDS_SCREEN ! userInfoModel.getReferralCode() is null !");
                }
            } else if (boxFortuneBlock.getIsTouched()) {
                boxFortuneBlock.endTouch();
                openBoxFortuneScreen();
            }
        }

        // Drops the last drag delta so the next gesture starts from zero.
        movedDy = 0f;
        return false;
    }

    /**
     * Deltas use raw screen y, which grows downward, so dragging a finger upward yields a negative
     * dy. Example: previous y 500, current y 480 gives dy = -20. The current point is then saved
     * for the next event.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2(screenX, screenY);
        }
        float dx = (float) screenX - prevTouches[0].x;
        float dy = (float) screenY - prevTouches[0].y;
        moveDy(dy);

        float touchX = screenX;
        float touchY = screenY;
        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2(touchX, touchY);
        } else {
            prevTouches[0].set(touchX, touchY);
        }
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Android back goes to the main menu, the same as the back button; returning true consumes
        // the key.
        if (keycode == Input.Keys.BACK) {
            backPressed();
            return true;
        }

        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Moves the whole content column by -dy, then rebuilds every position from the user block
     * downward with the constructor's spacing rules. Example: shiftedValY 700 and dy -20 give 720,
     * so the content rises by 20.
     */
    public void moveDy(float dy) {
        movedDy = dy;

        if (isScrollable) {
            // Once the offset drops below the starting top, the next call resets it to currentPosY
            // and moves nothing that time.
            if (shiftedValY >= topPosY) {
                // Shift the content only while the bottom blocks are still below the footer
                if (inventoryBlock.getLeftBottomPos().y - topBottomPadding - leftPadding - movedDy < 0) {

                    shiftedValY -= movedDy;
                    // The same 30-unit inset initInviteFriendsLink uses, so the invite link keeps
                    // its place inside the user block's corner.
                    float cornersRoundedOffset = RATIO_1920 * 30;

                    userBlock.setLeftTopPos(new Vector2(leftPadding, shiftedValY));
                    float smallGap = getTextFontHeight(font,"T");
                    playerStatsBlock.setPos(new Vector2(userBlock.getLeftBottomPos().x, userBlock.getLeftBottomPos().y - smallGap - playerStatsBlock.getHeight()));
                    inventoryBlock.setLeftTopPos(new Vector2(playerStatsBlock.getPos().x, playerStatsBlock.getPos().y - smallGap));
                    shopBlock.setLeftTopPos(new Vector2(inventoryBlock.getLeftBottomPos().x + inventoryBlock.getSize().x + blockPadding, inventoryBlock.getLeftTopPos().y));
                    soldiersBlock.setLeftTopPos(new Vector2(shopBlock.getLeftBottomPos().x + shopBlock.getSize().x + blockPadding, shopBlock.getLeftTopPos().y));
                    boxFortuneBlock.setLeftTopPos(new Vector2(soldiersBlock.getLeftBottomPos().x + soldiersBlock.getSize().x + blockPadding, soldiersBlock.getLeftTopPos().y));

                    float giftBoxSpriteOffsetX = userBlock.getSize().x - cornersRoundedOffset;
                    float giftBoxSpriteOffsetY = cornersRoundedOffset;
                    giftBoxSpritePos = new Vector2(userBlock.getLeftBottomPos().x + giftBoxSpriteOffsetX - giftBoxSpriteSize.x, userBlock.getLeftBottomPos().y + giftBoxSpriteOffsetY);
                    // The label style's font is the larger font set up in initInviteFriendsLink,
                    // so this matches the constructor's vertical centring.
                    inviteFriendsLabel.setPosition(giftBoxSpritePos.x - inviteFriendsTextWidth - cornersRoundedOffset, giftBoxSpritePos.y + giftBoxSpriteSize.y * 0.5f - inviteFriendsLabel.getStyle().font.getLineHeight() * 0.5f);
                    questionSpritePos = new Vector2(inviteFriendsLabel.getX() - questionSpriteSize.x - cornersRoundedOffset, inviteFriendsLabel.getY());
                }
            } else {
                shiftedValY = currentPosY;
            }
        }
    }

    /**
     * Appends to the list the model returns, stores it back and refreshes only the inventory
     * block; it assumes a loaded model with a non-null inventory list.
     */
    private void addInventoryItem(ShopItem shopItem) {
        List<ShopItem> userInventoryShopItems = userInfoModel.getInventoryShopItems();
        userInventoryShopItems.add(shopItem);
        userInfoModel.setInventoryShopItems(userInventoryShopItems);

        inventoryBlock.initInventoryItems(userInventoryShopItems);
    }

    /**
     * Waits 0.1 s, sets alpha to 0 before adding the modal so it never flashes fully opaque, marks
     * it shown for touch routing, then fades it in over 0.3 s.
     */
    private void showUpdateModal() {
        new Timer().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Color color = updateAppModal.getColor();
                color.a = 0f;
                updateAppModal.setColor(color);
                stage.addActor(updateAppModal);
                updateAppModal.setShow(true);

                SequenceAction sequenceAction = new SequenceAction();
                sequenceAction.addAction(Actions.fadeIn(0.3f));

                updateAppModal.addAction(sequenceAction);
            }
        }, 0.1f);
    }

    /**
     * With the update page opening, the modal is hidden and removed at once. Otherwise it fades
     * out over 0.1 s, and a timer of the same length hides and removes it after the fade.
     */
    private void closeUpdateModal(boolean withMarketOpen) {
        if (withMarketOpen) {
            updateAppModal.setShow(false);
            updateAppModal.addAction(Actions.removeActor());
        } else {
            SequenceAction sequenceAction = new SequenceAction();
            sequenceAction.addAction(Actions.fadeOut(0.1f));

            updateAppModal.addAction(sequenceAction);
            new Timer().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    updateAppModal.setShow(false);
                    updateAppModal.addAction(Actions.removeActor());
                }
            }, 0.1f);
        }
    }

    /**
     * Lays the link out right to left inside the user block's bottom-right corner: gift box, then
     * label, then question icon. Example: block right edge 1895, inset 30, box width 80 puts the
     * box at x 1785 and the label at 1785 - label width - 30.
     */
    private void initInviteFriendsLink() {
        BitmapFont font1 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        font1.setUseIntegerPositions(false);
        // Scales the larger font like the title font so it matches the 1920-based layout.
        font1.getData().setScale(RATIO_1920);

        font1.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font1, null);

        StringBuilder sb = new StringBuilder();
        sb.append(MainGameActivity.getString("inviteFriends"));
        sb.append(" ");
        sb.append(MainGameActivity.getString("andGetReward"));

        inviteFriendsLabel = new Label(sb.toString(), labelStyle);

        float offset = RATIO_1920 * 30f;

        inviteFriendsTextWidth = getTextFontWidth(font1, inviteFriendsLabel.getText().toString());

        giftBoxSprite = GameAssetManager.getGuiPixSprite("gift_box_ic");
        giftBoxSpriteSize = new Vector2(giftBoxSprite.getWidth() * RATIO_1920, giftBoxSprite.getHeight() * RATIO_1920);
        giftBoxSpritePos = new Vector2(userBlock.getLeftBottomPos().x + userBlock.getSize().x - offset - giftBoxSpriteSize.x, userBlock.getLeftBottomPos().y + offset);
        // Centres the label vertically on the gift box, using the font's line height rather than
        // the label's height.
        inviteFriendsLabel.setPosition(giftBoxSpritePos.x - inviteFriendsTextWidth - offset, giftBoxSpritePos.y + giftBoxSpriteSize.y * 0.5f - font1.getLineHeight() * 0.5f);


        questionSprite = GameAssetManager.getGuiPixSprite("question_mark_ic");
        questionSpriteSize = new Vector2(questionSprite.getWidth() * RATIO_1920, questionSprite.getHeight() * RATIO_1920);
        questionSpritePos = new Vector2(inviteFriendsLabel.getX() - questionSpriteSize.x - offset, inviteFriendsLabel.getY());

        bottomLineWidth = getTextFontWidth(font1, MainGameActivity.getString("inviteFriends"));
    }

    /**
     * Returns a new list each call, so callers can't change the stored model's list; empty before
     * any profile has loaded.
     */
    public static ArrayList<ShopItem> getSessionBoostItemsNames() {
        if (userInfoModel != null) {
            return new ArrayList<>(userInfoModel.getSessionBoostItems());
        } else {
            return new ArrayList<>();
        }
    }

    public static ArrayList<SoldierInfoModel> getSoldiersInfoModelList() {
        if (userInfoModel != null) {
            return new ArrayList<>(userInfoModel.getSoldiersList());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Needs a loaded model, since it reads the model's box-fortune timestamp. The callback sorts
     * rewards by name: a money reward adds its increasing value to the account. Any other reward
     * goes to the inventory, or is paid as its price when already received. Each reward then
     * resets the availability timestamp and the block's timer.
     */
    private void openBoxFortuneScreen() {

        ScreenManager.getInstance().showScreen(ScreenEnum.BOX_FORTUNE_SCREEN, userInfoModel.getBoxFortuneAvailableClientTimestamp(), new BoxFortuneScreen.BoxFortuneListener() {
            @Override
            public void onRewardComplete(ShopItem rewardShopItem, Long fortuneAvailableTimestamp, boolean isAlreadyReceived) {
                Gdx.app.log(TAG, "----------> onRewardComplete() isAlreadyReceived = " + isAlreadyReceived);

                if (!rewardShopItem.getName().contains(ShopItem.ItemName.MONEY_MP.name())) {
                    if (isAlreadyReceived) {
                        userInfoModel.setAccount(userInfoModel.getAccount() + rewardShopItem.getPrice());
                        userBlock.updateAccount(userInfoModel.getAccount());
                    } else {
                        addInventoryItem(rewardShopItem);
                    }
                } else {
                    userInfoModel.setAccount(userInfoModel.getAccount() + rewardShopItem.getIncreasingValue());
                    userBlock.updateAccount(userInfoModel.getAccount());
                }

                userInfoModel.setBoxFortuneAvailableClientTimestamp(fortuneAvailableTimestamp);
                boxFortuneBlock.initTimer(fortuneAvailableTimestamp);
            }
        });
    }
}
