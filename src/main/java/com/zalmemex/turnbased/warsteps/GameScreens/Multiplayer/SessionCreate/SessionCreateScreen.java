/*
 * Shows the session-parameter screen for one of three multiplayer modes (Bluetooth, one device,
 * web socket), chosen by the PlayScreenType given to the constructor. The constructor lays out the
 * labels, buttons and decor blocks around a fixed top and bottom band, and builds a
 * SessionParamList whose listener decides what happens to a created SessionModel in each mode. At
 * runtime, input passes through a multiplexer, stage first and this screen second. Touches go to
 * the parameter list before the back and create buttons, and a button acts only on touchUp.
 * Vertical drags scroll the list through shiftedValY, and render draws the bands over the list so
 * rows scrolled outside the centre are covered.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.DecorBlockMP;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTypeScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

public class SessionCreateScreen extends ManagedScreen implements InputProcessor {

    private static final String TAG = SessionCreateScreen.class.toString();

    /**
     * Static, so every constructor call overwrites it. The listener, render and all input handlers
     * read this shared value, so it always holds the mode of the most recently built screen.
     */
    public static PlayScreenType screenType;
    /**
     * Set in touchDown when a button is hit, then acted on and cleared in touchUp, so an action
     * needs both the press and the release.
     */
    MenuButton touchedButton = null;


    ShapeRenderer shapeRenderer;
    InputMultiplexer multiplexer;
    Stage stage;
    SpriteBatch spriteBatch;


    Label labelScreenTitle;
    Label labelScreenDescription;
    Label labelBluetoothTitle;

    /**
     * Height of the bottom button bar and of the title row, 150 units scaled by RATIO_1920; most
     * other positions are measured from it.
     */
    float topBottomPadding;

    /**
     * Height of the gradient area between the bottom bar and the description label, derived in the
     * constructor.
     */
    float centerHeight;

    Button bluetoothButton;

    MenuButton backButton;
    MenuButton createButton;
    MySprite bluetoothIcon;
    Vector2 bluetoothIconPos;
    Vector2 bluetoothIconSize;

    Color centerColor;
    Color backgroundColor;
    Color gTopColor;
    Color gBottomColor;
    float separatorSize;

    float currentPosY;

    /**
     * Height of the header band above the centre area, which covers list rows scrolled upward.
     */
    float topHeight;
    Vector2 headerPos;

    DecorBlockMP decorBlockTop;
    DecorBlockMP decorBlockBottom;

    SessionParamList sessionParamList;

    /**
     * Guards the web socket branch of the listener so only one create message goes out per
     * instance; nothing in this class resets it.
     */
    boolean isCreateWebSessionMsgSent = false;

    public SessionCreateScreen(PlayScreenType screenType) {
        this.screenType = screenType;
        this.shapeRenderer = MainGameActivity.getShapeRenderer();
        this.spriteBatch = MainGameActivity.getStaticSpriteBatch();
        this.stage = new Stage();

        // Both fonts are scaled and set to linear filtering on the objects the asset manager
        // returns, with integer positions off, so fractional scales render smoothly.
        BitmapFont bodyFont = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);

        bodyFont.setUseIntegerPositions(false);
        bodyFont.getData().setScale(GameConstants.RATIO_1920);
        TextureRegion textureRegion1 = bodyFont.getRegion();
        textureRegion1.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont fontTeamName = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);

        fontTeamName.setUseIntegerPositions(false);
        fontTeamName.getData().setScale(GameConstants.RATIO_1920);
        TextureRegion textureRegion2 = fontTeamName.getRegion();
        textureRegion2.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle style = new Label.LabelStyle(bodyFont, null);
        Label.LabelStyle style2 = new Label.LabelStyle(fontTeamName, null);

        // The title defaults to the Bluetooth string and is replaced below for the other two
        // modes.
        labelScreenTitle = new Label(MainGameActivity.getString("bluetoothMultiplayer"), style);
        if(screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            labelScreenTitle.setText(MainGameActivity.getString("oneDeviceMultiplayer"));
        } else if(screenType.equals(PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            labelScreenTitle.setText(MainGameActivity.getString("websocketMultiplayer"));
        }
        labelScreenDescription = new Label(MainGameActivity.getString("sessionParameters"), style2);
        labelScreenDescription.setColor(GameConstants.mpYellowTitleColor);
        labelScreenTitle.setColor(GameConstants.mpYellowTitleColor);

        labelBluetoothTitle = new Label("Bluetooth: ", style2);
        labelBluetoothTitle.setColor(Color.WHITE);

        topBottomPadding = GameConstants.RATIO_1920*150;

        // The title occupies a band topBottomPadding high at the top of the screen, exactly as
        // wide as its text, with the text centred in it.
        labelScreenTitle.setBounds(GameConstants.RATIO_1920*30, GameConstants.SCREEN_HEIGHT_PX-topBottomPadding,
                GfxUtils.getTextFontWidth(bodyFont, labelScreenTitle.getText().toString()), topBottomPadding);
        labelScreenTitle.setAlignment(Align.center);

        // Places the description just below the title: the title's Y, minus the height of a
        // capital "T" in the larger font, plus 10 scaled units.
        labelScreenDescription.setPosition(GameConstants.RATIO_1920*30, labelScreenTitle.getY()-GfxUtils.getTextFontHeight(style2.font, "T")+GameConstants.RATIO_1920*10);

        // The centre area runs from the bottom bar up to 25 scaled units below the description.
        centerHeight = labelScreenDescription.getY() - topBottomPadding - GameConstants.RATIO_1920*25;

        bluetoothButton = new Button("switch_off", "switch_on");

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190f, true);
        backButton.setName("backButton");
        // Centres the back button vertically in the bottom bar: its Y is (topBottomPadding minus
        // button height) times 0.5.
        backButton.setPosition(new Vector2(GameConstants.RATIO_1920*25, (topBottomPadding - backButton.getHeight())*0.5f));
        createButton = new MenuButton(MainGameActivity.getString("buttonCreate"), 400f, 1);
        createButton.setName("nextButton");
        // Right-aligns the create button with a 25 unit margin (not scaled) and puts it on the
        // same row as the back button.
        createButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX-createButton.getFullWidth()-25,
                backButton.getYpos()));
        if(screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            createButton.setText(MainGameActivity.getString("buttonPlay"));
        }

        centerColor = Color.valueOf("#b1b1b1");

        backgroundColor = MultiplayerTypeScreen.backgroundColor;
        gTopColor = MultiplayerTypeScreen.gTopColor;
        gBottomColor = MultiplayerTypeScreen.gBottomColor;
        separatorSize = MultiplayerTypeScreen.separatorSize;


        // Puts the Bluetooth label to the left of the switch with a 50 unit gap, one line height
        // above the title's Y.
        labelBluetoothTitle.setPosition(GameConstants.SCREEN_WIDTH_PX - bluetoothButton.getWidth()
                - GfxUtils.getTextFontWidth(style2.font, labelBluetoothTitle.getText().toString())-50,
                labelScreenTitle.getY() + style2.font.getLineHeight());
        // Centres the switch vertically on the label's line by offsetting it by half the
        // difference between line height and switch height.
        bluetoothButton.setPosition(GameConstants.SCREEN_WIDTH_PX - bluetoothButton.getWidth()-25,
                labelBluetoothTitle.getY() + (style2.font.getLineHeight()-bluetoothButton.getHeight())*0.5f);

        // The list starts 25 scaled units below the description and uses topBottomPadding as its
        // lower edge; it also receives the stage.
        sessionParamList = new SessionParamList(labelScreenDescription.getY()-25*GameConstants.RATIO_1920, topBottomPadding, stage,
                new SessionParamList.SessionCreateListener(){
                    @Override
                    public void onSessionCreated(SessionModel newSession) {
                        // Each mode reads the static screenType: Bluetooth loads the session and
                        // waits for peers, one device goes straight to level loading and shows
                        // ads, and web socket sends the session as a JSON message.
                        if(SessionCreateScreen.screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
                            ScreenManager.getInstance().loadBluetoothSessionScreen(newSession);
                            ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_AWAIT_SCREEN);
                        } else if(SessionCreateScreen.screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                            ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_LEVEL_SCREEN, SessionCreateScreen.screenType, newSession);
                            MainGameActivity.showAds(true);
                        } else if(SessionCreateScreen.screenType.equals(PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
                            // Setting the flag before sending stops a second call from sending the
                            // message again.
                            if(!isCreateWebSessionMsgSent) {
                                isCreateWebSessionMsgSent = true;
                                MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebSessionModelMsg(newSession));
                            }
                        }
                    }
                });

        // For example, with a screen height of 1080, topBottomPadding 150 and centerHeight 700,
        // topHeight is 230 and headerPos.y is 850, which is exactly the top edge of the centre
        // area (150 + 700).
        topHeight = GameConstants.SCREEN_HEIGHT_PX-topBottomPadding-centerHeight;

        headerPos = new Vector2(0,GameConstants.SCREEN_HEIGHT_PX-topHeight);
        decorBlockTop = new DecorBlockMP(headerPos, topBottomPadding, true);
        decorBlockBottom = new DecorBlockMP(new Vector2(0,0), topBottomPadding, false);

        // Scrolling starts at the list's initial top, which is also the lowest top position
        // touchDragged allows.
        shiftedValY = sessionParamList.getInitialSessionParamTopY();

        Gdx.app.log(TAG, "------------> sessionParamList.getBottomY = "+sessionParamList.getBottomY() + " | topBottomPadding = "+topBottomPadding);
    }


    @Override
    public void show() {
        // The stage is added first, so its actors get each event before this screen's handlers.
        this.multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);
        // Catching the back key sends it to keyDown here instead of letting the system act on it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        backButton.setRepeatedImage();
        createButton.setRepeatedImage();

        // The switch is resynced with the device's Bluetooth state on every show, not only at
        // construction.
        if(screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            bluetoothButton.setChecked(MainGameActivity.isBluetoothEnable());
        }


        Gdx.app.log("BluetoothSession: ", "-------> BluetoothParamScreen getIsDeviceDiscoverable() = "+ScreenManager.getInstance().getIsDeviceDiscoverable());

        // Discoverability is requested only in Bluetooth mode and only when the screen manager
        // reports it is not already on.
        if(!ScreenManager.getInstance().getIsDeviceDiscoverable() && screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER))
            MainGameActivity.turnOnDeviceDiscoverable();
    }

    @Override
    public void render(float delta) {

        // Order matters: background and centre gradient, then the list, then the header and footer
        // gradients drawn over the list to hide rows outside the centre, then decor, labels and
        // buttons, with the stage drawn last on top.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(GameConstants.mpLightBrownColor);
        shapeRenderer.rect(0,0, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);
        // ShapeRenderer takes corner colours bottom-left, bottom-right, top-right, top-left, so
        // the centre fades from gBottomColor at its lower edge to gTopColor at its upper edge.
        shapeRenderer.rect(0, topBottomPadding, GameConstants.SCREEN_WIDTH_PX, centerHeight, gBottomColor, gBottomColor ,gTopColor, gTopColor);

        shapeRenderer.end();

        spriteBatch.begin();
        sessionParamList.draw(spriteBatch);
        spriteBatch.end();

        // The header and footer are drawn after the list so they cover it.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(0, headerPos.y, GameConstants.SCREEN_WIDTH_PX,
                topHeight, GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor, GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor);

        shapeRenderer.rect(0, 0, GameConstants.SCREEN_WIDTH_PX,
                topBottomPadding, GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor, GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor);
        shapeRenderer.end();

        spriteBatch.begin();
        decorBlockTop.draw(spriteBatch);
        decorBlockBottom.draw(spriteBatch);
        spriteBatch.end();

        spriteBatch.begin();
        labelScreenTitle.draw(spriteBatch, 1f);
        labelScreenDescription.draw(spriteBatch, 1f);

        // The Bluetooth label and switch are drawn only in Bluetooth mode, although they are laid
        // out in every mode.
        if(screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            labelBluetoothTitle.draw(spriteBatch, 1f);
            bluetoothButton.draw(spriteBatch);
        }
        backButton.draw(spriteBatch);
        createButton.draw(spriteBatch);
        spriteBatch.end();

        stage.act();
        stage.draw();
    }

    @Override
    public boolean keyDown(int keycode) {
        // The hardware back key goes to the same screen as the back button for each mode.
        if (keycode == Input.Keys.BACK) {
            if(screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER))
                ScreenManager.getInstance().showScreen(ScreenEnum.BLUETOOTH_MAIN_SCREEN);
            else if(screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER))
                ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TEAM_SCREEN, screenType);
            else if(screenType.equals(PlayScreenType.WEB_SOCKET_MULTIPLAYER))
                ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);

            return true;
        }
        return false;
    }

    /**
     * Static and shared by all instances; only index 0 is used. It stores raw screen coordinates,
     * with Y growing downward, unlike the flipped touchVector.
     */
    static Vector2 [] prevTouches = new Vector2[2];
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Input Y counts from the top edge while drawing counts from the bottom, so Y is flipped
        // before hit tests.
        Vector2 touchVector = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);

        if(prevTouches[0] == null) {
            prevTouches[0] = new Vector2(screenX, screenY);
        } else {
            prevTouches[0].set(screenX, screenY);
        }

        // The parameter list gets the first chance at a touch; if it consumes the touch, the
        // buttons are not checked.
        if(sessionParamList.touchDown(touchVector)) return true;

        if(backButton.checkTouch(touchVector)) {
            touchedButton = backButton;
            return true;
        } else if(createButton.checkTouch(touchVector)) {
            touchedButton = createButton;
            return true;
        }

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Resets to (0,0) rather than null; the next touchDown sets the real start point before
        // any drag.
        if(prevTouches[0] != null) prevTouches[0].set(0,0);

        if(touchedButton != null) {
            // Buttons are matched by the names set in the constructor ("backButton" and
            // "nextButton").
            if(touchedButton.getName().equals(backButton.getName())) {
                if(screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER))
                    ScreenManager.getInstance().showScreen(ScreenEnum.BLUETOOTH_MAIN_SCREEN);
                else if(screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER))
                    ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TEAM_SCREEN, screenType);
                else if(screenType.equals(PlayScreenType.WEB_SOCKET_MULTIPLAYER))
                    ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);
            }
            else if(touchedButton.getName().equals(createButton.getName())) {
                // Create only asks the list for its session model; the value returned is not used
                // here.
                sessionParamList.getSessionModel();
            }
            // The button's touch state is ended and the reference cleared whichever button fired,
            // so the next press starts fresh.
            touchedButton.endTouch();
            touchedButton = null;
        }

        // The list is always told about the release, and returning true consumes every touchUp.
        sessionParamList.touchUp();

        return true;
    }

    /**
     * Last vertical drag delta passed to the scroll method.
     */
    float movedDy = 0;
    /**
     * Current top Y of the parameter list, changed only when a scroll step passes both bounds.
     */
    float shiftedValY;
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if(prevTouches[0] == null) prevTouches[0] = new Vector2(screenX, screenY);

        // Deltas are in raw screen coordinates, so dragging a finger up gives a negative moveDy.
        float moveDx = screenX - prevTouches[0].x;
        float moveDy = screenY - prevTouches[0].y;
        touchDragged( moveDx, moveDy);

        if(prevTouches[0] == null) {
            prevTouches[0] = new Vector2(screenX, screenY);
        } else {
            // Stores the current point so the next event measures only the movement since this
            // one.
            prevTouches[0].set(screenX, screenY);
        }
        return true;
    }

    // Scrolls the parameter list vertically, keeping it between its initial top and the bottom bar.
    public void touchDragged(float moveDx, float moveDy) {
        movedDy = moveDy;

        // Example: shiftedValY 800 and a 30 pixel upward drag (moveDy -30) give a candidate top of
        // 830.
        float leftTopPosY = shiftedValY- movedDy;
        float viewBottomLaminaY = sessionParamList.getBottomY();

        // The step is applied only if the new top is not below the initial top and the list's
        // bottom, moved by the same amount, stays under the bottom bar. A list that already ends
        // above the bar cannot scroll up at all.
        if(leftTopPosY>= sessionParamList.getInitialSessionParamTopY() && viewBottomLaminaY-movedDy<topBottomPadding) {
            shiftedValY-=movedDy;
            sessionParamList.setLeftTopPosY(shiftedValY);
        }
    }

    /**
     * Lets outside code update the switch when the Bluetooth state changes; the switch simply
     * mirrors the argument.
     */
    public void setBluetoothEnable(boolean isEnable) {
        if(isEnable) {
            bluetoothButton.setChecked(true);
        } else {
            bluetoothButton.setChecked(false);
        }
    }

    /**
     * The unused input callbacks return false, so the event stays unhandled by this screen.
     */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }



    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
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

    @Override
    public void resize(int arg0, int arg1) {
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }
}
