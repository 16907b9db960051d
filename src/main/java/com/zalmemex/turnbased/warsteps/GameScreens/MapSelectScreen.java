/*
 * Builds and runs the level-picking screen for one play mode. The constructor merges stored level
 * progress with per-mode level info and lays out a left column (level list, three preview strips,
 * description, buttons) plus a map of level icons starting at leftPartWidth, then picks an initial
 * level. Touches on either the list or the map go through selectLevel, which keeps both widgets,
 * the labels and the preview strips in step. Button presses are acted on in touchUp, not
 * touchDown; the career play button preloads the army selection screen, and the switch happens on
 * the next render. Static fields, including isLoaded, are shared across instances, so the one-time
 * setup in show runs again only after a path that resets isLoaded.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.MapSelect.MapTopo;
import com.zalmemex.turnbased.warsteps.GUIElements.MapSelect.SelectLevelBlock;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalMultiplayerAdvert;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.FingerPointing;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.TutorialBlock;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.PlayerModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.TutorialModel;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionParamList;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.NewCameraController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.HashMap;

/**
 * Acts as its own InputProcessor, installed in show, so every touch, key and scroll event for the
 * screen arrives in the methods below.
 */
public class MapSelectScreen extends ManagedScreen implements InputProcessor {

    NewCameraController mCamControll;
    /**
     * Button pressed in touchDown whose action is carried out on the next touchUp; null when no
     * button press is pending.
     */
    MenuButton touchedButton = null;
    /**
     * Width of the left column; the map of level icons starts at this x and the top bar spans the
     * rest of the width.
     */
    float leftPartWidth = GameConstants.RATIO_1920 * 900;
    /**
     * Last touch position in raw screen coordinates (y grows downward), static so it is shared by
     * every instance; touchDragged measures each drag step from it.
     */
    static Vector2[] prevTouches = new Vector2[2];
    float selectBlockHeight = GameConstants.RATIO_1920 * 530;
    /**
     * Set in touchDown when the touch lands on the level list or its scroll bar; touchDragged only
     * moves content while one of them is set, and touchUp clears both.
     */
    boolean isLevelListTouched = false;
    boolean isScrollTouched = false;
    boolean isTouchDragged = false;
    float paddingLeft = GameConstants.RATIO_1920 * 40;
    /**
     * Army selection handoff flag: 1 after loadSelectArmyScreen has asked for the screen to be
     * loaded, -1 otherwise; render opens the screen while it is 1.
     */
    int isArmySelectLoading = -1;
    /**
     * Starts true; cleared when the stored tutorial is already complete, when the skip control is
     * released, or when back or play is released.
     */
    boolean isShowTutorial = true;
    boolean isShowModalMultiplayerAdvert = false;
    TutorialBlock tutorialBlock;
    FingerPointing fingerPointing;
    GameConstants.PlayScreenType currentScreenType;
    //render fields __________
    SpriteBatch spriteBatch;
    ShapeRenderer shapeRenderer;
    ModalMultiplayerAdvert modalMultiplayerAdvert;
    Stage stage;
    DataProviderSQLite dataProvider;
    HashMap<String, LevelModel> levelsMap;
    HashMap<String, LevelModel> infoLevelsMap;
    Color selectBackgroundColor;
    Color descriptionBackgroundColor;
    //gold sprite
    static Vector2 cashSpritePos;
    MySprite cashSprite;
    Vector2 cashSpriteSize;
    static float topBarHeight = GameConstants.RATIO_1920 * 75;
    static Label labelCash;
    static float paddingCashSprite = GameConstants.RATIO_1920 * 20;
    static BitmapFont mapTitleFont;
    BitmapFont descriptionFont;
    static Texture topBarBackground;
    Label.LabelStyle labelStyleTitle;
    Label.LabelStyle labelStyleDescription;
    Label labelLevelName;
    Label labelDescription;
    Label labelReward;
    /**
     * Guards the one-time setup in show; static, so it survives into a new instance and is reset
     * only by dispose, the back key, the back button and openArmySelectScreen.
     */
    static boolean isLoaded = false;

    MapTopo gameMapTopo;
    LevelModel selectedLevel;
    String selectedLevelName;

