/*
 * Draws one boost slot: either a placeholder background or the assigned boost's sprite, with an
 * active or inactive border on top. The slot's size is the border sprite's scaled size, and it
 * hit-tests touches against that rectangle. leftBottomPos must be set before draw or checkTouch is
 * called. isInsideSession selects the placeholder sprite and decides what a completed touch does:
 * outside a session it marks the slot active, inside one it marks the slot in use.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.shop.inventory;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;

public class SessionBoostItem {
    MySprite borderSpriteActive, borderSpriteNoactive, bgPlusSprite;
    MySprite boostSprite;
    Vector2 leftBottomPos, borderSpriteSize, bgPlusSpriteSize, boostSpriteSize;
    boolean isActive = false;
    boolean isTouched = false;
    ShopItem shopItem = null;
    boolean isInUse = false;
    boolean isInsideSession;

    public SessionBoostItem(boolean isInsideSession) {
        this.isInsideSession = isInsideSession;
        borderSpriteActive = GameAssetManager.getGuiPixSprite("sess_boost_border_active");
        borderSpriteNoactive = GameAssetManager.getGuiPixSprite("sess_boost_border_noactive");
        if(!isInsideSession) {
            bgPlusSprite = GameAssetManager.getGuiPixSprite("sess_boost_plus_bg");
        } else {
            bgPlusSprite = GameAssetManager.getGuiPixSprite("sess_boost_bg");
        }

        // Sprite pixel sizes are scaled by RATIO_1920 to get on-screen sizes.
        borderSpriteSize = new Vector2(borderSpriteActive.getWidth() * RATIO_1920, borderSpriteActive.getHeight() * RATIO_1920);
        bgPlusSpriteSize = new Vector2(bgPlusSprite.getWidth() * RATIO_1920, bgPlusSprite.getHeight() * RATIO_1920);
    }

    public void draw(Batch batch) {
        // Empty slots show the placeholder; filled slots show the boost sprite. The border is
        // drawn last so it sits on top of either one.
        if(shopItem == null) {
            batch.draw(bgPlusSprite.getTexture(), leftBottomPos.x, leftBottomPos.y, bgPlusSpriteSize.x, bgPlusSpriteSize.y);
        } else if(boostSprite != null) {
            batch.draw(boostSprite.getTexture(), leftBottomPos.x, leftBottomPos.y, boostSpriteSize.x, boostSpriteSize.y);
        }
        if(isActive) {
            batch.draw(borderSpriteActive.getTexture(), leftBottomPos.x, leftBottomPos.y, borderSpriteSize.x, borderSpriteSize.y);
        } else {
            batch.draw(borderSpriteNoactive.getTexture(), leftBottomPos.x, leftBottomPos.y, borderSpriteSize.x, borderSpriteSize.y);
        }
    }

    public Vector2 getLeftBottomPos() {
        return leftBottomPos;
    }

    public Vector2 getSize() {
        return borderSpriteSize;
    }

    public void setLeftBottomPos(Vector2 leftBottomPos) {
        this.leftBottomPos = leftBottomPos;
    }

    public boolean checkTouch(Vector2 touchPos) {
        // The bounds are inclusive on all four edges. A miss clears isTouched, so the flag
        // reflects only the latest check.
        if(touchPos.x >= leftBottomPos.x && touchPos.x <= leftBottomPos.x + borderSpriteSize.x
                && touchPos.y >= leftBottomPos.y && touchPos.y <= leftBottomPos.y + borderSpriteSize.y) {
            isTouched = true;
            return true;
        } else {
            isTouched = false;
            return false;
        }
    }

    /**
     * Acts only if the last checkTouch was a hit, then clears the flag so one gesture counts once.
     */
    public void endTouch() {
        if(isTouched) {
            isTouched = false;
            if(!isInsideSession) {
                isActive = true;
            } else {
                isInUse = true;
            }
        }
    }

    public boolean isTouched() {
        return isTouched;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Passing null clears the item but keeps the old boostSprite; draw checks shopItem first, so
     * the placeholder is shown.
     */
    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
        if(shopItem != null) {
            boostSprite = GameConstants.getBoostSprite(shopItem.getName(), GameConstants.PLAYER_TEAM);
            boostSpriteSize = new Vector2(boostSprite.getWidth() * RATIO_1920, boostSprite.getHeight() * RATIO_1920);
            float koef = boostSpriteSize.x / boostSpriteSize.y;
            // The boost sprite takes the border's width and keeps its aspect ratio. For example, a
            // 200x100 sprite at a ratio of 0.5 becomes 100x50 with koef 2, so an 80-wide border
            // gives 80x40.
            boostSpriteSize.x = borderSpriteSize.x;
            boostSpriteSize.y = boostSpriteSize.x/koef;
        }
    }

    public void setInUse(boolean inUse) {
        isInUse = inUse;
    }

    public boolean isInUse() {
        return isInUse;
    }

    public ShopItem getShopItem() {
        return shopItem;
    }
}
