/*
 * Builds a fixed arrangement of decorative weapon and ammo icons inside a horizontal band and
 * draws them rotated. The constructor picks one of two layouts by the mirrored flag, placing each
 * item at fractions of screen width and band height plus offsets scaled by RATIO_1920. Positions
 * are computed once, so later changes to the pos vector do not move the items. draw renders every
 * DecorItem in the order it was added.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;

public class DecorBlockMP {
    Vector2 pos;
    float height;

    MySprite akSprite, grenadeSprite, knifeSprite, bulletSprite;

    ArrayList<DecorItem> decorItems = new ArrayList<>();

    /**
     * pos is stored by reference, but only its values at construction time are used for placement.
     */
    public DecorBlockMP(Vector2 pos, float height, boolean mirrored) {
        this.pos = pos;
        this.height = height;

        akSprite = GameAssetManager.getGuiPixSprite("ak47ic");
        grenadeSprite = GameAssetManager.getGuiPixSprite("grenade_ic");
        knifeSprite = GameAssetManager.getGuiPixSprite("knife_ic");
        bulletSprite = GameAssetManager.getGuiPixSprite("bullet_ic");

        if (mirrored) {
            // The mirrored layout adds eight items.
            decorItems.add(new DecorItem(akSprite, new Vector2(pos.x + 25 * GameConstants.RATIO_1920, pos.y + height * 0.4f), 10));
            decorItems.add(new DecorItem(grenadeSprite, new Vector2(pos.x + GameConstants.SCREEN_WIDTH_PX * 0.25f, pos.y + height * 0.25f), 25));
            decorItems.add(new DecorItem(knifeSprite, new Vector2(pos.x + GameConstants.SCREEN_WIDTH_PX * 0.3f + 80 * GameConstants.RATIO_1920, pos.y + height * 0.5f), -8));
            // The x coordinate comes from the item just added (the knife), so the order of these
            // adds matters.
            decorItems.add(new DecorItem(akSprite, new Vector2(decorItems.get(decorItems.size() - 1).position.x + akSprite.getWidth() + 20 * GameConstants.RATIO_1920, pos.y + height * 0.2f), -8));
            decorItems.add(new DecorItem(bulletSprite, new Vector2(GameConstants.SCREEN_WIDTH_PX - GameConstants.SCREEN_WIDTH_PX * 0.4f - 50 * GameConstants.RATIO_1920 + akSprite.getWidth(), pos.y + height * 0.3f), 5));
            // Each bullet sits one scaled bullet width plus 5 scaled units after the previous one,
            // giving a row of three; with ratio 1 and a bullet 10 wide, x steps by 15.
            decorItems.add(new DecorItem(bulletSprite, new Vector2(decorItems.get(decorItems.size() - 1).position.x + bulletSprite.getWidth() * GameConstants.RATIO_1920 + 5 * GameConstants.RATIO_1920, pos.y + height * 0.3f), 5));
            decorItems.add(new DecorItem(bulletSprite, new Vector2(decorItems.get(decorItems.size() - 1).position.x + bulletSprite.getWidth() * GameConstants.RATIO_1920 + 5 * GameConstants.RATIO_1920, pos.y + height * 0.3f), 5));
            decorItems.add(new DecorItem(knifeSprite, new Vector2(GameConstants.SCREEN_WIDTH_PX - knifeSprite.getWidth() - 50 * GameConstants.RATIO_1920, pos.y + height * 0.5f), -25));
        } else {
            // The non-mirrored layout adds five items.
            decorItems.add(new DecorItem(akSprite, new Vector2(pos.x + 120 * GameConstants.RATIO_1920, pos.y + height * 0.2f), -18));
            decorItems.add(new DecorItem(bulletSprite, new Vector2(pos.x + GameConstants.SCREEN_WIDTH_PX * 0.25f + 60 * GameConstants.RATIO_1920, pos.y + height * 0.2f), 5));
            decorItems.add(new DecorItem(grenadeSprite, new Vector2(pos.x + GameConstants.SCREEN_WIDTH_PX * 0.35f + 100 * GameConstants.RATIO_1920, pos.y + height * 0.4f), -9));
            decorItems.add(new DecorItem(knifeSprite, new Vector2(GameConstants.SCREEN_WIDTH_PX - GameConstants.SCREEN_WIDTH_PX * 0.3f - 25 * GameConstants.RATIO_1920, pos.y + height * 0.4f), -170));
            decorItems.add(new DecorItem(akSprite, new Vector2(GameConstants.SCREEN_WIDTH_PX - akSprite.getWidth() - 70 * GameConstants.RATIO_1920, pos.y + height * 0.35f), 7));

        }

    }

    public void draw(Batch batch) {
        for (DecorItem item : decorItems) {
            item.draw(batch);
        }
    }

    /**
     * Holds one icon with its position, scaled size and rotation in degrees.
     */
    class DecorItem {
        MySprite currentSprite;
        Vector2 position;
        Vector2 size;
        float angle = 0;

        public DecorItem(MySprite currentSprite, Vector2 position, float angle) {
            this.currentSprite = currentSprite;
            this.position = position;
            // Size is the sprite's pixel size scaled by RATIO_1920, the same scaling Button uses.
            size = new Vector2(currentSprite.getWidth() * GameConstants.RATIO_1920, currentSprite.getHeight() * GameConstants.RATIO_1920);
            this.angle = angle;
        }

        public void draw(Batch batch) {
            // The origin at half the size makes each icon rotate about its own centre.
            batch.draw(currentSprite.getTexture(), position.x, position.y, size.x * 0.5f, size.y * 0.5f, size.x, size.y, 1, 1, angle);
        }
    }
}
