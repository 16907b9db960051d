/*
 * Screen for setting up a new multiplayer session in one of three modes (Bluetooth, one device or
 * web socket), chosen by the PlayScreenType given to the constructor. The constructor lays out the
 * labels, the Bluetooth switch, the Back and Create buttons and the decor bands, and builds a
 * BluetoothParamList whose listener routes a finished session model by mode. show() installs the
 * input handlers, and render() paints a gradient background with ShapeRenderer and then every
 * sprite in one batch. A press is only recorded in touchDown; touchUp acts on it, and Back leads
 * to a different screen in each mode.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.DecorBlockMP;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.SelectList.BluetoothParamList;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothSessionModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

/* Parameters for a new multiplayer session
   (bluetooth, one device or websocket)
 */
public class BluetoothParamScreen extends ManagedScreen implements InputProcessor {
    /**
     * Both renderers come from MainGameActivity and are not owned here; dispose() releases only
     * the stage.
     */
    ShapeRenderer shapeRenderer;
    SpriteBatch spriteBatch;
    Stage stage;
    InputMultiplexer multiplexer;
    MySprite bluetoothIcon;
    Vector2 bluetoothIconPos, bluetoothIconSize;
    /**
     * Set in touchDown, then acted on and cleared in touchUp.
     */
    MenuButton touchedButton = null;
    /**
     * Set only once, when the web socket create message is sent, and never cleared in this class,
     * so further list callbacks on this instance send nothing more.
     */
    boolean isCreateWebSessionMsgSent = false;

    Label labelScreenTitle, labelScreenDescription, labelBluetoothTitle;
    float topBottomPadding, centerHeight;
    Button bluetoothButton;

    MenuButton backButton, createButton;

    Color centerColor, backgroundColor, gTopColor, gBottomColor;
    float separatorSize;
    BluetoothParamList bluetoothParamList;
    Vector2 headerPos;

    DecorBlockMP decorBlockTop, decorBlockBottom;

    /**
     * Static, so each constructor call overwrites it for every instance, and the listener reads
     * its value at callback time, not at construction.
     */
    public static GameConstants.PlayScreenType screenType;

