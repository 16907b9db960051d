/*
 * Builds and runs the in-level heads-up display. It covers the army roster menus, the previous,
 * next and menu buttons, the end-turn button with its turn timer, the top HUD, the pause and win
 * overlays, a start-turn screen and a timed tutorial. Almost all of this state is static, so the
 * level screens drive it through static methods once an instance has been built. The constructor
 * creates the menus and buttons for the current screen type, and initBatches must run afterwards
 * to create the pause and win menus. Each frame, draw shows either one overlay or the HUD. Input
 * is split in two: checkTouch records what a touch-down hit, and endTouch acts on that record when
 * the touch is released.
 */
package com.zalmemex.turnbased.warsteps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.GUIElements.ArmySelectMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.EndTurnButton;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalAgreement;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.PauseMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.WinMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.PlayerActionMenu;
import com.zalmemex.turnbased.warsteps.GUIElements.TopHUD;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.FingerPointing;
import com.zalmemex.turnbased.warsteps.GUIElements.Tutorial.TutorialBlock;
import com.zalmemex.turnbased.warsteps.GUIElements.User.UsernameBlock;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.StartTurnScreen;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.Soldiers.SoldierState;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.TouchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * draw(Batch) here takes one argument, so it is not Actor's two-argument draw and runs only where
 * it is called explicitly. Because the fields are static, building a new instance replaces the
 * menus and buttons that every static method reads.
 */
public class GraphicInterface extends Actor {
    private static final String TAG = GraphicInterface.class.toString();

    // engine data
    public static GameConstants.PlayScreenType screenType;
    /**
     * Set by the constructor and read by nearly every method to choose between the career,
     * one-device, Bluetooth and web-socket branches. The stage is shared with MainGameActivity;
     * the tutorial finger goes onto it, and skipTutorial clears it.
     */
    static Stage stage;
    GameAssetManager assetManager;
    /**
     * Keyed by button name, the same string endTouch switches on. The constructor puts in three
     * entries ("prevButton", "nextButton", "menuButton") and the getters below look them up by
     * key.
     */
    static HashMap<String, Button> GUI_buttons_list;
    static ArmySelectMenu armySelectMenu;
    /**
     * Built only in ONE_DEVICE_MULTIPLAYER, where it holds player 2's soldiers; in every other
     * mode it is null, which is why the code checks it for null before use.
     */
    static ArmySelectMenu armySelectMenu2;
    static EndTurnButton eotButton;
    /**
     * Set when checkTouch lands on the end-turn button and consumed on release in endTouch, which
     * then opens the confirmation modal instead of ending the turn at once.
     */
    static boolean eotTouched = false;
    static TopHUD topHUD;
    static PauseMenu pauseMenu;
    static ModalAgreement modalAgreement;
    static WinMenu winMenu;
    /**
     * Created only in ONE_DEVICE_MULTIPLAYER; draw and checkTouch give it priority over every
     * other overlay while it is open.
     */
    static StartTurnScreen startTurnScreen = null;
    static TutorialBlock tutorialBlock;
    static FingerPointing fingerPointing;
    /**
     * Starts true. While it is true, checkTouch passes touches only to the tutorial block (or the
     * modal, if one is showing), so callers that skip the tutorial must clear it through
     * setIsShowTutorial or skipTutorial.
     */
    static boolean isShowTutorial = true;
    static ArrayList<Timer> tutorialTimers;
    /**
     * Lets the first dismissal of the start-turn screen start play without flipping to the enemy
     * turn; startFirstTurn sets it back to true.
     */
    static boolean firstTurn = true;
    static boolean isEnemyTurn;
    /**
     * Width of a capital X in the 40-pixel font, measured in the constructor and used to centre
     * the small "x" label between the two name blocks.
     */
    float xLetterWidth = 0f;

    // WEB SOCKET Multiplayer
    static UsernameBlock client1NameBlock;
    /**
     * Shown only in WEB_SOCKET_MULTIPLAYER: block 1 carries the server device name and block 2 the
     * client name, and setIsEnemyTurn highlights whichever side is to move.
     */
    static UsernameBlock client2NameBlock;
    SessionModel sessionModel;
    Label playersXLabel;

    // data
    static Button touchedButton;
    /**
     * Resting spot of the previous-soldier button in the bottom-left corner; prevButtonPos2 below
     * shares its y.
     */
    static Vector2 prevButtonPos1;
    /**
     * Spot the previous-soldier button moves to while an army menu is open; its x is the menu's
     * open-button x. The gap prevButtonPos2.x - prevButtonPos1.x is also the amount the top HUD
     * boosts are shifted in web-socket mode.
     */
    static Vector2 prevButtonPos2;
    TopHUD.BoostItemTouchListener boostItemTouchListener;

    /**
     * Order matters. The army menu must exist before initTopHUD, which reads its background width,
     * and before prevButtonPos2, which reads its open-button position. The menus are opened only
     * at the end, after both button positions are set, because their open listeners move the
     * previous button to those positions.
     */
    public GraphicInterface(GameConstants.PlayScreenType screenType, TopHUD.BoostItemTouchListener boostItemTouchListener, SessionModel sessionModel) {
        GraphicInterface.screenType = screenType;
        assetManager = GameAssetManager.getInstance();
        this.boostItemTouchListener = boostItemTouchListener;
        this.sessionModel = sessionModel;
        // Takes the shared stage from MainGameActivity rather than creating one, so actors added
        // here appear on the same stage the activity manages.
        stage = MainGameActivity.getStage();

        // A fresh map on every construction, so buttons from an earlier level are not drawn or
        // hit-tested again.
        GUI_buttons_list = new HashMap<>();

        // multiplayer player Xs icon
        BitmapFont font4 = GameAssetManager.getInstance().get("fonts/roboto_40.fnt",BitmapFont.class);
        // Turning off integer snapping keeps the scaled glyph positions fractional; together with
        // the RATIO_1920 scale and linear filtering below, this keeps the enlarged or shrunk text
        // smooth.
        font4.setUseIntegerPositions(false);
        font4.getData().setScale(GameConstants.RATIO_1920);
        font4.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);

        // The style is made with a null colour and then given black, which is the colour the "x"
        // label between the name blocks is drawn in.
        Label.LabelStyle style = new Label.LabelStyle(font4, null);
        style.fontColor = Color.BLACK;
        playersXLabel = new Label("x", style);

        // The last level's menus are freed; a second menu is built again only for one device.
        if(armySelectMenu != null)
            armySelectMenu.dispose();
        if(armySelectMenu2 != null)
            armySelectMenu2.dispose();
        armySelectMenu2 = null;

