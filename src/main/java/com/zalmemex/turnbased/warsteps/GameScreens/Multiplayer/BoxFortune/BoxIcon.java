package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The box picture of the fortune screen, drawn at its position and size with the actor's colour,
 * so lowering the colour's alpha dims it.
 */
public class BoxIcon extends Actor {

    TextureRegion boxRegion;

    public BoxIcon(TextureRegion boxRegion, Vector2 position, Vector2 size) {
        this.boxRegion = boxRegion;
        setBounds(position.x, position.y, size.x, size.y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The batch hands out its own live colour object, so the previous colour is kept packed.
        float prevColor = batch.getPackedColor();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(boxRegion, getX(), getY(), getWidth(), getHeight());
        batch.setPackedColor(prevColor);
    }
}
