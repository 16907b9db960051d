/*
 * Builds and draws a full-screen settings panel with switches for sound, game timer, vibration,
 * team choice and tutorial replay, plus a language drop-down when a language listener is supplied.
 * Settings are read from the SQLite data provider when the menu is built and each time it is
 * opened. Switches only change their own state until back or save is released; then saveSettings
 * writes them to the model, the database and GameConstants. Touch handling takes two steps:
 * checkTouch records which button was hit and endTouch acts on it. A language change is applied at
 * once, or for extended languages is held until draw sees the font loading finish.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SettingsModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.TutorialModel;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.LangUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class SettingsMenu {

    /**
     * Only setIsOpen changes this flag; draw and checkTouch do not read it, so they run whenever
     * they are called.
     */
    boolean isOpen = false;
    /**
     * These paddings scale with RATIO_1920, so the layout keeps its proportions at other screen
     * widths.
     */
    float buttonsPadding = GameConstants.RATIO_1920 * 40f;
    float buttonsPaddingRight = GameConstants.RATIO_1920 * 120f;
    float settingsPaddingInside = GameConstants.RATIO_1920 * 70f;
    float settingsPadding = GameConstants.RATIO_1920 * 100f;

    /**
     * Unlike the paddings, the select box size is in raw pixels and is not scaled by RATIO_1920.
     */
    float selectBoxHeight = 60f;
    float selectBoxWidth = 200f;

    /**
     * Becomes false while a level is loaded; checkTouch then ignores the team and game timer
     * switches.
     */
    boolean changeTeamAvailable = true;
    /**
     * Turned off when no listener is given; this also hides the tutorial switch and skips tutorial
     * reads and writes, and selectBox is never created.
     */
    boolean isShowLanguageSetting = true;

    // set while extended language fonts are loading; the language is applied once loading is done
    boolean isChangeLanguageAfterLoad = false;

    DataProviderSQLite dataProvider;
    LanguageChangeListener languageChangeListener;
    GameAssetManager assetManager;

    SettingsModel settingsModel;
    PauseBackground pauseBackground;
    MenuButton backButton;
    MenuButton saveButton;
    BitmapFont settingsNamesFont;
    Button soundButton;
    Button gameTimerButton;
    Button blueTeamButton;
    Button greenTeamButton;
    Button buttonTutorial;
    Button buttonVibrate;

    MySprite greenFaceSprite;
    MySprite blueFaceSprite;

    Label labelTitle;
    Label labelSound;
    Label labelSelectTeam;
    Label gameTimerLabel;

    Label languageLabel;
    Label labelTutorial;
    Label labelVibrate;

    SelectBox<String> selectBox;

    /**
     * checkTouch sets one of these two fields and endTouch reads it and clears it; touchedButton
     * is handled first when both are set.
     */
    MenuButton touchedButton;
    Button touchedSettingsButton;

    /**
     * Height of the central panel, and the y of its top edge, which the rows below are laid out
     * from.
     */
    float menuHeight;
    float menuTopPosY;
    float initialTitlePosY;

    /**
     * Computed in the constructor from the face sprites and read on every draw.
     */
    Vector2 greenSpriteSize;
    Vector2 blueSpriteSize;
    Vector2 blueSpritePos;
    Vector2 greenSpritePos;

    /**
     * Holds the batch colour so the team faces can be dimmed and full alpha restored afterwards.
     */
    Color c;

    Stage stage;

    /**
     * Reads the stored settings, builds every widget and lays out the whole panel from top to
     * bottom. Positions depend on the order of the steps: each row reads the y of the row above
     * it.
     */
    public SettingsMenu(DataProviderSQLite dataProvider, Stage stage, LanguageChangeListener languageChangeListener) {

        this.dataProvider = dataProvider;
        this.stage = stage;
        this.languageChangeListener = languageChangeListener;
        this.assetManager = GameAssetManager.getInstance();

        // A null listener means the language drop-down cannot report changes, so that section is
        // hidden.
        if (this.languageChangeListener == null) {
            isShowLanguageSetting = false;
        }

        // The stored model gives the starting state of the sound, timer and vibration switches.
        settingsModel = dataProvider.selectSettings();

        pauseBackground = new PauseBackground();
        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190f, true);
        saveButton = new MenuButton(MainGameActivity.getString("buttonSave"), 190f, Align.center);
        backButton.setName("backButton");
        saveButton.setName("saveButton");

        // Scaled to RATIO_1920 with linear filtering so the scaled glyphs stay smooth; integer
        // positions are turned off so fractional scaled coordinates are not snapped.
        BitmapFont titleFont = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        titleFont.getData().setScale(GameConstants.RATIO_1920);
        titleFont.setUseIntegerPositions(false);
        titleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        settingsNamesFont = GameAssetManager.getInstance().get("fonts/roboto_40.fnt", BitmapFont.class);
        settingsNamesFont.getData().setScale(GameConstants.RATIO_1920);
        settingsNamesFont.setUseIntegerPositions(false);
        settingsNamesFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        soundButton = new Button("switch_off", "switch_off", "switch_on", true);
        soundButton.setName("soundButton");
        soundButton.setChecked(settingsModel.getIsSoundOn());

        gameTimerButton = new Button("switch_off", "switch_off", "switch_on", true);
        gameTimerButton.setName("gameTimerButton");
        gameTimerButton.setChecked(settingsModel.getGameTimerOn());

        blueTeamButton = new Button("switch_off", "switch_off", "switch_on", true);
        blueTeamButton.setName("blueTeamButton");
        greenTeamButton = new Button("switch_off", "switch_off", "switch_on", true);
        greenTeamButton.setName("greenTeamButton");

        buttonTutorial = new Button("switch_off", "switch_off", "switch_on", true);
        buttonTutorial.setName("buttonTutorial");

        buttonVibrate = new Button("switch_off", "switch_off", "switch_on", true);
        buttonVibrate.setName("buttonVibrate");
        buttonVibrate.setChecked(settingsModel.getVibrationOn());

        // A checked tutorial switch means the level tutorial is not complete and will be shown
        // again; if there is no tutorial row, the switch keeps its default.
        if (isShowLanguageSetting) {
            TutorialModel mainMapTutorial = dataProvider.selectTutorial("level");
            if (mainMapTutorial != null) {
                buttonTutorial.setChecked(!mainMapTutorial.isComplete());
            }
        }

        // The team comes from GameConstants.PLAYER_TEAM rather than the model; any value other
        // than "Blue" checks the green switch.
        if (GameConstants.PLAYER_TEAM.equals("Blue")) {
            blueTeamButton.setChecked(true);
            greenTeamButton.setChecked(false);
        } else {
            blueTeamButton.setChecked(false);
            greenTeamButton.setChecked(true);
        }

        greenFaceSprite =  GameAssetManager.getGuiPixSprite("face_1-3_green");
        blueFaceSprite =  GameAssetManager.getGuiPixSprite("face_1-3_blue");

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(titleFont, null);
        Label.LabelStyle smallWhiteLabelStyle = new Label.LabelStyle(settingsNamesFont, null);

        labelTitle = new Label(MainGameActivity.getString("menuSettings"), titleLabelStyle);

        labelSound = new Label(MainGameActivity.getString("soundEffects") + ":", smallWhiteLabelStyle);
        labelSelectTeam = new Label(MainGameActivity.getString("yourTeam") + ":", smallWhiteLabelStyle);
        gameTimerLabel = new Label(MainGameActivity.getString("gameTimer") + ":", smallWhiteLabelStyle);

        languageLabel = new Label(MainGameActivity.getString("language") + ":", smallWhiteLabelStyle);
        labelTutorial = new Label(MainGameActivity.getString("tutorialShowAgain") + ":", smallWhiteLabelStyle);
        labelVibrate = new Label(MainGameActivity.getString("vibration") + ":", smallWhiteLabelStyle);

        if (isShowLanguageSetting) {
            // The skin's style is reused with its fonts replaced, so the list entries use the same
            // font as the labels.
            SelectBox.SelectBoxStyle selectBoxStyle = GameAssetManager.getInstance().get("example/uiskin.json", Skin.class).get(SelectBox.SelectBoxStyle.class);
            selectBoxStyle.font = settingsNamesFont;
            selectBoxStyle.listStyle.font = settingsNamesFont;

            selectBox = new SelectBox<String>(selectBoxStyle);
            selectBox.setItems("English", "Russian", "Chinese", "Japanese", "Korean", "Spanish", "Portuguese", "French", "Arabic", "Hindi", "Farsi");
            selectBox.setAlignment(Align.center);

            // Maps the stored language symbol to its display name; a symbol with no match leaves
            // the box's current selection unchanged.
            if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_ENGLISH)) {
                selectBox.setSelected("English");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_RUSSIAN)) {
                selectBox.setSelected("Russian");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_CHINESE)) {
                selectBox.setSelected("Chinese");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_SPANISH)) {
                selectBox.setSelected("Spanish");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_PORTUGUESE)) {
                selectBox.setSelected("Portuguese");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_FRENCH)) {
                selectBox.setSelected("French");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_ARABIC)) {
                selectBox.setSelected("Arabic");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_HINDI)) {
                selectBox.setSelected("Hindi");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_JAPANESE)) {
                selectBox.setSelected("Japanese");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_KOREAN)) {
                selectBox.setSelected("Korean");
            } else if (settingsModel.getLanguage().equals(LangUtils.LANG_SYMBOL_FARSI)) {
                selectBox.setSelected("Farsi");
            }
        }

        // Leaves room for a button row above and below the panel. With a 1080 screen height, a 100
        // px button and 40 px padding: 1080 - (100 + 80) * 2 = 720, so menuTopPosY = 540 + 360 =
        // 900 and the panel bottom is at 180.
        menuHeight = GameConstants.SCREEN_HEIGHT_PX - (backButton.getHeight() + buttonsPadding * 2) * 2;
        menuTopPosY = GameConstants.HALF_SCREEN_HEIGHT_PX + menuHeight * 0.5f;

        // The background needs its top, its bottom and its height to match the computed panel.
        pauseBackground.setTopPosY(menuTopPosY);
        pauseBackground.setBottomPosY(menuTopPosY - menuHeight);
        pauseBackground.setBlockHeight(menuHeight);

        backButton.setPosition(new Vector2(buttonsPadding, buttonsPadding));
        saveButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - saveButton.getFullWidth() - buttonsPadding, buttonsPadding));

        // Centres the title's cap height in the band above the panel. With the numbers above and a
        // cap height of 30: (1080 - 900 - 30) / 2 = 75, giving y = 900 + 75 - 30 = 945.
        float titleOffset = (GameConstants.SCREEN_HEIGHT_PX - menuTopPosY - titleFont.getCapHeight()) * 0.5f;
        labelTitle.setPosition(buttonsPadding, menuTopPosY + titleOffset - titleFont.getCapHeight());
        // setBounds sets the position again together with the size, so the label box covers the
        // whole band above the panel.
        labelTitle.setBounds(buttonsPadding, menuTopPosY, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX - menuTopPosY);

        // settings boxes
        initialTitlePosY = (menuTopPosY - settingsNamesFont.getCapHeight()) - buttonsPadding;

        gameTimerLabel.setPosition(buttonsPadding, initialTitlePosY);
        if (isShowLanguageSetting) {
            // Right-aligned on the first row and nudged down 10 px so it lines up with the label
            // text.
            selectBox.setPosition(GameConstants.SCREEN_WIDTH_PX - selectBoxWidth - buttonsPadding, initialTitlePosY - 10f);
            selectBox.setSize(selectBoxWidth, selectBoxHeight);
            selectBox.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    System.out.println("------> selectBox.event = " + event.toString() + " | target.name = " + event.getTarget().getName());
                    System.out.println("-------> selectedItem = " + selectBox.getSelected());

                    // The selected symbol decides between applying the language now and loading
                    // extended fonts first.
                    if (LangUtils.getIsLangExtended(getSelectedLangSymbol())) {
                        // extended fonts have to be loaded first, the language is applied in draw()
                        isChangeLanguageAfterLoad = true;
                        GameAssetManager.getInstance().loadExtendedFonts(getSelectedLangSymbol());
                    } else {
                        changeLanguage(getSelectedLangSymbol());
                    }
                }
            });
        }

        // Each later row sits one cap height plus settingsPaddingInside below the row above it.
        labelSound.setPosition(buttonsPadding, gameTimerLabel.getY()  - settingsNamesFont.getCapHeight() - settingsPaddingInside);
        labelVibrate.setPosition(buttonsPadding, labelSound.getY() - settingsNamesFont.getCapHeight() - settingsPaddingInside);

        // Right-aligns the tutorial label so it fits with its switch at the right edge: x = width
        // - textWidth - 2 * padding - switchWidth.
        float tutorialTextWidth = GfxUtils.getTextFontWidth(settingsNamesFont, MainGameActivity.getString("tutorialShowAgain"));
        labelTutorial.setPosition(GameConstants.SCREEN_WIDTH_PX - tutorialTextWidth - buttonsPadding * 2f - buttonTutorial.getWidth(), labelSound.getY());


        // Must run after the labels and select box are placed, because it reads their positions
        // and text widths.
        initButtonsPositions();

        labelSelectTeam.setPosition(labelSound.getX(), labelVibrate.getY() - settingsNamesFont.getCapHeight() - settingsPaddingInside);

        // Face sprites are scaled by the same ratio as the fonts and paddings.
        greenSpriteSize = new Vector2(GameConstants.RATIO_1920 * greenFaceSprite.getWidth(), GameConstants.RATIO_1920 * greenFaceSprite.getHeight());
        blueSpriteSize = new Vector2(GameConstants.RATIO_1920 * blueFaceSprite.getWidth(), GameConstants.RATIO_1920 * blueFaceSprite.getHeight());

        // blue
        blueSpritePos = new Vector2(labelSelectTeam.getX(), labelSelectTeam.getY() - blueSpriteSize.y + labelSelectTeam.getHeight() - settingsPaddingInside);
        // green
        greenSpritePos = new Vector2(blueSpritePos.x + blueSpriteSize.x + buttonsPadding, blueSpritePos.y);

        // Each team switch is centred horizontally under its face, one padding below it.
        blueTeamButton.setPosition(blueSpritePos.x + (blueSpriteSize.x - blueTeamButton.getWidth()) * .5f, blueSpritePos.y - blueTeamButton.getHeight() - buttonsPadding);
        greenTeamButton.setPosition(greenSpritePos.x + (greenSpriteSize.x - greenTeamButton.getWidth()) * .5f, greenSpritePos.y - greenTeamButton.getHeight() - buttonsPadding);
    }

    /**
     * Puts each switch just past its label's text width, the language label to the left of the
     * select box, and the tutorial switch at the right edge on the sound row. It reads the current
     * label text, so it must run again whenever the text changes.
     */
    private void initButtonsPositions() {
        gameTimerButton.setPosition(new Vector2(gameTimerLabel.getX() + GfxUtils.getTextFontWidth(settingsNamesFont, gameTimerLabel.getText().toString()) + buttonsPadding, gameTimerLabel.getY()));
        soundButton.setPosition(new Vector2(labelSound.getX() + GfxUtils.getTextFontWidth(settingsNamesFont, labelSound.getText().toString()) + buttonsPadding, labelSound.getY()));

        if (isShowLanguageSetting) {
            languageLabel.setPosition(selectBox.getX() - GfxUtils.getTextFontWidth(settingsNamesFont, languageLabel.getText().toString()) - buttonsPadding, initialTitlePosY);
        }
        buttonTutorial.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - buttonTutorial.getWidth() - buttonsPadding, soundButton.getYpos()));
        buttonVibrate.setPosition(new Vector2(labelVibrate.getX() + GfxUtils.getTextFontWidth(settingsNamesFont, labelVibrate.getText().toString()) + buttonsPadding, labelVibrate.getY()));
    }

    /**
     * Passes the call on to the background and the two menu buttons.
     */
    public void setRepeatedImage() {
        pauseBackground.setRepeatedImage();
        backButton.setRepeatedImage();
        saveButton.setRepeatedImage();
    }

    /**
     * Draws the background, the buttons, the labels, the team faces and then the switches, in that
     * order. It also polls for deferred language loading, so it must be called every frame while a
     * change is pending.
     */
    public void draw(Batch batch) {
        pauseBackground.draw(batch);
        backButton.draw(batch);
        saveButton.draw(batch);

        labelTitle.draw(batch, 1f);
        // The language and tutorial controls share the same visibility flag.
        if (isShowLanguageSetting) {
            languageLabel.draw(batch, 1f);
            selectBox.draw(batch, 1f);

            labelTutorial.draw(batch, 1f);
            buttonTutorial.draw(batch);
        }

        labelVibrate.draw(batch, 1f);
        buttonVibrate.draw(batch);

        gameTimerLabel.draw(batch, 1f);
        labelSound.draw(batch, 1f);
        labelSelectTeam.draw(batch, 1f);

        // The team that is not chosen has its face drawn at 0.3 alpha; alpha goes back to 1 before
        // the switches are drawn.
        c = batch.getColor();
        if (blueTeamButton.getChecked()) {
            batch.setColor(c.r, c.g, c.b, 1f);
        } else {
            batch.setColor(c.r, c.g, c.b, 0.3f);
        }
        batch.draw(blueFaceSprite.getTexture(), blueSpritePos.x, blueSpritePos.y, blueSpriteSize.x, blueSpriteSize.y);

        if (greenTeamButton.getChecked()) {
            batch.setColor(c.r, c.g, c.b, 1f);
        } else {
            batch.setColor(c.r, c.g, c.b, 0.3f);
        }
        batch.draw(greenFaceSprite.getTexture(), greenSpritePos.x, greenSpritePos.y, greenSpriteSize.x, greenSpriteSize.y);

        batch.setColor(c.r, c.g, c.b, 1f);
        gameTimerButton.draw(batch);
        soundButton.draw(batch);
        blueTeamButton.draw(batch);
        greenTeamButton.draw(batch);

        // apply the pending language once the extended fonts are loaded
        if (isChangeLanguageAfterLoad && assetManager.update()) {
            isChangeLanguageAfterLoad = false;

            changeLanguage(getSelectedLangSymbol());
        }
    }

    /**
     * Opening reloads the model and adds the select box to the stage, so it gets input. Closing
     * removes the box through an action that runs on the stage's next act.
     */
    public void setIsOpen(boolean isShow) {
        isOpen = isShow;

        if (isOpen) {
            settingsModel = dataProvider.selectSettings();

            // Team and game timer cannot change while a level is loaded, so their switches are
            // marked unavailable and checkTouch skips them.
            changeTeamAvailable = !LevelScreen.getIsLoaded();

            blueTeamButton.setIsAvailable(changeTeamAvailable);
            greenTeamButton.setIsAvailable(changeTeamAvailable);
            gameTimerButton.setIsAvailable(changeTeamAvailable);

            if (isShowLanguageSetting) {
                stage.addActor(selectBox);
            }

            MainGameActivity.showAds(true);
        } else {
            if (isShowLanguageSetting) {
                selectBox.addAction(Actions.removeActor());
            }
            MainGameActivity.showAds(false);
        }
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    /**
     * Tests buttons in a fixed order and stops at the first hit, returning true so the caller
     * knows the touch was used. Unavailable team and timer switches, and the hidden tutorial
     * switch, are skipped.
     */
    public boolean checkTouch(Vector2 touch) {
        System.out.println("-----> checkTouch()");

        if (backButton.checkTouch(touch)) {
            touchedButton = backButton;
            return true;
        }
        if (saveButton.checkTouch(touch)) {
            touchedButton = saveButton;
            return true;
        }
        if (soundButton.checkTouch(touch)) {
            touchedSettingsButton = soundButton;
            return true;
        }
        if (changeTeamAvailable && gameTimerButton.checkTouch(touch)) {
            touchedSettingsButton = gameTimerButton;
            return true;
        }
        if (changeTeamAvailable && blueTeamButton.checkTouch(touch)) {
            touchedSettingsButton = blueTeamButton;
            return true;
        }
        if (changeTeamAvailable && greenTeamButton.checkTouch(touch)) {
            touchedSettingsButton = greenTeamButton;
            return true;
        }

        if (buttonVibrate.checkTouch(touch)) {
            Gdx.app.log("SettingsMenu", "-----------> buttonVibrate.checkTouch = true;");
            touchedSettingsButton = buttonVibrate;
            return true;
        }
        if (isShowLanguageSetting && buttonTutorial.checkTouch(touch)) {
            System.out.println("-----> touchedSettingsButton = buttonTutorial");
            touchedSettingsButton = buttonTutorial;
            return true;
        }

        return false;
    }

    /**
     * Acts on the button recorded by checkTouch. Back and save both save, and the menu closes only
     * when the save reports success. The recorded button always gets its endTouch and is cleared,
     * even when saving fails.
     */
    public void endTouch() {
        if (touchedButton != null) {
            if (touchedButton.getName().equals("backButton") || touchedButton.getName().equals("saveButton")) {
                if (saveSettings()) {
                    // These three values are copied back from the model and this menu does not
                    // edit them; game speed is pushed to a loaded level right away.
                    GameConstants.GAME_SPEED = settingsModel.getGameSpeed();
                    GameConstants.IS_MUSIC_ON = settingsModel.getIsMusicOn();
                    GameConstants.LANG = settingsModel.getLanguage();
                    if (LevelScreen.getIsLoaded()) {
                        LevelScreen.updateGameSpeed();
                    }

                    setIsOpen(false);
                }
            }

            touchedButton.endTouch();
            touchedButton = null;
            return;
        }
        // Sound, timer and tutorial need no extra work here because their switch state is read
        // when saving.
        if (touchedSettingsButton != null) {
            if (touchedSettingsButton.getName().equals("soundButton")) {
                // NOTHING
            } else if (touchedSettingsButton.getName().equals("blueTeamButton")) {
                greenTeamButton.setChecked(!greenTeamButton.getChecked());
            } else if (touchedSettingsButton.getName().equals("greenTeamButton")) {
                blueTeamButton.setChecked(!blueTeamButton.getChecked());
            } else if (touchedSettingsButton.getName().equals("gameTimerButton")) {
                // NOTHING
            } else if (touchedSettingsButton.getName().equals("buttonTutorial")) {
                System.out.println("-----> touchedSettingsButton.setChecked(!buttonTutorial.getChecked())");
                System.out.println("-----> buttonTutorial.getChecked() = " + buttonTutorial.getChecked());
            } else if (buttonVibrate.getName().equals("buttonVibrate")) {
                Gdx.app.log("SettingsMenu", "-----------> buttonVibrate.endTouch = true;");
            }

            touchedSettingsButton.endTouch();
            touchedSettingsButton = null;
        }
    }

    /**
     * Copies switch states into the model, publishes them to GameConstants, then writes the model.
     * GameConstants is updated before the write, so the runtime values change even when the
     * database update fails.
     */
    private boolean saveSettings() {
        settingsModel.setIsSoundOn(soundButton.getChecked());
        settingsModel.setGameTimerOn(gameTimerButton.getChecked());

        // Keeps the stored team if neither switch is checked.
        String selTeam = settingsModel.getTeam();
        if (blueTeamButton.getChecked()) {
            selTeam = "Blue";
        } else if (greenTeamButton.getChecked()) {
            selTeam = "Green";
        }
        settingsModel.setTeam(selTeam);

        // The listener is told only when the selected language differs from the stored one.
        if (isShowLanguageSetting && !settingsModel.getLanguage().equals(getSelectedLangSymbol())) {
            settingsModel.setLanguage(getSelectedLangSymbol());

            // change language
            if (languageChangeListener != null) {
                languageChangeListener.onLanguageChanged(getSelectedLangSymbol());
            }
        }

        settingsModel.setVibrationOn(buttonVibrate.getChecked());

        GameConstants.IS_SOUND_ON = settingsModel.getIsSoundOn();
        GameConstants.IS_MUSIC_ON = settingsModel.getIsMusicOn();
        GameConstants.PLAYER_TEAM = settingsModel.getTeam();
        GameConstants.GAME_TIMER_ON = settingsModel.getGameTimerOn();
        GameConstants.VIBRATION_ON = settingsModel.getVibrationOn();

        // The tutorial row below is written separately, and its result does not affect the return
        // value.
        int updatedRows = dataProvider.updateSettings(settingsModel);

        if (isShowLanguageSetting) {
            TutorialModel mainMapModel = dataProvider.selectTutorial("level");
            if (mainMapModel != null) {
                mainMapModel.setComplete(!buttonTutorial.getChecked());
                dataProvider.updateTutorial(mainMapModel);
            }
        }

        // Success means exactly one settings row was updated; zero or several rows count as
        // failure and keep the menu open.
        return updatedRows == 1;
    }

    /**
     * Turns the display name into its language symbol, falling back to English. It needs
     * selectBox, so it is only called when the language setting is shown.
     */
    private String getSelectedLangSymbol() {
        if (selectBox.getSelected().equals("Russian")) {
            return LangUtils.LANG_SYMBOL_RUSSIAN;
        } else if (selectBox.getSelected().equals("English")) {
            return LangUtils.LANG_SYMBOL_ENGLISH;
        } else if (selectBox.getSelected().equals("Chinese")) {
            return LangUtils.LANG_SYMBOL_CHINESE;
        } else if (selectBox.getSelected().equals("Arabic")) {
            return LangUtils.LANG_SYMBOL_ARABIC;
        } else if (selectBox.getSelected().equals("Hindi")) {
            return LangUtils.LANG_SYMBOL_HINDI;
        } else if (selectBox.getSelected().equals("Spanish")) {
            return LangUtils.LANG_SYMBOL_SPANISH;
        } else if (selectBox.getSelected().equals("Portuguese")) {
            return LangUtils.LANG_SYMBOL_PORTUGUESE;
        } else if (selectBox.getSelected().equals("French")) {
            return LangUtils.LANG_SYMBOL_FRENCH;
        } else if (selectBox.getSelected().equals("Japanese")) {
            return LangUtils.LANG_SYMBOL_JAPANESE;
        } else if (selectBox.getSelected().equals("Korean")) {
            return LangUtils.LANG_SYMBOL_KOREAN;
        } else if (selectBox.getSelected().equals("Farsi")) {
            return LangUtils.LANG_SYMBOL_FARSI;
        }

        return LangUtils.LANG_SYMBOL_ENGLISH;
    }

    /**
     * Switches the game's language at once and rebuilds every translated text on the panel;
     * nothing is written to the database until back or save. New back and save buttons are built
     * with the new strings and placed as in the constructor.
     */
    private void changeLanguage(String langSymbol) {
        GameConstants.LANG = langSymbol;

        // extended languages need the fonts re-applied
        if (LangUtils.getIsLangExtended(langSymbol)) {
            initChineseFonts();
        }

        System.out.println("-----> changeLanguage() langSymbol = " + langSymbol);

        MainGameActivity.changeLanguage(langSymbol);

        // Prints a sample string to show the new language took effect.
        String testString = MainGameActivity.getString("menuSettings");
        System.out.println("-----> testString = " + testString);

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190f, true);
        backButton.setName("backButton");
        backButton.setPosition(new Vector2(buttonsPadding, buttonsPadding));
        saveButton = new MenuButton(MainGameActivity.getString("buttonSave"), 190f, Align.center);
        saveButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - saveButton.getFullWidth() - buttonsPadding, buttonsPadding));
        saveButton.setName("saveButton");

        labelTitle.setText(MainGameActivity.getString("menuSettings"));

        labelSound.setText(MainGameActivity.getString("soundEffects") + ":");
        labelSelectTeam.setText(MainGameActivity.getString("yourTeam") + ":");
        gameTimerLabel.setText(MainGameActivity.getString("gameTimer") + ":");

        languageLabel.setText(MainGameActivity.getString("language") + ":");
        labelTutorial.setText(MainGameActivity.getString("tutorialShowAgain") + ":");
        // The tutorial label is right-aligned again because its width changes with the
        // translation.
        float tutorialTextWidth = GfxUtils.getTextFontWidth(settingsNamesFont, MainGameActivity.getString("tutorialShowAgain"));
        labelTutorial.setPosition(GameConstants.SCREEN_WIDTH_PX - tutorialTextWidth - buttonsPadding * 2f - buttonTutorial.getWidth(), labelSound.getY());
        labelVibrate.setText(MainGameActivity.getString("vibration") + ":");
        buttonVibrate.setPosition(new Vector2(labelVibrate.getX() + GfxUtils.getTextFontWidth(settingsNamesFont, labelVibrate.getText().toString()) + buttonsPadding, labelVibrate.getY()));

        // Runs last so the switches are placed after the new label widths.
        initButtonsPositions();
    }

    /**
     * Reloads both fonts with the same scale and filtering as the constructor and gives new styles
     * to every label. The select box style is not changed here.
     */
    private void initChineseFonts() {
        BitmapFont titleFont = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        titleFont.getData().setScale(GameConstants.RATIO_1920);
        titleFont.setUseIntegerPositions(false);
        titleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        settingsNamesFont = GameAssetManager.getInstance().get("fonts/roboto_40.fnt", BitmapFont.class);
        settingsNamesFont.getData().setScale(GameConstants.RATIO_1920);
        settingsNamesFont.setUseIntegerPositions(false);
        settingsNamesFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(titleFont, null);
        Label.LabelStyle smallWhiteLabelStyle = new Label.LabelStyle(settingsNamesFont, null);

        labelTitle.setStyle(titleLabelStyle);

        labelSound.setStyle(smallWhiteLabelStyle);
        labelSelectTeam.setStyle(smallWhiteLabelStyle);
        gameTimerLabel.setStyle(smallWhiteLabelStyle);

        languageLabel.setStyle(smallWhiteLabelStyle);
        labelTutorial.setStyle(smallWhiteLabelStyle);
        labelVibrate.setStyle(smallWhiteLabelStyle);
    }

    /**
     * Receives the new language symbol when a saved language differs from the stored one.
     */
    public interface LanguageChangeListener {
        void onLanguageChanged(String langSymbol);
    }

}
