/*
 * A test screen that opens a WebSocket when it is built and shows traffic in a text log. A text
 * field is sent to the server when the send button is released, and each incoming message is
 * appended to the log as well. A back button and the device BACK key both return to the main menu.
 * Input goes through a multiplexer that gives the shared stage first pick and then this screen.
 * Drawing uses the renderer, batch and stage from MainGameActivity, and the socket opened in the
 * constructor is closed in dispose.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;
import com.github.elmeno.websocket.WebSocket;
import com.github.elmeno.websocket.WebSocketAdapter;
import com.github.elmeno.websocket.WebSockets;
import com.github.elmeno.websocket.data.WebSocketCloseCode;
import com.github.elmeno.websocket.data.WebSocketException;
import com.github.elmeno.websocket.net.ExtendedNet;

import de.eskalon.commons.screen.ManagedScreen;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;

public class TestSocketScreen extends ManagedScreen implements InputProcessor {
    /**
     * These colours are static but are reassigned by every constructor call, so all instances
     * share the values set by the latest one; render reads them each frame.
     */
    public static Color backgroundColor;
    public static Color gBottomColor;
    public static Color gTopColor;

    String TAG = TestSocketScreen.class.toString();

    float topBottomPadding = RATIO_1920 * 150;
    /**
     * The height of the band between the top and bottom padding strips; render fills it with the
     * gradient and the log label covers the same band.
     */
    float centerBlockHeight = SCREEN_HEIGHT_PX - topBottomPadding * 2;

    MenuButton backButton;
    /**
     * Holds the button found under the finger in touchDown until touchUp acts on it and resets it
     * to null.
     */
    MenuButton touchedButton = null;
    MenuButton sendButton;

    ShapeRenderer shapeRenderer = MainGameActivity.getShapeRenderer();
    SpriteBatch spriteBatch = MainGameActivity.getStaticSpriteBatch();
    Stage stage = MainGameActivity.getStage();

    InputMultiplexer multiplexer;
    TextField sessionNameTextField;
    Skin skin;
    Label commandLineLabel;
    private WebSocket socket;

    public TestSocketScreen() {
        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190, true);
        backButton.setName("backButton");
        // The y value centres the button vertically inside the bottom padding strip: (padding -
        // button height) / 2.
        backButton.setPosition(new Vector2( (25f * RATIO_1920), (topBottomPadding - backButton.getHeight()) * 0.5f));
        backgroundColor = Color.valueOf("#44480c");
        gTopColor = Color.valueOf("#70a23d");
        gBottomColor = Color.valueOf("#99cc66");

        BitmapFont bNormal = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        // Turning off integer positions and using linear filtering keeps the glyphs smooth once
        // they are scaled down by RATIO_1920.
        bNormal.setUseIntegerPositions(false);
        bNormal.getData().setScale(RATIO_1920);
        bNormal.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(bNormal, null);
        commandLineLabel = new Label("", labelStyle);
        // The log label spans the centre band with 40 px side margins. Top-left alignment makes
        // new lines appear below the earlier ones.
        commandLineLabel.setBounds(40, topBottomPadding, SCREEN_WIDTH_PX - 80 , SCREEN_HEIGHT_PX - topBottomPadding * 2);
        commandLineLabel.setAlignment(Align.topLeft);

        skin = GameAssetManager.getInstance().get("example/uiskin.json", Skin.class);

        // "Session name" is real field text, not a hint, so it is sent as is if the user never
        // edits it.
        sessionNameTextField = new TextField("Session name", skin.get(TextField.TextFieldStyle.class));

        sendButton = new MenuButton("SEND", 190, Align.center);
        sendButton.setPosition(new Vector2((SCREEN_WIDTH_PX - sendButton.getFullWidth() - 40), topBottomPadding + 20));
        sendButton.setName("sendButton");

        sessionNameTextField.setPosition(40, topBottomPadding + 20);
        sessionNameTextField.setSize((SCREEN_WIDTH_PX - 2 * 150), 40);

        // This listener returns false for every key, so it marks no key event as handled.
        sessionNameTextField.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return false;
            }
        });

        // Only the text field is a stage actor; the buttons and the label are drawn by hand in
        // render. dispose removes the field again.
        stage.addActor(sessionNameTextField);
        // The connection is started here, before show, so messages can arrive before the screen is
        // displayed.
        connectSocket();
    }

    /**
     * Creates the socket, registers the callbacks and connects. If newWebSocket throws, socket
     * stays null; if connect throws, socket is set but not open. touchUp checks both cases before
     * sending.
     */
    private void connectSocket() {
        Gdx.app.log(TAG, "--------> connectSocket() to '192.168.0.106:8000'");
        try {
            socket = ExtendedNet.getNet().newWebSocket("192.168.0.106", 8000);
            socket.addListener(new WebSocketAdapter() {
                @Override
                public boolean onOpen(final WebSocket webSocket) {
                    Gdx.app.log("WS", "----> socket: Connected!");

                    // Sending text data right after the connection opens:
                    webSocket.send("Hello from client!");
                    // Each callback returns FULLY_HANDLED, marking the event as handled.
                    return FULLY_HANDLED;
                }

                @Override
                public boolean onClose(final WebSocket webSocket, final WebSocketCloseCode code, final String reason) {
                    Gdx.app.log("WS", "----> socket: Disconnected - status: " + code
                            + ", reason: " + reason);
                    return FULLY_HANDLED;
                }

                @Override
                public boolean onMessage(final WebSocket webSocket, final String packet) {
                    // Called when the server sends a message:
                    Gdx.app.log("WS", "----> socket: Got message: " + packet);
                    // Server text is shown with a "server: " prefix, matching the "client: " lines
                    // written in touchUp.
                    addTextLine("server: " + packet);
                    return FULLY_HANDLED;
                }
            });
            socket.connect();
        } catch (WebSocketException e) {
            Gdx.app.error(TAG, "----------> WebSocketException: unable to connect to socket server '192.168.0.106:8000'");
            Gdx.app.error(TAG, "----------> error: " + e.getMessage());
        }
    }

    @Override
    public void show() {
        backButton.setRepeatedImage();
        multiplexer = new InputMultiplexer();
        // The stage comes first, so the text field sees input before this screen. The multiplexer
        // stops at the first processor that returns true.
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);

        // Catching BACK stops the platform from handling the key itself, so keyDown can route it
        // to the main menu.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void render(float delta) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(backgroundColor);
        shapeRenderer.rect(0, 0,  SCREEN_WIDTH_PX, SCREEN_HEIGHT_PX);
        // The first fill paints the whole screen, including both padding strips. This rectangle
        // then overlays the centre band, with gBottomColor on its lower corners and gTopColor on
        // its upper ones, giving a vertical gradient.
        shapeRenderer.rect(0, topBottomPadding,  SCREEN_WIDTH_PX, centerBlockHeight, gBottomColor, gBottomColor, gTopColor, gTopColor);
        shapeRenderer.end();

        spriteBatch.begin();
        backButton.draw(spriteBatch);
        commandLineLabel.draw(spriteBatch, 1);
        sendButton.draw(spriteBatch);
        spriteBatch.end();

        // The stage is drawn after the batch ends, so the text field appears above the hand-drawn
        // widgets. act then runs queued actions, such as the removal queued in dispose.
        stage.draw();
        stage.act();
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
    public void dispose() {
        Gdx.app.log("TAG","----> TestSocketScreen: dispose() ");
        // The removal is queued as an action, so it only takes effect on a later stage.act.
        sessionNameTextField.addAction(Actions.removeActor());
        WebSockets.closeGracefully(socket);
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
            MainGameActivity.showAds(false);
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
        // Screen Y grows downwards; flip it to match the drawing coordinates
        Vector2 touchPoint = new Vector2(screenX, SCREEN_HEIGHT_PX - screenY);

        // Only the first button that contains the point is recorded. The method returns true even
        // when no button is hit.
        if (backButton.checkTouch(touchPoint)) {
            touchedButton = backButton;
        } else if (sendButton.checkTouch(touchPoint)) {
            touchedButton = sendButton;
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (touchedButton != null) {
            Gdx.app.log(TAG, "-----> sendButton touchedButton = " + touchedButton);
            // Buttons are matched by their names, not by reference.
            if ( (touchedButton.getName().equals(backButton.getName()))) {
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                MainGameActivity.showAds(false);
            } else if (touchedButton.getName().equals(sendButton.getName()) ) {
                Gdx.app.log(TAG, "-----> sendButton touchUp");
                // Text is sent only while the socket is open; otherwise the log shows whether the
                // socket is null or just closed.
                if (socket != null && socket.isOpen()) {
                    String sessionName = sessionNameTextField.getText();
                    socket.send(sessionName);
                    addTextLine("client: " + sessionName);
                    // Clearing the field after a send means releasing again without typing sends
                    // an empty string.
                    sessionNameTextField.setText("");
                } else {
                    if (socket == null) {
                        Gdx.app.error(TAG, "--------> socket is null");
                    } else {
                        Gdx.app.error(TAG, "--------> socket.isOpen =" + socket.isOpen());
                    }
                }
            }

            // Every recorded touch ends here, whichever button it was, so a later touch starts
            // from a clean state.
            touchedButton.endTouch();
            touchedButton = null;
        }
        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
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

    public void addTextLine(final String text) {
        String newStringText = text + "\n";
        // The label text only ever grows. For example, after "server: hi" and then "client: a" it
        // reads "server: hi\nclient: a\n".
        commandLineLabel.setText(commandLineLabel.getText() + newStringText);
    }
}