        // Career builds a single menu from the level's soldiers with an empty team string.
        if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            armySelectMenu = new ArmySelectMenu(
                    LevelScreen.getSoldiersList(),
                    "",
                    new ArmySelectMenu.ArmySelectOpenListener() {

                @Override
                public void armySelectOpen(boolean opened) {
                    // Keeps the previous-soldier button clear of the roster: it moves right to
                    // prevButtonPos2 while the menu is open and back to prevButtonPos1 when it
                    // closes.
                    if(opened) {
                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
                    } else {
                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
                    }
                }
            });
        } else if(screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            // Player 2 gets the other colour. Any player 1 team other than "green" gives "green";
            // for example, "blue" for player 1 makes player 2 "green", and "green" makes player 2
            // "blue".
            String player1Team = LevelScreenMultiplayer.getPlayer1Team();
            String player2Team = player1Team.equals("green") ? "blue" : "green";

            // In one-device play both rosters are built here, and draw and checkTouch pick one by
            // whose turn is in process.
            armySelectMenu = new ArmySelectMenu(LevelScreenMultiplayer.getP1SoldiersList(), player1Team, new ArmySelectMenu.ArmySelectOpenListener() {
                @Override
                public void armySelectOpen(boolean opened) {
                    if(opened) {
                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
                    } else {
                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
                    }
                }
            });

            Gdx.app.log(TAG,"--------> armySelectMenu2 = new ArmySelectMenu");
            armySelectMenu2 = new ArmySelectMenu(LevelScreenMultiplayer.getP2SoldiersList(), player2Team, new ArmySelectMenu.ArmySelectOpenListener() {
                @Override
                public void armySelectOpen(boolean opened) {
                    if(opened) {
                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
                    } else {
                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
                    }
                }
            });
        } else {
            // Networked modes show just the local army. The server device gets the P1 list with
            // teamP1, and a client gets the P2 list with teamP2. With no session model, no menu is
            // built in this branch.
            if(sessionModel != null) {
                if (sessionModel.getIsDeviceServer()) {
                    Gdx.app.log(TAG, "---------> armySelectMenu server team p1 = " + sessionModel.getTeamP1());
                    armySelectMenu = new ArmySelectMenu(LevelScreenMultiplayer.getP1SoldiersList(), sessionModel.getTeamP1(), new ArmySelectMenu.ArmySelectOpenListener() {
                        @Override
                        public void armySelectOpen(boolean opened) {
                            if (opened) {
                                GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
                            } else {
                                GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
                            }

                            // Checked again because this branch also serves BLUETOOTH_MULTIPLAYER,
                            // where the boosts are not shifted.
                            if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                                // The shift is equal and opposite on open and close, so the boosts
                                // return to where they started. For example, with prevButtonPos1.x
                                // = 20 and prevButtonPos2.x = 340, opening moves them by +320 and
                                // closing by -320.
                                float distance = opened ? (prevButtonPos2.x - prevButtonPos1.x) : (prevButtonPos2.x - prevButtonPos1.x) * (-1);
                                topHUD.addTopBoostsXPos(distance);
                            }
                        }
                    });
                } else {
                    Gdx.app.log(TAG, "---------> armySelectMenu client team p2 = " + sessionModel.getTeamP2());
                    armySelectMenu = new ArmySelectMenu(LevelScreenMultiplayer.getP2SoldiersList(), sessionModel.getTeamP2(), new ArmySelectMenu.ArmySelectOpenListener() {
                        @Override
                        public void armySelectOpen(boolean opened) {
                            if (opened) {
                                GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
                            } else {
                                GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
                            }

                            if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                                float distance = opened ? (prevButtonPos2.x - prevButtonPos1.x) : (prevButtonPos2.x - prevButtonPos1.x) * (-1);
                                topHUD.addTopBoostsXPos(distance);
                            }
                        }
                    });
                }
            }
        }

        // Must follow the menu construction, since TopHUD is sized from
        // armySelectMenu.getBackgroundWidth().
        initTopHUD();

        // A margin of 20 units of RATIO_1280 from both the left and the bottom edge.
        prevButtonPos1 =
                new Vector2(
                        GameConstants.RATIO_1280 * 20,
                        GameConstants.RATIO_1280 * 20
                );
        // Only x is taken from the menu, so the button slides horizontally and stays at the same
        // height.
        prevButtonPos2 = new Vector2(armySelectMenu.getOpenButtPos().x, prevButtonPos1.y);
        // The three image names appear to be the active, inactive and a third state. The next
        // button below uses the same pattern.
        Button prevButton = new Button("prev_button_active", "prev_button_noactive", "prev_button_noactive", true);
        prevButton.setPosition(prevButtonPos1);
        prevButton.setName("prevButton");

        Button nextButton = new Button("next_button_active", "next_button_noactive", "next_button_noactive", true);
        // Mirrors the previous button: screen width minus the button width minus the same left
        // margin, at the same height.
        nextButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - nextButton.getWidth() - prevButtonPos1.x, prevButtonPos1.y));
        nextButton.setName("nextButton");

        Button menuButton = new Button("GI_HUD_to_menu", "GI_HUD_to_menu", "GI_HUD_to_menu", true);
        // The y centres the button vertically inside a top bar 80*RATIO_1920 tall. For example,
        // with a 1080 screen, a ratio of 1 and a 60-high button, y = 1080 - 80 + (80 - 60) / 2 =
        // 1010, so the button spans 1010 to 1070 inside the 1000 to 1080 bar.
        menuButton.setPosition(new Vector2(
                GameConstants.SCREEN_WIDTH_PX - menuButton.getWidth() - GameConstants.RATIO_1280 * 40,
                GameConstants.SCREEN_HEIGHT_PX - GameConstants.RATIO_1920 * 80 + (GameConstants.RATIO_1920 * 80 - menuButton.getHeight()) * 0.5f
        ));
        menuButton.setName("menuButton");

        // These keys are the names endTouch switches on and the getters search for.
        GUI_buttons_list.put("prevButton", prevButton);
        GUI_buttons_list.put("nextButton", nextButton);
        GUI_buttons_list.put("menuButton", menuButton);

        if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            // The end-turn button is given the soldier count of the screen that owns the level.
            eotButton = new EndTurnButton(LevelScreen.getSoldiersCount());
        } else {
            eotButton = new EndTurnButton(LevelScreenMultiplayer.getSoldiersCount());
        }

        // start turn screen
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            // Opens on player 1, labelled with the localised "player" string followed by " 1" and
            // tinted with player 1's team.
            startTurnScreen = new StartTurnScreen();
            startTurnScreen.setPlayerName(MainGameActivity.getString("player") + " 1", LevelScreenMultiplayer.getPlayer1Team());
        }

        // Measured after initTopHUD has already placed the label, so the value here is what later
        // code reads.
        xLetterWidth = GfxUtils.getTextFontWidth(font4, "X");

        // Both answers hide the modal and call resumeGame(true). Only "agree" ends the turn, and
        // it does so before resuming.
        modalAgreement = new ModalAgreement(
                MainGameActivity.getString("endTurnQuestion"),
                MainGameActivity.getString("buttonNo"),
                MainGameActivity.getString("buttonYes"),
                new ModalAgreement.ModalClickListener() {
                    @Override
                    public void onAgreeClicked() {
                        Gdx.app.log(TAG, "---------> onAgreeClicked()");
                        endOfTurnClicked();
                        modalAgreement.hide();
                        resumeGame(true);
                    }

                    @Override
                    public void onCancelClicked() {
                        Gdx.app.log(TAG, "---------> onCancelClicked()");
                        modalAgreement.hide();
                        resumeGame(true);
                    }
                });

        // open army menus
        if(armySelectMenu != null)
            armySelectMenu.openManager();
        // The open listeners read prevButtonPos1 and prevButtonPos2, which are set by this point,
        // so the previous button is placed to match each menu's state.
        if(armySelectMenu2 != null)
            armySelectMenu2.openManager();
    }

    // init tutorial
    public void initTutorial() {
        // Scripted walkthrough driven by java.util.Timer tasks, each of which hands its step to the
        // render thread. Delays are in ms from this call, and every Timer is kept in
        // tutorialTimers so skipTutorial can cancel the lot. Timeline:
        // 0.3 s finger tour, 7 s action menu, 12 s nudge toward steps, 13 s steps touch, 17 s
        // previous soldier, 20 s army menu, 28 s turn timer and touch back, 31 s forced skip.
        tutorialTimers = new ArrayList<>();

        // Tells TouchManager a tutorial is running; timer6 and skipTutorial turn this off again.
        isShowTutorial = true;
        TouchManager.setIsTutorialShowing(true);

        // Places the tutorial block in the gap between the two soldier buttons. For example, with
        // the previous button at x = 20 and 100 wide and the next button at x = 1800, the block
        // starts at x = 120 and is 1680 wide.
        Vector2 prevButtonPos = getPrevButtonPos();
        Vector2 nextButtonPos = getNextButtonPos();
        Vector2 prevButtonSize = getPrevButtonSize();

        Vector2 pos = new Vector2(prevButtonPos.x + prevButtonSize.x, prevButtonPos.y);
        float tutorialWidth = nextButtonPos.x - (prevButtonPos.x + prevButtonSize.x);

        tutorialBlock = new TutorialBlock(pos, tutorialWidth);

        // Eight localised text pages are queued in order and then written out by startTextWriting.
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialLevel"));
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialLevel2"));
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialLevel3"));
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialLevel4"));

        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialLevel5"));
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialLevel6"));
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialLevel7"));
        tutorialBlock.addTutorialText(MainGameActivity.getString("tutorialLevel8"));

        tutorialBlock.startTextWriting();
        tutorialBlock.changeTextSizeSmall();

        fingerPointing = new FingerPointing();
        // The finger starts at the left edge, half way up the screen, until the first timer moves
        // it.
        fingerPointing.setPosition(0, GameConstants.HALF_SCREEN_HEIGHT_PX);

        // Stops the turn clock so the scripted steps do not use up the player's turn time; timer6
        // resumes it.
        pauseTurn();

        // A java.util.Timer runs its task on a background thread, so each task passes its work to
        // Gdx.app.postRunnable, which runs it on the render thread where scene2d actions and
        // LevelScreen calls belong.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> {
                    // Converts the map target from world to screen coordinates so the finger, a
                    // stage actor, lines up with it.
                    Vector2 projectedPoint = LevelScreen.projectCam(LevelScreen.getMapPointTarget().getSpritePos());
                    System.out.println("---------> projectedPoint = " + projectedPoint);
                    SequenceAction sequence = new SequenceAction();
                    // Subtracting the finger height puts the finger's top at the point. The four
                    // 50-unit moves that follow make two taps and end where they began.
                    sequence.addAction(Actions.moveTo(projectedPoint.x, projectedPoint.y - fingerPointing.getHeight(), 0.5f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));

                    Vector2 playerPosProject = LevelScreen.projectCam(LevelScreen.getSelectedSoldier().getPosition());
                    sequence.addAction(Actions.delay(1.5f));
                    // Centres the finger horizontally over the selected soldier before tapping.
                    sequence.addAction(Actions.moveTo(playerPosProject.x - fingerPointing.getWidth() * 0.5f, playerPosProject.y - fingerPointing.getHeight(), 0.5f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));

                    sequence.addAction(Actions.delay(1));
                    // The offset (+200, +80) from the soldier in screen space is the same one
                    // timer1 uses to open the action menu, so the finger points where that menu
                    // will appear.
                    Vector2 endPoint = new Vector2(playerPosProject.x + 200, playerPosProject.y + 80);
                    sequence.addAction(Actions.moveTo(endPoint.x - fingerPointing.getWidth() * 0.5f, endPoint.y - fingerPointing.getHeight() * 2, 0.5f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));

                    // A trailing 3 s pause in the sequence, after the taps on the action-menu
                    // spot.
                    sequence.addAction(Actions.delay(3));

                    fingerPointing.addAction(sequence);
                });
            }
        }, 300);

        tutorialTimers.add(timer);

        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> {
                    Vector2 playerPosProject = LevelScreen.projectCam(LevelScreen.getSelectedSoldier().getPosition());
                    Vector2 endPoint = new Vector2(playerPosProject.x + 200, playerPosProject.y + 80);
                    // Turns the screen-space point back into world coordinates, which
                    // PlayerActionMenu.showUp takes.
                    Vector3 unprojectPoint = LevelScreen.unprojectCam(endPoint.x, endPoint.y);
                    PlayerActionMenu.showUp(unprojectPoint.x, unprojectPoint.y);
                });
            }
        }, 7000);

        tutorialTimers.add(timer1);

        Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> {
                    // These positions are only logged; the finger below moves by a fixed amount
                    // instead.
                    Vector2 stepButtonPos = PlayerActionMenu.getStepsButtonPos();
                    Vector2 projectedStepsButtonPos = LevelScreen.projectCam(stepButtonPos);

                    System.out.println("------> stepsButtonPos = " + stepButtonPos);
                    System.out.println("------> projectedStepsButtonPos = " + projectedStepsButtonPos);

                    SequenceAction sequence = new SequenceAction();
                    // Slides 70 units left from wherever the previous sequence left the finger,
                    // then taps once.
                    sequence.addAction(Actions.moveBy(-70, 0, 0.5f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));

                    fingerPointing.addAction(sequence);
                });
            }
        }, 12000);

        tutorialTimers.add(timer2);

        Timer timer3 = new Timer();
        timer3.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> {
                    // Acts as if the player tapped the steps icon in the action menu.
                    PlayerActionMenu.stepsIconTouch();

                    SequenceAction sequence = new SequenceAction();
                    // After 3 s, centres the finger on the previous-soldier button: x = button x +
                    // half its width - half the finger width, and y is found the same way.
                    Vector2 heroSelectButtonPos = getPrevButtonPos();
                    Vector2 heroSelectButtonSize = getPrevButtonSize();
                    sequence.addAction(Actions.delay(3));
                    sequence.addAction(
                            Actions.moveTo(heroSelectButtonPos.x + heroSelectButtonSize.x * 0.5f - fingerPointing.getWidth() * 0.5f,
                                    heroSelectButtonPos.y + heroSelectButtonSize.y * 0.5f - fingerPointing.getHeight() * 0.5f, 0.5f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));
                    fingerPointing.addAction(sequence);
                });
            }
        }, 13000);

        tutorialTimers.add(timer3);

        // change unit: show left
        Timer timer4 = new Timer();
        timer4.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> {
                    // Switches to the previous soldier, matching the button the finger just
                    // pointed at.
                    LevelScreen.prevSoldier();
                    SequenceAction sequence = new SequenceAction();
                    sequence.addAction(Actions.delay(2));
                    // Points first at the left edge and then, 4 s later, at the right edge (15
                    // units past width minus finger width), each with one tap, and then fades the
                    // finger out.
                    sequence.addAction(Actions.moveTo(15, GameConstants.HALF_SCREEN_HEIGHT_PX - fingerPointing.getHeight(), 0.5f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));
                    sequence.addAction(Actions.delay(4));
                    sequence.addAction(Actions.moveTo(GameConstants.SCREEN_WIDTH_PX - fingerPointing.getWidth() + 15, GameConstants.HALF_SCREEN_HEIGHT_PX - fingerPointing.getHeight(), 0.5f));
                    sequence.addAction(Actions.moveBy(0, -50, 0.3f));
                    sequence.addAction(Actions.moveBy(0, 50, 0.3f));
                    sequence.addAction(Actions.delay(3));
                    sequence.addAction(Actions.fadeOut(0.3f));
                    fingerPointing.addAction(sequence);
                });
            }
        }, 17000);

        tutorialTimers.add(timer4);

        // open select army menu
        Timer timer5 = new Timer();
        timer5.schedule(new TimerTask() {
            @Override
            public void run() {
                // Opens and positions the first army menu through openArmyManager, which also
                // moves the previous button.
                Gdx.app.postRunnable(() -> openArmyManager());
            }
        }, 20000);

        tutorialTimers.add(timer5);

        // resume turn timer and touch handling
        Timer timer6 = new Timer();
        timer6.schedule(new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> {
                    // Gives the player the turn clock and touch back 3 s before the forced skip.
                    resumeTurn();
                    TouchManager.setIsTutorialShowing(false);
                });
            }
        }, 28000);

        tutorialTimers.add(timer6);

        // skip tutorial and resume game
        Timer timerSkip = new Timer();
        timerSkip.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends the tutorial even if the player never taps skip; skipTutorial cancels every
                // timer in the list, this one included.
                Gdx.app.postRunnable(() -> skipTutorial());
            }
        }, 31000);

        tutorialTimers.add(timerSkip);

        // The finger joins the shared stage, so the sequences above play through stage.act in
        // draw.
        stage.addActor(fingerPointing);
    }

    /**
     * Turn flags off and input on first, then clear the stage and resume the turn timer.
     * Cancelling the timers comes last and stops the steps that have not fired yet.
     */
    private static void skipTutorial() {
        // tutorialTimers is created in initTutorial together with tutorialBlock, and the endTouch
        // path here requires tutorialBlock, so the loop below finds the list set.
        isShowTutorial = false;
        TouchManager.setIsTutorialShowing(false);

        if(fingerPointing != null)
            fingerPointing.addAction(Actions.removeActor());

        // Removes every actor on the shared stage, not only the finger.
        stage.clear();

        resumeTurn();

        for (Timer timer : tutorialTimers) {
            timer.cancel();
        }
    }

    /**
     * Lets a level turn the tutorial off without running it; while the flag stays true, checkTouch
     * sends touches only to the tutorial block.
     */
    public static void setIsShowTutorial(boolean isShowTutorial) {
        GraphicInterface.isShowTutorial = isShowTutorial;
    }

    /**
     * The first argument is true only in career. The army menu width lets TopHUD leave room for
     * the roster, so armySelectMenu must already exist.
     */
    public void initTopHUD() {
        topHUD = new TopHUD(
                screenType.equals(GameConstants.PlayScreenType.CAREER),
                boostItemTouchListener,
                armySelectMenu.getBackgroundWidth()
        );

        // WEB SOCKET multiplayer
        if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            // The left block shows the server device name and the right block the client name,
            // both taken from LevelScreenMultiplayer's session model.
            client1NameBlock = new UsernameBlock(LevelScreenMultiplayer.getBluetoothSessionModel().getServerDeviceName());
            client2NameBlock = new UsernameBlock(LevelScreenMultiplayer.getBluetoothSessionModel().getClientDeviceName());

            // The left block ends 35*RATIO_1920 left of centre and the right block starts
            // 35*RATIO_1920 right of it. Both sit below the top bars with a 50*RATIO_1920 gap.
            client1NameBlock.setPos(new Vector2(
                    GameConstants.SCREEN_WIDTH_PX * 0.5f - client1NameBlock.getFullWidth() - GameConstants.RATIO_1920 * 35,
                    GameConstants.SCREEN_HEIGHT_PX - topHUD.getBarsHeight() - client1NameBlock.getBlockSize().y - GameConstants.RATIO_1920 * 50
            ));

            client2NameBlock.setPos(new Vector2(
                    GameConstants.SCREEN_WIDTH_PX * 0.5f + GameConstants.RATIO_1920 * 35,
                    client1NameBlock.getPos().y
            ));

            // At the start, block 1 (the server's) is highlighted.
            client1NameBlock.setIsActive(true);
            client2NameBlock.setIsActive(false);

            // Centres the "x" horizontally and places it near the blocks' vertical middle, lowered
            // by one letter width.
            playersXLabel.setPosition(
                    GameConstants.SCREEN_WIDTH_PX * 0.5f - xLetterWidth*0.5f,
                    client1NameBlock.getPos().y + client1NameBlock.getBlockSize().y*0.5f - xLetterWidth
            );
        }

    }

    /**
     * Must run after the constructor. It creates pauseMenu and winMenu, which draw, checkTouch and
     * endTouch then read; in every mode except career, the win menu is seeded with the P1 soldier
     * list.
     */
    public void initBatches() {
        armySelectMenu.initBatches();
        if (armySelectMenu2 != null)
            armySelectMenu2.initBatches();

        topHUD.setRepeatedImages();

        // init pause menu
        pauseMenu = new PauseMenu();
        // init win menu
        if(screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            // In career the win menu is built from the level name and LevelScreen's soldiers; in
            // every other mode LevelScreenMultiplayer's are used.
            winMenu = new WinMenu(LevelScreen.getLevelName(), LevelScreen.getSoldiersList());
        } else {
            winMenu = new WinMenu(LevelScreenMultiplayer.getLevelName(), LevelScreenMultiplayer.getP1SoldiersList());
        }

        eotButton.setRepeatedImage();

        // In one-device play the start-turn screen opens straight away, so player 1 taps before
        // acting.
        if(screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER))
            startFirstTurn();

        winMenu.setRepeatedImage();
    }

    /**
     * Shows one thing at a time, in this order of priority: the start-turn screen, the pause menu,
     * the win menu, then the HUD. It ends the batch around the tutorial block and begins it again,
     * so the caller must pass a batch that has already begun and gets it back begun.
     */
    public void draw(Batch batch) {
        if(startTurnScreen != null && startTurnScreen.getIsOpened()) {
            startTurnScreen.draw(batch);
        } else if (pauseMenu != null && pauseMenu.getIsOpen()) {
            pauseMenu.draw(batch);
        } else if(winMenu != null && winMenu.getIsOpen()) {
            winMenu.draw(batch);
        } else {
            if(topHUD != null)
                topHUD.draw(batch);

            // The full controls show only on the local player's turn: in career while the player's
            // turn is in process, in one-device play when no player-turn banner is showing, and in
            // networked play when TopHUD is not in the enemy turn. At other times only the menu
            // button is drawn.
            if(screenType.equals(GameConstants.PlayScreenType.CAREER) && LevelScreen.getPlayerTurnInProcess() ||
                    screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) && !LevelScreenMultiplayer.getIsShowingPlayerTurn() ||
                    (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) || screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) && !TopHUD.getIsEnemyTurn()) {

                if(screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                    // Only the active player's roster is drawn, so player 2 never sees player 1's
                    // menu and the reverse.
                    if (armySelectMenu != null && LevelScreenMultiplayer.getP1TurnInProcess())
                        armySelectMenu.draw(batch);

                    if (armySelectMenu2 != null && LevelScreenMultiplayer.getP2TurnInProcess())
                        armySelectMenu2.draw(batch);
                } else {
                    if (armySelectMenu != null)
                        armySelectMenu.draw(batch);
                }

                // HashMap iteration order is not defined, so the order in which these buttons are
                // drawn follows no set sequence.
                for (Button button : GUI_buttons_list.values()) {
                    button.draw(batch);
                }

                eotButton.draw(batch);

            } else {
                // The menu button stays drawn outside the player's turn, so pausing is still
                // possible.
                GUI_buttons_list.get("menuButton").draw(batch);
            }


            // WEB SOCKET Multiplayer player names
            if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {

                // The name blocks and the "x" label are drawn in every HUD frame in web-socket
                // mode, whoever's turn it is.
                client1NameBlock.draw(batch);
                client2NameBlock.draw(batch);

                playersXLabel.draw(batch, 1);
            }

        }
        // The tutorial block is drawn between end and begin, outside the batch's active drawing.
        batch.end();

        // tutorial
        if(isShowTutorial) {
            if(tutorialBlock != null)
                tutorialBlock.draw(batch);
        }
        batch.begin();

        // The stage advances and renders after the HUD, so the modal and tutorial finger appear on
        // top of it.
        stage.act();
        stage.draw();
    }

    /**
     * Acts on the first army menu only and moves the previous button to match its state; the
     * tutorial uses this at the 20 s step.
     */
    public void openArmyManager() {
        armySelectMenu.openManager();
        if (armySelectMenu.getIsOpen()) {
            GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
        } else {
            GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
        }
    }

    /**
     * Reached only through the modal's agree answer. It ends the turn of whoever is acting in the
     * current mode.
     */
    private void endOfTurnClicked() {

        if(screenType.equals(GameConstants.PlayScreenType.CAREER)) {
            if (LevelScreen.getPlayerTurnInProcess()) {
                PlayerActionMenu.makeInvisible();
                LevelScreen.endPlayerTurn();
                armySelectMenu.setIsVisible(false);
            } else if (ArtificialManager.getTurnInProcess()) {
                // If the AI is moving in career mode, agreeing skips the current AI soldier's turn
                // instead.
                ArtificialManager.skipSoldierTurn();
            }
        } else if(screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (LevelScreenMultiplayer.getP1TurnInProcess()) {
                PlayerActionMenu.makeInvisible();
                LevelScreenMultiplayer.endP1Turn();

                // army select menu
                if(armySelectMenu2.getIsOpen()) {
                    // After player 1 ends, the previous button follows player 2's menu, because
                    // that roster is drawn next.
                    GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
                } else {
                    GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
                }
            } else if (LevelScreenMultiplayer.getP2TurnInProcess()) {
                PlayerActionMenu.makeInvisible();
                LevelScreenMultiplayer.endP2Turn();

                if(armySelectMenu.getIsOpen()) {
                    // The mirror case: after player 2 ends, the button follows player 1's menu.
                    GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
                } else {
                    GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
                }
            }
        } else if(screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) || screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            // In networked modes the end of the turn is sent for whichever player is active, and
            // the local roster is hidden until setIsEnemyTurn(false) shows it again.
            PlayerActionMenu.makeInvisible();

            if (LevelScreenMultiplayer.getP1TurnInProcess()) {
                LevelScreenMultiplayer.endP1TurnBluetoothSend();
            } else if(LevelScreenMultiplayer.getP2TurnInProcess()) {
                LevelScreenMultiplayer.endP2TurnBluetoothSend();
            }

            armySelectMenu.setIsVisible(false);
        }

    }

    /**
     * Touch-down handler that returns true when the GUI takes the point. It follows the draw
     * priority (modal, tutorial, start-turn screen, pause, win, then HUD parts) and records what
     * was hit for endTouch.
     */
    public static boolean checkTouch(Vector2 point) {

        // While the modal is showing, every touch is taken, including touches outside it.
        if(modalAgreement.isShowing()) {
            modalAgreement.checkTouch(point);
            return true;
        } else {

            // While isShowTutorial is true, only the tutorial block is tested; a miss falls
            // through to false and nothing below is checked.
            if (isShowTutorial) {
                if (tutorialBlock != null && tutorialBlock.checkTouch(point))
                    return true;
            } else if(startTurnScreen != null && startTurnScreen.getIsOpened()) {
                if (startTurnScreen != null) {
                    // Dismissing the screen after a handover first switches to the enemy-turn view
                    // and asks the level to show the turn actions. The first dismissal of the
                    // level skips this step.
                    if(!firstTurn) {
                        setIsEnemyTurn(true);
                        LevelScreenMultiplayer.showPlayerTurnActions();
                    }

                    startTurnScreen.setOpened(false);
                    firstTurn = false;
                    return true;
                }
            } else if (pauseMenu != null && pauseMenu.getIsOpen()) {
                // Open overlays return their own result, so touches that miss them are not passed
                // on to the HUD below.
                return pauseMenu.checkTouch(point);
            } else if(winMenu != null && winMenu.getIsOpen()) {
                return winMenu.checkTouch(point);
            } else {

                if (screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    // In career the end-turn button does not respond while the AI is taking its
                    // turn.
                    if (!ArtificialManager.getTurnInProcess() && eotButton.checkTouch(point)) {
                        eotTouched = true;
                        return true;
                    }
                } else if ( (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) && !LevelScreenMultiplayer.getIsShowingPlayerTurn()) ||
                        ((screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                        screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) && !TopHUD.getIsEnemyTurn())) {
                    // In multiplayer, the end-turn button responds only under the same conditions
                    // draw uses to show it.
                    if (eotButton.checkTouch(point)) {
                        eotTouched = true;
                        return true;
                    }
                }

                if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                    // Only the active player's roster is hit-tested in one-device play.
                    if (LevelScreenMultiplayer.getP1TurnInProcess()) {
                        // P1
                        if (armySelectMenu.checkTouch(point))
                            return true;
                    } else if (LevelScreenMultiplayer.getP2TurnInProcess()) {
                        // P2
                        if (armySelectMenu2.checkTouch(point))
                            return true;

                    }
                } else {
                    if (armySelectMenu.checkTouch(point))
                        return true;
                }

                // The first button in the map's iteration order that claims the point wins and is
                // kept for endTouch.
                for (Button button : GUI_buttons_list.values()) {
                    if (button.checkTouch(point)) {
                        touchedButton = button;
                        return true;
                    }
                }

                // The top HUD is tested last, after the menus and buttons.
                if (topHUD.checkTouch(point))
                    return true;
            }

        }

        return false;
    }

    /**
     * Release handler that carries out the action for whatever checkTouch recorded, then clears
     * the record. Nothing happens while the start-turn screen is open.
     */
    public static void endTouch() {
        Gdx.app.log(TAG,"----------> endTouch() modalAgreement.isShowing() = " + modalAgreement.isShowing());

        if(modalAgreement.isShowing()) {
            modalAgreement.touchEnd();
        } else {

            if (startTurnScreen == null || !startTurnScreen.getIsOpened()) {
                if (touchedButton != null) {

                    // The switch runs on the button's name, which must match one of the map keys
                    // set in the constructor.
                    switch (touchedButton.getName()) {
                        case "nextButton":
                            // Soldier cycling goes to LevelScreen in career and to
                            // LevelScreenMultiplayer in every other mode.
                            if(screenType.equals(GameConstants.PlayScreenType.CAREER))
                                LevelScreen.nextSoldier();
                            else
                                LevelScreenMultiplayer.nextSoldier();
                            break;
                        case "prevButton":
                            if(screenType.equals(GameConstants.PlayScreenType.CAREER))
                                LevelScreen.prevSoldier();
                            else
                                LevelScreenMultiplayer.prevSoldier();
                            break;
                        case "menuButton":
                            openPauseMenu();
                            break;
                        case "pauseButton":
                            // Toggles only between RUN and PAUSE; any other game state is left
                            // unchanged.
                            if (GameConstants.GAME_STATE.equals(GameConstants.GameState.RUN)) {
                                GameConstants.GAME_STATE = GameConstants.GameState.PAUSE;
                            } else if (GameConstants.GAME_STATE.equals(GameConstants.GameState.PAUSE)) {
                                GameConstants.GAME_STATE = GameConstants.GameState.RUN;
                            }
                            break;

                        case "openArmyManagerButton":
                            // Toggles the roster and moves both the toggle button and the previous
                            // button. In web-socket mode the top boosts are also shifted by the
                            // same amount as in the constructor's listeners.
                            if(screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                                armySelectMenu.openManager();
                                if (armySelectMenu.getIsOpen()) {
                                    GUI_buttons_list.get("openArmyManagerButton").setPosition(armySelectMenu.getOpenButtPos());
                                    GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);
                                } else {
                                    GUI_buttons_list.get("openArmyManagerButton").setPosition(armySelectMenu.getCloseButtPos());
                                    GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);
                                }
                            } else {
                                // P1
                                if(LevelScreenMultiplayer.getP1TurnInProcess()) {
                                    // Outside career, player 1's turn uses the first menu and any
                                    // other case uses the second.
                                    armySelectMenu.openManager();
                                    if (armySelectMenu.getIsOpen()) {
                                        GUI_buttons_list.get("openArmyManagerButton").setPosition(armySelectMenu.getOpenButtPos());
                                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);

                                        if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                                            float topHUDXpos = prevButtonPos2.x - prevButtonPos1.x;
                                            topHUD.addTopBoostsXPos(topHUDXpos);
                                        }
                                    } else {
                                        GUI_buttons_list.get("openArmyManagerButton").setPosition(armySelectMenu.getCloseButtPos());
                                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);

                                        if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                                            float topHUDXpos = (prevButtonPos2.x - prevButtonPos1.x)*(-1);
                                            topHUD.addTopBoostsXPos(topHUDXpos);
                                        }
                                    }
                                //P2
                                } else {
                                    armySelectMenu2.openManager();
                                    if (armySelectMenu2.getIsOpen()) {
                                        GUI_buttons_list.get("openArmyManagerButton").setPosition(armySelectMenu2.getOpenButtPos());
                                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos2);

                                        if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                                            float topHUDXpos = prevButtonPos2.x - prevButtonPos1.x;
                                            topHUD.addTopBoostsXPos(topHUDXpos);
                                        }
                                    } else {
                                        GUI_buttons_list.get("openArmyManagerButton").setPosition(armySelectMenu2.getCloseButtPos());
                                        GUI_buttons_list.get("prevButton").setPosition(prevButtonPos1);

                                        if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                                            float topHUDXpos = (prevButtonPos2.x - prevButtonPos1.x)*(-1);
                                            topHUD.addTopBoostsXPos(topHUDXpos);
                                        }
                                    }
                                }
                            }
                            break;
                    }

                    // Reset after acting, so a later release with no button hit falls to the
                    // branch below.
                    touchedButton.endTouch();
                    touchedButton = null;
                } else {
                    // Releasing end-turn does not end the turn; it shows the confirmation modal,
                    // whose answer does.
                    if (eotTouched) {
                        eotButton.endTouch();
                        eotTouched = false;
                        modalAgreement.show(stage);
                    } else if (pauseMenu.getIsOpen()) {
                        // Otherwise the release goes to the first open or touched element found,
                        // in the order listed.
                        pauseMenu.endTouch();
                    } else if (winMenu.getIsOpen()) {
                        winMenu.endTouch();
                    } else if (tutorialBlock != null && tutorialBlock.isSkipTouched()) {
                        // Releasing the tutorial's skip control ends the tutorial at once.
                        skipTutorial();
                    } else if (topHUD.isTouched()) {
                        topHUD.endTouch();
                    } else if (armySelectMenu != null && armySelectMenu.isTouched()) {
                        armySelectMenu.endTouch();
                    } else if (armySelectMenu2 != null && armySelectMenu2.isTouched()) {
                        armySelectMenu2.endTouch();
                    }
                }
            }
        }
    }

    /**
     * Pauses the game state and the turn clock before showing the menu.
     */
    public static void openPauseMenu() {
        pauseGame();
        pauseMenu.setIsOpen(true, false);
    }

    private static void pauseGame() {
        // GAME_STATE is a global in GameConstants, so this pause applies to everything that reads
        // it, not only this HUD.
        GameConstants.GAME_STATE = GameConstants.GameState.PAUSE;
        eotButton.pauseTimerTurn();
    }

    /**
     * The turn clock restarts in career only when isResume is true, debug mode is off and
     * GAME_TIMER_ON is set. In one-device play it restarts whenever the level's timer is on,
     * whatever isResume is. Networked modes do not restart it here.
     */
    private static void resumeGame(boolean isResume) {
        GameConstants.GAME_STATE = GameConstants.GameState.RUN;
        pauseMenu.setIsOpen(false, true);

        if ( (isResume && !GameConstants.DEBUG_MODE && screenType.equals(GameConstants.PlayScreenType.CAREER) && GameConstants.GAME_TIMER_ON) ||
                (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) && LevelScreenMultiplayer.getIsTimerOn())) {
            eotButton.resumeTimerTurn();
        }
    }

    /**
     * Pause and resume act on the turn clock only and leave GAME_STATE alone.
     */
    public static void pauseTurn() {
        System.out.println("--------> pauseTurn()");

        eotButton.pauseTimerTurn();
    }

    public static void resumeTurn() {
        System.out.println("--------> resumeTurn()");

        eotButton.resumeTimerTurn();
    }

    public static void closePauseMenu(boolean isAgree) {
        resumeGame(isAgree);
    }

    /**
     * Like resumeGame, except the pause menu is closed with false as its second argument, and the
     * timer check uses isAgree.
     */
    public static void disposePauseMenu(boolean isAgree) {
        GameConstants.GAME_STATE = GameConstants.GameState.RUN;
        pauseMenu.setIsOpen(false, false);

        if ( (isAgree && !GameConstants.DEBUG_MODE && screenType.equals(GameConstants.PlayScreenType.CAREER) && GameConstants.GAME_TIMER_ON) ||
                (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER) && LevelScreenMultiplayer.getIsTimerOn())) {
            eotButton.resumeTimerTurn();
        }
    }

    /**
     * Reports true if either overlay is open, and false when either menu has not been built yet.
     */
    public static boolean getIsPauseMenuOpen() {
        if(pauseMenu != null && winMenu != null)
            return pauseMenu.getIsOpen() || winMenu.getIsOpen();

        return false;
    }

    public static boolean getIsWinMenuOpen() {
        if(winMenu != null) {
            return winMenu.getIsOpen();
        }

        return false;
    }

    /**
     * Career loss: only dead soldiers on the PLAYER team go into the list. The game state is
     * paused, but the turn clock is not paused here.
     */
    public static void openFailMenu() {
        GameConstants.GAME_STATE = GameConstants.GameState.PAUSE;

        ArrayList<Soldier> soldiers = new ArrayList<>();
        ArrayList<Soldier> deadSoldiersList = LevelScreen.getDeadSoldiersList();
        for(Soldier soldier: deadSoldiersList) {
            if(soldier.soldierTeam.equals(GameConstants.SoldierTeam.PLAYER))
                soldiers.add(soldier);
        }

        winMenu.setWinByCapture(false);
        winMenu.setSoldiersList(soldiers, false);
        winMenu.setIsOpen(true);
    }

    /**
     * Marks every living soldier of the losing player as dead (health 0, state DEATH) and then
     * appends that player's dead list. A playerNum other than 1 or 2 gives an empty list.
     */
    public static void openFailMenu(String playerTitle, int playerNum, boolean isWinByCapture) {
        ArrayList<Soldier> allSoldiers = new ArrayList<>();
        // P1
        if(playerNum == 1) {
            if(LevelScreenMultiplayer.getP1SoldiersList().size() > 0) {
                for(Soldier aliveSoldier: LevelScreenMultiplayer.getP1SoldiersList()) {
                    aliveSoldier.setCurrentHealth(0);
                    aliveSoldier.setState(SoldierState.DEATH);

                    allSoldiers.add(aliveSoldier);
                }
            }
            ArrayList<Soldier> p1DeadSoldiers = LevelScreenMultiplayer.getP1DeadSoldiers();
            allSoldiers.addAll(p1DeadSoldiers);

        } else if(playerNum == 2) {
            if(LevelScreenMultiplayer.getP2SoldiersList().size() > 0) {
                for(Soldier aliveSoldier: LevelScreenMultiplayer.getP2SoldiersList()) {
                    aliveSoldier.setCurrentHealth(0);
                    aliveSoldier.setState(SoldierState.DEATH);

                    allSoldiers.add(aliveSoldier);
                }
            }
            ArrayList<Soldier> p2DeadSoldiers = LevelScreenMultiplayer.getP2DeadSoldiers();
            allSoldiers.addAll(p2DeadSoldiers);
        }

        winMenu.setPlayerTitle(playerTitle);
        winMenu.setWinByCapture(isWinByCapture);
        winMenu.setSoldiersList(allSoldiers, false);
        winMenu.setIsOpen(true);
    }

    /**
     * Career win: the living soldiers plus dead PLAYER-team soldiers are listed. If initBatches
     * has not run, the win menu is created here.
     */
    public static void openWinMenu(boolean isWinByCapture) {
        pauseTurn();
        GameConstants.GAME_STATE = GameConstants.GameState.PAUSE;

        ArrayList<Soldier> soldiersList = new ArrayList<>();
        soldiersList.addAll(LevelScreen.getSoldiersList());

        // add dead player soldiers
        ArrayList<Soldier> deadSoldiersList = LevelScreen.getDeadSoldiersList();
        for(Soldier soldier: deadSoldiersList) {
            if(soldier.soldierTeam.equals(GameConstants.SoldierTeam.PLAYER))
                soldiersList.add(soldier);
        }

        if(winMenu == null)
            winMenu = new WinMenu(LevelScreen.getLevelName(), LevelScreen.getSoldiersList());

        winMenu.setWinByCapture(isWinByCapture);
        winMenu.setSoldiersList(soldiersList, true);
        winMenu.setIsOpen(true);
    }

    /*
     * playerNum = 1 is p1 and playerNum = 2 is p2
      */
    public static void openWinMenu(String playerTitle, String levelName, int playerNum, boolean isWinByCapture) {
        // The list is built at once, but the win menu is filled and opened later on the render
        // thread through postRunnable. If winMenu is null, only a log line is written and nothing
        // opens.
        Gdx.app.log(TAG,"----------> openWinMenu(): playerTitle = " + playerTitle + " | playerNum = " + playerNum);

        Gdx.app.log(TAG,"---------> check #1");
        ArrayList<Soldier> soldiersList = new ArrayList<>();

        Gdx.app.log(TAG,"---------> check #2");
        if(playerNum == 1) {
            Gdx.app.log(TAG,"---------> check #3");
            soldiersList.addAll(LevelScreenMultiplayer.getP1SoldiersList());

            Gdx.app.log(TAG,"---------> check #4");
            ArrayList<Soldier> p1DeadSoldiers = LevelScreenMultiplayer.getP1DeadSoldiers();
            soldiersList.addAll(p1DeadSoldiers);
            Gdx.app.log(TAG,"---------> check #5");
        } else if(playerNum == 2){
            soldiersList.addAll(LevelScreenMultiplayer.getP2SoldiersList());

            ArrayList<Soldier> p2DeadSoldiers = LevelScreenMultiplayer.getP2DeadSoldiers();
            soldiersList.addAll(p2DeadSoldiers);
        }

        if(winMenu != null) {
            Gdx.app.log(TAG, "---------> check #6");
            winMenu.setPlayerTitle(playerTitle);

            Gdx.app.log(TAG, "---------> check #7");
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Gdx.app.log(TAG, "---------> check #8");
                    Gdx.app.log(TAG,"-------> winMenu.setIsOpen = true");
                    winMenu.setWinByCapture(isWinByCapture);
                    winMenu.setSoldiersList(soldiersList, true);
                    winMenu.setIsOpen(true);
                }
            });
        } else {
            Gdx.app.log(TAG,"-------> winMenu is null !");
        }
    }

    /**
     * Rebuilds the career win list from the living soldiers plus LevelScreen's dead player list,
     * then refreshes the open menu.
     */
    public static void updateWinMenu() {
        ArrayList<Soldier> soldiersList = new ArrayList<>();

        // alive
        soldiersList.addAll(LevelScreen.getSoldiersList());
        // dead
        soldiersList.addAll(LevelScreen.getDeadPlayerSoldierList());

        winMenu.setSoldiersList(soldiersList, true);
    }

    /**
     * In one-device play the selection goes to the active player's roster, and in every other mode
     * to the only menu.
     */
    public static void selectUnit(int soldier_id) {
        if(screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if(LevelScreenMultiplayer.getP1TurnInProcess()) {
                armySelectMenu.selectUnit(soldier_id);
            } else {
                armySelectMenu2.selectUnit(soldier_id);
            }
        } else {
            armySelectMenu.selectUnit(soldier_id);
        }
    }

    public static void setIsEnemyTurn(boolean isEnemyTurn) {
        Gdx.app.log(TAG,"--------> setIsEnemyTurn()");
        GraphicInterface.isEnemyTurn = isEnemyTurn;

        // The soldier-cycling buttons are hidden during the enemy turn and shown again on the
        // player's own turn.
        GUI_buttons_list.get("prevButton").setIsVisible(!GraphicInterface.isEnemyTurn);
        GUI_buttons_list.get("nextButton").setIsVisible(!GraphicInterface.isEnemyTurn);

        if(GraphicInterface.isEnemyTurn) {
            // Entering the enemy turn stops the local turn clock.
            eotButton.endTimerTurn();
        }

        TopHUD.setIsEnemyTurn(GraphicInterface.isEnemyTurn);

        if(!GraphicInterface.isEnemyTurn) {
            // Only the own turn makes the roster visible; the enemy turn leaves its visibility
            // unchanged here.
            armySelectMenu.setIsVisible(true);
        }

        if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            if(GraphicInterface.isEnemyTurn) {
                // The highlighted block is the side whose turn it is. On the server with block 1
                // holding the server name, the enemy turn highlights block 2. On a client, the
                // enemy turn highlights block 1 (the server's) and its own turn highlights block
                // 2.
                if(LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer()) {
                    if(LevelScreenMultiplayer.getBluetoothSessionModel().getServerDeviceName().equals(client1NameBlock.getTitleText())) {
                        client1NameBlock.setIsActive(false);
                        client2NameBlock.setIsActive(true);
                    } else {
                        client1NameBlock.setIsActive(true);
                        client2NameBlock.setIsActive(false);
                    }
                } else {
                    client1NameBlock.setIsActive(true);
                    client2NameBlock.setIsActive(false);
                }
            } else {
                if(LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer()) {
                    if(LevelScreenMultiplayer.getBluetoothSessionModel().getServerDeviceName().equals(client1NameBlock.getTitleText())) {
                        client1NameBlock.setIsActive(true);
                        client2NameBlock.setIsActive(false);
                    } else {
                        client1NameBlock.setIsActive(false);
                        client2NameBlock.setIsActive(true);
                    }
                } else {
                    client1NameBlock.setIsActive(false);
                    client2NameBlock.setIsActive(true);
                }
            }

        }
    }

    /**
     * Returns libGDX's Timer from the end-turn button, not a java.util.Timer like the tutorial's.
     */
    public static com.badlogic.gdx.utils.Timer getTurnTimer() {
        return eotButton.getTimer();
    }

    public static void startTurnTimer() {
        eotButton.startTurn();
    }

    public static void endTimerTurn() { eotButton.endTimerTurn();}

    /**
     * Step updates go to the active player's roster in one-device play, and to the only menu in
     * every other mode; health and level below follow the same routing.
     */
    public static void updateSteps(int soldier_id, float steps) {
        Gdx.app.log(TAG, "-------> updateSteps() soldierId = " + soldier_id);

        if(screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if(LevelScreenMultiplayer.getP1TurnInProcess()) {
                armySelectMenu.updateSteps(soldier_id, steps);
            } else {
                armySelectMenu2.updateSteps(soldier_id, steps);
            }
        } else {
            armySelectMenu.updateSteps(soldier_id, steps);
        }
    }

    public static void updateHealth(int soldier_id, float health) {
        if(screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (LevelScreenMultiplayer.getP1TurnInProcess()) {
                armySelectMenu.updateHealth(soldier_id, health);
            } else {
                armySelectMenu2.updateHealth(soldier_id, health);
            }
        } else {
            armySelectMenu.updateHealth(soldier_id, health);
        }
    }

    public static void updateLevel(int soldier_id, int level) {
        if(screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            if (LevelScreenMultiplayer.getP1TurnInProcess()) {
                armySelectMenu.updateLevel(soldier_id, level);
            } else {
                armySelectMenu2.updateLevel(soldier_id, level);
            }
        } else {
            armySelectMenu.updateLevel(soldier_id, level);
        }
    }

    /**
     * Does nothing unless a start-turn screen exists, which happens only in one-device play.
     */
    public void openStartTurnScreen(String playerName, String teamType) {
        if(startTurnScreen != null) {
            startTurnScreen.setPlayerName(playerName, teamType);
            startTurnScreen.setOpened(true);
        }
    }

    /**
     * Saves unit positions and resets firstTurn, so the next dismissal of the start-turn screen
     * only starts play.
     */
    public void startFirstTurn() {
        LevelScreenMultiplayer.saveLastPositions();
        firstTurn = true;
        if (startTurnScreen != null) {
            startTurnScreen.setOpened(true);
        }
    }

    /**
     * With no start-turn screen (any mode but one-device) this reports true.
     */
    public static boolean getStartTurnScreenOpened() {
        if(startTurnScreen != null)
            return startTurnScreen.getIsOpened();

        return true;
    }

    /**
     * Scans the keys for "prevButton" and returns a new vector of its position, or (0, 0) if the
     * key is absent; the next two getters work the same way.
     */
    public Vector2 getPrevButtonPos() {
        for (String key: GUI_buttons_list.keySet()) {
            if (key.equals("prevButton")) {

                Vector2 pos = new Vector2(GUI_buttons_list.get(key).getXpos(), GUI_buttons_list.get(key).getYpos());
                return pos;
            }
        }

        return new Vector2(0, 0);
    }

    public Vector2 getNextButtonPos() {
        for (String key: GUI_buttons_list.keySet()) {
            if (key.equals("nextButton")) {

                Vector2 pos = new Vector2(GUI_buttons_list.get(key).getXpos(), GUI_buttons_list.get(key).getYpos());
                return pos;
            }
        }

        return new Vector2(0, 0);
    }

    public Vector2 getPrevButtonSize() {
        for (String key: GUI_buttons_list.keySet()) {
            if (key.equals("prevButton")) {

                Vector2 size = new Vector2(GUI_buttons_list.get(key).getWidth(), GUI_buttons_list.get(key).getHeight());
                return size;
            }
        }

        return new Vector2(0, 0);
    }

    // WEB SOCKET multiplayer
    public void setSessionModel(SessionModel sessionModel) {
        // Renames the web-socket name blocks, which initTopHUD creates only in that mode.
        client1NameBlock.setText(sessionModel.getServerDeviceName());
        client2NameBlock.setText(sessionModel.getClientDeviceName());
    }

    public void receiveMoneyEarned(int money) {
        // Passes the earned cash to the win menu, with false as initCash's second argument.
        winMenu.initCash(money, false);
    }

    public void setSessionBoostItems(ArrayList<ShopItem> boostItems) {
        // Boost items are held by the top HUD; this and the next method only forward to it.
        topHUD.setSessionBoostItems(boostItems);
    }

    public void cleanBoostItemInUse(String itemCategory) {
        topHUD.cleanBoostItemInUse(itemCategory);
    }

    public static void updateArmyListUnits(ArrayList<Soldier> soldiers) {
        // Replaces the units shown in the first army menu only; the second menu is not updated
        // here.
        armySelectMenu.updateUnitsList(soldiers);
    }

}
