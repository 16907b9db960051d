/*
 * Builds and draws the settings panel for a Bluetooth match: the chosen map with a change button,
 * a turn timer switch and a squad size counter. The constructor lays out all widgets relative to
 * topY. draw renders them each frame and also runs two deferred steps: it shows the map select
 * screen once openMapScreenClicked has queued it, and it polls the asset manager after
 * getSessionModel starts loading the level file. When loading finishes, initSessionModel fills a
 * BluetoothSessionModel with the map, the timer state, two squads and a target point, then passes
 * it to the SessionCreateListener.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.SelectList;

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
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothSessionModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.GameObjects.Text.Text;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BluetoothParamScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.Settings.WorldSettings;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BluetoothParamList {
    ShapeRenderer shapeRenderer;
    /**
     * Static, together with the map labels, the change button, selectedMapName and paddingLeft, so
     * that the static setLvelMap can reach the panel built most recently.
     */
    static BitmapFont font2;
    static Label labelLevelMap, labelLevelMapName;
    Label labelTimerTitle, labelTimerVal;
    static MenuButton changeMapMenuButton;
    /**
     * Holds the map key, not the localized text; MainGameActivity.getString turns it into the
     * label text, and MapsInfo.getLevelModel looks it up.
     */
    static String selectedMapName = "";
    static float paddingLeft = 25f * GameConstants.RATIO_1920;
    float paddingTop = 60f * GameConstants.RATIO_1920, paddingBetween = 20f * GameConstants.RATIO_1920, paddingBetween2 = 40f * GameConstants.RATIO_1920;
    float textFieldHeight = 40f * GameConstants.RATIO_1920;

    Texture bgTexture;
    Vector2 bgTextureSize, size, leftBottomPos;

    Button timerButton, minusSoldierButton, plusSoldierButton;

    /**
     * Set to 1 by openMapScreenClicked and back to -1 by openMapScreen, which draw calls on the
     * next frame while it is 1.
     */
    int isMapScreenLoading = -1;
    private Thread loadGameLevelRunnable = null;

    /**
     * True from getSessionModel until the asset manager reports that every queued asset is loaded.
     */
    boolean isStartLoading = false;

    Label soldiersTitleLabel, soldiersValLabel;
    /**
     * updateSoldiersCount keeps this between 1 and soldiersMax; initSoldiers gives each team this
     * many soldiers.
     */
    int soldiersCurrent = 2;
    final int soldiersMax = 5;
    /**
     * Pool of soldier names; addSoldier removes each name it hands out, and the pool is never
     * refilled, so later squads draw from what is left.
     */
    ArrayList<String> unusedNames;
    RandomXS128 random;
    ArrayList<SoldierModel> soldiersListP1, soldiersListP2;

    /**
     * Bluetooth session data parameters
     */
    float topY, bottomY;
    /**
     * Levels available for the screen type; the starting map is picked at random from these.
     */
    HashMap<String, LevelModel> infoLevelsMap;
    public SessionCreateListener sessionCreateListener;

    GameConstants.PlayScreenType screenType;

    BluetoothSessionModel sessionModel;

    public BluetoothParamList(float topY, float bottomY, Stage stage, SessionCreateListener sessionCreateListener) {
        this.topY = topY;
        this.bottomY = bottomY;
        this.sessionCreateListener = sessionCreateListener;

        shapeRenderer = MainGameActivity.getShapeRenderer();

        // Copies the sprite's pixels into a texture of its own, so the source coordinates starting
        // at 0,0 in draw refer to this image.
        bgTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("green_bg").getTexture()));
        bgTextureSize = new Vector2(bgTexture.getWidth() * GameConstants.RATIO_1920, bgTexture.getHeight() * GameConstants.RATIO_1920);


        // The font instance comes from the asset manager, so the scale and filter set here apply
        // to every user of that font.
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
        soldiersValLabel = new Label(soldiersCurrent + "/" + soldiersMax, labelStyle);

        timerButton = new Button("switch_off", "switch_off", "switch_on", true);
        timerButton.setChecked(false);

        minusSoldierButton = new Button("minus_circle", "minus_circle");
        plusSoldierButton = new Button("plus_circle", "plus_circle");

        MapsInfo mapsInfo = new MapsInfo();
        infoLevelsMap = mapsInfo.getLevelsMap(BluetoothParamScreen.screenType);

        System.out.println("--------> infoLevelsMap = " + infoLevelsMap);

        selectedMapName = MapsInfo.getRandomMapName(infoLevelsMap);
        labelLevelMapName.setText(MainGameActivity.getString(selectedMapName));
        labelLevelMapName.setColor(Color.BLACK);

        float height = GfxUtils.getTextFontHeight(font2, "T");

        labelLevelMap.setBounds(paddingLeft * 2f, topY - paddingTop - height - paddingLeft, 200f, font2.getLineHeight());
        labelLevelMap.setAlignment(Align.bottomLeft);

        labelLevelMapName.setBounds(paddingLeft * 2f + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString()),
                topY - paddingTop - height - paddingLeft, 200f, font2.getLineHeight());
        labelLevelMapName.setAlignment(Align.bottomLeft);

        // The button sits to the right of both map texts with four paddings of spacing, and its
        // top sits two paddings below topY.
        changeMapMenuButton = new MenuButton(MainGameActivity.getString("change"), 400f, 1);
        changeMapMenuButton.setPosition(new Vector2(paddingLeft * 4f + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString())
                + GfxUtils.getTextFontWidth(font2, labelLevelMapName.getText().toString()),
                topY - changeMapMenuButton.getHeight() - paddingLeft * 2f));

        // Centres the label on the button; for example, a button at y 900 with height 100 and a
        // label height of 40 gives 900 + 50 - 20 = 930.
        labelLevelMap.setY(changeMapMenuButton.getYpos() + changeMapMenuButton.getHeight() * .5f - labelLevelMap.getHeight() * .5f);
        labelLevelMapName.setPosition(labelLevelMap.getX() + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString()) + paddingLeft, labelLevelMap.getY());

        // The timer widgets are laid out from the right edge leftward: button, then value label,
        // then title label, all on the map row's Y.
        timerButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - paddingLeft * 3f - timerButton.getWidth(), labelLevelMap.getY()));

        // The offset is measured from the initial "switchOff" text and is not recomputed when
        // touchUp changes the text.
        labelTimerVal.setPosition(timerButton.getXpos() - GfxUtils.getTextFontWidth(font2, labelTimerVal.getText().toString()) - paddingLeft, labelLevelMap.getY());
        labelTimerTitle.setPosition(labelTimerVal.getX() - GfxUtils.getTextFontWidth(font2, labelTimerTitle.getText().toString()), labelLevelMap.getY());

        labelTimerVal.setColor(Color.BLACK);

        // The minus button's X leaves room for the title and the "2/5" text. Its Y places the
        // second row below the first by a padding, the button height and paddingTop.
        minusSoldierButton.setPosition(paddingLeft * 5f + GfxUtils.getTextFontWidth(font2, soldiersTitleLabel.getText().toString())
                                        + GfxUtils.getTextFontWidth(font2, soldiersValLabel.getText().toString()),
                                        labelLevelMap.getY() - paddingLeft - minusSoldierButton.getHeight() - paddingTop);

        plusSoldierButton.setPosition(minusSoldierButton.getXpos() + minusSoldierButton.getWidth() + paddingLeft, minusSoldierButton.getYpos());
        soldiersTitleLabel.setPosition(paddingLeft * 2f, minusSoldierButton.getYpos() + minusSoldierButton.getHeight() * .5f - soldiersTitleLabel.getHeight() * .5f);
        soldiersValLabel.setPosition(soldiersTitleLabel.getX() + GfxUtils.getTextFontWidth(font2, soldiersTitleLabel.getText().toString()) + paddingLeft ,
                soldiersTitleLabel.getY());

        soldiersValLabel.setColor(Color.BLACK);

        unusedNames = new ArrayList<>(GameConstants.getNamesListRandom());
        random = new RandomXS128();

        // Panel height is three paddingTop plus two label heights plus one button height; the
        // width leaves paddingLeft on each side.
        size = new Vector2(GameConstants.SCREEN_WIDTH_PX - paddingLeft * 2f,
                paddingTop * 3f + labelLevelMap.getHeight() * 2f + minusSoldierButton.getHeight());

        // Puts the panel's top edge paddingLeft below topY.
        leftBottomPos = new Vector2(paddingLeft, topY - size.y - paddingLeft);
    }

    public void draw(Batch batch) {
        // Stretches a source rectangle of size.x by the scaled texture height into the panel's
        // size.
        batch.draw(bgTexture, leftBottomPos.x, leftBottomPos.y, 0f, 0f, size.x, size.y, 1f, 1f, 0, 0, 0, (int)size.x, (int)bgTextureSize.y, false, false);

        labelLevelMap.draw(batch, 1f);
        labelLevelMapName.draw(batch, 1f);
        changeMapMenuButton.draw(batch);

        labelTimerTitle.draw(batch, 1f);
        labelTimerVal.draw(batch, 1f);

        timerButton.draw(batch);

        soldiersTitleLabel.draw(batch, 1f);
        soldiersValLabel.draw(batch, 1f);

        minusSoldierButton.draw(batch);
        plusSoldierButton.draw(batch);

        // The map screen is shown here, on the frame after the touch that requested it, not inside
        // the touch handler.
        if (isMapScreenLoading == 1) {
            openMapScreen();
        }

        // The flag is cleared before initSessionModel runs, so one finished load builds exactly
        // one session.
        if(isStartLoading) {
            if (GameAssetManager.getInstance().update()) {
                isStartLoading = false;

                initSessionModel();
            }
        }
    }

    /**
     * Only records which buttons are under the touch; touchUp performs the action.
     */
    public void touchDown(Vector2 touch) {
        changeMapMenuButton.checkTouch(touch);
        timerButton.checkTouch(touch);
        minusSoldierButton.checkTouch(touch);
        plusSoldierButton.checkTouch(touch);
    }

    /**
     * The else-if chain runs at most one action per release, checked in the order change map,
     * timer, minus, plus.
     */
    public void touchUp() {
        if (changeMapMenuButton.isTouched()) {
            changeMapMenuButton.endTouch();
            openMapScreenClicked();
        } else if (timerButton.getIsTouched()) {
            timerButton.endTouch();

            // The label mirrors the button's checked state after the touch ends.
            if (timerButton.getChecked()) {
                labelTimerVal.setText(MainGameActivity.getString("switchOn"));
            } else {
                labelTimerVal.setText(MainGameActivity.getString("switchOff"));
            }
        } else if(minusSoldierButton.isTouched()) {
            minusSoldierButton.endTouch();
            updateSoldiersCount(-1);
        } else if (plusSoldierButton.isTouched()) {
            plusSoldierButton.endTouch();
            updateSoldiersCount(1);
        }
    }

    /**
     * A change that would leave the range is ignored: at 1 with step -1 the result 0 is rejected,
     * and at 5 with step +1 the result 6 is rejected. The label is refreshed either way.
     */
    public void updateSoldiersCount(int step) {
        if(step < 0 && soldiersCurrent + step > 0) {
            soldiersCurrent +=step;
        }
        else if(step > 0 && soldiersCurrent + step <= soldiersMax){
            soldiersCurrent +=step;
        }

        soldiersValLabel.setText(soldiersCurrent + "/" + soldiersMax);
    }

    /**
     * Precondition: the soldier lists must already exist, as initSoldiers ensures. The picked name
     * is removed from the pool even when teamNum is neither 1 nor 2.
     */
    public void addSoldier(int teamNum) {
        if(!unusedNames.isEmpty()) {
            int max = unusedNames.size() - 1, min = 0;

            if (max >= min) {
                // Picks a uniform index in 0..size-1; with 4 names left, nextInt(4) gives 0 to 3.
                int index = random.nextInt(max - min + 1) + min;
                SoldierModel soldier = new SoldierModel();

                soldier.setName(unusedNames.get(index));
                soldier.setLevel(1);

                if (teamNum == 1) {
                    soldiersListP1.add(soldier);
                }
                else if (teamNum == 2) {
                    soldiersListP2.add(soldier);
                }

                unusedNames.remove(soldier.getName());
            }
        }
    }

    public void removeSoldier(int index) {

    }

    /**
     * Passes the label's displayed, localized text rather than the key in selectedMapName.
     */
    public void openMapScreenClicked() {
        ScreenManager.getInstance().loadMapSelectScreen(BluetoothParamScreen.screenType, labelLevelMapName.getText().toString(), false);

        isMapScreenLoading = 1;
    }

    public void openMapScreen() {
        ScreenManager.getInstance().showScreen(ScreenEnum.MAP_SELECT_SCREEN);
        isMapScreenLoading = -1;
        loadGameLevelRunnable = null;
    }

    /**
     * Sets the map key and its label, then moves the change button to follow the new name's width
     * while keeping its Y. Needs a constructed panel first, because the static widgets are created
     * in the constructor.
     */
    public static void setLvelMap(String title) {
        selectedMapName = title;
        labelLevelMapName.setText(MainGameActivity.getString(selectedMapName));

        changeMapMenuButton.setPosition(new Vector2(paddingLeft * 4f + GfxUtils.getTextFontWidth(font2, labelLevelMap.getText().toString())
                + GfxUtils.getTextFontWidth(font2, labelLevelMapName.getText().toString()),
                changeMapMenuButton.getYpos()));
    }

    /**
     * Draws alternately for team 1 and team 2. For example, soldiersCurrent 3 takes six names in
     * the order P1, P2, P1, P2, P1, P2; once the pool runs out, later calls add nothing.
     */
    private void initSoldiers() {
        soldiersListP1 = new ArrayList<>();
        soldiersListP2 = new ArrayList<>();

        Gdx.app.log("BluetoothParamList", "----------> initSoldiers()");

        for (int i = 0; i < soldiersCurrent; i++) {
            Gdx.app.log("BluetoothParamList", "----------> addSoldier() : " + i);
            addSoldier(1);
            addSoldier(2);
        }
    }

    public interface SessionCreateListener {
        void onSessionCreated(BluetoothSessionModel sessionModel);
    }

    /**
     * Returns nothing; it queues the level file for loading, and draw calls initSessionModel once
     * the asset manager finishes.
     */
    public void getSessionModel(GameConstants.PlayScreenType screenType){
        this.screenType = screenType;
        LevelModel levelModel = MapsInfo.getLevelModel(selectedMapName);
        GameAssetManager.getInstance().loadLevelTextFile(levelModel);

        isStartLoading = true;
    }

    public void initSessionModel() {
        // sessid, name, mapname, team p1, team p2, turn timer on off, level of soldiers

        BluetoothSessionModel sessionModel = new BluetoothSessionModel();
        LevelModel levelModel = MapsInfo.getLevelModel(selectedMapName);

        // Creates new squads each time a session is built.
        initSoldiers();

        sessionModel.setSessid(1);
        sessionModel.setName("Session name");
        sessionModel.setMapName(selectedMapName);
        sessionModel.setTeamP1("green");
        sessionModel.setTeamP2("blue");
        sessionModel.setIsTimerOn(timerButton.getChecked());

        sessionModel.setSoldiersListP1(soldiersListP1);
        sessionModel.setSoldiersListP2(soldiersListP2);

        System.out.println("----------> getSessionModel() screenType = " + screenType);

        // The server name is the device name for BLUETOOTH_MULTIPLAYER and "Client 1" for any
        // other screen type.
        sessionModel.setServerDeviceName(screenType.equals(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER) ?
                    MainGameActivity.getDeviceName() : "Client 1");

        sessionModel.setIsDeviceServer(true);

        GameAssetManager.getInstance().loadLevelTextFile(levelModel);

        // AssetManager.get needs the file to be loaded already, which the getSessionModel and draw
        // sequence ensures before this runs.
        String jsonText = GameAssetManager.getInstance().get(levelModel.getLevelMapFilename(), Text.class).getString();
        if(jsonText != null && !jsonText.isEmpty()) {

        Json json = new Json();
        WorldSettings wSettings;
            // Parses the level file as a map, takes its "world_settings" entry, turns that back
            // into text and reads it as WorldSettings.
            wSettings = json.fromJson(WorldSettings.class, json.<HashMap>fromJson(HashMap.class, jsonText).get("world_settings").toString());

            // One random point within the world size is stored both on the level model and in the
            // session.
            Vector2 target = MapPoint.getRandomTargetPoint(wSettings.getWorldWidth(), wSettings.getWorldHeight());

            levelModel.setMissionTargetPos(target);
            sessionModel.setMissionTargetPoint(target);
        }

        // The listener is called even when the level text is empty; in that case the session has
        // no mission target point set.
        sessionCreateListener.onSessionCreated(sessionModel);
    }

}