    public BluetoothParamScreen(GameConstants.PlayScreenType screenTypeSelect) {
        screenType = screenTypeSelect;

        shapeRenderer = MainGameActivity.getShapeRenderer();
        spriteBatch = MainGameActivity.getStaticSpriteBatch();

        stage = new Stage();

        // Glyphs are scaled by RATIO_1920 with linear filtering to smooth the scaled texture, and
        // integer positions are off so fractional layout coordinates are not snapped to whole
        // pixels.
        BitmapFont bmfLargeFont40_3 = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        bmfLargeFont40_3.setUseIntegerPositions(false);
        bmfLargeFont40_3.getData().setScale(GameConstants.RATIO_1920);
        bmfLargeFont40_3.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont bmfLargeFont65 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        bmfLargeFont65.setUseIntegerPositions(false);
        bmfLargeFont65.getData().setScale(GameConstants.RATIO_1920);
        bmfLargeFont65.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle40_3 = new Label.LabelStyle(bmfLargeFont40_3, null);
        Label.LabelStyle labelStyle65 = new Label.LabelStyle(bmfLargeFont65, null);

        labelScreenTitle = new Label(MainGameActivity.getString("bluetoothMultiplayer"), labelStyle40_3);

        // The title defaults to the Bluetooth text and is replaced only for the other two modes.
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER))
            labelScreenTitle.setText(MainGameActivity.getString("oneDeviceMultiplayer"));
        else if (screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER))
            labelScreenTitle.setText(MainGameActivity.getString("websocketMultiplayer"));

        labelScreenDescription = new Label(MainGameActivity.getString("sessionParameters"), labelStyle65);
        labelScreenDescription.setColor(GameConstants.mpYellowTitleColor);

        labelScreenTitle.setColor(GameConstants.mpYellowTitleColor);

        labelBluetoothTitle = new Label("Bluetooth: ", labelStyle65);
        labelBluetoothTitle.setColor(Color.WHITE);

        // Height of the header and footer bands, 150 px at the 1920 reference size, scaled by
        // RATIO_1920.
        topBottomPadding = 150f * RATIO_1920;
        // The title fills the header band: y is SCREEN_HEIGHT_PX minus the padding, the height
        // equals the padding, and the width is the measured text width.
        labelScreenTitle.setBounds(30f * RATIO_1920, SCREEN_HEIGHT_PX - topBottomPadding,
                GfxUtils.getTextFontWidth(bmfLargeFont40_3, labelScreenTitle.getText().toString()), topBottomPadding);
        labelScreenTitle.setAlignment(Align.center);

        // The description sits below the title's bottom edge by the height of a "T" glyph, raised
        // by 10 scaled px.
        labelScreenDescription.setPosition(30f * RATIO_1920, labelScreenTitle.getY()
                - GfxUtils.getTextFontHeight(bmfLargeFont65, "T") + 10f * RATIO_1920);

        // The centre gradient runs from the top of the footer band (y = topBottomPadding) up to 25
        // scaled px below the description; render() draws it with exactly this height.
        centerHeight = labelScreenDescription.getY() - topBottomPadding - 25f * RATIO_1920;

        bluetoothButton = new Button("switch_off", "switch_on");

        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190f, true);
        backButton.setName("backButton");
        // Vertically centred in the footer band: y = (band height - button height) / 2.
        backButton.setPosition(new Vector2(25f * RATIO_1920, (topBottomPadding - backButton.getHeight()) * 0.5f));

        createButton = new MenuButton(MainGameActivity.getString("buttonCreate"), 400f, Align.center);
        createButton.setName("nextButton");
        // Right-aligned 25 px from the screen edge, on the same row as Back.
        createButton.setPosition(new Vector2(SCREEN_WIDTH_PX - createButton.getFullWidth() - 25f, backButton.getYpos()));
        if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER))
            createButton.setText(MainGameActivity.getString("buttonPlay"));

        centerColor = Color.valueOf("#b1b1b1");

        // The colours and separator size come from MultiplayerTypeScreen statics, so both screens
        // share one palette.
        backgroundColor = MultiplayerTypeScreen.backgroundColor;
        gTopColor = MultiplayerTypeScreen.gTopColor;
        gBottomColor = MultiplayerTypeScreen.gBottomColor;
        separatorSize = MultiplayerTypeScreen.separatorSize;

        // The label's x leaves room for the switch, the text width and a 50 px gap from the right
        // edge; its y is one font line above the title's bottom edge.
        labelBluetoothTitle.setPosition(SCREEN_WIDTH_PX - bluetoothButton.getWidth() -
                GfxUtils.getTextFontWidth(bmfLargeFont65, labelBluetoothTitle.getText().toString()) - 50f,
                labelScreenTitle.getY() + bmfLargeFont65.getLineHeight());
        // The switch is right-aligned and centred on the label's line, offset by (line height -
        // switch height) / 2.
        bluetoothButton.setPosition(SCREEN_WIDTH_PX - bluetoothButton.getWidth() - 25f,
                labelBluetoothTitle.getY() +
                        (bmfLargeFont65.getLineHeight() - bluetoothButton.getHeight()) * 0.5f);

        // The list spans from 25 scaled px below the description down to the footer top, and the
        // anonymous listener receives each model it builds.
        bluetoothParamList = new BluetoothParamList(labelScreenDescription.getY()
                - 25f * RATIO_1920, topBottomPadding, stage, new BluetoothParamList.SessionCreateListener() {
            @Override
            public void onSessionCreated(BluetoothSessionModel sessionModel) {
                // Bluetooth loads the model into the session screen before showing the waiting
                // screen; one device goes straight to level loading with the mode and model; web
                // socket sends the model as JSON at most once.
                if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
                    ScreenManager.getInstance().loadBluetoothSessionScreen(sessionModel);
                    ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_AWAIT_SCREEN);
                } else if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
                    ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_LEVEL_SCREEN, screenType, sessionModel);
                    MainGameActivity.showAds(true);
                } else if (screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER) &&
                        !isCreateWebSessionMsgSent) {
                    isCreateWebSessionMsgSent = true;
                    MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebSessionModelMsg(sessionModel));
                }
            }
        });

        // Bottom edge of the header band, reused by render() for the header gradient.
        headerPos = new Vector2(0, SCREEN_HEIGHT_PX - topBottomPadding);
        decorBlockTop = new DecorBlockMP(headerPos, topBottomPadding, true);
        decorBlockBottom = new DecorBlockMP(new Vector2(0f, 0f), topBottomPadding, false);
    }

    @Override
    public void show() {
        // A new multiplexer on each show replaces the previous input processor; the stage is
        // first, so its actors see events before this screen's handlers.
        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);
        // Catching BACK sends the Android back key to keyDown instead of the system default.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        backButton.setRepeatedImage();
        createButton.setRepeatedImage();

        // The switch shows the current Bluetooth state only in Bluetooth mode, the only mode that
        // draws it.
        if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER))
            bluetoothButton.setChecked(MainGameActivity.isBluetoothEnable());

        Gdx.app.log("BluetoothSession: ", "-------> BluetoothParamScreen getIsDeviceDiscoverable() = "
                + ScreenManager.getInstance().getIsDeviceDiscoverable());
        // Asks for discoverability only in Bluetooth mode and only when the device is not already
        // discoverable.
        if (!ScreenManager.getInstance().getIsDeviceDiscoverable() && screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER))
            MainGameActivity.turnOnDeviceDiscoverable();
    }

    @Override
    public void render(float arg0) {
        // Paint order matters: a full light-brown fill, then the centre gradient (bottom colour at
        // the lower vertices), the footer from dark at the bottom to light at the top, and the
        // header from light to dark.
        shapeRenderer.begin(ShapeType.Filled);

        shapeRenderer.setColor(GameConstants.mpLightBrownColor);
        shapeRenderer.rect(0f, 0f, SCREEN_WIDTH_PX, SCREEN_HEIGHT_PX);

        shapeRenderer.rect(0f, topBottomPadding, SCREEN_WIDTH_PX, centerHeight,
                gBottomColor, gBottomColor, gTopColor, gTopColor);

        shapeRenderer.rect(0f, 0f, SCREEN_WIDTH_PX, topBottomPadding,
                GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor,
                GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor);

        shapeRenderer.rect(0f, headerPos.y, SCREEN_WIDTH_PX, topBottomPadding,
                GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor,
                GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor);

        // The shape pass must end before the sprite batch begins, because both draw through
        // separate GL batches.
        shapeRenderer.end();

        spriteBatch.begin();
        decorBlockTop.draw(spriteBatch);
        decorBlockBottom.draw(spriteBatch);

        labelScreenTitle.draw(spriteBatch, 1f);
        labelScreenDescription.draw(spriteBatch, 1f);

        if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)) {
            labelBluetoothTitle.draw(spriteBatch, 1f);
            bluetoothButton.draw(spriteBatch);
        }

        bluetoothParamList.draw(spriteBatch);

        backButton.draw(spriteBatch);
        createButton.draw(spriteBatch);

        spriteBatch.end();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Mirrors the Back button in touchUp, returning true to consume the key; every other key
        // returns false and passes on.
        if (keycode == Input.Keys.BACK) {
            if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER))
                ScreenManager.getInstance().showScreen(ScreenEnum.BLUETOOTH_MAIN_SCREEN);
            else if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER))
                ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TEAM_SCREEN, screenType);
            else if (screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER))
                ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);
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
        // Input y starts at the top, drawing y at the bottom, so for example screenY 0 maps to
        // SCREEN_HEIGHT_PX.
        Vector2 touchPos = new Vector2((float) screenX, (float) SCREEN_HEIGHT_PX - screenY);

        // The list sees every press, even one that also lands on a button.
        bluetoothParamList.touchDown(touchPos);

        // Back is tested first, so where both buttons report a touch, Back wins.
        if (backButton.checkTouch(touchPos))
            touchedButton = backButton;
        else if (createButton.checkTouch(touchPos))
            touchedButton = createButton;

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Acts on the recorded button without rechecking where the finger was lifted; buttons are
        // matched by their set names.
        if (touchedButton != null) {
            if (touchedButton.getName().equals(backButton.getName())) {
                if (screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER))
                    ScreenManager.getInstance().showScreen(ScreenEnum.BLUETOOTH_MAIN_SCREEN);
                else if (screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER))
                    ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TEAM_SCREEN, screenType);
                else if (screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER))
                    ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);
            }
            else if (touchedButton.getName().equals(createButton.getName()))
                bluetoothParamList.getSessionModel(screenType);

            // Resetting the button and clearing the reference means a later release with no press
            // does nothing.
            touchedButton.endTouch();
            touchedButton = null;
        }

        // Called on every release, whether or not a button was pressed.
        bluetoothParamList.touchUp();

        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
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
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Sets the switch to match the given Bluetooth state, the same as setChecked(isEnable).
     */
    public void setBluetoothEnable(boolean isEnable) {
        if (isEnable)
            bluetoothButton.setChecked(true);
        else
            bluetoothButton.setChecked(false);
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    /**
     * Only the stage is released; the shared renderers are left for MainGameActivity.
     */
    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void hide() {}
}
