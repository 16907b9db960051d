/*
 * Draws a named GUI sprite as a scene2d actor centred on the actor position, with its size scaled
 * by RATIO_1920 and tinted by the actor color; the previous batch color is restored afterwards.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.Tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class GlowActor extends Actor {

    MySprite sprite;
    Vector2 textureSize;

    public GlowActor(String spriteName) {
        this.sprite = GameAssetManager.getGuiPixSprite(spriteName);
        this.textureSize = new Vector2(sprite.getWidth() * GameConstants.RATIO_1920,
                sprite.getHeight() * GameConstants.RATIO_1920);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = batch.getColor().cpy();
        Color fingerColor = this.getColor();
        batch.setColor(fingerColor.r, fingerColor.g, fingerColor.b, fingerColor.a);

        // Half the size is subtracted to centre the sprite: a 200 by 100 sprite at ratio 1 with
        // the actor at (500, 300) is drawn from (400, 250).
        batch.draw(sprite.getTexture(),
                this.getX() - textureSize.x * 0.5f,
                this.getY() - textureSize.y * 0.5f,
                textureSize.x, textureSize.y);

        batch.setColor(color.r, color.g, color.b, color.a);
    }

    /**
     * The vector is stored as given, not copied, so later changes to it resize the drawing;
     * getTextureSize returns that same vector.
     */
    public void setTextureSize(Vector2 textureSize) {
        this.textureSize = textureSize;
    }

    public Vector2 getTextureSize() {
        return textureSize;
    }
}
