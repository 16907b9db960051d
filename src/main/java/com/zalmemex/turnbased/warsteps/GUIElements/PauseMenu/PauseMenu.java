/*
 * Runs the in-game pause menu: it stacks back, play-again, settings and main-menu buttons in a
 * centered column over a PauseBackground panel, and routes drawing and touches. An open settings
 * menu or the shared accept dialog takes over draw, checkTouch and endTouch entirely. Touch
 * handling has two phases: checkTouch remembers the hit button and endTouch acts on it, opening
 * the accept dialog for play-again or main-menu and carrying out its answer. Play-again appears
 * only in career and one-device multiplayer modes.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.Param;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.util.Arrays;
import java.util.Collections;

public class PauseMenu {
    PauseBackground pauseBackground;
    AcceptMenu acceptMenu;
    SettingsMenu settingsMenu;
    MenuButton backButton, playAgainButton, settingsButton, mainMenuButton, touchedButton = null;
    /**
     * buttonsPadding is a 40-unit gap scaled by the screen ratio. touchedButton holds the button
     * hit in checkTouch until endTouch consumes it.
     */
    float menuTopPosY, menuHeight, buttonsPosX, buttonsPadding = GameConstants.RATIO_1920 * 40f, buttonWidth;
    boolean isOpen = false;

    public PauseMenu () {
        pauseBackground = new PauseBackground();
        pauseBackground.setRepeatedImage();
        acceptMenu = AcceptMenu.getInstance();
        settingsMenu = new SettingsMenu(new DataProviderSQLite(), new Stage(), null);
        backButton = new MenuButton(MainGameActivity.getString("buttonBack"));
        playAgainButton = new MenuButton(MainGameActivity.getString("buttonPlayAgain"));
        settingsButton = new MenuButton(MainGameActivity.getString("menuSettings"));
        mainMenuButton = new MenuButton(MainGameActivity.getString("buttonMenu"));
        // All four buttons take the widest label's full width so the column lines up, and
        // buttonWidth can then be read from any of them.
        float maxButtonWidth = Collections.max(Arrays.asList(backButton.getFullWidth(), playAgainButton.getFullWidth(), settingsButton.getFullWidth(), mainMenuButton.getFullWidth()));
        backButton.setWidth(maxButtonWidth);
        playAgainButton.setWidth(maxButtonWidth);
        settingsButton.setWidth(maxButtonWidth);
        mainMenuButton.setWidth(maxButtonWidth);
        backButton.setName("back");
        playAgainButton.setName("playAgain");
        settingsButton.setName("settings");
        mainMenuButton.setName("mainMenu");
        backButton.setRepeatedImage();
        playAgainButton.setRepeatedImage();
        settingsButton.setRepeatedImage();
        mainMenuButton.setRepeatedImage();
        buttonWidth = backButton.getWidth();
        buttonsPosX = GameConstants.HALF_SCREEN_WIDTH_PX - buttonWidth * 0.5f;
        // The height reserves four rows and five gaps in every mode. With button height 100 and
        // padding 40, 4*100 + 5*40 = 600, so the top sits 300 above screen center and the back
        // button is placed at top - 140.
        menuHeight = backButton.getHeight() * 4 + buttonsPadding * 5;
        menuTopPosY =  GameConstants.HALF_SCREEN_HEIGHT_PX + menuHeight * 0.5f;
        backButton.setPosition(new Vector2(buttonsPosX, menuTopPosY - backButton.getHeight() - buttonsPadding));
        // Each lower button sits one height plus one gap under the previous one. In the other
        // modes, settings moves up into the play-again slot and the bottom row stays empty.
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER) || GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            playAgainButton.setPosition(new Vector2(buttonsPosX, backButton.getYpos() - backButton.getHeight() - buttonsPadding));
            settingsButton.setPosition(new Vector2(buttonsPosX, playAgainButton.getYpos() - backButton.getHeight() - buttonsPadding));
            mainMenuButton.setPosition(new Vector2(buttonsPosX, settingsButton.getYpos() - backButton.getHeight() - buttonsPadding));
        } else {
            settingsButton.setPosition(new Vector2(buttonsPosX, backButton.getYpos() - backButton.getHeight() - buttonsPadding)); // define second button below
            mainMenuButton.setPosition(new Vector2(buttonsPosX, settingsButton.getYpos() - backButton.getHeight() - buttonsPadding));
        }

        // The band gets the same top and height as the button column, so it frames the column
        // exactly.
        pauseBackground.setTopPosY(menuTopPosY);
        pauseBackground.setBottomPosY(menuTopPosY - menuHeight);
        pauseBackground.setBlockHeight(menuHeight);
    }

    public void draw(Batch batch) {
        // Submenus come before the pause buttons: settings first, then the accept dialog, and only
        // one of them is drawn.
        if (settingsMenu.getIsOpen()) {
            settingsMenu.draw(batch);
            return;
        }
        if (acceptMenu.getIsOpen()) {
            acceptMenu.draw(batch);
            return;
        }
        pauseBackground.draw(batch);
        backButton.draw(batch);
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER) || GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            playAgainButton.draw(batch);
        }
        settingsButton.draw(batch);
        mainMenuButton.draw(batch);
    }

    /**
     * Only stores the value; the button and background positions set in the constructor are not
     * recomputed.
     */
    public void setTopPosY(float topPosY) {
        menuTopPosY = topPosY;
    }

    public void setIsOpen(boolean isOpen, boolean hideAdsWhenClosed) {
        this.isOpen = isOpen;
        // Opening always shows ads, while closing hides them only when hideAdsWhenClosed is true.
        if (isOpen) {
            MainGameActivity.showAds(true);
        } else if (hideAdsWhenClosed) {
            MainGameActivity.showAds(false);
        }
    }

    public float getHeight() {
        return menuHeight;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    /**
     * Returns true when something is hit. An open submenu's answer is passed through; otherwise
     * the first hit button in top-to-bottom order is remembered for endTouch.
     */
    public boolean checkTouch(Vector2 touchPosition) {
        if (settingsMenu.getIsOpen()) {
            return settingsMenu.checkTouch(touchPosition);
        }
        if (acceptMenu.getIsOpen()) {
            return acceptMenu.checkTouch(touchPosition);
        }
        if (backButton.checkTouch(touchPosition)) {
            touchedButton = backButton;
            return true;
        } else if ((GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER) || GraphicInterface.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER))
                && playAgainButton.checkTouch(touchPosition)) {
            touchedButton = playAgainButton;
            return true;
        } else if (settingsButton.checkTouch(touchPosition)) {
            touchedButton = settingsButton;
            return true;
        } else if (mainMenuButton.checkTouch(touchPosition)) {
            touchedButton = mainMenuButton;
            return true;
        }
        return false;
    }

    /**
     * Sends the disconnect message before closing the link, and picks server or client teardown
     * from the session role. The web socket branch also shows an error toast and includes the
     * session id. Other modes are left untouched.
     */
    public static void checkMultiplayerSessionOpened() {
        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonClientDisconnectedMsg(LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer()));
            if (LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer()) {  //Server disconnect from client
                MainGameActivity.closeServerConnection();
            } else {
                MainGameActivity.closeClientConnection(); // Client disconnect from server
            }
        } else if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            String msg = "You've been disconnected from the web session!";
            MainGameActivity.sendErrorToastMessage(msg);
            MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebClientDisconnectedMsg(LevelScreenMultiplayer.getBluetoothSessionModel().getSessid(), LevelScreenMultiplayer.getBluetoothSessionModel().getIsDeviceServer()));
            MainGameActivity.closeWebSocketSession();
        }
    }

    public void endTouch() {
        if (settingsMenu.getIsOpen()) {
            settingsMenu.endTouch();
            return;
        }
        if (acceptMenu.getIsOpen()) {
            AcceptEnum acceptResult = acceptMenu.endTouch();
            // A null result means the dialog was not answered on this release, so it stays open.
            if (acceptResult != null) {
                switch (acceptResult) {
                    case MAIN_MENU_ACCEPT:
                        // Multiplayer links are dropped before the menu loading screen is shown.
                        checkMultiplayerSessionOpened();
                        ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_MENU_SCREEN);
                        break;
                    case PLAY_AGAIN_ACCEPT:
                        MainGameActivity.logFirebaseEvent("play_again", Param.create("description", "play again from pause menu"));
                        if (GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                            LevelScreen.playAgain();
                        } else {
                            LevelScreenMultiplayer.playAgain();
                        }
                        // After the restart the pause menu is closed with false, while the back
                        // button passes true.
                        GraphicInterface.closePauseMenu(false);
                        break;
                    default:
                        break;
                }
                // The dialog closes for any non-null answer, including ones that fall to default.
                acceptMenu.setIsOpen(false);
            }
            return;
        }
        // Buttons are matched by the names set in the constructor, so those strings must stay in
        // step.
        if (touchedButton != null) {
            if (touchedButton.getName().equals("back")) {
                GraphicInterface.closePauseMenu(true);
            } else if (touchedButton.getName().equals("playAgain")) {
                acceptMenu.setText(AcceptEnum.PLAY_AGAIN_ACCEPT);
                acceptMenu.setIsOpen(true);
            } else if (touchedButton.getName().equals("settings")) {
                settingsMenu.setIsOpen(true);
            } else if (touchedButton.getName().equals("mainMenu")) {
                acceptMenu.setText(AcceptEnum.MAIN_MENU_ACCEPT);
                acceptMenu.setIsOpen(true);
            }
            // Clearing touchedButton stops a later endTouch without a new hit from repeating the
            // action.
            touchedButton.endTouch();
            touchedButton = null;
        }
    }
}
