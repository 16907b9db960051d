/*
 * One row of the soldier picker: a filled rectangle, the soldier's round icon and the soldier's
 * name. The constructor and setSoldierInfoModel both pick the icon from the skin shop item name
 * and lay the row out from a top-left anchor. draw paints the rectangle with the shared
 * ShapeRenderer between batch sessions, and a touch inside the row marks it selected.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SpecialtyModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class SoldiersSelectItem {

    Vector2 leftTopPos;

    float iconPadding = 15* GameConstants.RATIO_1920;
    /**
     * Row fill when not selected. selectedColor replaces it while isSelected is true.
     */
    Color noActiveColor = Color.valueOf("#273a1a");
    Color selectedColor = Color.valueOf("#437820");

    Label nameLabel;

    ShapeRenderer shapeRenderer;
    MySprite soldierIconRound;

    Vector2 iconSize;
    Vector2 iconPos;
    Vector2 size;
    Vector2 pos;

    boolean isSelected = false;
    SoldierInfoModel soldierInfoModel;

    public SoldiersSelectItem(SoldierInfoModel infoModel, Vector2 leftTopPos, float width) {
        soldierInfoModel = infoModel;
        // copy, the caller keeps moving its vector for the next item
        this.leftTopPos = new Vector2(leftTopPos);
        shapeRenderer = MainGameActivity.getShapeRenderer();

        // The skin item name with "SKIN_" removed becomes the specialty type that picks the
        // player-team round icon.
        SpecialtyModel specialtyModel = new SpecialtyModel();
        specialtyModel.setType(soldierInfoModel.getSkinShopItem().getName().replace("SKIN_", ""));
        soldierIconRound = GameAssetManager.getGuiPixSprite(GameConstants.getSoldierRoundIconName(specialtyModel, GameConstants.PLAYER_TEAM));
        // The icon is drawn at half its sprite size times the ratio. The row is icon height plus
        // one padding, and the icon is inset one padding from the top, so it reaches the row's
        // bottom edge: a 200-high sprite at ratio 1 gives a 100-high icon and a 115-high row.
        iconSize = new Vector2(soldierIconRound.getWidth() * GameConstants.RATIO_1920 * 0.5f, soldierIconRound.getHeight() * GameConstants.RATIO_1920 * 0.5f);
        iconPos = new Vector2(leftTopPos.x + iconPadding, leftTopPos.y - iconSize.y - iconPadding);
        size = new Vector2(width, iconSize.y + iconPadding);
        // pos is the bottom-left corner, as ShapeRenderer and the touch test expect.
        pos = new Vector2(leftTopPos.x, leftTopPos.y - size.y);

        BitmapFont font40 = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        font40.setUseIntegerPositions(false);
        font40.getData().setScale(GameConstants.RATIO_1920);
        font40.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font40, null);
        float labelH = GfxUtils.getTextFontHeight(font40, "T");

        nameLabel = new Label(infoModel.getName(), labelStyle);
        // The name sits one padding right of the icon, vertically centered as the row midpoint
        // minus half the height of "T".
        nameLabel.setPosition(iconPos.x + iconSize.x + iconPadding, pos.y + size.y*0.5f - labelH*0.5f);
    }

    public void draw(Batch batch) {
        // The caller's batch must already be begun. It is ended for the shape fill and begun
        // again, so it is still open when draw returns.
        batch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        if (isSelected)
            shapeRenderer.setColor(selectedColor);
        else
            shapeRenderer.setColor(noActiveColor);

        shapeRenderer.rect(pos.x, pos.y, size.x, size.y);

        shapeRenderer.end();

        batch.begin();

         batch.draw(soldierIconRound.getTexture(), iconPos.x, iconPos.y, iconSize.x, iconSize.y);
         nameLabel.draw(batch, 1f);
    }


    public Vector2 getPos() {
        return pos;
    }

    public Vector2 getSize() {
        return size;
    }

    public boolean checkTouch(Vector2 touchPos) {
        // The edges count as inside on all four sides.
        if (touchPos.x >= pos.x && touchPos.x <= pos.x + size.x && touchPos.y >= pos.y && touchPos.y <= pos.y + size.y) {
            isSelected = true;
            return true;
        }
        return false;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public SoldierInfoModel getSoldierInfoModel() {
        return soldierInfoModel;
    }

    /**
     * Recomputes the layout from the stored anchor while keeping the row width, since a new sprite
     * may have other dimensions.
     */
    private void initIconPos() {
        iconSize = new Vector2(soldierIconRound.getWidth() * GameConstants.RATIO_1920 * 0.5f, soldierIconRound.getHeight() * GameConstants.RATIO_1920 * 0.5f);
        iconPos = new Vector2(leftTopPos.x + iconPadding, leftTopPos.y - iconSize.y - iconPadding);
        size = new Vector2(size.x, iconSize.y + iconPadding);
        pos = new Vector2(leftTopPos.x, leftTopPos.y - size.y);
    }

    /**
     * The existing label is reused, and its text and vertical position are updated to match the
     * new row height.
     */
    public void setSoldierInfoModel(SoldierInfoModel soldierInfoModel) {
        this.soldierInfoModel = soldierInfoModel;

        SpecialtyModel specialtyModel = new SpecialtyModel();
        specialtyModel.setType(soldierInfoModel.getSkinShopItem().getName().replace("SKIN_", ""));
        soldierIconRound = GameAssetManager.getGuiPixSprite(GameConstants.getSoldierRoundIconName(specialtyModel, GameConstants.PLAYER_TEAM));
        initIconPos();

        nameLabel.setText(this.soldierInfoModel.getName());
        nameLabel.setPosition(iconPos.x + iconSize.x + iconPadding, pos.y + size.y*0.5f - GfxUtils.getTextFontHeight(nameLabel.getStyle().font, "T")*0.5f);
    }
}
