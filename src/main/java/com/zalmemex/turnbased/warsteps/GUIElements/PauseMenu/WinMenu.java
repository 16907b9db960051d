/*
 * Builds and runs the end-of-level result panel shown over a finished match. The constructor loads
 * the player and level records through the SQLite data provider, then lays out the title,
 * description, map name, army list and two buttons from the scaled fonts' cap heights.
 * setSoldiersList stores the outcome, restyles the text and buttons for a win or a loss, and fills
 * the army list. setIsOpen then reacts to the play mode: it sends end-of-game messages for
 * Bluetooth or web socket matches, adds cash labels for career and adds name blocks for online
 * play. While the shared AcceptMenu is open it gets all drawing and input; otherwise checkTouch
 * records the pressed button and endTouch acts on it.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.User.UsernameBlock;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.PlayerModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.util.ArrayList;

public class WinMenu {
    Label titleLabel, descriptionLabel, mapNameLabel;
    /**
     * These defaults are replaced with localized strings in the constructor and in
     * setSoldiersList; mapName is also the key for the database level lookup, the static level
     * info and the localized map label.
     */
    String titleComplete = "MISSION COMPLETE", descriptionComplete = "ALL ENEMIES WERE DESTROYED", mapName = "";
    /**
     * Every spacing value is multiplied by RATIO_1920, so a layout measured in units of a
     * 1920-wide reference keeps its proportions on other screens.
     */
    float titlePadding = GameConstants.RATIO_1920 * 30, itemsPadding = GameConstants.RATIO_1920 * 50;
    float paddingCash = GameConstants.RATIO_1920 * 40, paddingCashSprite = GameConstants.RATIO_1920 * 20, paddingLeft = GameConstants.RATIO_1920 * 70;
    /**
     * isOpen is only stored and returned here; isComplete stays false until setSoldiersList
     * assigns it, and setIsOpen and initCash read it.
     */
    boolean isOpen = false, isComplete = false;
    MySprite cashSprite;
    Vector2 cashSpritePos, cashSpriteSize;
    /**
     * touchedButton holds the button hit in checkTouch until endTouch acts on it and clears it.
     */
    MenuButton leftButton, rightButton, touchedButton = null;
    /**
     * Both labels stay null until the runnable posted by initCash runs, and draw skips them while
     * null.
     */
    Label labelCash, labelEarnedCash;
    /**
     * Created only for web socket play in setIsOpen, and always in pairs, so draw checks only the
     * first one.
     */
    UsernameBlock client1NameBlock, client2NameBlock;
    /**
     * Cleared for the three multiplayer modes in setIsOpen and set back to true only in the career
     * branch.
     */
    boolean isSinglePlayer = true;
    ArmyHorizontalList armyList;
    PauseBackground pauseBackground;
    /**
     * AcceptMenu is obtained through getInstance; while it is open it takes over both drawing and
     * touch handling from this panel.
     */
    AcceptMenu acceptMenu;
    float menuWidth, menuHeight, menuTopPosY;
    /**
     * Cleared for Bluetooth and web socket play, which hides the left button and makes checkTouch
     * ignore it.
     */
    boolean isPlayAgainVisible = true;
    /**
     * setSoldiersList reads this flag, so setWinByCapture has to be called before it to change the
     * description.
     */
    boolean isWinByCapture = false;
    LevelModel levelModel;
    PlayerModel playerModel;
    DataProviderSQLite dataProvider;
    /**
     * Used only for the hot seat title in setSoldiersList, which reads whatever setPlayerTitle
     * last stored.
     */
    String playerTitle;

    public WinMenu(String mapName, ArrayList<Soldier> soldiersList) {
        this.mapName = mapName;
        pauseBackground = new PauseBackground();
        acceptMenu = AcceptMenu.getInstance();
        dataProvider = new DataProviderSQLite();
        // The stored level record is merged with the static level info for the current screen
        // type; its reward later feeds the career cash labels in initCash.
        playerModel = dataProvider.selectPlayer();
        levelModel = dataProvider.selectLevel(this.mapName);
        levelModel.setInfoLevelData(MapsInfo.getLevelModel(this.mapName), GraphicInterface.screenType);

        // Each of the three fonts gets the same setup: fractional glyph positions, scaling by
        // RATIO_1920 and linear texture filtering, so the scaled text is drawn smoothly.
        BitmapFont roboto_55Font = GameAssetManager.getInstance().get("fonts/roboto_55.fnt", BitmapFont.class);
        roboto_55Font.setUseIntegerPositions(false);
        roboto_55Font.getData().setScale(GameConstants.RATIO_1920);
        roboto_55Font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont robotoFont = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        robotoFont.setUseIntegerPositions(false);
        robotoFont.getData().setScale(GameConstants.RATIO_1920);
        robotoFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont XC0_65Font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        XC0_65Font.setUseIntegerPositions(false);
        XC0_65Font.getData().setScale(GameConstants.RATIO_1920);
        XC0_65Font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle titleLabelStyle = new Label.LabelStyle(roboto_55Font, null);
        Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle(robotoFont, null);
        Label.LabelStyle mapNameLabelStyle = new Label.LabelStyle(XC0_65Font, null);

        titleLabel  = new Label("", titleLabelStyle);

        descriptionLabel = new Label("", descriptionLabelStyle);
        descriptionLabel.setColor(Color.valueOf("#8b8b8b"));

        mapNameLabel = new Label(MainGameActivity.getString(this.mapName), mapNameLabelStyle);
        mapNameLabel.setColor(Color.valueOf("#ffffff"));

        leftButton = new MenuButton(MainGameActivity.getString("buttonPlayAgain"), 390f, true);
        leftButton.setName("play_again");
        armyList = new ArmyHorizontalList(soldiersList);

        // isComplete still holds its initial false here, so this branch applies the fail styling;
        // setSoldiersList later overwrites the texts, colours and right button name for the real
        // outcome.
        if (isComplete) {
            titleComplete = MainGameActivity.getString("missionComplete");
            descriptionComplete = MainGameActivity.getString("enemiesDestroyed");
            titleLabel.setColor(Color.valueOf("#9bc73c"));
            pauseBackground.setWinBlock();
            rightButton = new MenuButton(MainGameActivity.getString("buttonAccept"), 390f, false);
            rightButton.setName("submit");
        } else {
            titleComplete = MainGameActivity.getString("missionFail");
            descriptionComplete = MainGameActivity.getString("lostSoldiers");
            titleLabel.setColor(Color.valueOf("#c73b3a"));
            pauseBackground.setFailBlock();
            rightButton = new MenuButton(MainGameActivity.getString("buttonMenu"), 390f, false);
            rightButton.setName("main_menu");
        }
        leftButton.setRepeatedImage();
        rightButton.setRepeatedImage();

        menuWidth = GameConstants.SCREEN_WIDTH_PX;
        // Two title paddings, two title cap heights, two item paddings and the army list height.
        // For example, with RATIO_1920 = 1, a cap height of 40 and a list height of 200, this
        // gives 60 + 80 + 100 + 200 = 440.
        menuHeight = 2 * titlePadding + 2 * roboto_55Font.getCapHeight() + 2 * itemsPadding + armyList.getHeight();
        // Centres the block vertically and raises it by 40 scaled units. With a screen height of
        // 1080 and the height above, the top is 540 + 220 + 40 = 800.
        menuTopPosY = GameConstants.HALF_SCREEN_HEIGHT_PX + menuHeight / 2 + GameConstants.RATIO_1920 * 40;

        pauseBackground.setBlockHeight(menuHeight);
        pauseBackground.setTopPosY(menuTopPosY);
        pauseBackground.setBottomPosY(menuTopPosY - menuHeight);

        // The title band runs from the menu top down by two paddings plus one cap height; in the
        // example its bottom is at 800 - 60 - 40 = 700.
        titleLabel.setBounds(0, menuTopPosY - titlePadding * 2 - roboto_55Font.getCapHeight(), GameConstants.SCREEN_WIDTH_PX, titlePadding * 2 + roboto_55Font.getCapHeight());
        // The description sits directly under the title band, one body-font cap height tall, and
        // the army list is positioned from its y.
        descriptionLabel.setBounds(0, titleLabel.getY() - robotoFont.getCapHeight(), GameConstants.SCREEN_WIDTH_PX, robotoFont.getCapHeight());
        mapNameLabel.setPosition(paddingLeft, menuTopPosY - (2 * titlePadding + roboto_55Font.getCapHeight() + robotoFont.getCapHeight()) / 2 - XC0_65Font.getCapHeight() / 2 - roboto_55Font.getCapHeight());
        titleLabel.setAlignment(Align.center);
        descriptionLabel.setAlignment(Align.center);

        // Provisional position; setSoldiersList applies it again after the list has been filled.
        armyList.setTopPosY(descriptionLabel.getY() - itemsPadding);

        leftButton = new MenuButton(MainGameActivity.getString("buttonPlayAgain"), 390f, true);
        leftButton.setName("play_again");

        // Centres the left button vertically in the space below the menu. With a menu bottom of
        // 360, the button's centre lands at y 180.
        leftButton.setPosition(new Vector2(paddingLeft, (menuTopPosY - menuHeight) / 2 - leftButton.getHeight() / 2));
        // Mirrors the left button against the right edge with the same padding and takes the left
        // button's y, so both sit on one row.
        rightButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - rightButton.getWidth() - paddingLeft, leftButton.getYpos()));
        leftButton.setRepeatedImage();
        rightButton.setRepeatedImage();
        // Gives the shared confirmation panel the same height as this panel.
        acceptMenu.setMenuHeight(menuHeight);
    }

    public void setRepeatedImage() {
        armyList.setRepeatedImage();
    }

    /**
     * While the confirmation panel is open it is the only thing drawn, and the result panel is
     * hidden until it closes.
     */
    public void draw(Batch batch) {
        if (acceptMenu.getIsOpen()) {
            acceptMenu.draw(batch);
            return;
        }
        pauseBackground.draw(batch);
        titleLabel.draw(batch, 1f);
        descriptionLabel.draw(batch, 1f);
        mapNameLabel.draw(batch, 1f);
        armyList.draw(batch);

        if (isPlayAgainVisible) {
            leftButton.draw(batch);
        }
        rightButton.draw(batch);

        // The cash sprite, cash labels and name blocks are created later by initCash or setIsOpen,
        // so each is drawn only once it exists.
        if (cashSprite != null) {
            batch.draw(cashSprite.getTexture(), cashSpritePos.x, cashSpritePos.y, cashSpriteSize.x, cashSpriteSize.y);
        }
        if (labelCash != null) {
            labelCash.draw(batch, 1f);
        }
        if (labelEarnedCash != null) {
            labelEarnedCash.draw(batch, 1f);
        }
        if (client1NameBlock != null) {
            client1NameBlock.draw(batch);
            client2NameBlock.draw(batch);
        }
    }
    /**
     * Only stored; setSoldiersList reads it to pick the capture-specific description.
     */
    public void setWinByCapture(boolean isWinByCapture){
        this.isWinByCapture = isWinByCapture;
    }
    /**
     * Reads isComplete, so the outcome sent or shown here is whatever setSoldiersList last stored.
     */
    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) ||
                GraphicInterface.screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)
                || GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            isSinglePlayer = false;
        }
        if (isOpen) {
            // Only networked modes hide play again; hot seat keeps it.
            if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                    GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                isPlayAgainVisible = false;
                if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
                    // Sends the inverse of this device's outcome in the end-of-game message.
                    MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonGameEndMsg(!isComplete));
                    // The connection is closed on a 2-second timer, so the link stays up for that
                    // long after the end message is sent. The session model decides whether the
                    // server or the client side is closed.
                    new Timer().scheduleTask(new Timer.Task() {
                        @Override
                        public void run() {
                            if (LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer()) {
                                MainGameActivity.closeServerConnection();
                            } else {
                                MainGameActivity.closeClientConnection();
                            }
                        }
                    }, 2f);
                } else {
                    Gdx.app.log("WinMenu", "----------> playerTitle = " + playerTitle);
                    // Sends the session id, this device's outcome and the army list statistics,
                    // then reports the end to the screen manager with the same outcome.
                    MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebGameEndMsg(String.valueOf(LevelScreenMultiplayer.getBluetoothSessionModel().getSessid()), isComplete, armyList.getStats()));
                    ScreenManager.getInstance().multiplayerGameEnd(isComplete);
                }
            } else {
                if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    isSinglePlayer = true;
                    // Shows the stored cash plus this level's reward. For example, stored cash 500
                    // and reward 150 give "Cash: 650" and "+ 150". In career style initCash builds
                    // nothing when isComplete is false, so a failed mission shows no cash.
                    initCash(playerModel.getCash() + levelModel.getReward(), true);
                }
            }

            if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                SessionModel sessionModel = LevelScreenMultiplayer.getBluetoothSessionModel();
                // The first block always shows the server device's name and the second the
                // client's, whichever side this device is.
                client1NameBlock = new UsernameBlock(sessionModel.getServerDeviceName());
                client2NameBlock = new UsernameBlock(sessionModel.getClientDeviceName());
                // The win flags follow this device's role. On the server a win marks the first
                // block as the winner; on the client a win marks the second block. So a client
                // that won gives server false and client true.
                if (sessionModel.getIsDeviceServer()) {
                    if (isComplete) {
                        client1NameBlock.setIsWin(true);
                        client2NameBlock.setIsWin(false);
                    } else {
                        client1NameBlock.setIsWin(false);
                        client2NameBlock.setIsWin(true);
                    }
                } else {
                    if (isComplete) {
                        client1NameBlock.setIsWin(false);
                        client2NameBlock.setIsWin(true);
                    } else {
                        client1NameBlock.setIsWin(true);
                        client2NameBlock.setIsWin(false);
                    }
                }
                // Height of the strip above the menu; both name blocks are centred vertically
                // inside it.
                float pixelsHeight = GameConstants.SCREEN_HEIGHT_PX - menuTopPosY;

                client1NameBlock.setPos(new Vector2(50 * GameConstants.RATIO_1920, GameConstants.SCREEN_HEIGHT_PX -
                        (pixelsHeight / 2) - client1NameBlock.getBlockSize().y / 2));
                // The second block is right-aligned with the same 50-unit scaled margin as the
                // first block's left margin, at the first block's y.
                client2NameBlock.setPos(new Vector2(GameConstants.SCREEN_WIDTH_PX - client2NameBlock.getFullWidth() - 50 * GameConstants.RATIO_1920,
                        client1NameBlock.getPos().y));
            }
        }
    }

    /**
     * Stores the outcome and restyles the panel, logs an analytics event and fills the army list.
     */
    public void setSoldiersList(final ArrayList<Soldier> soldiersList, boolean isComplete) {
        this.isComplete = isComplete;
        String eventName;
        // The event name comes from GameField.screenType, while the rest of the class checks
        // GraphicInterface.screenType; any unlisted type falls back to the career event name.
        if (GameField.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            eventName = "level_complete_career";
        } else if (GameField.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            eventName = "level_complete_hot_seat";
        } else if (GameField.screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            eventName = "level_complete_bluetooth";
        } else if (GameField.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            eventName = "level_complete_online";
        } else {
            eventName = "level_complete_career";
        }
        MainGameActivity.logFirebaseEvent(eventName, Param.create("description", "win menu open isComplete = " + isComplete),
                Param.create("level_name", mapName),
                Param.create("screen_type", GameField.screenType.toString()));

        if (this.isComplete) {
            titleComplete = MainGameActivity.getString("missionComplete");
            descriptionComplete = MainGameActivity.getString("enemiesDestroyed");
            // A win or loss by capturing and holding replaces the default description.
            if (isWinByCapture){
                descriptionComplete = MainGameActivity.getString("youCapturedAndHeld");
            }
            titleLabel.setColor(Color.valueOf("#9bc73c"));
            pauseBackground.setWinBlock();
            // The right button's name switches between submit and main_menu here, and endTouch
            // dispatches on that name.
            rightButton.setText(MainGameActivity.getString("buttonAccept"));
            rightButton.setName("submit");
            leftButton.setGreen();
            rightButton.setGreen();
        } else {
            titleComplete = MainGameActivity.getString("missionFail");
            descriptionComplete = MainGameActivity.getString("lostSoldiers");
            if (isWinByCapture){
                descriptionComplete = MainGameActivity.getString("enemyCapturedAndHeld");
            }
            titleLabel.setColor(Color.valueOf("#c73b3a"));
            pauseBackground.setFailBlock();
            rightButton.setText(MainGameActivity.getString("buttonMenu"));
            rightButton.setName("main_menu");
            leftButton.setRed();
            rightButton.setRed();
        }
        // In hot seat play the title becomes the stored player title plus the localized win title,
        // replacing both the win and the fail titles.
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER))
            titleComplete = playerTitle + " - " + MainGameActivity.getString("winTitle");
        titleLabel.setText(titleComplete);
        descriptionLabel.setText(descriptionComplete);

        // The army list is filled in a runnable posted to the application thread, so the new
        // soldiers and the list position take effect on a later frame, not when this method
        // returns.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                armyList.setSoldiersList(soldiersList);
                armyList.setTopPosY(descriptionLabel.getY() - itemsPadding);
            }
        });
    }

    public void setPlayerTitle(String playerTitle) {
        this.playerTitle = playerTitle;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    /**
     * Tests targets in priority order: the open confirmation panel, then the play again button if
     * visible, then the right button, then the army list. It returns whether any of them took the
     * touch.
     */
    public boolean checkTouch(Vector2 vector2) {
        if (acceptMenu.getIsOpen()) {
            return acceptMenu.checkTouch(vector2);
        }
        if (isPlayAgainVisible && leftButton.checkTouch(vector2)) {
            touchedButton = leftButton;
            return true;
        }
        if (rightButton.checkTouch(vector2)) {
            touchedButton = rightButton;
            return true;
        }
        // An army list hit leaves touchedButton null, so the matching endTouch is forwarded to the
        // army list.
        if (armyList.checkTouch(vector2)) {
            return true;
        }
        return false;
    }

    /**
     * Completes the press started in checkTouch. Only one target reacts to a given touch, the same
     * way checkTouch chose it.
     */
    public void endTouch() {
        if (acceptMenu.getIsOpen()) {
            // A null result leaves the confirmation panel open. Any non-null result closes it, but
            // only PLAY_AGAIN_ACCEPT has an action.
            final AcceptEnum acceptResult = acceptMenu.endTouch();
            if (acceptResult != null) {
                switch (acceptResult) {
                    case PLAY_AGAIN_ACCEPT:
                        MainGameActivity.logFirebaseEvent("play_again", Param.create("description", "play again from win menu isComplete = " + isComplete));
                        // Career replays through LevelScreen and every other mode through
                        // LevelScreenMultiplayer; the panel is then marked closed.
                        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                            LevelScreen.playAgain();
                        } else {
                            LevelScreenMultiplayer.playAgain();
                        }
                        setIsOpen(false);
                        break;
                }
                acceptMenu.setIsOpen(false);

            }
            return;
        }
        if (touchedButton != null) {
            if (touchedButton.getName().equals("play_again")) {
                // Play again is not immediate: it opens the confirmation panel, and the replay
                // happens on its accept in the branch above.
                acceptMenu.setText(AcceptEnum.PLAY_AGAIN_ACCEPT);
                acceptMenu.setIsOpen(true);
            } else if (touchedButton.getName().equals("submit")) {
                if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    // Career progress for this map is saved before leaving; other modes save
                    // nothing here.
                    LevelScreen.saveLevelComplete(mapName);
                }
                if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                    Gdx.app.log("WinMenu", "----------> MainGameActivity.closeWebSocketSession() call #1");
                    MainGameActivity.closeWebSocketSession();
                    // After a win, web socket play closes the session and returns to the profile
                    // screen, career returns to map select and any other mode passes no next
                    // screen.
                    loadMainMenu(ScreenEnum.PROFILE_SCREEN);
                } else if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    loadMainMenu(ScreenEnum.MAP_SELECT_SCREEN);
                } else {
                    loadMainMenu(null);
                }
            } else if (touchedButton.getName().equals("main_menu")) {
                if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                    Gdx.app.log("WinMenu", "----------> MainGameActivity.closeWebSocketSession() call #2");
                    MainGameActivity.closeWebSocketSession();
                    loadMainMenu(ScreenEnum.PROFILE_SCREEN);
                } else if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    loadMainMenu(ScreenEnum.MAP_SELECT_SCREEN);
                } else {
                    loadMainMenu(null);
                }
            }
            // Resets the button's pressed state and clears the reference so the next touch starts
            // fresh.
            touchedButton.endTouch();
            touchedButton = null;
        } else {
            armyList.endTouch();
        }
    }

    /**
     * Goes through the loading screen, passing the requested next screen (possibly null) along,
     * and asks the activity to show ads.
     */
    public void loadMainMenu(final ScreenEnum openNextScreen) {
        Gdx.app.log("WinMenu", "-----------> loadMainMenu() openNextScreen = " + openNextScreen);
        ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_MENU_SCREEN, openNextScreen);
        MainGameActivity.showAds(true);
    }

    /**
     * All label and sprite creation runs in a runnable posted to the application thread, so the
     * cash fields stay null, and are skipped by draw, until a later frame.
     */
    public void initCash(final int cash, final boolean isCareerStyle) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gdx.app.log("WinMenu", "----------> initCash() cash = " + cash);
                BitmapFont gameFontSmooth = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);;
                gameFontSmooth.setUseIntegerPositions(false);
                gameFontSmooth.getData().setScale(GameConstants.RATIO_1920);
                gameFontSmooth.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Label.LabelStyle labelStyle = new Label.LabelStyle(gameFontSmooth, null);

                Gdx.app.log("WinMenu", "----------> init cashSprite");
                if (isCareerStyle) {
                    if (isComplete) {
                        // Career style places the coin sprite in the top-right corner of the
                        // screen, inset by paddingCash from the right and paddingCashSprite from
                        // the top.
                        cashSprite = GameAssetManager.getGuiPixSprite("GI_coins_gold");
                        cashSpriteSize = new Vector2(cashSprite.getWidth() * GameConstants.RATIO_1920, cashSprite.getHeight() * GameConstants.RATIO_1920);
                        cashSpritePos = new Vector2(GameConstants.SCREEN_WIDTH_PX - cashSpriteSize.x - paddingCash, GameConstants.SCREEN_HEIGHT_PX -
                                cashSpriteSize.y - paddingCashSprite);

                        labelCash = new Label("Cash: " + cash, labelStyle);
                        labelCash.setColor(Color.valueOf("#fed849"));
                        labelCash.setAlignment(Align.center);
                        // The total label ends paddingCashSprite left of the sprite and is exactly
                        // as wide as its text; it matches the sprite's height so its centred text
                        // lines up with the icon.
                        labelCash.setBounds(cashSpritePos.x - GfxUtils.getTextFontWidth(gameFontSmooth, labelCash.getText().toString()) - paddingCashSprite, cashSpritePos.y,
                                GfxUtils.getTextFontWidth(gameFontSmooth, labelCash.getText().toString()), cashSpriteSize.y);

                        labelEarnedCash = new Label("+ " + levelModel.getReward(), labelStyle);
                        labelEarnedCash.setColor(Color.valueOf("#fed849"));
                        labelEarnedCash.setAlignment(Align.center);
                        // The earned label starts one "CASH" text width right of the total label
                        // and sits one cap height plus padding below it.
                        labelEarnedCash.setBounds(labelCash.getX() + GfxUtils.getTextFontWidth(gameFontSmooth, "CASH"), cashSpritePos.y - gameFontSmooth.getCapHeight() - paddingCashSprite,
                                GfxUtils.getTextFontWidth(gameFontSmooth, labelEarnedCash.getText().toString()), cashSpriteSize.y);
                    }
                } else {
                    // The non-career style uses a money icon and shows only the earned amount.
                    cashSprite = GameAssetManager.getGuiPixSprite("money_ic");
                    cashSpriteSize = new Vector2(cashSprite.getWidth() * GameConstants.RATIO_1920, cashSprite.getHeight() * GameConstants.RATIO_1920);
                    cashSpritePos = new Vector2(GameConstants.SCREEN_WIDTH_PX - cashSpriteSize.x - paddingCash, GameConstants.SCREEN_HEIGHT_PX -
                            cashSpriteSize.y - paddingCashSprite);
                    // Moves the icon down by the height of the strip above the menu. With a screen
                    // height of 1080 and a menu top of 800, it drops by 280, so its top sits
                    // paddingCashSprite below the menu top instead of below the screen top.
                    cashSpritePos.y -= GameConstants.SCREEN_HEIGHT_PX - menuTopPosY;

                    labelEarnedCash = new Label("+ " + cash, labelStyle);
                    labelEarnedCash.setColor(GameConstants.mpGreenMoneyColor);
                    labelEarnedCash.setAlignment(Align.center);
                    // The earned label ends paddingCashSprite left of the icon, is as wide as its
                    // text, and is as tall as the icon.
                    labelEarnedCash.setBounds(cashSpritePos.x - GfxUtils.getTextFontWidth(gameFontSmooth, labelEarnedCash.getText().toString()) - paddingCashSprite, cashSpritePos.y,
                            GfxUtils.getTextFontWidth(gameFontSmooth, labelEarnedCash.getText().toString()), cashSpriteSize.y);
                }
            }
        });

    }
}
