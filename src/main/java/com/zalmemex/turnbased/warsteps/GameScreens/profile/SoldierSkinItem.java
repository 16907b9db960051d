/*
 * An Actor that shows one soldier skin as a background frame with the skin sprite drawn over it in
 * the same rectangle, and a short name centered beneath. spritePos is set only by setSpritePos, so
 * it must run before draw or checkTouch. A touch inside the rectangle sets isTouched.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.profile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class SoldierSkinItem extends Actor {
    private final String TAG = SoldierSkinItem.class.toString();
    boolean isTouched = false;
    ShopItem skinShopItem;
    Label skinNameLabel;
    MySprite bgSprite;
    MySprite skinSprite;
    private Vector2  spritePos;
    private Vector2  spriteSize;

    public SoldierSkinItem(ShopItem skinShopItem) {
        this.skinShopItem = skinShopItem;
        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        String ssName;
        // Maps four skin names to display text; any other name gives an empty label.
        if (skinShopItem.getName().equals(ShopItem.ItemName.SKIN_RECRUIT.name())) {
            ssName = "RECRUIT";
        } else if (skinShopItem.getName().equals(ShopItem.ItemName.SKIN_RIFLEMAN.name())) {
            ssName = "RIFLEMAN";
        } else if (skinShopItem.getName().equals(ShopItem.ItemName.SKIN_MGUNNER.name())) {
            ssName = "M. GUNNER";
        } else if (skinShopItem.getName().equals(ShopItem.ItemName.SKIN_SNIPER.name())) {
            ssName = "SNIPER";
        } else {
            ssName = "";
        }
        skinNameLabel = new Label(ssName, labelStyle);

        bgSprite = GameAssetManager.getGuiPixSprite("skin_item_bg");
        skinSprite = GameConstants.getBoostSprite(skinShopItem.getName(), GameConstants.PLAYER_TEAM);

        // Scaled by RATIO_1920 alone, without the 0.15 reduction used for SmallBlock icons.
        spriteSize = new Vector2(skinSprite.getWidth() * GameConstants.RATIO_1920, skinSprite.getHeight() * GameConstants.RATIO_1920);
    }

    public void draw(Batch batch) {
        // copy, since the batch may hand back its own mutable color
        Color oldColor = batch.getColor().cpy();
        // Tints the batch with the actor's color, so its alpha also fades both sprites.
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a);

        batch.draw(bgSprite.getTexture(), spritePos.x, spritePos.y, spriteSize.x, spriteSize.y);
        batch.draw(skinSprite.getTexture(), spritePos.x, spritePos.y, spriteSize.x, spriteSize.y);
        skinNameLabel.draw(batch, 1f);

        // Restores the previous batch color so later draws are not tinted.
        batch.setColor(oldColor.r, oldColor.g, oldColor.b, oldColor.a);
    }

    public Vector2 getSpriteSize() {
        return spriteSize;
    }

    public void setSpritePos(Vector2 leftTopPos) {
        // Converts the top-left corner to the bottom-left. With the top-left at (100, 500) and a
        // size of 80×80, spritePos is (100, 420).
        this.spritePos = new Vector2(leftTopPos.x, leftTopPos.y - spriteSize.y);
        // Centers the label under the sprite: with a label 60 wide, x = 100 + 40 − 30 = 110. The
        // label sits its own height plus 10 scaled pixels below the sprite.
        skinNameLabel.setPosition(spritePos.x + spriteSize.x * 0.5f - skinNameLabel.getWidth() * 0.5f, spritePos.y - skinNameLabel.getHeight() - GameConstants.RATIO_1920 * 10f);
    }

    public boolean checkTouch(Vector2 localCoord) {
        // The top edge is excluded from the hit area; the other three edges count as hits.
        if (localCoord.x >= spritePos.x && localCoord.x <= spritePos.x + spriteSize.x
                && localCoord.y >= spritePos.y && localCoord.y < spritePos.y + spriteSize.y) {
            isTouched = true;
            return true;
        } else {
            return false;
        }
    }

}
