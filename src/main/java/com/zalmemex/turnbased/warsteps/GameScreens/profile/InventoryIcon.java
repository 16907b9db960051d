/*
 * Draws one inventory entry as a scene2d actor: an item icon, sometimes over a background tile.
 * The ShopItem constructor picks the icon by item name and team, and chooses a tile from the item.
 * The sprite constructor takes sprites that are already loaded. Both scale every sprite by
 * RATIO_1920 minus 0.15. draw reads only the actor position and these scaled sizes, so spritePos
 * and bgEmptySpritePos are kept up to date by setPosition but are not used for drawing.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.PLAYER_TEAM;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.getBoostSprite;

public class InventoryIcon extends Actor {



    private static final String TAG = InventoryIcon.class.toString();
    /**
     * Both flags are set once, in a constructor. draw and setPosition test isMoney first, so an
     * item that is both money and a skin is handled as money.
     */
    boolean isSkin = false;
    boolean isMoney = false;
    /**
     * This can be the same Vector2 the caller passed in, so setPosition writes through to the
     * caller's vector.
     */
    Vector2 spritePos;
    ShopItem shopItem;
    MySprite iconSprite;
    Vector2 iconSpriteSize;
    /**
     * This is what getSpriteSize returns: the tile size for money and skin items, otherwise the
     * icon size. The sprite constructor never sets it, so it stays null there.
     */
    Vector2 size;

    MySprite bgEmptySprite;
    Vector2 bgEmptySpriteSize;
    Vector2 bgEmptySpritePos;

    MySprite bgSprite;
    Vector2 bgSpriteSize;


    public InventoryIcon(Vector2 spritePos, ShopItem shopItem) {
        this.spritePos = spritePos;
        this.shopItem = shopItem;
        iconSprite = getBoostSprite(shopItem.getName(), PLAYER_TEAM);
        iconSpriteSize = new Vector2(iconSprite.getWidth() * (RATIO_1920 - 0.15f), iconSprite.getHeight() * (RATIO_1920 - 0.15f));
        size = iconSpriteSize;
        Gdx.app.log(TAG, "-----------> ");
        isMoney = ShopItem.isMoney(shopItem);
        // This is a substring test, so any item name that contains SKIN counts as a skin.
        isSkin = shopItem.getName().contains("SKIN");
        Gdx.app.log(TAG, "-----------> InventoryIcon shopItem.name = " + shopItem.getName() + " | type = " + shopItem.getType() + " | isMoney = " + isMoney + " | isSkin = " + isSkin);
        if (isMoney) {
            bgEmptySprite = GameAssetManager.getGuiPixSprite("bg_empty_item");
            bgEmptySpriteSize = new Vector2(bgEmptySprite.getWidth() * (RATIO_1920 - 0.15f), bgEmptySprite.getHeight() * (RATIO_1920 - 0.15f));
            size = bgEmptySpriteSize;
            bgEmptySpritePos = spritePos;
            // Centres the icon in the tile. Example: a 100-wide tile at x 10 with a 60-wide icon
            // gives icon x = 10 + 50 - 30 = 30.
            this.spritePos = new Vector2(bgEmptySpritePos.x + bgEmptySpriteSize.x * 0.5f - iconSpriteSize.x * 0.5f, bgEmptySpritePos.y + bgEmptySpriteSize.y * 0.5f - iconSpriteSize.y * 0.5f);
        } else if (isSkin) {
            bgSprite = GameAssetManager.getGuiPixSprite("skin_item_bg");
            bgSpriteSize = new Vector2(bgSprite.getWidth() * (RATIO_1920 - 0.15f), bgSprite.getHeight() * (RATIO_1920 - 0.15f));
            size = bgSpriteSize;
            bgEmptySpritePos = spritePos;
            this.spritePos = new Vector2(bgEmptySpritePos.x + bgSpriteSize.x * 0.5f - iconSpriteSize.x * 0.5f, bgEmptySpritePos.y + bgSpriteSize.y * 0.5f - iconSpriteSize.y * 0.5f);
        }
        // This uses the parameter, not this.spritePos, so the actor origin is the tile corner.
        // setPosition then recomputes the centred icon for money items. For every other item it
        // resets spritePos to that corner.
        this.setPosition(spritePos.x, spritePos.y);
    }

    public InventoryIcon(MySprite bgSprite, MySprite iconSprite, Vector2 spritePos, boolean isSkin) {

        this.bgSprite = bgSprite;
        this.iconSprite = iconSprite;
        this.spritePos = spritePos;
        this.isSkin = isSkin;
        // Same test that draw uses before drawing the background, so the background size exists
        // whenever draw needs it.
        if (isSkin && bgSprite != null) {
            bgSpriteSize = new Vector2(this.bgSprite.getWidth() * (RATIO_1920 - 0.15f), this.bgSprite.getHeight() * (RATIO_1920 - 0.15f));
        }
        iconSpriteSize = new Vector2(this.iconSprite.getWidth() * (RATIO_1920 - 0.15f), this.iconSprite.getHeight() * (RATIO_1920 - 0.15f));
        this.setPosition(spritePos.x, spritePos.y);
    }


    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);
        // Copies the batch tint so it can be restored at the end. Without this, the actor colour
        // would carry over to whatever the batch draws next.
        Color c = batch.getColor().cpy();
        batch.setColor(this.getColor().r, getColor().g, getColor().b, getColor().a);
        float drawX = this.getX();
        float drawY = this.getY();

        if (isMoney) {
            batch.draw(bgEmptySprite.getTexture(), drawX, drawY, bgEmptySpriteSize.x, bgEmptySpriteSize.y);
            // Centres the icon with the same formula as the constructor, worked out again from the
            // actor position every frame.
            batch.draw(iconSprite.getTexture(), drawX + bgEmptySpriteSize.x * 0.5f - iconSpriteSize.x * 0.5f, drawY + bgEmptySpriteSize.y * 0.5f - iconSpriteSize.y * 0.5f, iconSpriteSize.x, iconSpriteSize.y);
        } else {
            if (isSkin && bgSprite != null) {
                batch.draw(bgSprite.getTexture(), drawX, drawY, bgSpriteSize.x, bgSpriteSize.y);
            }
            // Icons other than money are drawn from the actor corner, on top of the skin
            // background when there is one.
            batch.draw(iconSprite.getTexture(), drawX, drawY, iconSpriteSize.x, iconSpriteSize.y);
        }

        batch.setColor(c.r, c.g, c.b, c.a);
    }


    public Vector2 getSpriteSize() {
        return size;
    }


    /**
     * Both constructors call this override. In the money branch, bgEmptySpritePos must already
     * exist, and the ShopItem constructor assigns it before making the call.
     */
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (isMoney) {
            bgEmptySpritePos.set(x, y);
            spritePos.set(x + bgEmptySpriteSize.x * 0.5f - iconSpriteSize.x * 0.5f, y + bgEmptySpriteSize.y * 0.5f - iconSpriteSize.y * 0.5f);
        } else {

            spritePos.set(x, y);
        }
    }
}
