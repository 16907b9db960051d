/*
 * Shows the player's soldiers before a level starts and lets them buy a recruit, heal a soldier,
 * open skin selection or, in multiplayer, edit a soldier's skin through the server. The
 * constructor builds the soldier list, either from server-supplied SoldierInfoModel entries or
 * from the local SQLite store, and show() then lays out the top bar, the scrolling card block and
 * the two buttons. The screen is its own InputProcessor: touchDown records what was hit,
 * touchDragged scrolls the cards, and touchUp finishes the action, such as opening a confirmation
 * or running a purchase once it is accepted. Local changes write to the store and then reload the
 * list and cash into the block and the top bar, while server skin changes come back through the
 * UserController subject.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect.ArmySelectBlock;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect.ArmySelectItem;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect.ArmySelectTopBar;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.AcceptEnum;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.AcceptMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.FingerPointing;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.TutorialBlock;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelAchive;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.PlayerModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.TutorialModel;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.ModalEditSoldier;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.controllers.UserController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ArmySelectScreen extends ManagedScreen implements InputProcessor {

    /**
     * Log tag for every Gdx.app log and error call in this screen.
     */
    private final static String TAG = ArmySelectScreen.class.toString();
    /**
     * Set in touchDown when the back or play button is hit, acted on in touchUp, then reset to
     * null.
     */
    MenuButton touchedButton = null;
    /**
     * Result of the card block's hit test in touchDown. It lets touchDragged scroll the block and
     * lets touchUp ask the block which element was released, and it is cleared at the end of every
     * touchUp.
     */
    boolean isArmyListTouched = false;
    /**
     * Receives the whole cached server list after a skin change succeeds; may be null, which is
     * only logged.
     */
    SoldierChangeListener soldierChangeListener;

    /**
     * The four glow timers and the finger timer are created only by initTutorial and cancelled
     * together by skipTutorial.
     */
    Timer glowTimerLevel;
    Timer glowTimerHealth;
    Timer glowTimerSteps;
    Timer glowTimerExp;
    Timer fingerTimer;

    /**
     * Computed in show() and passed on to the skin-select screen so it can size its cards the same
     * way.
     */
    float cardHeight = 0;

    /**
     * Starts true and is set false either by show() when the tutorial is not started or by
     * skipTutorial.
     */
    boolean isShowTutorial = true;

    String selectedLevelName;
    /**
     * Used both as the margin of the bottom buttons from the screen edges and as the offset of the
     * card block above them.
     */
    float buttonPosY;
    AcceptMenu acceptMenu;
    boolean isMultiplayer = false;
    ModalEditSoldier modalEditSoldier;
    /**
     * Server copy of the soldiers; skin changes update its entries in place, and
     * getSoldierInfoModel searches it by id.
     */
    ArrayList<SoldierInfoModel> userSoldiersList;
    ArrayList<ShopItem> userAvailableSkinsItems;
    GameConstants.PlayScreenType screenType;

    UserController userController;

    Stage stage;

    SpriteBatch spriteBatch;  //Экземпляр класса, производящего отрисовку
    ShapeRenderer shapeRenderer;

    DataProviderSQLite dataProvider;

    /**
     * Cards shown by the block; reloaded from the store after a purchase or through update().
     */
    ArrayList<SoldierModel> soldiersList;
    PlayerModel playerModel;

    MenuButton backButton;
    MenuButton playButton;

    ArmySelectTopBar topBar;
    ArmySelectBlock armySelectBlock;

    Color backgroundColor;
    Texture backgroundSprite;
    /**
     * Drawn size of the background after scaling, possibly stretched to the screen width.
     */
    Vector2 backgroundSpriteSize;


    TutorialModel tutorialModel;
    TutorialBlock tutorialBlock;
    FingerPointing fingerPointing;


    /**
     * Stage, batch and shape renderer are shared objects taken from MainGameActivity, not owned by
     * this screen. userController must exist before initSubscribers subscribes to it.
     */
    public ArmySelectScreen(String levelName, float buttonY, boolean multiplayer, ArrayList<SoldierInfoModel>  soldierInfoModelList,  ArrayList<ShopItem> availableSkins, GameConstants.PlayScreenType screenType) {
        Gdx.app.log(TAG, "----------> ArmySelectScreen() buttonPosY = " + buttonY);
        this.selectedLevelName = levelName;
        this.buttonPosY = buttonY;
        this.isMultiplayer = multiplayer;
        this.userSoldiersList = soldierInfoModelList;
        this.userAvailableSkinsItems = availableSkins;
        this.screenType = screenType;

        stage = MainGameActivity.getStage();
        userController = new UserController();
        spriteBatch = MainGameActivity.getStaticSpriteBatch();
        shapeRenderer = MainGameActivity.getShapeRenderer();
        dataProvider = new DataProviderSQLite();

        initSubscribers();

        // Multiplayer soldiers come from the list handed in, each converted to a SoldierModel;
        // career soldiers come from the local store.
        if(multiplayer){
            soldiersList = new ArrayList<SoldierModel>();
            for(SoldierInfoModel userSoldierModel : soldierInfoModelList){
                Gdx.app.log(TAG, "----------> userSoldierModel.id = " + userSoldierModel.getId() + " | userSoldierModel.getName = " + userSoldierModel.getName() + " | userSoldierModel.type = " + userSoldierModel.getSkinShopItem().getType());
                SoldierModel soldierModel = new SoldierModel(userSoldierModel);
                soldiersList.add(soldierModel);
            }

        }else{
            soldiersList = dataProvider.selectSoldiersList();
        }
        // The player row is read from the local store in both modes, and its cash feeds the top
        // bar and the block.
        playerModel = dataProvider.selectPlayer();

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190, true);
        playButton = new MenuButton(MainGameActivity.getString("buttonPlay"), 190, 1);
        backButton.setName("backButton");
        playButton.setName("playButton");

        topBar = new ArmySelectTopBar(1, selectedLevelName, playerModel.getCash(), multiplayer);

        ///theme
        backgroundColor = Color.valueOf("#3f481d");
        // Online multiplayer uses its own background and logs an analytics event; every other mode
        // uses the default background.
        if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            backgroundSprite = GameAssetManager.getInstance().get("GI_AM_fone_MP.jpg", Texture.class);
            MainGameActivity.logFirebaseEvent("open_online_army_screen");
        }else{
            backgroundSprite = GameAssetManager.getInstance().get("GI_AM_fone.png", Texture.class);
        }

        // Texture size is scaled by RATIO_1920 to the current resolution.
        backgroundSpriteSize = new Vector2(backgroundSprite.getWidth() * GameConstants.RATIO_1920,
                backgroundSprite.getHeight() * GameConstants.RATIO_1920);

        // If the scaled image is narrower than the screen, it is widened to the screen width with
        // its aspect ratio kept. Example: 1600x900 on a 2400 px screen gives ratio 0.5625 and a
        // drawn size of 2400x1350, and the overflow above the screen is not drawn.
        if(backgroundSpriteSize.x < GameConstants.SCREEN_WIDTH_PX){
            float ratio = backgroundSpriteSize.y / backgroundSpriteSize.x;
            backgroundSpriteSize.x = GameConstants.SCREEN_WIDTH_PX;
            backgroundSpriteSize.y = backgroundSpriteSize.x * ratio;
        }
    }

    @Override
    public void show() {
        // Catching BACK stops the system from acting on it, so keyDown receives it instead.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // The confirmation menu is a shared singleton, so its button alignment is set again each
        // time this screen is shown.
        acceptMenu = AcceptMenu.getInstance();
        acceptMenu.setButtonsAlignBottom();

        //карточка солдата
        cardHeight = GameConstants.SCREEN_HEIGHT_PX -
                topBar.getHeight() - playButton.getHeight()
                - 90 * GameConstants.RATIO_1920 ;

        // Width-to-height ratio of the card background sprite, so cards keep the sprite's
        // proportions at any height.
        float cardRatio = GameAssetManager.getGuiPixSprite("GI_UI_fonebox").getWidth() /
                GameAssetManager.getGuiPixSprite("GI_UI_fonebox").getHeight();

        float cardWidth = cardHeight * cardRatio;

        // The block fills the space between the bottom button row, including its margin, and the
        // top bar.
        float blockHeight = GameConstants.SCREEN_HEIGHT_PX  - playButton.getHeight() - buttonPosY - topBar.getHeight();

        armySelectBlock = new ArmySelectBlock(blockHeight, soldiersList, playerModel.getCash(),
                new Vector2(cardWidth, cardHeight), playButton.getHeight() + buttonPosY, isMultiplayer, screenType);

        // Back sits in the lower-left corner and play in the lower-right corner, both with the
        // same buttonPosY margin on each axis.
        backButton.setPosition(new Vector2(buttonPosY, buttonPosY));
        playButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - playButton.getFullWidth() -
                buttonPosY, buttonPosY));

        backButton.setRepeatedImage();
        playButton.setRepeatedImage();
        armySelectBlock.setRepeatedImage();

        // The tutorial runs only in career mode while its stored row is not complete. With no
        // stored row it does not run either.
        tutorialModel = dataProvider.selectTutorial("army_select");
        if (tutorialModel != null && !tutorialModel.isComplete() && screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            initTutorial();
        } else {
            isShowTutorial = false;
        }
    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1);  //Задаем цвет очистки
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);	//Очищаем экран

        // Drawing order sets layering: background, top bar, then cards, with the buttons and
        // confirmation menu drawn last inside the batch.
        spriteBatch.begin();

        //draw background
        spriteBatch.draw(backgroundSprite, 0, 0,
                backgroundSpriteSize.x, backgroundSpriteSize.y);

        topBar.draw(spriteBatch);
        armySelectBlock.draw(spriteBatch);

        // While the confirmation menu is open the buttons are hidden; the play button is never
        // drawn in multiplayer, matching touchDown, which also ignores it there.
        if(!acceptMenu.getIsOpen()){
            backButton.draw(spriteBatch);
            if(!isMultiplayer){
                playButton.draw(spriteBatch);
            }
        }

        if(acceptMenu.getIsOpen()){
            acceptMenu.draw(spriteBatch);
        }

        spriteBatch.end();

        // The tutorial block is drawn outside the batch's begin/end pair, after the batch is
        // ended.
        if(isShowTutorial && tutorialBlock != null){
            tutorialBlock.draw(spriteBatch);
        }

        // Stage actors, such as the finger pointer and the edit modal, are drawn over everything
        // else. act() runs after draw, so action changes appear on the next frame.
        stage.draw();
        stage.act();
    }

    /**
     * Reloads soldiers from the store and pushes them with the cached player cash into the block;
     * the player row itself is not reread.
     */
    public void update(){
        soldiersList = dataProvider.selectSoldiersList();
        armySelectBlock.updateSoldiersList(soldiersList, playerModel.getCash());
    }

    /**
     * Starts the level as a career session with the timer on, whatever the screen type, then asks
     * for an ad to be shown.
     */
    private void playGameClicked() {
        SessionModel sessionModel = new SessionModel();
        sessionModel.setMapName(selectedLevelName);
        sessionModel.setIsTimerOn(true);
        ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_LEVEL_SCREEN, GameConstants.PlayScreenType.CAREER ,  sessionModel);
        MainGameActivity.showAds(true);

    }

    private void openGameLevel() {
        ScreenManager.getInstance().showScreen(ScreenEnum.LEVEL_SCREEN);
    }

    /**
     * Deducts the block's current soldier price from cash, creates a level-1 recruit and saves
     * both. The player row is written before the soldier row is inserted.
     */
    public void buyNewSoldier() {
        int price = armySelectBlock.getCurrentSoldierPrice();
        playerModel.setCash(playerModel.getCash() - price);

        //Выбираем случайное имя
        ArrayList<String> namesList = GameConstants.getNamesListRandom();
        for(SoldierModel soldierModel : soldiersList){
            namesList.remove(soldierModel.getName());
        }
        int i = new RandomXS128().nextInt(namesList.size()); //selects a random number
        String soldierName = namesList.get(i);

        // New recruit: level 1, 100 of 100 health, steps from the level-1 table, 0 experience, and
        // a max experience taken from LevelAchive for level 1.
        SoldierModel soldierModel = new SoldierModel();
        soldierModel.setName(soldierName);
        soldierModel.setLevel(1);
        soldierModel.setHealth(100);
        soldierModel.setMaxHealth(100);
        soldierModel.setSteps(GameConstants.getSoldierLevelSteps(1));
        soldierModel.setExperience(0);
        soldierModel.setMaxExperience(LevelAchive.getInstance().getMaxExperience(soldierModel.getLevel()));
        soldierModel.setPlayerId(playerModel.getId());
        soldierModel.setType("RECRUIT");

        dataProvider.updatePlayer(playerModel);
        dataProvider.insertSoldier(soldierModel);

        // The list is reread from the store rather than appended to, so the block gets the soldier
        // exactly as stored.
        soldiersList = dataProvider.selectSoldiersList();
        armySelectBlock.updateSoldiersList(soldiersList, playerModel.getCash());
        topBar.updateCash(playerModel.getCash());

        // Keeps the map-select screen's cash display in step with the new balance.
        MapSelectScreen.updatePlayerCash();
        MainGameActivity.logFirebaseEvent("buy_new_soldier", Param.create("coins_value", (long) price));
        MainGameActivity.logFirebaseEvent("spend_virtual_currency", Param.create("item_name", "BuyNewSoldier"), Param.create("value", (long) price));
    }

    /**
     * Heals the card that was last touched to full health for a fixed 70 coins. The same 70 is the
     * threshold touchUp checks before offering the heal, and nothing happens if no card is
     * touched.
     */
    public void healSoldier() {
        ArmySelectItem item =   armySelectBlock.getTouchedItem();

        if(item != null){
            int soldierId = item.getSoldierId();
            int cost = 70;

            SoldierModel soldierModel = dataProvider.selectSoldier(soldierId);
            // Health is set to 100 outright rather than to the soldier's max health.
            soldierModel.setHealth(100);
            playerModel.setCash(playerModel.getCash() - cost);

            dataProvider.updatePlayer(playerModel);
            dataProvider.updateSoldier(soldierModel);

            armySelectBlock.updateSoldiersList(dataProvider.selectSoldiersList(), playerModel.getCash());
            topBar.updateCash(playerModel.getCash());

            MapSelectScreen.updatePlayerCash();
            MainGameActivity.logFirebaseEvent("heal_soldier", Param.create("coins_value", (long) cost));
            MainGameActivity.logFirebaseEvent("spend_virtual_currency", Param.create("item_name", "HealSoldier"), Param.create("value", (long) cost));
        }
    }

    /**
     * Listens for skin-change results requested from the edit modal. onNext sorts the response
     * into four cases: null, success with a result, server error, or neither, and only success
     * changes any state.
     */
    private void initSubscribers(){
        userController.getChangeSkinSubject().subscribe(new Observer<MyResponse<SuccessDto, ErrorApi>>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(MyResponse<SuccessDto, ErrorApi> changeSkinResponse) {
                Gdx.app.log(TAG, "----------> getChangeSkinSubject().subscribe.onNext()");
                if(changeSkinResponse == null){
                    Gdx.app.error(TAG, "---------> changeSkinResponse is null !");
                }else{
                    Gdx.app.log(TAG, "----------> jwtResponse is ok");
                    if(changeSkinResponse.getResult() != null){
                        //Success
                        //update soldier skin
                        armySelectBlock.setSoldierSkin(modalEditSoldier.getSoldierInfoModel().getId(), modalEditSoldier.getSelectedSkinShopItem().getName());
                        ///update userSoldiersList
                        for(SoldierInfoModel soldierInfoModel : userSoldiersList){
                            if(soldierInfoModel.getId() == modalEditSoldier.getSoldierInfoModel().getId()){
                                soldierInfoModel.setSkinShopItem(modalEditSoldier.getSelectedSkinShopItem());
                            }
                        }
                        if(soldierChangeListener != null){
                            Gdx.app.log(TAG, "---------> soldierChangeListener.call onSoldierListUpdated ##");
                            soldierChangeListener.onSoldierListUpdated(userSoldiersList);
                        }else{
                            Gdx.app.error(TAG, "---------> soldierChangeListener.call is null");
                        }
                        // The modal closes only on success; on an error it stays open with the
                        // error logged.
                        modalEditSoldier.hide();
                    }else if(changeSkinResponse.getError() != null){
                        Gdx.app.error(TAG, "--------> changeSkinResponse.getError() code = " + changeSkinResponse.getError().getCode() + " | message = " + changeSkinResponse.getError().getMessage());
                    }else{
                        Gdx.app.error(TAG, "--------> changeSkinResponse unknown error!");
                    }
                }
            }

            // onError and onComplete do nothing, so a failed stream leaves the modal as it is.
            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {

            }
        });
    }

    private void initTutorial() {
        // The tutorial text box fills the horizontal gap between the back and play buttons, level
        // with the back button.
        float tutorialX = backButton.getXpos() + backButton.getWidth();

        tutorialBlock = new TutorialBlock(new Vector2(tutorialX, backButton.getYpos()),
                playButton.getXpos() - tutorialX);
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialArmySelect") );
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialArmySelect2") );
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialArmySelect3") );
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialArmySelect4") );
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialArmySelect5") );
        tutorialBlock.setTextWriteDuration(1500);
        tutorialBlock.startTextWriting();
        tutorialBlock.changeTextSizeSmall();


        // The finger starts invisible at the left edge, halfway up the screen, until its timer
        // fades it in.
        fingerPointing = new FingerPointing();
        fingerPointing.setPosition(0, GameConstants.HALF_SCREEN_HEIGHT_PX);

        fingerPointing.addAction(Actions.alpha(0));
        stage.addActor(fingerPointing);

        // Each hint is timed on its own java.util.Timer thread and shown on the render thread. The
        // glows fire at 4, 5, 6 and 7 seconds and the finger at 8 seconds; skipTutorial() cancels
        // all five.
        glowTimerLevel = new Timer();
        glowTimerLevel.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> armySelectBlock.makeGlowLevel());
            }
        }, 4000);

        glowTimerHealth = new Timer();
        glowTimerHealth.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> armySelectBlock.makeGlowHealth());
            }
        }, 5000);

        glowTimerSteps = new Timer();
        glowTimerSteps.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> armySelectBlock.makeGlowSteps());
            }
        }, 6000);

        glowTimerExp = new Timer();
        glowTimerExp.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> armySelectBlock.makeGlowExp());
            }
        }, 7000);

        fingerTimer = new Timer();
        fingerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Button positions are read when the timer fires, so the finger targets the cards
                // where they are at that moment. The whole sequence takes 10.2 s: 1 s to reach the
                // update button, four 0.3 s bounces of 50 px, 1.9 s pause, 0.6 s to the buy
                // button, bounces, 2.2 s pause, 0.6 s to play, bounces, and a 0.3 s fade.
                Gdx.app.postRunnable(() -> {
                    SequenceAction sequenceAction = new SequenceAction();
                    sequenceAction.addAction(Actions.alpha(1));

                    Vector2 updateButtonPos = armySelectBlock.getSecondCardUpdateButtonPos();
                    Vector2 updateButtonSize = armySelectBlock.getSecondCardUpdateButtonSize();
                    // Subtracting the finger's full height puts its top edge at the button's
                    // centre; for the play button below, it is centred vertically instead.
                    sequenceAction.addAction(Actions.moveTo(updateButtonPos.x + updateButtonSize.x * 0.5f - fingerPointing.getWidth() * 0.5f,
                            updateButtonPos.y + updateButtonSize.y * 0.5f - fingerPointing.getHeight(), 1));
                    sequenceAction.addAction(Actions.moveBy(0, -50, 0.3f)); //SOUTH
                    sequenceAction.addAction(Actions.moveBy(0, 50, 0.3f)); //NORTH
                    sequenceAction.addAction(Actions.moveBy(0, -50, 0.3f)); //SOUTH
                    sequenceAction.addAction(Actions.moveBy(0, 50, 0.3f)); //NORTH
                    sequenceAction.addAction(Actions.delay(1.9f));

                    Vector2 buyButtonPos = armySelectBlock.getCardBuyButtonPos();
                    Vector2 buyButtonSize = armySelectBlock.getCardBuyButtonSize();
                    sequenceAction.addAction(Actions.moveTo(buyButtonPos.x + buyButtonSize.x * 0.5f - fingerPointing.getWidth() * 0.5f,
                            buyButtonPos.y + buyButtonSize.y * 0.5f - fingerPointing.getHeight(), 0.6f));
                    sequenceAction.addAction(Actions.moveBy(0, -50, 0.3f)); //SOUTH
                    sequenceAction.addAction(Actions.moveBy(0, 50, 0.3f)); //NORTH
                    sequenceAction.addAction(Actions.moveBy(0, -50, 0.3f)); //SOUTH
                    sequenceAction.addAction(Actions.moveBy(0, 50, 0.3f)); //NORTH
                    sequenceAction.addAction(Actions.delay(2.2f));

                    sequenceAction.addAction(Actions.moveTo(playButton.getXpos() + playButton.getWidth() * 0.5f - fingerPointing.getWidth() * 0.5f,
                            playButton.getYpos() + playButton.getHeight() * 0.5f - fingerPointing.getHeight() * 0.5f, 0.6f));
                    sequenceAction.addAction(Actions.moveBy(0, -50, 0.3f)); //SOUTH
                    sequenceAction.addAction(Actions.moveBy(0, 50, 0.3f)); //NORTH
                    sequenceAction.addAction(Actions.moveBy(0, -50, 0.3f)); //SOUTH
                    sequenceAction.addAction(Actions.moveBy(0, 50, 0.3f)); //NORTH
                    sequenceAction.addAction(Actions.fadeOut(0.3f));

                    fingerPointing.addAction(sequenceAction);
                });
            }
        }, 8000);


        // The tutorial is marked complete as soon as it starts, so it never shows again, even if
        // skipped or left unfinished.
        tutorialModel.setComplete(true);
        dataProvider.updateTutorial(tutorialModel);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Invoked when your application is resumed after pause.
    }

    @Override
    public void resize(int width, int height) {
        // Invoked when your application is resized.
    }

    /**
     * Has an empty body, so the calls from keyDown and touchUp after a screen switch release
     * nothing.
     */
    @Override
    public void dispose() {
    }

    /**
     * Only slot 0 is used. It holds the last touch in raw, y-down screen coordinates for drag
     * deltas, and being static it is shared by every instance of this screen.
     */
    static Vector2[] prevTouches = new Vector2[2];

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            // As the back button: the stage is cleared, and multiplayer goes back to the profile.
            stage.clear();
            ScreenManager.getInstance().showScreen(isMultiplayer ? ScreenEnum.PROFILE_SCREEN : ScreenEnum.MAP_SELECT_SCREEN);
            dispose();
            // Consumes BACK so no other processor receives it.
            return true;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char keycode) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Input y runs downward while drawing y runs upward, so the y value is flipped against the
        // screen height before any hit test.
        Vector2 mousePos = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);

        if(prevTouches[0] == null){
            prevTouches[0] = new Vector2(screenX, screenY);
        }else{
            prevTouches[0].set(screenX, screenY);
        }

        // Hit tests go in priority order: an open edit modal, then the confirmation menu, then the
        // card block and the buttons below it.
        if(modalEditSoldier != null && modalEditSoldier.isShowing()){
            modalEditSoldier.checkTouch(mousePos);
        }else if(acceptMenu.getIsOpen()){
            // While the confirmation menu is open, only the menu's own hit result decides whether
            // the touch is consumed.
            return acceptMenu.checkTouch(mousePos);
        }else{
            isArmyListTouched = armySelectBlock.checkTouch(mousePos.x, mousePos.y);
            // The tutorial's skip button, drawn over the rest, reaches below the block's bottom
            // edge, so it is tested first. The back and play buttons are only tested below that
            // edge, so a touch on the card strip never reaches them.
            if(tutorialBlock != null && tutorialBlock.checkTouch(mousePos)){
                return true;
            }else if(!isArmyListTouched && mousePos.y < armySelectBlock.getPosY()){
                if(backButton.checkTouch(mousePos)){
                    touchedButton = backButton;
                }else if(!isMultiplayer && playButton.checkTouch(mousePos)){
                    touchedButton = playButton;
                }
                // Any touch below the block is consumed, even one that hits neither button.
                return true;
            }
        }
        return isArmyListTouched;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        // Resetting slot 0 to zero is harmless, because the next touchDown sets it again before
        // any drag.
        if(pointer == 0){
            if(prevTouches[0] != null){
                prevTouches[0].set(0, 0);
            }
        }

        if(modalEditSoldier != null && modalEditSoldier.isShowing()){
            modalEditSoldier.touchEnd();
        }else{
            // The menu's choice is applied and the menu is closed only when endTouch returns a
            // choice; a null result leaves it open.
            if(acceptMenu.getIsOpen()){ //Если включено окно подтверждения
                AcceptEnum acceptEnum = acceptMenu.endTouch();
                if(acceptEnum != null){
                    switch (acceptEnum){
                        case BUY_SOLDIER_ACCEPT:{
                            buyNewSoldier();
                            break;
                        }
                        case BUY_HEAL_ACCEPT:{
                            healSoldier();
                            break;
                        }
                    }
                    acceptMenu.setIsOpen(false);
                }
            }else if(touchedButton != null){
                touchedButton.endTouch();
                if(touchedButton.getName().equals("backButton")) {
                    // Clearing the stage removes this screen's actors, such as the finger and the
                    // modal, before the next screen is shown; multiplayer returns to the profile
                    // screen.
                    stage.clear();
                    if(isMultiplayer){
                        ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
                    }else{
                        ScreenManager.getInstance().showScreen(ScreenEnum.MAP_SELECT_SCREEN);
                    }
                    dispose();
                }else if(touchedButton.getName().equals("playButton")){

                    // Timers are cancelled before leaving, so no further tutorial hints are
                    // posted.
                    if(isShowTutorial){
                        skipTutorial();
                    }
                    playGameClicked();
                }
                touchedButton = null;
            }else if(isArmyListTouched){
                // The block reports by name which element of a card was released, or null for
                // none.
                String endTouchReturn = armySelectBlock.endTouch();
                if(endTouchReturn != null){
                    if(endTouchReturn.equals("buyButton")) {
                        acceptMenu.setText(AcceptEnum.BUY_SOLDIER_ACCEPT);
                        acceptMenu.setAcceptanceText(MainGameActivity.formatString("buyNewSoldier", armySelectBlock.getCurrentSoldierPrice()));
                        acceptMenu.setIsOpen(true);
                    }else if(endTouchReturn.equals("healthBar")){
                        // Offered only when cash covers the fixed 70-coin heal cost that
                        // healSoldier later deducts; otherwise a toast is shown.
                        if(playerModel.getCash() >= 70){
                            ArmySelectItem item =   armySelectBlock.getTouchedItem();
                            if(item != null){
                                acceptMenu.setText(AcceptEnum.BUY_HEAL_ACCEPT);
                                acceptMenu.setAcceptanceText(MainGameActivity.formatString("healSoldier", item.getSoldierName()));
                                acceptMenu.setIsOpen(true);
                            }
                        }else{
                            MainGameActivity.sendToastMessage(MainGameActivity.formatString("notEnoughCoins"));
                        }
                    }else if(endTouchReturn.equals("updateButton") ){
                        ArmySelectItem item =   armySelectBlock.getTouchedItem();
                        System.out.println("-----------> updateButton touched!");
                        if(item != null){
                            System.out.println("soldier.name = " + item.getSoldierName());
                            stage.clear();
                            // The skin-select screen is loaded with the level, soldier, card index
                            // and layout values, then shown, so it can rebuild the same layout.
                            ScreenManager.getInstance().loadSkinSelectScreen(selectedLevelName, item.getSoldierId(), buttonPosY, item.getItemNum(), cardHeight);
                            ScreenManager.getInstance().showScreen(ScreenEnum.SELECT_SKIN_SCREEN, selectedLevelName, item.getSoldierId(), buttonPosY, cardHeight);
                        }else{
                            System.out.println("error: touchedItem is null !");
                        }
                    }else if(endTouchReturn.equals("editButton") ){
                        // Editing is only offered in multiplayer, where the soldier's server info
                        // and the available skins feed the modal.
                        if(isMultiplayer){
                            int soldierId = armySelectBlock.getTouchedItem().getSoldierId();
                            modalEditSoldier = new ModalEditSoldier(getSoldierInfoModel(soldierId), userAvailableSkinsItems, new ModalEditSoldier.ModalClickListener() {
                                @Override
                                public void onCancelClicked() {
                                    Gdx.app.log(TAG, "---------> onAgreeClicked()");
                                    // The server is asked only when the selected skin differs from
                                    // the current one; otherwise the modal just closes. The server
                                    // reply is handled in initSubscribers.
                                    if(modalEditSoldier.checkSoldierSkinChanged()){
                                        userController.requestChangeSoldierSkin(modalEditSoldier.getSoldierInfoModel().getId(), modalEditSoldier.getSelectedSkinShopItem().getName());
                                    }else{
                                        modalEditSoldier.hide();
                                    }
                                }
                            });
                            modalEditSoldier.show(stage);
                        }
                    }
                }
            }

            // The skip button's state, set by the tutorial block's hit test in touchDown, is
            // checked after every touch release that is not inside the edit modal.
            if(tutorialBlock != null && tutorialBlock.isSkipTouched()){
                skipTutorial();
            }
            isArmyListTouched = false;
        }
        return true;
    }

    /**
     * Linear search of the server list by id; returns the first match, or null if none matches.
     */
    public SoldierInfoModel getSoldierInfoModel(int id){
        SoldierInfoModel model = null;
        for(SoldierInfoModel soldierInfoModel : userSoldiersList){
            if(soldierInfoModel.getId() == id){
                model = soldierInfoModel;
                break;
            }
        }
        return model;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // Only horizontal movement scrolls the block. Example: a previous x of 500 and a new x of
        // 470 give moveDX(-30), and storing the new position keeps each delta incremental.
        if(isArmyListTouched){
            if(prevTouches[0] == null){
                prevTouches[0] = new Vector2(screenX, screenY);
            }
            float deltaX = screenX - prevTouches[0].x;
            float deltaY = prevTouches[0].y - screenY;

            armySelectBlock.moveDX(deltaX);
            prevTouches[0].set(screenX, screenY);
        }
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // The mouse wheel scrolls the block only when the pointer is over it, at 100 px per unit
        // in the opposite direction: amountY 1 gives moveDX(-100).
        float x = Gdx.input.getX();
        float y = GameConstants.SCREEN_HEIGHT_PX - Gdx.input.getY();
        if(armySelectBlock.checkTouch(x,y)){
            armySelectBlock.moveDX(amountY * 100 * -1);
        }
        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY,
                                  int pointer, int button) {
        return false;
    }

    /**
     * Both callers reach here only after initTutorial has created all five timers. Cancelling
     * stops pending hints, but a runnable already posted to the render thread still runs.
     */
    private void skipTutorial() {
        isShowTutorial = false;
        stage.clear();
        glowTimerLevel.cancel();
        glowTimerHealth.cancel();
        glowTimerSteps.cancel();
        glowTimerExp.cancel();
        fingerTimer.cancel();
    }

    public void setSoldierChangeListener(SoldierChangeListener listener){
        this.soldierChangeListener = listener;
    }


    /**
     * Implemented by the screen's owner to receive the whole cached list after a successful skin
     * change.
     */
    public interface SoldierChangeListener {
        void onSoldierListUpdated(List<SoldierInfoModel> userSoldiersList);
    }
}
