/*
 * Builds one soldier tile: a background sprite and the soldier's skin sprite drawn into the same
 * ratio-scaled box whose top-left corner is the given position, with the soldier's name as a label
 * centred under it. The box and label sizes are fixed at construction; setLeftTopPosY only shifts
 * everything vertically.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class SoldiersSessionItem {
    MySprite bgSkinSprite;
    MySprite skinSprite;
    Vector2 bgSkinSpritePos;
    Vector2 bgSkinSpriteSize;
    Label nameLabel;
    float nameLabelWidth;
    float nameLabelHeight;
    SoldierInfoModel soldierInfoModel;

    public SoldiersSessionItem(SoldierInfoModel soldierInfoModel, Vector2 leftTopPos, String playerTeam) {
        this.soldierInfoModel = soldierInfoModel;

        bgSkinSprite = GameAssetManager.getGuiPixSprite("skin_item_bg");
        // The skin is looked up by the skin shop item's name and the player's team, and draw
        // stretches it to the background's box.
        skinSprite = GameConstants.getBoostSprite(soldierInfoModel.getSkinShopItem().getName(), playerTeam);

        bgSkinSpriteSize = new Vector2(bgSkinSprite.getWidth() * GameConstants.RATIO_1920,
                bgSkinSprite.getHeight() * GameConstants.RATIO_1920);
        // With y pointing up, the box's bottom-left is the top edge minus its height: top 900 and
        // height 120 give y 780.
        bgSkinSpritePos = new Vector2(leftTopPos.x, leftTopPos.y - bgSkinSpriteSize.y);

        // загружаем bitmap fonts
        BitmapFont bitmapFont = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        bitmapFont.setUseIntegerPositions(false);
        bitmapFont.getData().setScale(GameConstants.RATIO_1920);
        bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(bitmapFont, null);

        nameLabel = new Label(soldierInfoModel.getName(), labelStyle);

        // считаем бокс для лейбла
        nameLabelWidth = GfxUtils.getTextFontWidth(bitmapFont, soldierInfoModel.getName());
        nameLabelHeight = GfxUtils.getTextFontHeight(bitmapFont, soldierInfoModel.getName());

        // Both branches give the same x, box x + boxW/2 - labelW/2; with box width 120 and name
        // width 200 the label starts 40 left of the box. Its y leaves a 15-unit scaled gap between
        // the box bottom and the label top.
        if (bgSkinSpriteSize.x <= nameLabelWidth) {
            nameLabel.setPosition(bgSkinSpritePos.x + bgSkinSpriteSize.x * 0.5f - nameLabelWidth * 0.5f,
                    bgSkinSpritePos.y - nameLabelHeight - GameConstants.RATIO_1920 * 15);
        } else {
            nameLabel.setPosition(bgSkinSpritePos.x - (nameLabelWidth - bgSkinSpriteSize.x) * 0.5f,
                    bgSkinSpritePos.y - nameLabelHeight - GameConstants.RATIO_1920 * 15);
        }

    }

    public void draw(Batch projectionBatch) {
        projectionBatch.draw(bgSkinSprite.getTexture(), bgSkinSpritePos.x, bgSkinSpritePos.y, bgSkinSpriteSize.x, bgSkinSpriteSize.y);
        projectionBatch.draw(skinSprite.getTexture(), bgSkinSpritePos.x, bgSkinSpritePos.y, bgSkinSpriteSize.x, bgSkinSpriteSize.y);
        nameLabel.draw(projectionBatch, 1.0f);
    }

    /**
     * Returns the internal size vector itself, so a caller changing it would resize the tile.
     */
    public Vector2 getSize() {
        return bgSkinSpriteSize;
    }

    public Vector2 getSizeWithLabelHeight() {
        // Height is the box plus the name height plus 5 scaled units, for example 120 + 40 + 5 =
        // 165 at ratio 1.
        return new Vector2(bgSkinSpriteSize.x, bgSkinSpriteSize.y + nameLabelHeight + GameConstants.RATIO_1920 * 5);
    }

    /**
     * Repeats the constructor's y placement for a new top edge; the x of the box and label is left
     * as it was.
     */
    public void setLeftTopPosY(float posY) {
        bgSkinSpritePos.y = posY - bgSkinSpriteSize.y;
        if (bgSkinSpriteSize.x <= nameLabelWidth) {
            nameLabel.setPosition(bgSkinSpritePos.x + bgSkinSpriteSize.x * 0.5f - nameLabelWidth * 0.5f,
                    bgSkinSpritePos.y - nameLabelHeight - GameConstants.RATIO_1920 * 15);
        } else {
            nameLabel.setPosition(bgSkinSpritePos.x - (nameLabelWidth - bgSkinSpriteSize.x) * 0.5f,
                    bgSkinSpritePos.y - nameLabelHeight - GameConstants.RATIO_1920 * 15);
        }
    }
}
