/*
 * Lists multiplayer sessions received over a WebSocket, with a header row of column titles above a
 * scrollable SessionSelectBlock and a button that opens the session-create screen. Each show sends
 * a request for the session list. The public receive, add, remove and running methods forward
 * server updates straight to the block, and this screen keeps no list of its own. touchDown
 * records which control was hit, touchUpMy acts on release, and dragging scrolls the block. Back
 * closes the WebSocket session and returns to the profile screen.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionShortModel;
import com.zalmemex.turnbased.warsteps.GameScreens.DefaultContentScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionSelect.SessionSelectBlock;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.util.HashMap;

public class WebSessionSelectScreenExtended extends DefaultContentScreen {
    private static final String TAG = WebSessionSelectScreenExtended.class.toString();

    /**
     * The header spans the full screen width, and its top edge is the top of the content area,
     * topBottomPadding + centerHeight.
     */
    Vector2 topRowSize = new Vector2(SCREEN_WIDTH_PX, RATIO_1920 * 80f);
    Vector2 topRowPos = new Vector2(0, topBottomPadding + centerHeight - topRowSize.y);
    Color topRowColor = Color.valueOf("#353535");
    Label topNameLabel;
    Label topMapLabel;
    Label topPlayersLabel;
    Label topStatusLabel;

    SessionSelectBlock sessionSelectBlock;

    MenuButton newSessionButton;

    MenuButton touchedButton;

    public WebSessionSelectScreenExtended(){
        BitmapFont sessionsFont = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        sessionsFont.setUseIntegerPositions(false);
        sessionsFont.getData().setScale(RATIO_1920);
        Texture texture = sessionsFont.getRegion().getTexture();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle sessionsLabelStyle = new Label.LabelStyle(sessionsFont, null);
        topNameLabel = new Label(MainGameActivity.getString("name"), sessionsLabelStyle);
        topMapLabel = new Label(MainGameActivity.getString("map"), sessionsLabelStyle);
        topPlayersLabel = new Label(MainGameActivity.getString("players"), sessionsLabelStyle);
        topStatusLabel = new Label(MainGameActivity.getString("status"), sessionsLabelStyle);

        // The header columns are: name from 25 up to nameWidth, map nameWidth wide starting at
        // nameWidth, players starting at 2*nameWidth, and status after players. On a 1920-wide
        // screen, map spans 518.4 to 1036.8. The same widths go to the block so its rows line up
        // under the titles.
        float nameWidth = 0.27f * SCREEN_WIDTH_PX;
        float playersWidth = 0.18999994f * SCREEN_WIDTH_PX;
        topNameLabel.setBounds(25f, topRowPos.y, nameWidth-25f, topRowSize.y);
        topMapLabel.setBounds(nameWidth, topRowPos.y, nameWidth, topRowSize.y);
        topMapLabel.setAlignment(Align.center);
        topPlayersLabel.setBounds(2f * nameWidth, topRowPos.y, playersWidth, topRowSize.y);
        topPlayersLabel.setAlignment(Align.center);
        topStatusLabel.setBounds(2f * nameWidth + playersWidth, topRowPos.y, nameWidth, topRowSize.y);
        topStatusLabel.setAlignment(Align.center);


        // The block's top is the header's bottom edge. Its create-session callback opens the same
        // WebSocket-mode create screen as the new-session button.
        sessionSelectBlock = new SessionSelectBlock(topBottomPadding + centerHeight - topRowSize.y
                , nameWidth, playersWidth, topBottomPadding, new SessionSelectBlock.SessionCreateListener() {
            @Override
            public void onSessionCreated() {
                ScreenManager.getInstance().loadSessionCreateScreen(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER);
                ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
            }
        });
        newSessionButton = new MenuButton(MainGameActivity.getString("buttonNewSession"), 350f, Align.center);
        newSessionButton.setName("nextButton");
        // The button is right-aligned with a 25-pixel margin, at the back button's height.
        newSessionButton.setPosition(new Vector2(SCREEN_WIDTH_PX - newSessionButton.getFullWidth() - 25f, backButton.getYpos()));
    }

    @Override
    public void show(){
        // The request is sent each time the screen is shown, so the list is refreshed on every
        // return to it.
        super.show();
        requestServerSessions();
        if(MainGameActivity.checkNeedToShowSendPushDialog()){
            MainGameActivity.showRequestPushDialog();
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    @Override
    public void drawContent(Batch batch) {
        // The block is drawn first, with both renderers. The header bar and titles are then drawn
        // over it, so rows scrolled up under the header are covered. All drawing here uses the
        // screen's own spriteBatch rather than the batch parameter.
        spriteBatch.begin();
        sessionSelectBlock.draw(spriteBatch, shapeRenderer);
        spriteBatch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(topRowColor);
        shapeRenderer.rect(topRowPos.x, topRowPos.y, topRowSize.x, topRowSize.y);
        shapeRenderer.end();
        spriteBatch.begin();
        topNameLabel.draw(spriteBatch, 1);
        topMapLabel.draw(spriteBatch, 1);
        topPlayersLabel.draw(spriteBatch, 1);
        topStatusLabel.draw(spriteBatch, 1);
        spriteBatch.end();
    }

    @Override
    public void drawTopContent(Batch batch) {
        spriteBatch.begin();
        newSessionButton.draw(spriteBatch);
        spriteBatch.end();
    }

    @Override
    public void backButtonTouched() {
        Gdx.app.log(TAG, "----------> backButtonTouched()");
        // The WebSocket session is closed and this screen disposed before the profile screen is
        // shown.
        MainGameActivity.closeWebSocketSession();
        ScreenManager.getInstance().disposeCurrentScreen();
        ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
    }

    @Override
    public void touchDragged(float x, float dy){
        // Only the vertical drag delta scrolls the list; x is ignored.
        sessionSelectBlock.moveDy(dy);
    }

    @Override
    public void scrolledWheel(float dx, float dy){}

    @Override
    public void touchUpMy(){
        // The block gets every release. The button acts only if the touch started on it, which is
        // checked by comparing names. Clearing touchedButton stops a later release from repeating
        // the action.
        sessionSelectBlock.touchUp();
        if(touchedButton != null) {
            if (touchedButton.getName().equals(newSessionButton.getName())) {
                ScreenManager.getInstance().loadSessionCreateScreen(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER);
                ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
            }
            touchedButton.endTouch();
            touchedButton = null;
        }
    }

    @Override
    public void touchDown(Vector2 screenXY){
        // A touch goes to both the block and the button, and a button hit is remembered until
        // touchUpMy.
        sessionSelectBlock.touchDown(screenXY);
        if(newSessionButton.checkTouch(screenXY)) {
            touchedButton = newSessionButton;
        }
    }

    private void requestServerSessions() {
        // ScreenManager builds the JSON request message, and the reply arrives later through
        // receiveServerSessions.
        MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebRequestServerSessionsMsg());
    }

    public void receiveServerSessions(HashMap<String, SessionShortModel> sessions){
        sessionSelectBlock.setServerSessions(sessions);
    }

    public void addServerSession(SessionShortModel sessionShortModel){
        sessionSelectBlock.addServerSession(sessionShortModel);
    }

    public void removeServerSession(String sessionId){
        sessionSelectBlock.removeServerSession(sessionId);
    }

    public void receivedSessionRunning(String sessionId){
        sessionSelectBlock.sessionRunning(sessionId);
    }
}
