/*
 * Lets the player swap soldiers between the session team and the reserve, shown as two columns
 * with a switch button between them. The constructor splits the user's soldiers by whether their
 * id is in usedSoldiersIds and gives each column a SoldiersSelectBlock. Touching the switch trades
 * the selected soldier of each column: it rewrites the matching id in usedSoldiersIds in place and
 * calls switchItems on both blocks. The id list is the caller's own object, so swaps are visible
 * through it and through getUsedSoldiersIds. setUsedSoldierIds rebuilds both columns from a new
 * list.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu.ModalCustom;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;

public class ModalChangeSessionSoldiers extends ModalCustom {

    Label teamLabel;
    Label yourArmyLabel;

    SoldiersSelectBlock usedSoldiersSelectBlock;
    SoldiersSelectBlock unusedSoldiersSelectBlock;
    ArrayList<SoldierInfoModel> userSoldiersList;
    ArrayList<Integer> usedSoldiersIds;

    MySprite switchSprite;
    Vector2 switchSpriteSize;
    Vector2 switchSpritePos;
    Button switchButton;
    Vector2 switchButtonSize;
    /**
     * Paddings are in 1920-wide layout units, scaled by the same ratio as the sprites.
     */
    float switchButtonPadding = 20f * GameConstants.RATIO_1920;

    MySprite closeSprite;
    Vector2 closeSpriteSize;
    Vector2 closeSpritePos;

    float paddingTop = 40f * GameConstants.RATIO_1920;
    float paddingLeft = 50f * GameConstants.RATIO_1920;

    Vector2 columnPos1;
    Vector2 columnSize1;

    Vector2 columnPos2;
    Color columnBgColor = Color.valueOf("#273a1a");

    ChangeSoldiersListener changeSoldiersListener;

    public ModalChangeSessionSoldiers(ChangeSoldiersListener changeSoldiersListener,
                                      ArrayList<SoldierInfoModel> userSoldiersList, ArrayList<Integer> usedSoldiersIds) {

        super();

        this.changeSoldiersListener = changeSoldiersListener;
        this.userSoldiersList = userSoldiersList;
        this.usedSoldiersIds = usedSoldiersIds;

        switchSprite = GameAssetManager.getGuiPixSprite("switch_ic");
        switchSpriteSize = new Vector2(switchSprite.getWidth() * GameConstants.RATIO_1920,
                switchSprite.getHeight() * GameConstants.RATIO_1920);
        switchButtonSize = new Vector2(switchSpriteSize.x + switchButtonPadding * 2,
                switchSpriteSize.y + switchButtonPadding * 2);

        // The panel is 0.75 of the screen width by 0.6 of its height, centered by the next line.
        size = new Vector2(GameConstants.HALF_SCREEN_WIDTH_PX * 1.5f, GameConstants.HALF_SCREEN_HEIGHT_PX * 1.2f);
        pos = new Vector2(GameConstants.SCREEN_WIDTH_PX * 0.5f - size.x * 0.5f,
                GameConstants.SCREEN_HEIGHT_PX * 0.5f - size.y * 0.5f);

        BitmapFont XC0_40Font = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        XC0_40Font.setUseIntegerPositions(false);
        XC0_40Font.getData().setScale(GameConstants.RATIO_1920);
        XC0_40Font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(XC0_40Font, null);

        teamLabel = new Label(MainGameActivity.getString("team"), labelStyle);
        yourArmyLabel = new Label(MainGameActivity.getString("yourReserve"), labelStyle);

        float textFontHeight = GfxUtils.getTextFontHeight(XC0_40Font, "T");
        teamLabel.setPosition(pos.x + paddingLeft, pos.y + size.y - textFontHeight - paddingTop);
        // The reserve label's x equals the second column's x, so each heading lines up with its
        // column.
        yourArmyLabel.setPosition(pos.x + size.x * 0.5f + paddingLeft + switchButtonSize.x * 0.5f,
                teamLabel.getY()
        );

        // LAYOUT COLUMN
        columnPos1 = new Vector2(pos.x + paddingLeft, pos.y + paddingTop);
        // Each column is half the panel minus two left paddings and half the button width, which
        // leaves a paddingLeft gap on both sides of the centered button. For example, with size.x
        // = 1440, paddingLeft = 50 and a button width of b, each column is 620 - b/2 wide. Height
        // removes paddings below, above and under the heading row, plus one text row.
        columnSize1 = new Vector2(size.x * 0.5f - paddingLeft - paddingLeft - switchButtonSize.x * 0.5f,
                size.y - paddingTop * 3 - textFontHeight);
        columnPos2 = new Vector2(pos.x + size.x * 0.5f + paddingLeft + switchButtonSize.x * 0.5f, columnPos1.y);

        switchButton = new Button("",
                pos.x + size.x * 0.5f - switchSpriteSize.x * 0.5f - switchButtonPadding,
                pos.y + size.y * 0.5f - switchSpriteSize.y * 0.5f - switchButtonPadding, switchButtonSize.y);
        switchButton.setWidth(switchButtonSize.x);

        switchButton.setColorNoActive(Color.valueOf("#273a1a"));
        switchButton.setColorActive(Color.valueOf("#3a4f2b"));
        // The icon is inset by the button padding, so it sits centered in the button.
        switchSpritePos = new Vector2(switchButton.getXpos() + switchButtonPadding,
                switchButton.getYpos() + switchButtonPadding
        );

        // SOLDIER LISTS
        ArrayList<SoldierInfoModel> usedSoldiers = new ArrayList<>();
        ArrayList<SoldierInfoModel> unusedSoldiers = new ArrayList<>();
        // Team soldiers follow the order of usedSoldiersIds. An id with no matching soldier adds
        // nothing.
        for (int usedSoldierId : usedSoldiersIds) {
            for (SoldierInfoModel soldierInfoModel : userSoldiersList) {
                if (soldierInfoModel.getId() == usedSoldierId) {
                    usedSoldiers.add(soldierInfoModel);
                }
            }
        }

        // Reserve soldiers keep roster order and are those whose id matches no entry in
        // usedSoldiersIds.
        for (SoldierInfoModel soldierInfoModel : userSoldiersList) {
            boolean isUnused = true;
            for (int usedSoldierId : usedSoldiersIds) {
                if (soldierInfoModel.getId() == usedSoldierId) {
                    isUnused = false;
                }
            }
            if (isUnused) {
                unusedSoldiers.add(soldierInfoModel);
            }
        }

        // Each block is given its column's top edge (y + height) and the column width.
        usedSoldiersSelectBlock = new SoldiersSelectBlock(
                new Vector2(columnPos1.x, columnPos1.y + columnSize1.y),
                usedSoldiers,
                columnSize1.x
        );

        unusedSoldiersSelectBlock = new SoldiersSelectBlock(
                new Vector2(columnPos2.x, columnPos2.y + columnSize1.y),
                unusedSoldiers,
                columnSize1.x
        );

        // Preselects the first entry in both columns, so the switch can act without a prior tap.
        usedSoldiersSelectBlock.setSoldierItemSelected(0);
        unusedSoldiersSelectBlock.setSoldierItemSelected(0);

        // CLOSE BUTTON  --------------------------------------------------------------------------
        closeSprite = GameAssetManager.getGuiPixSprite("ic_close");
        closeSpriteSize = new Vector2(closeSprite.getWidth() * GameConstants.RATIO_1920,
                closeSprite.getHeight() * GameConstants.RATIO_1920);
        // The close icon sits on the panel's top edge at the right corner, above the panel.
        closeSpritePos = new Vector2(pos.x + size.x - closeSpriteSize.x,
                pos.y + size.y);
    }

    @Override
    public void drawContent(Batch batch) {
        super.drawContent(batch);

        // RECT COLUMNS
        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(columnBgColor);
        shapeRenderer.rect(columnPos1.x, columnPos1.y, columnSize1.x, columnSize1.y);
        shapeRenderer.rect(columnPos2.x, columnPos2.y, columnSize1.x, columnSize1.y);
        shapeRenderer.end();
        batch.begin();

        // SWITCH BUTTON
        switchButton.draw(batch);
        batch.draw(switchSprite.getTexture(), switchSpritePos.x, switchSpritePos.y, switchSpriteSize.x, switchSpriteSize.y);

        // CLOSE BUTTON
        batch.draw(closeSprite.getTexture(), closeSpritePos.x, closeSpritePos.y, closeSpriteSize.x, closeSpriteSize.y);

        // LABELS
        teamLabel.draw(batch, 1f);
        yourArmyLabel.draw(batch, 1f);

        // The blocks are drawn after the column rectangles so they appear on top of them.
        usedSoldiersSelectBlock.draw(batch);
        unusedSoldiersSelectBlock.draw(batch);
    }

    @Override
    public boolean checkMainBlockTouched(Vector2 vector2) {

        // A touch on the switch is always consumed, even when either column has no selection and
        // nothing changes.
        if (switchButton.checkTouch(vector2)) {

            if (usedSoldiersSelectBlock.getSoldierItemSelected() != null
                    && unusedSoldiersSelectBlock.getSoldierItemSelected() != null
            ) {

                SoldierInfoModel usedSoldier = usedSoldiersSelectBlock.getSoldierItemSelected().getSoldierInfoModel();
                SoldierInfoModel unusedSoldier = unusedSoldiersSelectBlock.getSoldierItemSelected().getSoldierInfoModel();

                // Every occurrence of the team soldier's id is replaced with the reserve soldier's
                // id. This mutates the list passed in by the caller.
                for (int i = 0; i < usedSoldiersIds.size(); i++) {
                    if (usedSoldiersIds.get(i).intValue() == usedSoldier.getId()) {
                        usedSoldiersIds.set(i, unusedSoldier.getId());
                    }
                }

                // Both blocks are called with the pair reversed, so each column gives up its
                // soldier for the other's.
                usedSoldiersSelectBlock.switchItems(usedSoldier, unusedSoldier);
                unusedSoldiersSelectBlock.switchItems(unusedSoldier, usedSoldier);
            }

            return true;
        }

        // Touch checks run switch first, then the team block, then the reserve block, then the
        // base modal.
        if (usedSoldiersSelectBlock.checkTouch(vector2)) {
            return true;
        }

        if (unusedSoldiersSelectBlock.checkTouch(vector2)) {
            return true;
        }

        return super.checkMainBlockTouched(vector2);
    }

    @Override
    public void touchEndInside() {
        // Releases the switch's pressed state when the touch ends, before base handling.
        if (switchButton.isTouched()) {
            switchButton.endTouch();
        }

        super.touchEndInside();
    }

    @Override
    public void onCancelClicked() {
        super.onCancelClicked();

        // The listener is notified after the base modal has run its own cancel handling.
        changeSoldiersListener.onCancelClicked();
    }

    /**
     * Replaces the stored list reference and rebuilds both columns exactly as the constructor
     * does. Any earlier selection is dropped and reset to the first entry.
     */
    public void setUsedSoldierIds(ArrayList<Integer> usedSoldiersIds) {
        this.usedSoldiersIds = usedSoldiersIds;
        // SOLDIER LISTS
        ArrayList<SoldierInfoModel> usedSoldiers = new ArrayList<>();
        ArrayList<SoldierInfoModel> unusedSoldiers = new ArrayList<>();
        for (int usedSoldierId : usedSoldiersIds) {
            for (SoldierInfoModel soldierInfoModel : userSoldiersList) {
                if (soldierInfoModel.getId() == usedSoldierId) {
                    usedSoldiers.add(soldierInfoModel);
                }
            }
        }

        for (SoldierInfoModel soldierInfoModel : userSoldiersList) {
            boolean isUnused = true;
            for (int usedSoldierId : usedSoldiersIds) {
                if (soldierInfoModel.getId() == usedSoldierId) {
                    isUnused = false;
                }
            }
            if (isUnused) {
                unusedSoldiers.add(soldierInfoModel);
            }
        }

        usedSoldiersSelectBlock = new SoldiersSelectBlock(
                new Vector2(columnPos1.x, columnPos1.y + columnSize1.y),
                usedSoldiers,
                columnSize1.x
        );

        unusedSoldiersSelectBlock = new SoldiersSelectBlock(
                new Vector2(columnPos2.x, columnPos2.y + columnSize1.y),
                unusedSoldiers,
                columnSize1.x
        );

        usedSoldiersSelectBlock.setSoldierItemSelected(0);
        unusedSoldiersSelectBlock.setSoldierItemSelected(0);
    }

    /**
     * Returns the live list, which already reflects every swap made through the switch.
     */
    public ArrayList<Integer> getUsedSoldiersIds() {
        return usedSoldiersIds;
    }

    public interface ChangeSoldiersListener {

        void onCancelClicked();
    }
}
