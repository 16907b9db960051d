/*
 * Shows a collapsible left-side panel that lists the team's soldiers as ArmyManagerUnit rows keyed
 * by soldier id, with a button that opens and closes it. The constructor builds the rows and works
 * out the panel sizes, and initBatches must run before the first draw. Touch handling comes in two
 * steps: checkTouch records what was hit, and endTouch acts on it, either toggling the panel or
 * selecting a soldier on the screen class chosen by the screen type. The listener hears each open
 * or close, and the update methods forward soldier values to the matching row and to TopHUD.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.HALF_SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.Soldiers.Soldier;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmySelectMenu {
    private static final String TAG = ArmySelectMenu.class.toString();
    /**
     * background_width starts at 75 scaled pixels and becomes the row width when there is at least
     * one soldier. background_height is the filler below the rows and stays 0 when the rows fill
     * the screen.
     */
    int background_width = (int) (75 * RATIO_1920),
            background_height;

    float units_list_height = 0,
            topBarHeight = 80 * RATIO_1920,
            paddingInside = 8 * RATIO_1920;

    /**
     * When isVisible is false, nothing is drawn and checkTouch reports no hit.
     */
    boolean is_open = false,
            isTouched = false,
            isVisible = true;
    String playerTeam;

    /**
     * Keyed by soldier id, so a duplicate id replaces the earlier row. HashMap iteration order is
     * not insertion order, but each row draws at its own stored position.
     */
    HashMap<Integer, ArmyManagerUnit> armyUnitsList;
    ArmyManagerUnit selectedArmyUnit, touchedArmyUnit;
    Texture backgroundTexture;

    Button openButton;
    Vector2 butt_pos_opened, butt_pos_closed;
    ArmySelectOpenListener armySelectOpenListener;

    public interface ArmySelectOpenListener {
        public void armySelectOpen(boolean is_open);
    }

    public ArmySelectMenu(ArrayList<Soldier> teamSoldiersArr,String team, ArmySelectOpenListener listener) {
        playerTeam = team;
        armyUnitsList = new HashMap<Integer, ArmyManagerUnit>();
        armySelectOpenListener = listener;
        int index = 0;
        for (Soldier soldier : teamSoldiersArr) {
            // Pre-increment numbers rows from 1, which shifts the first row one step down in
            // ArmyManagerUnit.
            ArmyManagerUnit manUnit = new ArmyManagerUnit(soldier, ++index, playerTeam);
            armyUnitsList.put(soldier.getId(), manUnit);
            units_list_height += manUnit.getHeight() + paddingInside;
        }
        if (!armyUnitsList.isEmpty()) {
            background_width = armyUnitsList.get(teamSoldiersArr.get(0).getId()).getWidth();
        }
        if (units_list_height < SCREEN_HEIGHT_PX - topBarHeight) {
            // Example with RATIO_1920 = 1, a 1080 px screen and 3 rows: the list height is 3 *
            // (215 + 8) = 669, so the filler height is 1080 - 80 - 669 - 8 = 323. The last row's
            // bottom is at 331, leaving an 8 px gap above the filler.
            background_height = (int) (SCREEN_HEIGHT_PX - topBarHeight - units_list_height - paddingInside);
        }

        Pixmap setPixmap = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("GI_HUD_left_plashka").getTexture());
        backgroundTexture = new Texture(setPixmap);
        setPixmap.dispose();

        openButton = new Button("manager_open_button", "manager_close_button");
        openButton.setName("openArmyManagerButton");
        // Both button positions depend on the button's height, so they are computed after the
        // button exists. The panel starts closed.
        setOpenButtonPos(openButton.getHeight());
        openButton.setPosition(getCloseButtPos());
    }

    public void initBatches() {
        backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        for (ArmyManagerUnit armyUnit : armyUnitsList.values()) {
            armyUnit.setRepeatedImage();
        }
    }

    public void draw(Batch batch) {
        if(isVisible){
            if(is_open){
                // The filler is drawn from the screen's bottom-left corner, and it and the rows
                // appear only while the panel is open. The button is always drawn.
                batch.draw(backgroundTexture, 0, 0, 0, 0, background_width, background_height, 1, 1, 0f, 0, 0, background_width, backgroundTexture.getHeight(), false, false);
                for(ArmyManagerUnit unit: armyUnitsList.values()){
                    unit.draw(batch);
                }
            }
            openButton.draw(batch);
        }
    }

    /**
     * Rows are tested only while the panel is open and the touch is inside the panel width, and
     * the first row that reports a hit wins. A row hit already selects that row visually, before
     * endTouch runs.
     */
    public boolean checkTouch(Vector2 touchPoint) {
        Gdx.app.log(TAG, "-----------> ArmySelectMenu checkTouch() touchPoint = " + touchPoint);
        if (isVisible) {
            if (is_open && touchPoint.x <= background_width) {
                for (ArmyManagerUnit unit : armyUnitsList.values()) {
                    if (unit.checkTouch(touchPoint)) {
                        touchedArmyUnit = unit;
                        isTouched = true;
                        return true;
                    }
                }
            }
            if (openButton.checkTouch(touchPoint)) {
                isTouched = true;
                return true;
            }
        }
        return false;
    }

    public boolean isTouched() {
        return isTouched;
    }

    /**
     * The button takes priority over a row. touchedArmyUnit keeps its last value between touches.
     */
    public void endTouch() {
        if (isTouched) {
            isTouched = false;
            if (openButton.getIsTouched()) {
                openButton.endTouch();
                openManager();
            } else if (touchedArmyUnit != null) {
                // Career mode and multiplayer each route the selection through their own static
                // screen method.
                if(GraphicInterface.screenType.equals(GameConstants.PlayScreenType.CAREER)) {
                    LevelScreen.selectSoldier(touchedArmyUnit.getId());
                } else {
                    LevelScreenMultiplayer.selectSoldier(touchedArmyUnit.getId());
                }
                // The previous row is cleared only when it differs from the new one; the touched
                // row was already marked selected in checkTouch.
                if (selectedArmyUnit != null && selectedArmyUnit.getIndex() != touchedArmyUnit.getIndex()) {
                    selectedArmyUnit.clearSelection();
                }
                selectedArmyUnit = touchedArmyUnit;
            }
        }
    }

    /**
     * Frees the filler texture and the rows' own textures once the level is over.
     */
    public void dispose() {
        backgroundTexture.dispose();
        for (ArmyManagerUnit unit : armyUnitsList.values()) {
            unit.disposeTex();
        }
    }

    /**
     * Toggles the open state, moves the button to match, and tells the listener the new state.
     */
    public void openManager() {
        if (!is_open) {
            is_open = true;
            openButton.setPosition(getOpenButtPos());
        } else {
            is_open = false;
            openButton.setPosition(getCloseButtPos());
        }
        if (armySelectOpenListener != null) {
            armySelectOpenListener.armySelectOpen(is_open);
        }
    }

    /**
     * With an unknown id, only the previous row's look is cleared and selectedArmyUnit still
     * points to it.
     */
    public void selectUnit(int soldierId) {
        if (selectedArmyUnit != null) {
            selectedArmyUnit.clearSelection();
        }
        if (armyUnitsList.get(soldierId) != null) {
            armyUnitsList.get(soldierId).setSelected();
            selectedArmyUnit = armyUnitsList.get(soldierId);
        }
    }

    public void updateHealth(int soldierId, float hp) {
        if (armyUnitsList.get(soldierId) != null) {
            armyUnitsList.get(soldierId).updateHealth(hp);
            // TopHUD is refreshed only when a row for this soldier exists.
            TopHUD.updateHealth();
        }
    }

    public void updateSteps(int soldierId, float stepsLeft) {
        if(armyUnitsList!=null && armyUnitsList.get(soldierId) != null) {
            armyUnitsList.get(soldierId).updateSteps(stepsLeft);
            TopHUD.updateSteps();
        }
    }

    public void updateLevel(int soldierId, int gameLevel) {
        if(armyUnitsList!=null && armyUnitsList.get(soldierId) != null) {
            armyUnitsList.get(soldierId).updateLevel(gameLevel);
        }
    }

    /**
     * Centres the button vertically on the screen. When closed it sits at x = 0; when open it sits
     * paddingInside to the right of the panel.
     */
    public void setOpenButtonPos(float buttonHeight) {
        float y = (buttonHeight * 0.5f);
        butt_pos_closed = new Vector2(0, HALF_SCREEN_HEIGHT_PX - y);
        butt_pos_opened = new Vector2(background_width + paddingInside, HALF_SCREEN_HEIGHT_PX - y);
    }

    public Vector2 getOpenButtPos() {
        return butt_pos_opened;
    }

    public Vector2 getCloseButtPos() {
        return butt_pos_closed;
    }

    public boolean getIsOpen() {
        return is_open;
    }

    /**
     * Refreshes existing rows only; soldiers without a row are skipped, and no rows are added or
     * removed.
     */
    public void updateUnitsList(ArrayList<Soldier> teamSoldiersArr) {
        for (Soldier soldier : teamSoldiersArr) {
            ArmyManagerUnit unit = armyUnitsList.get(soldier.getId());
            if (unit != null) {
                unit.updateHealth(soldier.getHealth());
                unit.updateSteps(soldier.getStepsLeft());
                unit.updateLevel(soldier.getGameLevel());
            }
        }
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public float getBackgroundWidth() {
        return background_width;
    }

}
