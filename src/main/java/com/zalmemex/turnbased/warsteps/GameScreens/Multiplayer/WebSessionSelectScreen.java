/*
 * Server browser for web-socket multiplayer: it lists open sessions in a vertical scroll pane and
 * offers back, new-session and join buttons. show routes input through a multiplexer (stage first,
 * then this screen) and sends a session request. The list stays empty until
 * receivedServerSessions, receivedNewSession or removeServerSession update the id-to-name map
 * serverSessions and rebuild the list from it. Buttons are picked in touchDown and acted on in
 * touchUp. hide and dispose detach the scroll pane from the shared stage, and resume rebuilds it
 * when it is missing.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WebSessionSelectScreen extends ManagedScreen implements InputProcessor {
    /**
     * Class.toString() prefixes the name with "class ", so log tags read like "class
     * com...WebSessionSelectScreen".
     */
    static final String TAG = WebSessionSelectScreen.class.toString();
    InputMultiplexer inputMultiplexer;

    // list component
    List<String> sessionsList;
    ScrollPane scrollPane;

    HashMap<String, String> serverSessions;
    MenuButton touchedButton = null;
    /**
     * isSessionSelected gates both drawing and touching of the join button; isEmptySession decides
     * whether the empty-list message is drawn over the list area.
     */
    boolean isSessionSelected = false, isScrollPaneAdded = false, isScreenPaused = false, isEmptySession = false;

    // External references
    ShapeRenderer shapeRenderer = MainGameActivity.getShapeRenderer();
    SpriteBatch spriteBatch = MainGameActivity.getStaticSpriteBatch();
    Stage stage = MainGameActivity.getStage();
    /**
     * Static, so shared by every instance; only slot 0 is written, and it holds raw screen
     * coordinates with y not flipped.
     */
    static Vector2[] prevTouches = new Vector2[2];

    // Screen elements
    BitmapFont font2;
    Label labelScreenTitle, labelScreenDescription, labelEmptySession;
    float topBottomPadding, centerHeight;
    MenuButton backButton, // return to profile screen
               newSessionButton, // open session create screen
               joinButton; //join selected session

    Color centerColor, backgroundColor, gTopColor, gBottomColor;
    float separatorSize;

    public WebSessionSelectScreen(){

        // Create default font for header texts
        BitmapFont redZoneFontBase = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);

        redZoneFontBase.setUseIntegerPositions(false);
        redZoneFontBase.getData().setScale(GameConstants.RATIO_1920);
        redZoneFontBase.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Create smaller font for description and list texts
        font2 = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);

        font2.setUseIntegerPositions(false);
        font2.getData().setScale(GameConstants.RATIO_1920);
        font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Create default font for button-text and setColor to WHITE
        BitmapFont buttonFontBase = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);

        buttonFontBase.setColor(Color.WHITE);
        buttonFontBase.getData().setScale(GameConstants.RATIO_1920);
        buttonFontBase.setUseIntegerPositions(false);

        Label.LabelStyle redZoneStyle = new Label.LabelStyle(redZoneFontBase, null);
        Label.LabelStyle redZoneStyleSmall = new Label.LabelStyle(font2, null);

        // Create screen labels
        labelScreenTitle = new Label(MainGameActivity.getString("websocketMultiplayer"), redZoneStyle);
        labelScreenDescription = new Label(MainGameActivity.getString("serverBrowser"), redZoneStyleSmall);
        labelScreenDescription.setColor(Color.valueOf("#80ff00"));

        // Breaks the localized text into lines no wider than the screen width minus 500 when drawn
        // with font2.
        String emptySessionsListText = GfxUtils.insertNewlineChars(MainGameActivity.getString("emptySessionsList"),
                GameConstants.SCREEN_WIDTH_PX - 500f,
                font2);
        labelEmptySession = new Label(emptySessionsListText, redZoneStyleSmall);
        labelEmptySession.setAlignment(Align.center);

        //align top label
        topBottomPadding = 150f * GameConstants.RATIO_1920;
        labelScreenTitle.setBounds(25f, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding,
                GfxUtils.getTextFontWidth(redZoneFontBase, labelScreenTitle.getText().toString()),
                topBottomPadding);

        labelScreenTitle.setAlignment(Align.center);

        //align label just below title label
        labelScreenDescription.setPosition(25f, labelScreenTitle.getY() - font2.getCapHeight());

        // Create back button
        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190f, true);
        backButton.setName("backButton");

        // Centres the back button vertically in the bottom band; with topBottomPadding 150 and a
        // button 90 high, y is (150 - 90) * 0.5 = 30.
        float pos = (topBottomPadding - backButton.getHeight()) * 0.5f;
        backButton.setPosition(new Vector2(25f * GameConstants.RATIO_1920, pos));

        // The centre band runs from the top of the bottom band up to 25 below the description
        // label; the list and the gradient both use this height.
        centerHeight = labelScreenDescription.getY() - topBottomPadding - 25f;
        newSessionButton = new MenuButton(MainGameActivity.getString("buttonNewSession"), 350f, Align.center);
        newSessionButton.setName("nextButton");

        // Right-aligns the new-session button with a 25 margin; the join button is placed 25 to
        // its left on the same row.
        float xPos = GameConstants.SCREEN_WIDTH_PX -
                newSessionButton.getFullWidth() -
                25f;
        newSessionButton.setPosition(new Vector2(xPos, backButton.getYpos()));

        joinButton = new MenuButton(MainGameActivity.getString("buttonJoin"), 200f, Align.center);
        joinButton.setName("joinButton");
        joinButton.setPosition(new Vector2(newSessionButton.getXpos() - joinButton.getFullWidth() - 25f,
                newSessionButton.getYpos()));

        centerColor = Color.valueOf("#b1b1b1");
        backgroundColor = MultiplayerTypeScreen.backgroundColor;
        gTopColor = MultiplayerTypeScreen.gTopColor;
        gBottomColor = MultiplayerTypeScreen.gBottomColor;
        separatorSize = MultiplayerTypeScreen.separatorSize;

        // Centres the message horizontally and places it near the middle of the centre band,
        // lowered by 50 scaled units.
        labelEmptySession.setPosition((GameConstants.SCREEN_WIDTH_PX - labelEmptySession.getWidth()) * 0.5f,
                GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - centerHeight * 0.5f - 50f * GameConstants.RATIO_1920);

        //Session list -------------------------------------------------------------------------
        createSessionListWidget();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        //activate repeating sprite on buttons
        backButton.setRepeatedImage();
        newSessionButton.setRepeatedImage();

        // Use input processors from stage
        inputMultiplexer = new InputMultiplexer();
        // The stage comes first, so touches it consumes, such as dragging the scroll pane, never
        // reach this screen's button handling.
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(this);
        // Add input processors for touch inputs
        Gdx.input.setInputProcessor(inputMultiplexer);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // The reply is not awaited; the list keeps its current items until one of the receive
        // methods is called.
        requestServerSessions();

        //hide ads
        MainGameActivity.showAds(false);
    }

    @Override
    public void render(float delta) {

        // Start drawing via shapeRenderer
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(backgroundColor);

        // draw the background
        shapeRenderer.rect(0f,
                0f,
                GameConstants.SCREEN_WIDTH_PX,
                GameConstants.SCREEN_HEIGHT_PX);

        // draw the center part
        shapeRenderer.rect(0f,
                topBottomPadding,
                GameConstants.SCREEN_WIDTH_PX,
                centerHeight,
                gBottomColor,
                gBottomColor,
                gTopColor,
                gTopColor);

        shapeRenderer.end();

        // Start drawing with spriteBatch
        spriteBatch.begin();

        // Draw on the screen title labels and buttons
        labelScreenTitle.draw(spriteBatch, 1f);
        labelScreenDescription.draw(spriteBatch, 1f);
        backButton.draw(spriteBatch);
        newSessionButton.draw(spriteBatch);
        if(isSessionSelected) {
            joinButton.draw(spriteBatch);
        }

        spriteBatch.end();

        //draw on stage elements (in our case the ScrollPane)
        stage.act();
        // The stage is drawn after the batch is ended, because it runs its own batch for the
        // scroll pane.
        stage.draw();

        //draw empty list label
        if(isEmptySession){
            // Drawn after the stage so the message sits on top of the empty list area.
            spriteBatch.begin();
            labelEmptySession.draw(spriteBatch, 1f);
            spriteBatch.end();
        }
    }

    @Override
    public void pause() {
        Gdx.app.log(TAG, "-------> pause()");
    }

    @Override
    public void resume() {
        Gdx.app.log(TAG, "-------> resume() isScrollPaneAdded = " + isScrollPaneAdded);
        isScreenPaused = false;

        //recreate scrollPane widget on current stage after resuming
        if(!isScrollPaneAdded) {
            // hide detached the scroll pane, so a new list and pane are built and added to the
            // stage again.
            createSessionListWidget();
        }
    }

    @Override
    public void hide() {
        Gdx.app.log(TAG, "-------> hide()");
        //remember paused state
        isScreenPaused = true;

        //need to detach scrollPane from stage to avoid errors on non-visible screens
        scrollPane.addAction(Actions.removeActor());
        isScrollPaneAdded = false;
    }

    @Override
    public void dispose() {
        Gdx.app.log(TAG, "-------> dispose()");

        //need to detach scrollPane from stage to avoid errors on non-visible screens
        scrollPane.addAction(Actions.removeActor());
        isScrollPaneAdded = false;
    }

    /**
     * Builds a new list and scroll pane and adds them to the shared stage, replacing the
     * references to any earlier ones.
     */
    private void createSessionListWidget(){
        // Create UI skin
        Skin skin = GameAssetManager.getInstance().get("example/uiskin.json", Skin.class);

        List.ListStyle redZoneTextStyle = skin.get(List.ListStyle.class);
        // The list style comes from the skin and is changed in place: it uses font2, and its
        // selection drawable gets scaled top, bottom and left padding.
        redZoneTextStyle.font = font2;
        redZoneTextStyle.selection.setTopHeight(30f * GameConstants.RATIO_1920);
        redZoneTextStyle.selection.setBottomHeight(30f * GameConstants.RATIO_1920);
        redZoneTextStyle.selection.setLeftWidth(30f * GameConstants.RATIO_1920);

        // Session list
        sessionsList = new List<String>(redZoneTextStyle);
        sessionsList.setAlignment(Align.left);
        sessionsList.setPosition(0f, topBottomPadding);
        sessionsList.setSize(GameConstants.SCREEN_WIDTH_PX, centerHeight);

        Gdx.app.log(TAG, "----------> sessionsList.getItems().size = " + sessionsList.getItems().size);

        // A freshly built list has no items, so this always sets isEmptySession; after a resume,
        // names reappear only when a receive method fills the list again.
        if(sessionsList.getItems().size > 0) {
            isSessionSelected = true;
            isEmptySession = false;
        }else{
            //if sessionList is EMPTY show to player the empty-list message
            isEmptySession = true;
            Gdx.app.log(TAG, "-------> isEmptySession = true");
        }

        // Create ScrollPane
        scrollPane = new ScrollPane(sessionsList, skin);
        scrollPane.setActor(sessionsList);
        scrollPane.setSize(GameConstants.SCREEN_WIDTH_PX, centerHeight);
        // Horizontal scrolling is off and vertical scrolling is on, so long lists scroll only up
        // and down.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setPosition(0f, topBottomPadding);

        stage.addActor(scrollPane);
        isScrollPaneAdded = true;
    }

    @Override
    public boolean keyDown(int keycode) {

        // Returning true consumes the key, so the back press is not passed on further.
        if(keycode == Input.Keys.BACK){
            //return to multiplayer type screen
            ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TYPE_SCREEN);
            // Need to return true to prevent further processing of the back key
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
        // save current touch for multi-touch events
        Vector2 touchPoint = new Vector2((float) screenX, (float) (GameConstants.SCREEN_HEIGHT_PX - screenY));
        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2((float) screenX, (float) screenY);
        } else
            prevTouches[0].set((float) screenX, (float) screenY);

        // Check back button touches
        if(backButton.checkTouch(touchPoint)) touchedButton = backButton;
        else
        // Check next button touches
        if(newSessionButton.checkTouch(touchPoint)) touchedButton = newSessionButton;
        else
        //Check join button touch
        if(isSessionSelected) {
            if (joinButton.checkTouch(touchPoint)) touchedButton = joinButton;
        }

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Remove information about previous touches
        if(prevTouches[0] != null)
            prevTouches[0].set(0f, 0f);

        // Check which button has been touched
        if(touchedButton != null) {
            // Go back to the profile screen
            if(touchedButton.getName().equals(backButton.getName())){
                // Leaving for the profile screen also closes the web-socket session.
                MainGameActivity.closeWebSocketSession();
                ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
            }else
            // Go to session create screen
            if(touchedButton.getName().equals(newSessionButton.getName())){
                ScreenManager.getInstance().loadSessionCreateScreen(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER);
                ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
            }else
            // Join the selected session
            if(touchedButton.getName().equals(joinButton.getName())){
                // keySet and values of an unchanged HashMap iterate in the same order, and the
                // list was built from values, so list index i maps to the i-th key; selecting the
                // second name sends the second id.
                ArrayList<String> serverIdsArray = new ArrayList<String>(serverSessions.keySet());
                Gdx.app.log(TAG, "-------> joinSession: index = " + sessionsList.getSelectedIndex() + " | serverIdsArray.size() = " + serverIdsArray.size());

                // If selected index is valid then send join request
                if(!serverIdsArray.isEmpty() &&
                        sessionsList.getSelectedIndex() < serverIdsArray.size()) {
                    String serverId = serverIdsArray.get(sessionsList.getSelectedIndex());
                    //send web join msg
                    MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebJoinSessionMsg(serverId));
                }else {
                    MainGameActivity.sendToastMessage("Error connecting to session '" + sessionsList.getSelected() + "'");
                }
            }

            // Reset information about current touch button
            touchedButton.endTouch();
            touchedButton = null;
        }// end of touchedButton != null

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

    private void requestServerSessions(){
        MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebRequestServerSessionsMsg());
    }

    /**
     * Keeps the caller's map itself, not a copy, so the later merges and removals change that map;
     * the join button and empty message are both set from whether any names exist.
     */
    public void receivedServerSessions(HashMap<String,String> serverSessionsList){
        //set this as current server sessions list
        serverSessions = serverSessionsList;
        //populate sessions list
        Gdx.app.log(TAG, "--------> receivedServerSessions on WebSessionSelectScreen");

        Array<String> sessionNames = new Array<String>();

        for (Iterator<String> iterator = serverSessionsList.values().iterator(); iterator.hasNext();) {
            String sessionName = iterator.next();

            // MUST ADD SOME CODE TO FILTER FULL SESSIONS OR SESSIONS WHICH IS ALREADY STARTED
            sessionNames.add(sessionName);
        }

        isSessionSelected = !sessionNames.isEmpty();
        isEmptySession = sessionNames.isEmpty();

        sessionsList.setItems(sessionNames);
    }

    /**
     * Creates the map if needed, then adds or overwrites each id from the message; the whole list
     * is then rebuilt, so an existing id keeps one row with its new name.
     */
    public void receivedNewSession(HashMap<String,String> serverSessionsSingleItem){
        Gdx.app.log(TAG, "--------> receivedServerSession on WebSessionSelectScreen");

        if(serverSessions == null){
            serverSessions = new HashMap<String,String>();
        }

        for (Iterator<String> iterator = serverSessionsSingleItem.keySet().iterator(); iterator.hasNext();) {
            String sessId =  iterator.next();

            Gdx.app.log(TAG, "--------> serverSessions.put sessId = " + sessId + " | name = " + serverSessionsSingleItem.get(sessId));
            serverSessions.put(sessId, serverSessionsSingleItem.get(sessId));
        }

        receivedServerSessions(serverSessions);
    }

    public void removeServerSession(String sessId){
        Gdx.app.log(TAG, "------> removeServerSession() sessId = " + sessId);

        // The list is rebuilt only when the id was present; an unknown id is only logged as an
        // error.
        String removedName = serverSessions.remove(sessId);

        if(removedName != null){
            Gdx.app.log(TAG, "------> session removed: " + removedName);
            receivedServerSessions(serverSessions);
        }else{
            Gdx.app.error(TAG, "-------> session with sessId: " + sessId + " not found");
        }
    }

    public void serverStopped(){
        Gdx.app.log("WebSession: ", "--------> serverStopped() BluetoothSessionScreen");
        // The screen switch is posted to run on the render thread, while the toast and the socket
        // close run right away on the calling thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TYPE_SCREEN);
            }
        });

        MainGameActivity.sendErrorToastMessage("Session server has been disconnected !");
        //close web-socket session
        MainGameActivity.closeWebSocketSession();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }
}
