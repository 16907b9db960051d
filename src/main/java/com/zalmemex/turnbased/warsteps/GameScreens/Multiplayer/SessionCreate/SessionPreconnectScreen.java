/*
 * Builds the screen a player sees after picking a multiplayer session and before joining it: a top
 * band with the host device name, squad size, map and timer state, and a bottom band with session
 * boost items and the player's soldier lineup. The constructor lays everything out once and sends
 * a connecting message over the websocket. drawContent paints the bands and blocks, and
 * drawTopContent paints the next button and then the stage that hosts the soldier change modal.
 * Touches go to the modal while it shows, otherwise to the next button, the soldier block and the
 * boost block in that order. Releasing Next sends the chosen soldier ids, back sends a disconnect
 * and returns to the session list, and connectionAccepted moves on to the await screen.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate;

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
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameScreens.DefaultContentScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.ProfileScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.inventory.SessionBoostBlock;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.util.ArrayList;

public class SessionPreconnectScreen extends DefaultContentScreen {

    /**
     * Both paddings are scaled by the same ratio as the fonts, so spacing keeps its proportion to
     * the text.
     */
    float paddingTop = 60* GameConstants.RATIO_1920;
    float paddingTopSmall = 30* GameConstants.RATIO_1920;
    Color bgColor1 = Color.valueOf("#587b37");

    SessionModel sessionModel;

    /**
     * Top band rectangle, anchored so its upper edge sits at the top of the content area.
     */
    Vector2 topLineBgSize;
    Vector2 topLineBgPos;
    Label sessionNameLabel;
    Label soldiersLabel;
    Label mapNameLabel;
    Label mapValueLabel;
    Label timerNameLabel;
    Label timerValueLabel;

    Vector2 bottomLineBgPos;
    Vector2 bottomLineBgSize;

    SessionBoostBlock sessionBoostBlock;

    /**
     * Ids of the soldiers the player brings, one per slot of the host's squad. The same list
     * object is handed to SoldiersSessionBlock and to the modal, and it is the list sent when Next
     * is released.
     */
    ArrayList<SoldierInfoModel> userSoldiersList;
    ArrayList<Integer> userSoldiersOrder;
    SoldiersSessionBlock soldiersSessionBlock;


    MenuButton nextButton;

    ModalChangeSessionSoldiers changeSessionSoldiersModal;

    public SessionPreconnectScreen(SessionModel sessionModel) {
        this.sessionModel = sessionModel;

        setScreenTitle(MainGameActivity.getString("sessionPreconnectTitle"));
        setLabelScreenDescription(MainGameActivity.getString("sessionPreconnectDescr"));

        Label.LabelStyle smallLabelStyle;
        Label.LabelStyle largeLabelStyle;
        // The font instance comes from the asset manager, so the scale and linear filtering set
        // here also apply to every other screen that draws with it.
        BitmapFont font40 = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        font40.setUseIntegerPositions(false);
        font40.getData().setScale(GameConstants.RATIO_1920);
        font40.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont font65 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        font65.setUseIntegerPositions(false);
        font65.getData().setScale(GameConstants.RATIO_1920);
        font65.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        smallLabelStyle = new Label.LabelStyle(font40, null);
        largeLabelStyle = new Label.LabelStyle(font65, null);

        // The height of "T" serves as the line height for these one-line labels.
        float smallLabelH = GfxUtils.getTextFontHeight(font40, "T");
        float largeLabelH = GfxUtils.getTextFontHeight(font65, "T");

        // top line bg
        topLineBgSize = new Vector2(GameConstants.SCREEN_WIDTH_PX, paddingTop + paddingTopSmall*2f + smallLabelH + largeLabelH);
        // The band height is paddingTop plus two small paddings plus one small and one large text
        // line. Subtracting that height from topBottomPadding+centerHeight puts the band's top
        // edge at the top of the content area.
        topLineBgPos = new Vector2(0f, topBottomPadding+centerHeight - topLineBgSize.y);

        sessionNameLabel = new Label(MainGameActivity.getString("sessionBy")+" '"+ sessionModel.getServerDeviceName() +"'", smallLabelStyle);
        // The squad size is the length of the host's P1 soldier list, which also sets how many ids
        // go into userSoldiersOrder below.
        soldiersLabel = new Label(MainGameActivity.getString("soldiersInSquad")+" "+ sessionModel.getSoldiersListP1().size(), largeLabelStyle);
        mapNameLabel = new Label(MainGameActivity.getString("map"), largeLabelStyle);
        mapValueLabel = new Label("["+MainGameActivity.getString(sessionModel.getMapName())+"]", largeLabelStyle);
        timerNameLabel = new Label(MainGameActivity.getString("timer")+":", largeLabelStyle);
        timerValueLabel = new Label("T", largeLabelStyle);
        if(sessionModel.getIsTimerOn()) {
            timerValueLabel.setText(MainGameActivity.getString("switchOn"));
            timerValueLabel.setColor(Color.valueOf("#01ff00"));
        }else{
            timerValueLabel.setText(MainGameActivity.getString("switchOff"));
            timerValueLabel.setColor(Color.valueOf("#f27a6a"));
        }

        Vector2 topLinePos = new Vector2(0f, topBottomPadding+centerHeight - topLineBgSize.y);

        // The session name spans the full width, centered, one small padding below the top edge.
        sessionNameLabel.setBounds(0f, topBottomPadding+centerHeight - paddingTopSmall - smallLabelH, GameConstants.SCREEN_WIDTH_PX, smallLabelH);
        sessionNameLabel.setAlignment(Align.center);

        soldiersLabel.setPosition(paddingLeft, topLinePos.y + paddingLeft);
        float mapNameWidth = GfxUtils.getTextFontWidth(font65, mapNameLabel.getText().toString());
        float mapValueWidth = GfxUtils.getTextFontWidth(font65, mapValueLabel.getText().toString());
        // Map name and value are centered as one group whose width is name + padding + value. For
        // example, name 200, value 300 and padding 20 give a group of 520, so the name starts at
        // half the screen width minus 260.
        mapNameLabel.setPosition(GameConstants.SCREEN_WIDTH_PX*0.5f - (mapValueWidth + mapNameWidth + paddingLeft)*0.5f, soldiersLabel.getY());
        mapValueLabel.setPosition(mapNameLabel.getX() + mapNameWidth + paddingLeft, mapNameLabel.getY());
        // This is measured after the on/off text was set above, so the value hugs the right edge.
        // The timer name is then placed one padding to its left.
        float timerWidth = GfxUtils.getTextFontWidth(font65, timerValueLabel.getText().toString());
        timerValueLabel.setPosition(GameConstants.SCREEN_WIDTH_PX - timerWidth - paddingLeft, mapValueLabel.getY());
        timerNameLabel.setPosition(timerValueLabel.getX() - GfxUtils.getTextFontWidth(font65, timerNameLabel.getText().toString()) - paddingLeft, mapValueLabel.getY());

        // bottom line bg
        bottomLineBgPos = new Vector2(0f, topBottomPadding);
        // The bottom band rises from topBottomPadding to one small padding below the top band:
        // centerHeight minus the top band height minus paddingTopSmall.
        bottomLineBgSize = new Vector2(GameConstants.SCREEN_WIDTH_PX, centerHeight - topLineBgSize.y - paddingTopSmall);

        // Anchored one small padding below the bottom band's top. Items show a change button but
        // cannot be clicked here.
        sessionBoostBlock = new SessionBoostBlock(new Vector2(paddingLeft, bottomLineBgPos.y + bottomLineBgSize.y - paddingTopSmall), true, ScreenEnum.SESSION_PRECONNECT_SCREEN);
        sessionBoostBlock.initSessionBoostItems(ProfileScreen.getSessionBoostItemsNames());
        sessionBoostBlock.setShowChangeButton(true);
        sessionBoostBlock.setBoostItemsClickable(false);

        // Takes the player's first N soldiers, where N is the host's squad size. A player with
        // fewer soldiers gets a shorter list: host 4, player 3 gives 3 ids.
        userSoldiersList = ProfileScreen.getSoldiersInfoModelList();
        userSoldiersOrder = new ArrayList<>();
        for (int i=0; i < sessionModel.getSoldiersListP1().size(); ++i) {
            if (i < userSoldiersList.size())
                userSoldiersOrder.add(userSoldiersList.get(i).getId());
        }

        // Placed below the boost block with a gap of two paddingTop.
        soldiersSessionBlock = new SoldiersSessionBlock(
                new Vector2(paddingLeft, sessionBoostBlock.getLeftTopPos().y - sessionBoostBlock.getSize().y - 2f*paddingTop),
                userSoldiersList, userSoldiersOrder, new SoldiersSessionBlock.SoldiersSessionListener() {
                    @Override
                    public void onChangeClicked() {
                        Gdx.app.log("PreconnectScreen", "---------> onChangeClicked()");
                        // This reads changeSessionSoldiersModal, which is assigned only later in
                        // the constructor. That works because the click can only arrive after
                        // construction.
                        changeSessionSoldiersModal.setUsedSoldierIds(soldiersSessionBlock.getUserSoldiersOrder());
                        changeSessionSoldiersModal.show(stage);
                    }
                },
                sessionModel.getTeamP2());

        nextButton = new MenuButton(MainGameActivity.getString("buttonNext"), 400f, 1);
        nextButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - nextButton.getFullWidth() - 25f, backButton.getYpos()));

        // The connecting message goes out as soon as the screen is built, with the session id as a
        // string.
        MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebClientConnecting(String.valueOf(sessionModel.getSessid())));

        changeSessionSoldiersModal = new ModalChangeSessionSoldiers(new ModalChangeSessionSoldiers.ChangeSoldiersListener() {
            @Override
            public void onCancelClicked() {
                // Cancelling pushes the ids held by the modal back into the soldier block.
                soldiersSessionBlock.updateSoldiersOrder(changeSessionSoldiersModal.getUsedSoldiersIds());
            }
        }, userSoldiersList, userSoldiersOrder);
    }

    @Override
    public void drawContent(Batch batch) {

        // The backgrounds are filled before batch.begin so shape and sprite drawing are never
        // active together, and so the labels land on top of the bands.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColor1);

        shapeRenderer.rect(topLineBgPos.x, topLineBgPos.y, topLineBgSize.x, topLineBgSize.y);
        shapeRenderer.rect(bottomLineBgPos.x, bottomLineBgPos.y, bottomLineBgSize.x, bottomLineBgSize.y);

        shapeRenderer.end();

        batch.begin();

        sessionNameLabel.draw(batch, 1f);
        soldiersLabel.draw(batch, 1f);
        mapNameLabel.draw(batch, 1f);
        mapValueLabel.draw(batch, 1f);
        timerValueLabel.draw(batch, 1f);
        timerNameLabel.draw(batch, 1f);

        sessionBoostBlock.draw(batch);
        soldiersSessionBlock.draw(batch);

        batch.end();
    }

    @Override
    public void drawTopContent(Batch batch) {
        batch.begin();

        nextButton.draw(batch);

        batch.end();

        // The stage is acted and drawn after the batch ends, so the modal covers everything else.
        stage.act();
        stage.draw();
    }

    @Override
    public void scrolledWheel(float amountX, float amountY) {

    }

    @Override
    public void touchDragged(float screenX, float screenY) {

    }

    @Override
    public void backButtonTouched() {
        // Back is ignored while the soldier modal is open.
        if (!changeSessionSoldiersModal.isShowing()) {
            // The disconnect message is sent before the screen is disposed and replaced.
            MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebClientDisconnectedMsg(sessionModel.getSessid(), sessionModel.getIsDeviceServer()));
            ScreenManager.getInstance().disposeCurrentScreen();
            ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_SESSION_SCREEN_EXTENDED);
        }
    }

    @Override
    public void touchDown(Vector2 touchPos) {

        // While the modal shows, it takes every touch and nothing underneath reacts.
        if (changeSessionSoldiersModal.isShowing()) {
            changeSessionSoldiersModal.checkTouch(touchPos);
            return;
        }

        // The first element hit wins, so the boost block only sees touches the button and the
        // soldier block did not take.
        if (nextButton.checkTouch(touchPos))
            return;

        if (soldiersSessionBlock.checkTouch(touchPos))
            return;

        sessionBoostBlock.checkTouch(touchPos);
    }

    @Override
    public void touchUpMy() {
        if (changeSessionSoldiersModal.isShowing()) {
            changeSessionSoldiersModal.touchEnd();
            return;
        }

        if (nextButton.isTouched()) {
            // This sends userSoldiersOrder, the list built in the constructor and shared with the
            // soldier block and the modal.
            MainGameActivity.sendWebSocketMessage(ScreenManager.getInstance().getJsonWebNextToSession(String.valueOf(sessionModel.getSessid()), userSoldiersOrder));
            nextButton.endTouch();
            return;
        }

        if (soldiersSessionBlock.isTouched()) {
            soldiersSessionBlock.endTouch();
            return;
        }

        if (sessionBoostBlock.isTouched()) {
            sessionBoostBlock.endTouch();
        }
    }

    /**
     * Loads the web session screen from this session's model, then shows the await screen.
     */
    public void connectionAccepted() {
        ScreenManager.getInstance().loadWebSessionScreen(sessionModel);
        ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_AWAIT_SCREEN);
    }
}
