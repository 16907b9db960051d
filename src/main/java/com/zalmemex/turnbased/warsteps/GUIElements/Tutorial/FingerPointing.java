/*
 * Draws a finger-pointing GUI sprite as a scene2d actor whose bottom-left corner is the actor
 * position, sized by RATIO_1920 and tinted by the actor's color.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.Tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class FingerPointing extends Actor {

    MySprite fingerTexture;
    Vector2 textureSize;

    public FingerPointing() {
        this.fingerTexture = GameAssetManager.getGuiPixSprite("finger_pointing");
        textureSize = new Vector2(fingerTexture.getWidth() * GameConstants.RATIO_1920,
                fingerTexture.getHeight() * GameConstants.RATIO_1920);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The batch color is copied before tinting so it can be restored after the draw; the
        // sprite is always drawn at its scaled texture size, not at the actor's own size.
        Color color = batch.getColor().cpy();
        Color fingerColor = this.getColor();
        batch.setColor(fingerColor.r, fingerColor.g, fingerColor.b, fingerColor.a);
        batch.draw(
                fingerTexture.getTexture(),
                this.getX(),
                this.getY(),
                textureSize.x,
                textureSize.y);
        batch.setColor(color.r, color.g, color.b, color.a);
    }

    /**
     * Reports the scaled texture size rather than any size set on the actor, so layout sees the
     * area that is actually drawn.
     */
    @Override
    public float getWidth() {
        return textureSize.x;
    }

    @Override
    public float getHeight() {
        return textureSize.y;
    }
}
