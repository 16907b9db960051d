/*
 * Runs the waiting room of a two-player multiplayer session over Bluetooth or WebSocket, on both
 * the hosting and the joining device. The constructor builds and lays out every label and sprite
 * once from the SessionModel, and drawContent only paints them, choosing what fills the player-2
 * slot from isClientConnected. Network callbacks (clientConnecting, clientConnected,
 * clientDisconnected, serverStopped, startLoadingClientSession) change that flag or the player-2
 * label, or switch screens. touchDown and touchUpMy start the match only after isClientConnected
 * has been set.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameScreens.DefaultContentScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

/**
 * The vertical layout relies on topBottomPadding and centerHeight inherited from
 * DefaultContentScreen. drawContent calls begin and end on the batch itself, so it must receive a
 * batch that has not been begun.
 */
public class SessionAwaitScreen extends DefaultContentScreen {

    private static final String TAG = SessionAwaitScreen.class.toString();

    SessionModel sessionModel;
    /**
     * Fixed at construction from the session; clientDisconnected reads getIsDeviceServer from the
     * current sessionModel instead.
     */
    boolean isServerScreen;
    GameConstants.PlayScreenType screenType;

    Texture bgTexture;
    Vector2 bgTextureSize;
    /**
     * Paddings are scaled by RATIO_1920; paddingLeft also serves as the vertical gap between
     * stacked elements.
     */
    float paddingLeft = 30 * GameConstants.RATIO_1920;
    float paddingTop = 35 * GameConstants.RATIO_1920;
    float paddingTop2 = 50 * GameConstants.RATIO_1920;
    BitmapFont font;
    /**
     * Gates the start button, its touch handling and the connected sprite in the player-2 slot.
     */
    boolean isClientConnected = false;
    Label sessionNameLabel, soldiersLabel, mapNameLabel, mapValueLabel, timerNameLabel, timerValueLabel;
    Label playerTitleLabel1, playerTitleLabel2;
    Label playerNameLabel1, playerNameLabel2;
    Label sessionStatusLabel;
    Vector2 bgSize, leftBottomPos, playerSpritePos1, playerSpritePos2;
    MySprite activeSpritePlayer1, activeSpritePlayer2, playerNotConnectedSprite;
    Vector2 playerActiveSpriteSize, playerNotConnectedSpriteSize;
    /**
     * X centres of the two player columns: leftCenter = 0.3W - 0.15W = 0.15W and rightCenter = W -
     * 0.3W + 0.15W = 0.85W, e.g. 288 and 1632 for W = 1920.
     */
    float leftCenter, rightCenter;
    MenuButton startButton;