    //preview field
    MySprite mapPreviewTop;
    MySprite mapPreviewMiddle;
    MySprite mapPreviewBottom;
    Vector2 previewTopSize;
    Vector2 previewMiddleSize;
    Vector2 previewBottomSize;

    float previewPosBottomY;
    float previewPosTopY;
    float previewPosMiddleY;
    float selectBlockY;
    float descriptionBlockY;
    float descriptionBlockHeight;

    MenuButton backButton;
    MenuButton playButton;
    float buttonPosY;

    SelectLevelBlock selectLevelBlock;

    Vector2 rewardSpritePos;

    Vector2 topBarSize;
    Vector2 topBarBackgroundPos;

    Label multiplayerTitle;

    TutorialModel tutorialModel;

    /**
     * mapLevelName picks the initially selected level; an empty string lets the constructor fall
     * back to the last uncompleted level or to a fixed default level.
     */
    public MapSelectScreen(GameConstants.PlayScreenType currentScreenType, String mapLevelName) {
        this.currentScreenType = currentScreenType;
        spriteBatch = MainGameActivity.getStaticSpriteBatch();
        shapeRenderer = MainGameActivity.getShapeRenderer();
        stage = MainGameActivity.getStage();

        dataProvider = new DataProviderSQLite();
        levelsMap = dataProvider.selectLevelsMap();
        MapsInfo mapsInfo = new MapsInfo();
        infoLevelsMap = mapsInfo.getLevelsMap(currentScreenType);
        // Overlays the mode-specific info onto the stored level of the same name; every name in
        // infoLevelsMap is expected to exist in levelsMap, because the lookup result is used
        // without a null check.
        for (String levelName : infoLevelsMap.keySet()) {
            LevelModel levelInfo = infoLevelsMap.get(levelName);
            LevelModel level = levelsMap.get(levelName);
            level.setInfoLevelData(levelInfo, currentScreenType);
        }
        selectBackgroundColor = Color.valueOf("#44480c");
        descriptionBackgroundColor = Color.valueOf("#70a23d");

        PlayerModel player = dataProvider.selectPlayer();

        // The coin sprite and cash labels exist only in career mode; render and selectLevel check
        // the mode before touching them.
        if (this.currentScreenType.equals(GameConstants.PlayScreenType.CAREER)) {
            cashSprite = GameAssetManager.getGuiPixSprite("GI_coins_gold");
            cashSpriteSize = new Vector2(cashSprite.getWidth() * GameConstants.RATIO_1920, cashSprite.getHeight() * GameConstants.RATIO_1920);
        }

        // Scales the font by RATIO_1920 and turns on linear filtering so the scaled glyphs are
        // smoothed; non-integer positions keep scaled text from snapping to whole pixels.
        mapTitleFont = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        mapTitleFont.setColor(Color.WHITE);
        mapTitleFont.getData().setScale(GameConstants.RATIO_1920);
        mapTitleFont.setUseIntegerPositions(false);
        mapTitleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        descriptionFont = GameAssetManager.getInstance().get("fonts/roboto_25.fnt", BitmapFont.class);
        descriptionFont.setColor(Color.WHITE);
        descriptionFont.getData().setScale(GameConstants.RATIO_1920);
        descriptionFont.setUseIntegerPositions(false);
        descriptionFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        labelStyleTitle = new Label.LabelStyle(mapTitleFont, null);
        labelStyleDescription = new Label.LabelStyle(descriptionFont, null);

        labelLevelName = new Label("", labelStyleTitle);
        labelDescription = new Label("", labelStyleDescription);

        if (this.currentScreenType.equals(GameConstants.PlayScreenType.CAREER)) {
            labelCash = new Label(MainGameActivity.getString("cash") + ": " + player.getCash(), labelStyleTitle);
            labelCash.setColor(Color.valueOf("#fed849"));
            labelCash.setAlignment(Align.center);

            labelReward = new Label("", labelStyleTitle);
            labelReward.setColor(Color.valueOf("#fed849"));
            labelReward.setAlignment(Align.center);
        }

        gameMapTopo = new MapTopo(leftPartWidth, 0, levelsMap);

        //preview map init
        mapPreviewTop = GameAssetManager.getObjectSprite("Taloye_top");
        mapPreviewMiddle = GameAssetManager.getObjectSprite("Taloye_middle");
        mapPreviewBottom = GameAssetManager.getObjectSprite("Taloye_bottom");

        // Sprite sizes are converted from meters to pixels, then scaled by RATIO_1920 like every
        // other layout size here.
        previewTopSize = new Vector2(GameConstants.convertMetersToPixels(mapPreviewTop.getWidth()) * GameConstants.RATIO_1920,
                GameConstants.convertMetersToPixels(mapPreviewTop.getHeight()) * GameConstants.RATIO_1920);

        previewMiddleSize = new Vector2(GameConstants.convertMetersToPixels(mapPreviewMiddle.getWidth()) * GameConstants.RATIO_1920,
                GameConstants.convertMetersToPixels(mapPreviewMiddle.getHeight()) * GameConstants.RATIO_1920);
        previewBottomSize = new Vector2(GameConstants.convertMetersToPixels(mapPreviewBottom.getWidth()) * GameConstants.RATIO_1920,
                GameConstants.convertMetersToPixels(mapPreviewBottom.getHeight()) * GameConstants.RATIO_1920);

        // Stacks the column from the top: the top strip at the screen's top edge, the level list
        // block under it, the middle strip under that, the bottom strip at y 0, and the
        // description block filling the gap. With a 1080-pixel screen, RATIO_1920 of 1 and strip
        // heights 100, 150 and 120, the top strip starts at 980, the list at 450, the middle strip
        // at 300, and the description spans 120 to 300.
        previewPosTopY = (int) (GameConstants.SCREEN_HEIGHT_PX - previewTopSize.y);
        previewPosMiddleY = (int) (previewPosTopY - selectBlockHeight - previewMiddleSize.y);
        selectBlockY = previewPosTopY - selectBlockHeight;
        descriptionBlockY = previewBottomSize.y;
        descriptionBlockHeight = previewPosMiddleY - descriptionBlockY;

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190 , true);
        playButton = new MenuButton(MainGameActivity.getString("buttonNext"), 190 , false);
        backButton.setName("backButton");
        playButton.setName("playButton");
        // Centers the buttons vertically in the bottom strip: the button height is turned back
        // into unscaled units, centered, then rescaled. With RATIO_1920 0.5, a 240-pixel strip and
        // a 50-pixel button, (240 - 100) / 2 * 0.5 = 35, the same as (120 - 50) / 2. The same
        // value is the horizontal margin from both screen edges.
        buttonPosY = (GameConstants.convertMetersToPixels(mapPreviewBottom.getHeight()) - playButton.getHeight()/GameConstants.RATIO_1920) / 2 * GameConstants.RATIO_1920;
        backButton.setPosition(new Vector2(buttonPosY, buttonPosY));
        playButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - playButton.getWidth() - buttonPosY, buttonPosY));

        selectLevelBlock = new SelectLevelBlock(previewPosTopY, leftPartWidth, selectBlockHeight, levelsMap);

        // The level name sits over the top preview strip and the description fills the description
        // block, both indented by the list block's padding; the description wraps within the
        // middle strip's width.
        labelLevelName.setBounds(selectLevelBlock.getPaddingLeft(), GameConstants.SCREEN_HEIGHT_PX - previewTopSize.y, previewTopSize.x, previewTopSize.y);
        labelDescription.setBounds(selectLevelBlock.getPaddingLeft(), descriptionBlockY, previewMiddleSize.x, descriptionBlockHeight - 10 * GameConstants.RATIO_1920);
        labelDescription.setWrap(true);
        labelDescription.setWidth(previewMiddleSize.x - selectLevelBlock.getPaddingLeft());
        labelDescription.setAlignment(Align.topLeft);

        if (this.currentScreenType.equals(GameConstants.PlayScreenType.CAREER)) {
            // The coin icon is right-aligned with a paddingLeft margin and centered vertically in
            // the top bar; the cash label ends paddingCashSprite to its left and is sized to its
            // own text width. The reward icon repeats this at the right edge of the left column,
            // just above the bottom of the description block.
            cashSpritePos = new Vector2(GameConstants.SCREEN_WIDTH_PX - cashSpriteSize.x - paddingLeft, GameConstants.SCREEN_HEIGHT_PX - topBarHeight + ((topBarHeight - cashSpriteSize.y) * 0.5f));
            labelCash.setBounds(cashSpritePos.x - GfxUtils.getTextFontWidth(mapTitleFont, labelCash.getText().toString()) - paddingCashSprite, GameConstants.SCREEN_HEIGHT_PX - topBarHeight, GfxUtils.getTextFontWidth(mapTitleFont, labelCash.getText().toString()), topBarHeight);
            rewardSpritePos = new Vector2(leftPartWidth - cashSpriteSize.x - paddingLeft, descriptionBlockY + paddingLeft);
            // The reward label is still empty here; selectLevel recomputes its bounds once its
            // text, and so its width, is known.
            labelReward.setBounds(rewardSpritePos.x - GfxUtils.getTextFontWidth(mapTitleFont, labelReward.getText().toString()) - paddingCashSprite, descriptionBlockY, GfxUtils.getTextFontWidth(mapTitleFont, labelReward.getText().toString()), cashSpriteSize.y + paddingLeft * 2);
        }

        // Initial selection: an explicit name wins, then the fixed default level when nothing is
        // uncompleted or in Bluetooth mode, otherwise the last uncompleted level. selectLevel
        // ignores an unknown name, which leaves no selection and keeps the play button hidden.
        String lastLevelName = selectLevelBlock.getLastUncompletedLevel();

        if (!mapLevelName.equals("")) {
            selectLevel(mapLevelName);
        } else if (lastLevelName == null || this.currentScreenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            selectLevel("Mareika");
        } else {
            selectLevel(selectLevelBlock.getLastUncompletedLevel());
        }

        // The top bar covers only the area to the right of the left column.
        topBarSize = new Vector2(GameConstants.SCREEN_WIDTH_PX - leftPartWidth, topBarHeight);
        topBarBackgroundPos = new Vector2(leftPartWidth, GameConstants.SCREEN_HEIGHT_PX - topBarHeight);

        // Only these two multiplayer modes get a title in the top bar; render draws it under the
        // same condition.
        if (this.currentScreenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) ||
                this.currentScreenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            multiplayerTitle = new Label ("Select multiplayer map", labelStyleTitle);
            multiplayerTitle.setBounds(leftPartWidth + 30 * GameConstants.RATIO_1920, topBarBackgroundPos.y, GfxUtils.getTextFontWidth(mapTitleFont, multiplayerTitle.getText().toString()), topBarSize.y);
        }

        // The tutorial runs only when a stored record for this screen exists and is incomplete;
        // with no record isShowTutorial stays true but tutorialBlock stays null, which render and
        // the touch handlers check for.
        tutorialModel = dataProvider.selectTutorial("map_select");
        if (tutorialModel != null) {
            if (!tutorialModel.isComplete()) {
                initTutorial();
            } else {
                isShowTutorial = false;
            }
        }
    }

    /**
     * One-shot request read by the next show, which clears it and opens the advert.
     */
    public void setShowModalMultiplayerAdvert(boolean showModalMultiplayerAdvert) {
        isShowModalMultiplayerAdvert = showModalMultiplayerAdvert;
    }

    /**
     * Places the tutorial text between the back and play buttons and animates a pointing finger.
     * The finger moves to the last unlocked level icon in 0.6 s, bobs down and up 50 pixels twice,
     * waits 2.2 s, moves just below the play button, bobs twice more and fades out, about 6.1 s in
     * all.
     */
    private void initTutorial() {
        float pos = backButton.getXpos() + backButton.getWidth();
        tutorialBlock = new TutorialBlock(new Vector2(pos, backButton.getYpos()), playButton.getXpos() - pos);
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialMapSelect"));
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialMapSelect2"));
        tutorialBlock.setTextWriteDuration(1500);
        tutorialBlock.startTextWriting();

        fingerPointing = new FingerPointing();
        fingerPointing.setPosition(0, GameConstants.HALF_SCREEN_HEIGHT_PX);

        SequenceAction sequenceAction = new SequenceAction();
        Vector2 lastUnlockedLevelIconPos = gameMapTopo.getLastUnlockedLevelIconPos();
        float duration = 0.6f;
        sequenceAction.addAction(Actions.moveTo(lastUnlockedLevelIconPos.x, lastUnlockedLevelIconPos.y, duration));
        duration = 0.3f;
        sequenceAction.addAction(Actions.moveBy(0, -50, duration));
        sequenceAction.addAction(Actions.moveBy(0, 50, duration));
        sequenceAction.addAction(Actions.moveBy(0, -50, duration));
        sequenceAction.addAction(Actions.moveBy(0, 50, duration));
        duration = 2.2f;
        sequenceAction.addAction(Actions.delay(duration));
        duration = 0.6f;
        sequenceAction.addAction(Actions.moveTo(playButton.getXpos() + 20, playButton.getYpos() - playButton.getHeight() - 20, duration));
        duration = 0.3f;
        sequenceAction.addAction(Actions.moveBy(0, -50, duration));
        sequenceAction.addAction(Actions.moveBy(0, 50, duration));
        sequenceAction.addAction(Actions.moveBy(0, -50, duration));
        sequenceAction.addAction(Actions.moveBy(0, 50, duration));
        sequenceAction.addAction(Actions.fadeOut(duration));

        // The record is marked complete as soon as the tutorial starts, so a later construction
        // skips it even if this one is left before the animation ends.
        tutorialModel.setComplete(true);
        dataProvider.updateTutorial(tutorialModel);

        fingerPointing.addAction(sequenceAction);
        stage.addActor(fingerPointing);
    }

    /**
     * Frees the static top bar texture and nulls it, so the setup in show, when it runs again,
     * extracts a fresh one.
     */
    public static void disposeTex() {
        if (topBarBackground != null) {
            topBarBackground.dispose();
        }
        topBarBackground = null;
    }

    /**
     * Takes input focus, and catching BACK routes the Android back key to keyDown instead of the
     * system.
     */
    @Override
    public void show() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        Gdx.app.log("MapSelectScreen", "---------> show() isShowModalMultiplayerAdvert = " + isShowModalMultiplayerAdvert);

        // A fresh advert is built on every show; its listener either hands off to registration,
        // removing the advert at once, or fades it out.
        modalMultiplayerAdvert = new ModalMultiplayerAdvert(new ModalMultiplayerAdvert.ModalClickListener() {
            @Override
            public void openRegistrationScreen() {
                closeModalMultiplayerAdvert(true);
                // Mobile builds call openRegistrationActivity; other platforms load the signing
                // screen and switch to it.
                if (GameConstants.IS_MOBILE_PLATFORM) {
                    MainGameActivity.openRegistrationActivity();
                } else {
                    ScreenManager.getInstance().loadSigningScreen();
                    ScreenManager.getInstance().showScreen(ScreenEnum.SIGNING_SCREEN);
                }
            }

            @Override
            public void closeModal() {
                closeModalMultiplayerAdvert(false);
            }
        });
        modalMultiplayerAdvert.setRepeatedImage();

        // Texture extraction and the repeated-image setup run once until isLoaded is reset, so
        // returning to an already loaded screen skips them.
        if (!isLoaded) {
            if (topBarBackground == null) {
                topBarBackground = GfxUtils.extractTextureFromRegion(
                        GameAssetManager.getGuiPixSprite("GI_HUD_top_plashka").getTexture());
            }

            gameMapTopo.setRepeatedImage();
            backButton.setRepeatedImage();
            playButton.setRepeatedImage();

            isLoaded = true;
        }
        // Clearing the flag first makes the advert open only once per request.
        if (isShowModalMultiplayerAdvert) {
            isShowModalMultiplayerAdvert = false;
            openModalMultiplayerAdvert();
        }
    }

    /**
     * The ShapeRenderer and SpriteBatch passes alternate because only one may be active at a time,
     * and their order sets the layering.
     */
    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //draw background
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(selectBackgroundColor);
        shapeRenderer.rect(0, selectBlockY, leftPartWidth, selectBlockHeight);
        shapeRenderer.setColor(Color.GREEN);
        shapeRenderer.end();

        spriteBatch.begin();
        selectLevelBlock.draw(spriteBatch);
        // Each preview strip is drawn stretched to its precomputed size.
        spriteBatch.draw(mapPreviewTop.getTexture(), 0, previewPosTopY, previewTopSize.x, previewTopSize.y);
        spriteBatch.draw(mapPreviewMiddle.getTexture(), 0, previewPosMiddleY, previewMiddleSize.x, previewMiddleSize.y);
        spriteBatch.draw(mapPreviewBottom.getTexture(), 0, 0, previewBottomSize.x, previewBottomSize.y);
        gameMapTopo.draw(spriteBatch);
        //draw top bars
        spriteBatch.draw(topBarBackground, topBarBackgroundPos.x, topBarBackgroundPos.y, 0, 0, topBarSize.x, topBarSize.y, 1, 1, 0, 0, 0, topBarBackground.getWidth(), topBarBackground.getHeight(), false, false);
        //draw labels
        labelLevelName.draw(spriteBatch, 1);
        backButton.draw(spriteBatch);
        // The play button is drawn only for an unlocked selection, the same test touchDown uses
        // before accepting a press on it.
        if (selectedLevel != null) {
            if (!selectedLevel.getIsLock()) {
                playButton.draw(spriteBatch);
            }
        }
        spriteBatch.end();

        //draw description block
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // The description background is filled after the first batch pass, so it covers anything
        // drawn in its band before the description text goes on top.
        shapeRenderer.setColor(descriptionBackgroundColor);
        shapeRenderer.rect(0, descriptionBlockY, leftPartWidth, descriptionBlockHeight);
        shapeRenderer.end();

        spriteBatch.begin();
        labelDescription.draw(spriteBatch, 1);

        // The coin icon and the reward icon share one sprite; the multiplayer title is drawn only
        // in the modes that created it.
        if (currentScreenType.equals(GameConstants.PlayScreenType.CAREER)) {
            labelCash.draw(spriteBatch, 1);
            labelReward.draw(spriteBatch, 1);
            spriteBatch.draw(cashSprite.getTexture(), cashSpritePos.x, cashSpritePos.y, cashSpriteSize.x, cashSpriteSize.y);
            spriteBatch.draw(cashSprite.getTexture(), rewardSpritePos.x, rewardSpritePos.y, cashSpriteSize.x, cashSpriteSize.y);
        } else if (currentScreenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) ||
                currentScreenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            multiplayerTitle.draw(spriteBatch, 1);
        }
        spriteBatch.end();

        if (isShowTutorial) {
            if (tutorialBlock != null) {
                tutorialBlock.draw(spriteBatch);
            }
        }

        // Opens the army selection screen on the first frame after the play button asked for it to
        // be loaded.
        if (isArmySelectLoading == 1) {
            openArmySelectScreen();
        }

        // The stage draws its actors as the previous act left them, then advances their actions by
        // this frame.
        stage.draw();
        stage.act();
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
        // The advert sits on the stage that the next screens draw too, so it leaves with this one.
        closeModalMultiplayerAdvert(true);
    }

    @Override
    public void dispose() {
        // Only clears the static load flag; the shared top bar texture is released separately by
        // disposeTex.
        isLoaded = false;
    }

    /**
     * Central selection path: highlights the name in both the list block and the map and updates
     * the labels. In career mode it also updates the reward label and recomputes its bounds, since
     * its width follows its text. Names not in levelsMap are ignored and leave the current
     * selection unchanged.
     */
    public void selectLevel (String levelName) {
        LevelModel level = levelsMap.get(levelName);
        if (level != null) {
            selectedLevelName = levelName;
            selectLevelBlock.selectLevelItem(selectedLevelName);
            gameMapTopo.selectLevelObject(levelName);
            labelLevelName.setText(MainGameActivity.getString(selectedLevelName));
            labelDescription.setText(MainGameActivity.getString(level.getDescription()));
            if (currentScreenType.equals(GameConstants.PlayScreenType.CAREER)) {
                int reward = level.getReward();
                labelReward.setText(MainGameActivity.getString("reward") + ": " + reward);
                labelReward.setBounds(rewardSpritePos.x - GfxUtils.getTextFontWidth(mapTitleFont, labelReward.getText().toString()) - paddingCashSprite, descriptionBlockY, GfxUtils.getTextFontWidth(mapTitleFont, labelReward.getText().toString()), cashSpriteSize.y + paddingLeft * 2);
            }

            selectedLevel = level;
            mapPreviewTop = GameAssetManager.getObjectSprite(level.getPreviewName() + "_top");
            mapPreviewMiddle = GameAssetManager.getObjectSprite(level.getPreviewName() + "_middle");
            mapPreviewBottom = GameAssetManager.getObjectSprite(level.getPreviewName() + "_bottom");
            // Only the top strip is checked; when it is missing, all three strips fall back to the
            // default preview set.
            if (mapPreviewTop == null) {
                mapPreviewTop = GameAssetManager.getObjectSprite("Taloye" + "_top");
                mapPreviewMiddle = GameAssetManager.getObjectSprite("Taloye" + "_middle");
                mapPreviewBottom = GameAssetManager.getObjectSprite("Taloye" + "_bottom");
            }
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // The back key goes straight to the main menu, unlike the back button, whose target
        // depends on the play mode.
        if (keycode == Input.Keys.BACK) {
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
            isLoaded = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Input y grows downward, so it is flipped to the bottom-up coordinates the widgets use;
        // prevTouches keeps the raw values because touchDragged compares raw values.
        Vector2 pixCoord = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);

        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2((float) screenX, (float) screenY);
        } else {
            prevTouches[0].set((float) screenX, (float) screenY);
        }

        // Set on every touch, even one that a button then consumes, and read by touchDragged.
        isLevelListTouched = selectLevelBlock.checkMouseOnItemsList(pixCoord.x, pixCoord.y);
        isScrollTouched = selectLevelBlock.checkMouseOnScroll(pixCoord.x, pixCoord.y);

        // The checks run in priority order and the first hit returns: the back button, then the
        // play button for an unlocked level, then the advert. The pressed button is only
        // remembered here; its action happens in touchUp.
        if (backButton.checkTouch(pixCoord)) {
            touchedButton = backButton;
            return true;
        }

        if (selectedLevel != null && !selectedLevel.getIsLock() && playButton.checkTouch(pixCoord)) {
            touchedButton = playButton;
            return true;
        }

        if (modalMultiplayerAdvert.checkTouch(pixCoord)) {
            return true;
        }

        int mouseX = Gdx.input.getX();
        int mouseY = GameConstants.SCREEN_HEIGHT_PX - Gdx.input.getY();

        // A touch may hit both the list and the map; each hit reselects through selectLevel, and
        // the map check runs last, so its hit wins.
        String levName = selectLevelBlock.checkTouch(pixCoord.x, pixCoord.y);
        if (levName != null) {
            selectedLevelName = levName;
            gameMapTopo.selectLevelObject(selectedLevelName);
            selectLevel(selectedLevelName);
        }

        levName = gameMapTopo.checkTouch(pixCoord.x, pixCoord.y);
        if (levName != null) {
            selectedLevelName = levName;
            selectLevelBlock.selectLevelItem(selectedLevelName);
            selectLevel(selectedLevelName);
        }

        // Reports the touch as handled only when it lands on a visible tutorial block.
        return isShowTutorial && tutorialBlock != null && tutorialBlock.checkTouch(pixCoord);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        if (prevTouches[0] != null) prevTouches[0].set(0, 0);
        isLevelListTouched = false;
        isScrollTouched = false;
        isTouchDragged = false;

        if (touchedButton != null) {
            touchedButton.endTouch();

            if (touchedButton.getName().equals("backButton")) {
                if (fingerPointing != null) {
                    fingerPointing.addAction(Actions.removeActor());
                }

                isShowTutorial = false;

                // Back targets by mode: career goes to the multiplayer type screen and the
                // multiplayer modes to session creation; any other mode stays on this screen but
                // still clears isLoaded.
                if (currentScreenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TYPE_SCREEN);
                } else if(currentScreenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
                } else if (currentScreenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)||
                           currentScreenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
                }
                isLoaded = false;
            } else if (selectedLevel != null) {
                if (!selectedLevel.getIsLock()) {
                    if (touchedButton.getName().equals("playButton")) {

                        if (fingerPointing != null) {
                            fingerPointing.addAction(Actions.removeActor());
                        }

                        isShowTutorial = false;

                        // Career play preloads the army selection screen, and render switches to
                        // it; the multiplayer modes store the chosen map name in SessionParamList
                        // and return to session creation.
                        if (currentScreenType.equals(GameConstants.PlayScreenType.CAREER)) {
                            loadSelectArmyScreen();
                        } else if (currentScreenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                            SessionParamList.setLvelMap(selectedLevelName);
                            ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
                        } else if (currentScreenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                                currentScreenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                            SessionParamList.setLvelMap(selectedLevelName);
                            ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
                        }
                    }
                }
            }
            touchedButton = null;
        }

        // fingerPointing is always created together with tutorialBlock in initTutorial, so it is
        // non-null here.
        if (tutorialBlock != null) {
            if (tutorialBlock.isSkipTouched()) {
                isShowTutorial = false;
                fingerPointing.addAction(Actions.removeActor());
            }
        }
        // Ends any press tracked by the advert on every release.
        modalMultiplayerAdvert.touchEnd();

        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Drags only move content when the touch began on the list or its scroll bar.
        if (!isLevelListTouched && !isScrollTouched) {
            return false;
        }

        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2((float) screenX, (float) screenY);
        }
        // Deltas are in raw screen coordinates: dragging from y 500 to y 520 gives deltaY 20. The
        // scroll bar takes precedence when both flags are set.
        float deltaX = screenX - prevTouches[0].x;
        float deltaY = screenY - prevTouches[0].y;

        if (isScrollTouched) {
            selectLevelBlock.moveScrollY(deltaY);
        } else if (isLevelListTouched) {
            selectLevelBlock.moveLevelListY(deltaY);
        }

        // Storing the new position makes each call move by the step since the last call, not since
        // touchDown.
        prevTouches[0].set((float) screenX, (float) screenY);

        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        int mouseX = Gdx.input.getX();
        int mouseY = GameConstants.SCREEN_HEIGHT_PX - Gdx.input.getY();

        if (selectLevelBlock.checkMouseOnBlock(mouseX, mouseY)) {
            selectLevelBlock.moveScrollY(amountY * 40);
        }

        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Asks the screen manager to prepare the career army selection screen for the selected level
     * and sets the handoff flag; render performs the actual switch.
     */
    public void loadSelectArmyScreen() {
        ScreenManager.getInstance().loadArmySelectScreen(selectedLevelName, buttonPosY, false, null, null, null, GameConstants.PlayScreenType.CAREER);
        isArmySelectLoading = 1;
    }

    /**
     * Called from render; resetting the flag keeps later frames from switching again, and clearing
     * isLoaded lets show redo its setup on return.
     */
    public void openArmySelectScreen() {
        ScreenManager.getInstance().showScreen(ScreenEnum.ARMY_SELECT_SCREEN, selectedLevelName, buttonPosY);
        isArmySelectLoading = -1;
        isLoaded = false;
    }

    /**
     * Static so other code can refresh the cash display; it rereads the player from storage and
     * realigns the label to the left of the coin icon. It relies on a career-mode instance having
     * been built, since labelCash and cashSpritePos are assigned only there.
     */
    public static void updatePlayerCash() {
        PlayerModel player = new DataProviderSQLite().selectPlayer();
        labelCash.setText("Cash: " + player.getCash());
        labelCash.setBounds(cashSpritePos.x - GfxUtils.getTextFontWidth(mapTitleFont, labelCash.getText().toString()) - paddingCashSprite, GameConstants.SCREEN_HEIGHT_PX - topBarHeight, GfxUtils.getTextFontWidth(mapTitleFont, labelCash.getText().toString()), topBarHeight);
    }

    /**
     * After a 0.5 s delay the advert is added to the stage fully transparent, then faded in over
     * 0.3 s.
     */
    private void openModalMultiplayerAdvert() {
        Timer timer = new Timer();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Color color = modalMultiplayerAdvert.getColor();
                color.a = 0;
                modalMultiplayerAdvert.setColor(color);
                stage.addActor(modalMultiplayerAdvert);
                modalMultiplayerAdvert.setShow(true);

                SequenceAction sequenceAction = new SequenceAction();
                sequenceAction.addAction(Actions.fadeIn(0.3f));
                modalMultiplayerAdvert.addAction(sequenceAction);
            }
        }, 0.5f);
    }

    /**
     * Registration removes the advert at once; a plain close fades it out over 0.1 s and removes
     * it when a timer of the same length fires.
     */
    private void closeModalMultiplayerAdvert(boolean isRegistration) {
        if (isRegistration) {
            modalMultiplayerAdvert.setShow(false);
            modalMultiplayerAdvert.addAction(Actions.removeActor());
        } else {
            SequenceAction sequenceAction = new SequenceAction();
            sequenceAction.addAction(Actions.fadeOut(0.1f));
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
}
