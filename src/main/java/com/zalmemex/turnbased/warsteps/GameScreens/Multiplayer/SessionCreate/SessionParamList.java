/*
 * Builds, lays out and handles input for the session-creation panel: map choice, a timer switch
 * and squad size (1 to soldiersMax). In web socket multiplayer it also shows blocks for the user's
 * boost items and own soldiers. The owner calls draw each frame and forwards touchDown/touchUp;
 * touchUp acts on whichever control was pressed. Two actions are deferred to later draw calls.
 * openMapScreenClicked asks ScreenManager to load the map screen, and the next draw shows it.
 * getSessionModel queues the level file, and draw polls the asset manager until initSessionModel
 * can build soldiers, teams and a mission target and pass the SessionModel to the listener.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MapPoint;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.Text;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTeamScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.ProfileScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.inventory.SessionBoostBlock;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Settings.WorldSettings;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionParamList {

    /**
     * Receives the finished session model; initSessionModel calls it directly at the end, from
     * inside draw.
     */
    public interface SessionCreateListener {
        void onSessionCreated(SessionModel sessionModel);
    }

    /**
     * Manages session start parameters
     *  - map
     *  - timer on/off
     *  - number of soldiers
     * */

    SessionModel sessionModel;
    /**
     * Passed to the soldiers modal's show when the soldiers block reports its change button was
     * clicked.
     */
    Stage stage;

    /**
     * A standalone Texture built from the pixels of the green background sprite, drawn behind the
     * whole panel.
     */
    Texture bgTexture;
    ShapeRenderer shapeRenderer;
    Vector2 size;
    Vector2 bgTextureSize;
    Vector2 leftBottomPos;
    float paddingTop = 60 * GameConstants.RATIO_1920;
    /**
     * Static because the static setLvelMap also needs it to reposition the change button.
     */
    static float paddingLeft = 25 * GameConstants.RATIO_1920;
    float paddingBetween = GameConstants.RATIO_1920 * 20;
    float paddingBetween2 = GameConstants.RATIO_1920 * 40;
    /**
     * Static so setLvelMap can measure text; each constructor reassigns it and sets the scale of
     * the font fetched from the asset manager.
     */
    static BitmapFont font2;
    /**
     * Static and overwritten by every constructor, so setLvelMap always updates the labels of the
     * most recently built panel.
     */
    static Label labelLevelMap, labelLevelMapName;
    Label labelTimerTitle, labelTimerVal,
        soldiersTitleLabel, soldiersValLabel;
    static MenuButton changeMapMenuButton;
    Button timerButton, minusSoldierButton, plusSoldierButton;

    float textFieldHeight = GameConstants.RATIO_1920 * 40;

    /**
     * Holds a localisation key, not display text; getString turns it into the label text. The
     * constructor sets it to a random map.
     */
    static String selectedMapName = "";
    /**
     * 1 means a map-select screen load was requested and the next draw must show it; -1 means
     * idle.
     */
    int isMapScreenLoading = -1;
    private Thread loadGameLevelRunnable = null;

    /**
     * Levels available for the current SessionCreateScreen.screenType; the initial random map name
     * is picked from it.
     */
    HashMap<String, LevelModel> infoLevelsMap;
    /**
     * A copy of the names list; each generated soldier removes its name, so names never repeat
     * within the pool, and names are not put back.
     */
    ArrayList<String> unusedNames;
    ArrayList<SoldierModel> soldiersListP1;
    ArrayList<SoldierModel> soldiersListP2;
    RandomXS128 random;

    // Play with user's soldiers models and boost items
    SessionBoostBlock sessionBoostBlock;
    /**
     * The user's own soldier models; only set in web socket mode.
     */
    ArrayList<SoldierInfoModel> userSoldiersList;
    /**
     * Ordered IDs of the user's soldiers in this session, passed to the soldiers block and the
     * modal and stored as player 1's order; null outside web socket mode.
     */
    ArrayList<Integer> userSoldiersOrder;
    SoldiersSessionBlock soldiersSessionBlock;
    ModalChangeSessionSoldiers changeSessionSoldiersModal;

    /**
     * topY is the current top edge; initialSessionParamTopY keeps the constructor value so the
     * owner can restore it after moving the panel.
     */
    float topY, initialSessionParamTopY, bottomY;
    float fontHeight;
    /**
     * Set by getSessionModel, cleared by draw once asset loading completes.
     */
    boolean isStartLoading = false;

    public SessionCreateListener sessionCreateListener;
    /**
     * Next ID for a generated soldier; initSoldiers resets it to 0. Alternating calls give player
     * 1 even IDs and player 2 odd ones: with 2 soldiers, P1 gets 0 and 2, P2 gets 1 and 3.
     */
    int allSoldiersCount = 0;
    /**
     * Soldiers per player; updateSoldiersCount keeps it between 1 and soldiersMax.
     */
    int soldiersCurrent = 2;
    final int soldiersMax = 5;

    /**
     * Lays out every row top-down from topY. SessionCreateScreen.screenType must be set before
     * construction, because it chooses the level list and whether the web socket blocks exist.
     */
    public SessionParamList(float topY, float bottomY, Stage stage, final SessionCreateListener sessionCreateListener) {
        this.topY = topY;
        this.bottomY = bottomY;
        this.sessionCreateListener = sessionCreateListener;
        this.stage = stage;
        initialSessionParamTopY = topY;

        shapeRenderer = MainGameActivity.getShapeRenderer();
        bgTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(
                GameAssetManager.getGuiPixSprite("green_bg").getTexture()));
        // Texture size scaled to the 1920-wide design, matching the other RATIO_1920 measurements.
        bgTextureSize = new Vector2(bgTexture.getWidth() * GameConstants.RATIO_1920, bgTexture.getHeight() * GameConstants.RATIO_1920);

        font2 = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        font2.setUseIntegerPositions(false);
        font2.getData().setScale(GameConstants.RATIO_1920);
        font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font2, null);

        labelLevelMap = new Label(MainGameActivity.getString("levelMap") + ": ", labelStyle);
        labelLevelMapName = new Label("", labelStyle);
        labelTimerTitle = new Label(MainGameActivity.getString("timer") + ": ", labelStyle);
        labelTimerVal = new Label(MainGameActivity.getString("switchOff"), labelStyle);
        soldiersTitleLabel = new Label(MainGameActivity.getString("soldiersInSquad") + " ", labelStyle);
        // The "/5" literal matches soldiersMax only for this first text; updateSoldiersCount
        // rebuilds the text from soldiersMax.
        soldiersValLabel = new Label(soldiersCurrent + "/5", labelStyle);

        timerButton = new Button("switch_off", "switch_off", "switch_on", true);
        // Starts unchecked so the button agrees with the "switchOff" label above.
        timerButton.setChecked(false);

        minusSoldierButton = new Button("minus_circle","minus_circle");
        plusSoldierButton = new Button("plus_circle","plus_circle");

        MapsInfo mapsInfo = new MapsInfo();
        infoLevelsMap = mapsInfo.getLevelsMap(SessionCreateScreen.screenType);
        System.out.println("--------> infoLevelsMap = " + infoLevelsMap);
        selectedMapName = mapsInfo.getRandomMapName(infoLevelsMap);
        labelLevelMapName.setText(MainGameActivity.getString(selectedMapName));
        labelLevelMapName.setColor(Color.BLACK);
        // Height of "T" serves as a cap height for the first vertical offset from the top.
        fontHeight = GfxUtils.getTextFontHeight(font2, "T");
        // This y is provisional; it is replaced below once the change button's position is known.
        labelLevelMap.setBounds(paddingLeft * 2, topY - paddingTop - fontHeight - paddingLeft, 200,
                font2.getLineHeight());
        labelLevelMap.setAlignment(Align.bottomLeft);
        labelLevelMapName.setBounds(paddingLeft * 2 + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString()),
                topY - paddingTop - fontHeight - paddingLeft, 200,
                font2.getLineHeight());
        labelLevelMapName.setAlignment(Align.bottomLeft);

        // Map change button
        changeMapMenuButton = new MenuButton(MainGameActivity.getString("change"), 400, 1);
        // The button sits right of both map texts, so its x depends on the current map name's
        // width.
        changeMapMenuButton.setPosition(new Vector2(
                paddingLeft * 4 + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString())
                        + GfxUtils.getTextFontWidth(font2, labelLevelMapName.getText().toString()),
                topY - changeMapMenuButton.getHeight() - paddingLeft * 2));
        // Centres the map label vertically on the change button; the other rows take their y from
        // this label.
        labelLevelMap.setY(changeMapMenuButton.getYpos() + changeMapMenuButton.getHeight() * 0.5f - labelLevelMap.getHeight() * 0.5f);
        labelLevelMapName.setPosition(labelLevelMap.getX() + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString()) + paddingLeft, labelLevelMap.getY());

        // Timer on off
        timerButton.setPosition(
                new Vector2(GameConstants.SCREEN_WIDTH_PX - paddingLeft * 3 - timerButton.getWidth(),
                        labelLevelMap.getY()));
        labelTimerVal.setPosition(timerButton.getXpos() - GfxUtils.getTextFontWidth(font2, labelTimerVal.getText().toString()) - paddingLeft,
                labelLevelMap.getY());
        labelTimerTitle.setPosition(labelTimerVal.getX() - GfxUtils.getTextFontWidth(font2, labelTimerTitle.getText().toString()),
                labelLevelMap.getY());
        labelTimerVal.setColor(Color.BLACK);

        // Soldiers number change
        minusSoldierButton.setPosition(
                paddingLeft * 5 + GfxUtils.getTextFontWidth(font2, soldiersTitleLabel.getText().toString()) +
                        GfxUtils.getTextFontWidth(font2, soldiersValLabel.getText().toString()),
                        labelLevelMap.getY() - paddingLeft - minusSoldierButton.getHeight() - paddingTop);
        plusSoldierButton.setPosition(
                minusSoldierButton.getXpos() + minusSoldierButton.getWidth() + paddingLeft,
                        minusSoldierButton.getYpos());

        // The soldiers label is centred vertically on the minus button.
        soldiersTitleLabel.setPosition(paddingLeft * 2,
                minusSoldierButton.getYpos() + minusSoldierButton.getHeight() * 0.5f - soldiersTitleLabel.getHeight() * 0.5f);
        soldiersValLabel.setPosition(soldiersTitleLabel.getX() + GfxUtils.getTextFontWidth(font2, soldiersTitleLabel.getText().toString())
                        + paddingLeft, soldiersTitleLabel.getY());
        soldiersValLabel.setColor(Color.BLACK);

        // Copied so removing used names leaves the list returned by getNamesListRandom unchanged.
        unusedNames = new ArrayList<>(GameConstants.getNamesListRandom());
        random = new RandomXS128();

        // Play with user's soldiers models and boost items
        if (SessionCreateScreen.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            sessionBoostBlock = new SessionBoostBlock(
                    new Vector2(paddingLeft * 2, soldiersValLabel.getY() - paddingTop), true, ScreenEnum.SESSION_CREATE_SCREEN);
            // Only the change button is active; the boost items themselves ignore clicks here.
            sessionBoostBlock.initSessionBoostItems(ProfileScreen.getSessionBoostItemsNames());
            sessionBoostBlock.setShowChangeButton(true);
            sessionBoostBlock.setBoostItemsClickable(false);

            userSoldiersList = ProfileScreen.getSoldiersInfoModelList();
            userSoldiersOrder = new ArrayList<>();
            // Preselects up to the first two user soldiers, matching the initial soldiersCurrent
            // of 2; with fewer soldiers the list is shorter.
            for (int i = 0; i < 2; i++) {
                // Add players's soldiers to current session
                if (i < userSoldiersList.size()) {
                    userSoldiersOrder.add(userSoldiersList.get(i).getId());
                }
            }
            // Placed one padding below the bottom of the boost block.
            soldiersSessionBlock = new SoldiersSessionBlock(
                    new Vector2(paddingLeft * 2, sessionBoostBlock.getLeftTopPos().y - sessionBoostBlock.getSize().y - paddingLeft),
                    userSoldiersList, userSoldiersOrder, new SoldiersSessionBlock.SoldiersSessionListener() {
                @Override
                public void onChangeClicked() {
                    // The modal is assigned after this listener is created, so the null check
                    // covers a click before assignment.
                    if (changeSessionSoldiersModal != null) {
                        changeSessionSoldiersModal.setUsedSoldierIds(soldiersSessionBlock.getUserSoldiersOrder());
                        changeSessionSoldiersModal.show(stage);
                    }
                }
            }, GameConstants.PLAYER_TEAM);

            // When the modal closes through cancel, its current selection is still written back
            // into the soldiers block's order.
            changeSessionSoldiersModal = new ModalChangeSessionSoldiers(new ModalChangeSessionSoldiers.ChangeSoldiersListener() {
                @Override
                public void onCancelClicked() {
                    // Update used soldiers models ordered IDs
                    soldiersSessionBlock.updateSoldiersOrder(changeSessionSoldiersModal.getUsedSoldiersIds());
                }
            }, userSoldiersList, userSoldiersOrder);
        }

        // Both extra heights are 0 outside web socket mode, so the panel is then only as tall as
        // the three rows.
        float boostBlockHeight = sessionBoostBlock != null ? sessionBoostBlock.getSize().y : 0;
        float soldiresBlockHeight = soldiersSessionBlock != null ? soldiersSessionBlock.getSoldierItemHeightWithLabel() + paddingLeft : 0;
        // Width spans the screen minus a left and right margin; height is four top paddings, two
        // label heights and any block heights.
        size = new Vector2(GameConstants.SCREEN_WIDTH_PX - paddingLeft * 2,
                paddingTop * 4 + labelLevelMap.getHeight() * 2 + boostBlockHeight + soldiresBlockHeight);
        // The bottom-left corner is one extra paddingLeft below topY minus the height.
        leftBottomPos = new Vector2(paddingLeft, topY - size.y - paddingLeft);
    }

    /**
     * Besides drawing, this runs the two deferred steps: showing the map screen and finishing the
     * session once assets are loaded.
     */
    public void draw(Batch batch) {
        // Draw background
        batch.draw(bgTexture,
                leftBottomPos.x, leftBottomPos.y, 0, 0,
                size.x, size.y, 1, 1,
                0,0,0, (int)size.x, (int)bgTextureSize.y, false, false);


        labelLevelMap.draw(batch, 1);
        labelLevelMapName.draw(batch, 1);
        changeMapMenuButton.draw(batch);

        labelTimerTitle.draw(batch, 1);
        labelTimerVal.draw(batch, 1);
        timerButton.draw(batch);

        soldiersTitleLabel.draw(batch, 1);
        soldiersValLabel.draw(batch, 1);
        minusSoldierButton.draw(batch);
        plusSoldierButton.draw(batch);

        // Play with user's soldiers models and boost items
        if (SessionCreateScreen.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            sessionBoostBlock.draw(batch);
            soldiersSessionBlock.draw(batch);
        }

        // Runs one frame after openMapScreenClicked asked ScreenManager to load the screen.
        if (isMapScreenLoading == 1) {
            openMapScreen();
        }

        // update() loads queued assets a step at a time and returns true once all are done. The
        // flag is cleared first, so initSessionModel runs once per request.
        if (isStartLoading) {
            // Check assets loading is finished
            if (GameAssetManager.getInstance().update()) {
                isStartLoading = false;
                initSessionModel();
            }
        }
    }

    /**
     * While the soldiers modal is open it receives every touch. Otherwise the first control hit
     * wins and returns true, so the check order decides overlaps.
     */
    public boolean touchDown(Vector2 position) {

        //  Play with user's soldiers models and boost items
        if(changeSessionSoldiersModal != null && changeSessionSoldiersModal.isShowing()) {
            return changeSessionSoldiersModal.checkTouch(position);
        }

        if (changeMapMenuButton.checkTouch(position))
            return true;
        if (timerButton.checkTouch(position))
            return true;
        if (minusSoldierButton.checkTouch(position))
            return true;
        if (plusSoldierButton.checkTouch(position))
            return true;

        //  Play with user's soldiers models and boost items
        if (soldiersSessionBlock != null) {
            if (soldiersSessionBlock.checkTouch(position))
                return true;
        }
        if (sessionBoostBlock != null) {
            if (sessionBoostBlock.checkTouch(position))
                return true;
        }

        return false;
    }

    /**
     * At most one branch acts per release, with the same priority as touchDown: modal first, then
     * the panel controls, then the blocks.
     */
    public void touchUp() {

        //  Play with user's soldiers models and boost items
        if(changeSessionSoldiersModal != null && changeSessionSoldiersModal.isShowing()) {
            changeSessionSoldiersModal.touchEnd();
        } else if (changeMapMenuButton.isTouched()) {
            changeMapMenuButton.endTouch();
            openMapScreenClicked();
        } else if (timerButton.getIsTouched()) {
            timerButton.endTouch();
            // The label follows the checked state read after endTouch, so it shows the state that
            // results from this tap.
            if (timerButton.getChecked()) {
                labelTimerVal.setText(MainGameActivity.getString("switchOn"));
            } else {
                labelTimerVal.setText(MainGameActivity.getString("switchOff"));
            }
        } else if (minusSoldierButton.isTouched()) {
            minusSoldierButton.endTouch();
            updateSoldiersCount(-1);
        } else if (plusSoldierButton.isTouched()) {
            plusSoldierButton.endTouch();
            updateSoldiersCount(1);
        }

        //  Play with user's soldiers models and boost items
        else if (soldiersSessionBlock != null && soldiersSessionBlock.isTouched()) {
            soldiersSessionBlock.endTouch();

        } else if (sessionBoostBlock != null && sessionBoostBlock.isTouched()) {
            sessionBoostBlock.endTouch();
        }

    }

    /**
     * Changes the squad size by val only if the result stays within 1..soldiersMax. From 1 with -1
     * the result 0 is refused; from 5 with +1 the result 6 is refused. The label is rewritten
     * either way.
     */
    public void updateSoldiersCount(int val) {
        if (val < 0 && soldiersCurrent + val > 0) {
            soldiersCurrent = soldiersCurrent + val;
        } else if (val > 0 && soldiersCurrent + val <= soldiersMax) {
            soldiersCurrent = soldiersCurrent + val;
        }
        soldiersValLabel.setText(soldiersCurrent + "/" + soldiersMax);

        //  Play with user's soldiers models and boost items
        if (SessionCreateScreen.screenType.equals(GameConstants.PlayScreenType.WEB_SOCKET_MULTIPLAYER)) {
            // Keeps the user soldiers block in step with the new squad size.
            soldiersSessionBlock.updateSoldiersCount(soldiersCurrent);
        }
    }

    // Randomly add a soldier with a unique name to the given player's list
    public void addSoldier(int val) {
        // With an empty pool nothing is added and neither the ID counter nor the lists change.
        // Both lists must already exist, so initSoldiers must run first.
        if (!unusedNames.isEmpty()) {
            int maxIndex = unusedNames.size() - 1;
            if (maxIndex >= 0) {
                // nextInt(maxIndex + 1) returns 0..maxIndex, so every remaining name can be
                // chosen.
                int rand = random.nextInt(maxIndex + 1);

                SoldierModel soldierModel = new SoldierModel();
                soldierModel.setName(unusedNames.get(rand));
                soldierModel.setId(allSoldiersCount);
                soldierModel.setType("RECRUIT");
                soldierModel.setLevel(1);

                // 1 adds to player 1 and 2 to player 2; any other value adds to neither list but
                // still uses up the name and ID.
                if (val == 1) {
                    Gdx.app.log("SessionParamList", "---------> soldiersListP1.add() name = " + soldierModel.getName());
                    soldiersListP1.add(soldierModel);
                } else if (val == 2) {
                    Gdx.app.log("SessionParamList", "---------> soldiersListP2.add() name = " + soldierModel.getName());
                    soldiersListP2.add(soldierModel);
                }
                allSoldiersCount += 1;
                // Removes the name by value, so it cannot be drawn again for this panel.
                unusedNames.remove(soldierModel.getName());
            }
        }
    }

    /**
     * Passes the label's display text, not the key in selectedMapName. The screen is shown on the
     * next draw.
     */
    public void openMapScreenClicked() {
        ScreenManager.getInstance().loadMapSelectScreen(SessionCreateScreen.screenType,
                labelLevelMapName.getText().toString(), false);
        isMapScreenLoading = 1;
    }

    /**
     * Resets the flag so the screen is shown only once per click.
     */
    public void openMapScreen() {
        ScreenManager.getInstance().showScreen(ScreenEnum.MAP_SELECT_SCREEN);
        isMapScreenLoading = -1;
        loadGameLevelRunnable = null;
    }

    /**
     * Static so it can be called without this instance; it needs the static fields that a
     * constructor sets. It updates the key and label and moves the change button to follow the new
     * name's width, keeping its y.
     */
    public static void setLvelMap(String mapNameKey) {
        selectedMapName = mapNameKey;
        labelLevelMapName.setText(MainGameActivity.getString(selectedMapName));

        changeMapMenuButton.setPosition(new Vector2(
                paddingLeft * 4 + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString())
                        + GfxUtils.getTextFontWidth(font2, labelLevelMapName.getText().toString()),
                changeMapMenuButton.getYpos()));
    }

    /**
     * Builds fresh lists with IDs from 0, adding soldiersCurrent soldiers per player in
     * alternating order.
     */
    private void initSoldiers() {
        soldiersListP1 = new ArrayList<>();
        soldiersListP2 = new ArrayList<>();

        allSoldiersCount = 0;
        Gdx.app.log("BluetoothParamList", "----------> initSoldiers()");
        for (int i = 0; i < soldiersCurrent; i++) {
            Gdx.app.log("BluetoothParamList", "----------> addSoldier() : " + i);
            addSoldier(1);
            addSoldier(2);
        }
    }

    /**
     * Expects the level text file already loaded, because draw calls it only after update()
     * reports completion.
     */
    public void initSessionModel() {
        SessionModel sessionModel = new SessionModel();
        LevelModel levelModel = MapsInfo.getLevelModel(selectedMapName);
        // Soldiers are regenerated on every call, taking new names from the shrinking pool.
        initSoldiers();

        sessionModel.setSessid(1);
        sessionModel.setName("Session name");
        sessionModel.setMapName(selectedMapName);
        // By default player 1 gets blue if PLAYER_TEAM is "blue", ignoring case. In one-device
        // mode the localised team name chosen on MultiplayerTeamScreen decides instead.
        boolean isP1Blue = GameConstants.PLAYER_TEAM.equalsIgnoreCase("blue");
        // On one device player 1 plays the team chosen on MultiplayerTeamScreen
        if (SessionCreateScreen.screenType.equals(GameConstants.PlayScreenType.ONE_DEVICE_MULTIPLAYER)) {
            isP1Blue = MultiplayerTeamScreen.getPlayer1Team().equals(MainGameActivity.getString("teamBlue"));
        }
        if (isP1Blue) {
            sessionModel.setTeamP1("blue");
            sessionModel.setTeamP2("green");
        } else  {
            sessionModel.setTeamP1("green");
            sessionModel.setTeamP2("blue");
        }
        sessionModel.setIsTimerOn(timerButton.getChecked());
        sessionModel.setSoldiersListP1(soldiersListP1);
        sessionModel.setSoldiersListP2(soldiersListP2);
        // Null outside web socket mode, since userSoldiersOrder is only built there.
        sessionModel.setSoldiersOrderP1(userSoldiersOrder);

        System.out.println("----------> getSessionModel() screenType = " + SessionCreateScreen.screenType);
        // Bluetooth sessions use this device's short name; every other mode uses a fixed client
        // name.
        sessionModel.setServerDeviceName(SessionCreateScreen.screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER)
                ? MainGameActivity.getShortDeviceName() : "Client 1");
        sessionModel.setIsDeviceServer(true);

        // Log soldier IDs
        for (SoldierModel soldierModel : soldiersListP1) {
            Gdx.app.log("BluetoothParamList", "--------> soldierP1.id = " + soldierModel.getId());
        }
        for (SoldierModel soldierModel : soldiersListP2) {
            Gdx.app.log("BluetoothParamList", "--------> soldierP2.id = " + soldierModel.getId());
        }

        GameAssetManager.getInstance().loadLevelTextFile(levelModel);
        // getSessionModel queued this file and draw waited for update() to finish, so get can
        // return it here.
        Text levelText = GameAssetManager.getInstance().get(levelModel.getLevelMapFilename(), Text.class);
        String levelTextStr = levelText.getString();
        // With empty or null level text the session gets no mission target.
        if (levelTextStr != null && !levelTextStr.isEmpty()) {
            // Parse level JSON file and read world settings
            HashMap<String, Object> levelPartsObjMap = new Json().fromJson(HashMap.class, levelTextStr);
            WorldSettings worldSettings = new Json().fromJson(WorldSettings.class, (String) levelPartsObjMap.get("world_settings"));
            // The target is random within the world size and stored on both the level model and
            // the session.
            Vector2 targetPos = MapPoint.getRandomTargetPoint(worldSettings.getWorldWidth(), worldSettings.getWorldHeight());
            levelModel.setMissionTargetPos(targetPos);
            sessionModel.setMissionTargetPoint(targetPos);
        }

        sessionCreateListener.onSessionCreated(sessionModel);
    }

    /**
     * Returns nothing; it queues the level file and sets the flag that makes draw build the
     * session and deliver it through sessionCreateListener.
     */
    public void getSessionModel() {
        LevelModel levelModel = MapsInfo.getLevelModel(selectedMapName);
        GameAssetManager.getInstance().loadLevelTextFile(levelModel);
        isStartLoading = true;
    }

    public void removeSoldier(int val) {

    }


    public Vector2 getSize() {
        return size;
    }

    /**
     * topY minus the height, without the extra paddingLeft margin that leftBottomPos uses.
     */
    public float getBottomY() {
        return topY - size.y;
    }

    public float getInitialSessionParamTopY() {
        return initialSessionParamTopY;
    }

    /**
     * Repeats the constructor's layout for a new top edge, so changes to one must be mirrored in
     * the other. size is not recomputed.
     */
    public void setLeftTopPosY(float topY) {
        this.topY = topY;

        labelLevelMap.setBounds(paddingLeft * 2, topY - paddingTop - fontHeight - paddingLeft, 200,
                font2.getLineHeight());
        labelLevelMapName.setBounds(paddingLeft * 2 + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString()),
                topY - paddingTop - fontHeight - paddingLeft, 200,
                font2.getLineHeight());

        changeMapMenuButton.setPosition(new Vector2(
                paddingLeft * 4 + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString())
                        + GfxUtils.getTextFontWidth(font2, labelLevelMapName.getText().toString()),
                this.topY - changeMapMenuButton.getHeight() - paddingLeft * 2));
        labelLevelMap.setY(changeMapMenuButton.getYpos() + changeMapMenuButton.getHeight() * 0.5f - labelLevelMap.getHeight() * 0.5f);
        labelLevelMapName.setPosition(labelLevelMap.getX() + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString()) + paddingLeft, labelLevelMap.getY());

        timerButton.setPosition(
                new Vector2(GameConstants.SCREEN_WIDTH_PX - paddingLeft * 3 - timerButton.getWidth(),
                        labelLevelMap.getY()));
        labelTimerVal.setPosition(timerButton.getXpos() - GfxUtils.getTextFontWidth(font2, labelTimerVal.getText().toString()) - paddingLeft,
                labelLevelMap.getY());
        labelTimerTitle.setPosition(labelTimerVal.getX() - GfxUtils.getTextFontWidth(font2, labelTimerTitle.getText().toString()),
                labelLevelMap.getY());

        minusSoldierButton.setPosition(
                paddingLeft * 5 + GfxUtils.getTextFontWidth(font2, soldiersTitleLabel.getText().toString()) +
                        GfxUtils.getTextFontWidth(font2, soldiersValLabel.getText().toString()),
                        labelLevelMap.getY() - paddingLeft - minusSoldierButton.getHeight() - paddingTop);
        plusSoldierButton.setPosition(
                minusSoldierButton.getXpos() + minusSoldierButton.getWidth() + paddingLeft,
                        minusSoldierButton.getYpos());

        soldiersTitleLabel.setPosition(paddingLeft * 2,
                minusSoldierButton.getYpos() + minusSoldierButton.getHeight() * 0.5f - soldiersTitleLabel.getHeight() * 0.5f);
        soldiersValLabel.setPosition(soldiersTitleLabel.getX() + GfxUtils.getTextFontWidth(font2, soldiersTitleLabel.getText().toString())
                        + paddingLeft, soldiersTitleLabel.getY());

        // Blocks exist only in web socket multiplayer mode
        if (sessionBoostBlock != null) {
            sessionBoostBlock.setLeftTopPos(new Vector2(paddingLeft * 2, soldiersValLabel.getY() - paddingTop));
        }
        // The soldiers block is placed under the boost block, so both must exist.
        if (soldiersSessionBlock != null && sessionBoostBlock != null) {
            soldiersSessionBlock.setLeftTopPos(
                    new Vector2(paddingLeft * 2, sessionBoostBlock.getLeftTopPos().y - sessionBoostBlock.getSize().y - paddingLeft));
        }

        // Reuses the height computed in the constructor.
        leftBottomPos = new Vector2(paddingLeft, this.topY - size.y - paddingLeft);
    }

}