    public SessionAwaitScreen(SessionModel sessionModel, GameConstants.PlayScreenType screenType) {
        this.sessionModel = sessionModel;
        this.isServerScreen = sessionModel.getIsDeviceServer();
        this.screenType = screenType;
        // Only these two screen types set a title; any other type keeps the default one.
        if(screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            setScreenTitle(MainGameActivity.getString("websocketMultiplayer"));
        } else if(screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            setScreenTitle(MainGameActivity.getString("bluetoothMultiplayer"));
        }
        setLabelScreenDescription(MainGameActivity.getString("serverSession"));

        // --------------- Background -------------------
        bgTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("green_bg").getTexture()));

        // Only the y component is used, as the source height when the band is drawn.
        bgTextureSize = new Vector2(bgTexture.getWidth()*GameConstants.RATIO_1920, bgTexture.getHeight()*GameConstants.RATIO_1920);


        // --------------- Bitmap Fonts -------------------
        font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        // The AssetManager returns a shared font instance, so this scale and filter also apply
        // wherever else the font is used.
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont font2 = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        font2.setUseIntegerPositions(false);
        font2.getData().setScale(GameConstants.RATIO_1920);
        font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null), labelStyleSessionName = new Label.LabelStyle(font2, null);
        sessionNameLabel = new Label(MainGameActivity.getString("sessionBy") + " '" + sessionModel.getServerDeviceName() + "'", labelStyleSessionName);
        // The count shown is the size of player 1's soldier list.
        soldiersLabel = new Label(MainGameActivity.getString("soldiersInSquad") + " " + sessionModel.getSoldiersListP1().size(), labelStyle);
        mapNameLabel = new Label(MainGameActivity.getString("map"), labelStyle);
        // The stored map name is used as a key into the string table, not shown raw.
        mapValueLabel = new Label("[" + MainGameActivity.getString(sessionModel.getMapName()) + "]", labelStyle);
        timerNameLabel = new Label(MainGameActivity.getString("timer") + ":", labelStyle);
        timerValueLabel = new Label("T", labelStyle);
        playerTitleLabel1 = new Label(MainGameActivity.getString("player") + " 1", labelStyle);
        playerTitleLabel2 = new Label(MainGameActivity.getString("player") + " 2", labelStyle);
        playerNameLabel1 = new Label(sessionModel.getServerDeviceName(), labelStyle);
        playerNameLabel2 = new Label(MainGameActivity.getString("notConnected"), labelStyle);
        sessionStatusLabel = new Label(MainGameActivity.getString("waitingPlayers") + " ...", labelStyle);
        if(sessionModel.getIsTimerOn()) {
            timerValueLabel.setText(MainGameActivity.getString("switchOn"));
            timerValueLabel.setColor(com.badlogic.gdx.graphics.Color.valueOf("#01ff00"));    // GREEN Color
        } else {
            timerValueLabel.setText(MainGameActivity.getString("switchOff"));
            timerValueLabel.setColor(com.badlogic.gdx.graphics.Color.valueOf("#f27a6a"));    // RED Color
        }
        // On the joining device the client's own name fills slot 2 at once, and the status text
        // changes to waiting for the session.
        if(!isServerScreen) {
            playerNameLabel2.setText(sessionModel.getClientDeviceName());
            sessionStatusLabel.setText(MainGameActivity.getString("waitingSession"));
        }

        // Height of the top band holds two paddingTop, one paddingLeft and the two text rows. Its
        // width is the full screen.
        bgSize = new Vector2(GameConstants.SCREEN_WIDTH_PX, paddingTop + paddingTop + paddingLeft + sessionNameLabel.getHeight() + mapNameLabel.getHeight());
        // The band hangs from the top of the content area: its bottom edge sits bgSize.y below
        // topBottomPadding + centerHeight.
        leftBottomPos = new Vector2(0, topBottomPadding + centerHeight - bgSize.y);
        sessionNameLabel.setBounds(0, topBottomPadding + centerHeight - sessionNameLabel.getHeight() - paddingTop, GameConstants.SCREEN_WIDTH_PX, sessionNameLabel.getHeight());
        sessionNameLabel.setAlignment(Align.center);
        // The soldier count sits paddingLeft above the band's bottom edge, and the map and timer
        // rows take its y.
        soldiersLabel.setPosition(paddingLeft, leftBottomPos.y + paddingLeft);
        float mapNameWidth = GfxUtils.getTextFontWidth(font, mapNameLabel.getText().toString());
        float mapValueWidth = GfxUtils.getTextFontWidth(font, mapValueLabel.getText().toString());
        // Centres the map name, gap and value as one group. With W = 1920, widths 100 and 200 and
        // padding 30, the group starts at 960 - 165 = 795.
        float inTheCenter = (GameConstants.SCREEN_WIDTH_PX * 0.5f) - ((mapNameWidth+mapValueWidth+paddingLeft) * 0.5f);
        mapNameLabel.setPosition(inTheCenter, soldiersLabel.getY());
        mapValueLabel.setPosition(mapNameLabel.getX()+mapNameWidth+paddingLeft, mapNameLabel.getY());
        // Laid out right to left: the value is flush with the right margin, then the name is
        // placed a padding further left.
        timerValueLabel.setPosition(GameConstants.SCREEN_WIDTH_PX - GfxUtils.getTextFontWidth(font, timerValueLabel.getText().toString()) - paddingLeft, mapValueLabel.getY());
        timerNameLabel.setPosition(timerValueLabel.getX() - GfxUtils.getTextFontWidth(font, timerNameLabel.getText().toString()) - paddingLeft , mapValueLabel.getY());

        mapValueLabel.setColor(com.badlogic.gdx.graphics.Color.BLACK);
        playerNameLabel1.setColor(com.badlogic.gdx.graphics.Color.BLACK);
        playerNameLabel2.setColor(com.badlogic.gdx.graphics.Color.BLACK);
        sessionStatusLabel.setColor(com.badlogic.gdx.graphics.Color.BLACK);

        // Player 1 gets green sprites if teamP1 is "green" in any case, otherwise blue, and player
        // 2 always gets the other colour.
        if(sessionModel.getTeamP1().equalsIgnoreCase("green")) {
            activeSpritePlayer1 = GameAssetManager.getGuiPixSprite("GI_HUD_left_green_selected");
            activeSpritePlayer2 = GameAssetManager.getGuiPixSprite("GI_HUD_left_blue_selected");
        } else {
            activeSpritePlayer1 = GameAssetManager.getGuiPixSprite("GI_HUD_left_blue_selected");
            activeSpritePlayer2 = GameAssetManager.getGuiPixSprite("GI_HUD_left_green_selected");
        }
        playerNotConnectedSprite = GameAssetManager.getGuiPixSprite("EmptyAvatar");
        playerActiveSpriteSize = new Vector2(activeSpritePlayer1.getWidth()*GameConstants.RATIO_1920, activeSpritePlayer1.getHeight()*GameConstants.RATIO_1920);
        playerNotConnectedSpriteSize = new Vector2(playerNotConnectedSprite.getWidth()*GameConstants.RATIO_1920, playerNotConnectedSprite.getHeight()*GameConstants.RATIO_1920);

        // Vertical calculations
        float fontHeight = GfxUtils.getTextFontHeight(font, "T");
        // Column height is two text rows, one sprite and two gaps. yStart centres that column on
        // the midpoint of the area below the band, topBottomPadding + (centerHeight - bgSize.y) /
        // 2.
        float fullContentHeight = fontHeight + fontHeight + playerActiveSpriteSize.y + paddingLeft + paddingLeft;
        float yStart = topBottomPadding + ((centerHeight-bgSize.y)*0.5f) - fullContentHeight * 0.5f;

        leftCenter = GameConstants.SCREEN_WIDTH_PX*0.3f-(GameConstants.SCREEN_WIDTH_PX*0.3f*0.5f);
        rightCenter = GameConstants.SCREEN_WIDTH_PX-(GameConstants.SCREEN_WIDTH_PX*0.3f)+(GameConstants.SCREEN_WIDTH_PX*0.3f*0.5f);
        playerNameLabel1.setPosition(leftCenter - GfxUtils.getTextFontWidth(font, playerNameLabel1.getText().toString())*0.5f, yStart);
        // Each column stacks bottom-up: name at yStart, sprite one row plus a gap above, title a
        // gap above the sprite.
        playerSpritePos1 = new Vector2(leftCenter - playerActiveSpriteSize.x*0.5f, playerNameLabel1.getY()+fontHeight+paddingLeft);
        playerTitleLabel1.setPosition(leftCenter - GfxUtils.getTextFontWidth(font, playerTitleLabel1.getText().toString())*0.5f, playerSpritePos1.y+playerActiveSpriteSize.y+paddingLeft);

        // The status label and the start button are centred on the same point; drawContent never
        // draws both in one frame.
        sessionStatusLabel.setPosition(GameConstants.SCREEN_WIDTH_PX*0.5f - GfxUtils.getTextFontWidth(font, sessionStatusLabel.getText().toString())*0.5f, topBottomPadding + ((centerHeight-bgSize.y)*0.5f) - fontHeight * 0.5f);
        playerNameLabel2.setPosition(rightCenter - GfxUtils.getTextFontWidth(font, playerNameLabel2.getText().toString())*0.5f, playerNameLabel1.getY());
        playerSpritePos2 = new Vector2(rightCenter - playerActiveSpriteSize.x*0.5f, playerSpritePos1.y);
        playerTitleLabel2.setPosition(rightCenter - GfxUtils.getTextFontWidth(font, playerTitleLabel2.getText().toString())*0.5f, playerTitleLabel1.getY());

        startButton = new MenuButton(MainGameActivity.getString("buttonPlay"), 400 * GameConstants.RATIO_1920, 0);
        startButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX*0.5f - startButton.getFullWidth()*0.5f, topBottomPadding + ((centerHeight-bgSize.y)*0.5f) - startButton.getHeight() * 0.5f));

        // Runs for every Bluetooth session, whether this device hosts or joins.
        if(screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            MainGameActivity.createServerSession();
        }
    }

    @Override
    public void drawTopContent(Batch batch) {

    }

    @Override
    public void show() {
        super.show();
        // Repeat wrap lets drawContent pass a source width of bgSize.x wider than the texture, so
        // the band tiles horizontally.
        bgTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        // On show, the joining device announces itself: over Bluetooth with its short device name,
        // over WebSocket with the session id.
        if(!isServerScreen) {
            if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
                MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonClientConnectedMsg(MainGameActivity.getShortDeviceName()));
            } else if (screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebClientConnectedMsg(sessionModel.getSessid()));
            }
        }
        MainGameActivity.showAds(true);
    }


    /**
     * Labels are drawn with their stored positions; any label whose text changes must be
     * re-centred by the caller, as the connection callbacks do.
     */
    @Override
    public void drawContent(Batch batch) {
        // *************** Draw Everything on this Screen ********************
        batch.begin();
            // ----------- Draw background of the screen --------------
            batch.draw(bgTexture, leftBottomPos.x, leftBottomPos.y, 0, 0, bgSize.x, bgSize.y, 1f, 1f, 0, 0, 0, (int) bgSize.x, (int) bgTextureSize.y, false, false);
            // ----------- Draw Elements of the Menu --------------
            sessionNameLabel.draw(batch, 1.0f);
            soldiersLabel.draw(batch, 1f);
            mapNameLabel.draw(batch, 1.0f);
            mapValueLabel.draw(batch, 1.0f);
            timerValueLabel.draw(batch, 1.0f);
            timerNameLabel.draw(batch, 1.0f);
            playerTitleLabel1.draw(batch, 1.0f);
            playerNameLabel1.draw(batch, 1.0f);
            batch.draw(activeSpritePlayer1.getTexture(), playerSpritePos1.x, playerSpritePos1.y, playerActiveSpriteSize.x, playerActiveSpriteSize.y);
            playerTitleLabel2.draw(batch, 1.0f);
            playerNameLabel2.draw(batch, 1.0f);
            // Slot 2 has three states: connected shows the colour sprite plus start button;
            // otherwise the host sees the empty avatar and the client its own colour sprite, both
            // with the status text.
            if(isClientConnected) {
                startButton.draw(batch);
                batch.draw(activeSpritePlayer2.getTexture(), playerSpritePos2.x, playerSpritePos2.y, playerActiveSpriteSize.x, playerActiveSpriteSize.y);
            } else {
                if(isServerScreen)
                    batch.draw(playerNotConnectedSprite.getTexture(), playerSpritePos2.x, playerSpritePos2.y, playerActiveSpriteSize.x, playerActiveSpriteSize.y);
                else {
                    batch.draw(activeSpritePlayer2.getTexture(), playerSpritePos2.x, playerSpritePos2.y, playerActiveSpriteSize.x, playerActiveSpriteSize.y);

                }
                sessionStatusLabel.draw(batch, 1.0f);
            }
        batch.end();
    }

    @Override
    public void backButtonTouched() {
        MainGameActivity.showAds(false);
        // WebSocket: the server learns the session id and this device's role, then this screen is
        // disposed before the extended session list opens.
        if(screenType==GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER) {
            MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebClientDisconnectedMsg(sessionModel.getSessid(), sessionModel.getIsDeviceServer()));
            ScreenManager.getInstance().disposeCurrentScreen();
            ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);
        } else {
            // Bluetooth: the create screen opens first. A host closes its server, and a client
            // sends a connected message named "null" before closing, which the receiving
            // clientConnecting or clientConnected treats as no client.
            ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN, GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER);
            if(isServerScreen)          MainGameActivity.closeServerConnection();
            else {
                MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonClientConnectedMsg("null"));
                MainGameActivity.closeClientConnection();
            }
        }
    }

    @Override
    public void touchDown(Vector2 touch) {
        // Touches are ignored until a client has connected, matching when the button is drawn.
        if(isClientConnected) startButton.checkTouch(touch);
    }

    @Override
    public void touchUpMy() {
        if(isClientConnected) {
            // Ends the press, tells the peer to start over the matching transport, then loads the
            // level with the same screen type and session model.
            if (startButton.isTouched()) {
                startButton.endTouch();

                if(screenType==GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)
                    MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebSessionStartMsg(sessionModel.getSessid()));
                else if(screenType==GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)
                    MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonSessionStartMsg());
                ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_LEVEL_SCREEN, screenType, sessionModel);
                MainGameActivity.showAds(true);
            }

        }
    }

    @Override
    public void touchDragged(float screenX, float screenY) {

    }

    @Override
    public void scrolledWheel(float amountX, float amountY) {

    }

    public void setBluetoothEnable(boolean enable) {

    }

    /**
     * May return a model that clientConnected replaced after construction.
     */
    public SessionModel getServerSessionModel() {
        return sessionModel;
    }

    public void clientConnecting(String clientDeviceName) {
        // Null, empty or the literal "null" name all fall back to the not-connected text, covering
        // the "null" a Bluetooth client sends when it leaves.
        if(clientDeviceName!=null && !clientDeviceName.isEmpty() && !clientDeviceName.equals("null")) {
            playerNameLabel2.setText(clientDeviceName + " is 'Connecting'");
        } else {
            playerNameLabel2.setText(MainGameActivity.getString("notConnected"));
        }
        // Text width changed, so the label is re-centred on rightCenter at player 1's name row.
        playerNameLabel2.setPosition(rightCenter - GfxUtils.getTextFontWidth(font, playerNameLabel2.getText().toString())*0.5f, playerNameLabel1.getY());
    }

    public void clientConnected(String clientDeviceName, final SessionModel sessionModel) {
        Gdx.app.log(TAG, "----------> clientConnected() clientDeviceName = " + clientDeviceName);
        // A null model keeps the current one; the client name is then written to whichever model
        // is current.
        if(sessionModel!=null) this.sessionModel = sessionModel;

        // The flag is set before the name is checked, so the start button appears whatever name
        // arrives.
        isClientConnected = true;
        MainGameActivity.makeVibrate(GameConstants.VIBRATE_YOUR_TURN);
        SoundHelper.getInstance().playSound("connect_sound");
        if(clientDeviceName!=null && !clientDeviceName.isEmpty() && !clientDeviceName.equals("null")) {
            playerNameLabel2.setText(clientDeviceName);
        } else {
            playerNameLabel2.setText(MainGameActivity.getString("notConnected"));
        }
        // Re-centres after the new text changes the label width.
        playerNameLabel2.setPosition(rightCenter - GfxUtils.getTextFontWidth(font, playerNameLabel2.getText().toString())*0.5f, playerNameLabel1.getY());
        this.sessionModel.setClientDeviceName(clientDeviceName);
    }

    public void clientDisconnected() {
        Gdx.app.log("WebSession: ", "--------> clientDisconnected() sessionModel.getIsDeviceServer() = " + sessionModel.getIsDeviceServer());
        isClientConnected = false;
        SoundHelper.getInstance().playSound("disconnect_sound");
        // The host keeps waiting for another client; a client leaves the session entirely.
        if(sessionModel.getIsDeviceServer()) {
            playerNameLabel2.setText(MainGameActivity.getString("notConnected"));
            playerNameLabel2.setPosition(rightCenter - GfxUtils.getTextFontWidth(font, playerNameLabel2.getText().toString())*0.5f, playerNameLabel1.getY());
        } else {
            // postRunnable queues the screen switch on the libGDX render thread, so it runs on a
            // later frame rather than inside this call.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Go to the Main Menu screen
                    ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                }
            });
            // The toast and closeWebSocketSession run in this branch whatever the screen type.
            MainGameActivity.sendErrorToastMessage("Session server has been disconnected !");
            MainGameActivity.closeWebSocketSession();
        }
    }

    /**
     * Same exit as the client branch of clientDisconnected, but unconditional: main menu, error
     * toast, WebSocket session closed.
     */
    public void serverStopped() {
        Gdx.app.log("WebSession: ", "--------> serverStopped() BluetoothSessionScreen");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Go to the Main Menu screen
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
            }
        });
        MainGameActivity.sendErrorToastMessage("Session server has been disconnected !");
        MainGameActivity.closeWebSocketSession();
    }

    /**
     * Counterpart to touchUpMy for the side that did not press start: it loads the level without
     * sending a start message.
     */
    public void startLoadingClientSession() {
        // Go to the Loading Screen
        ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_LEVEL_SCREEN, screenType, sessionModel);
        MainGameActivity.showAds(true);
    }

}
