/*
 * Stand-in for the libgdx-screenmanager library's BlendingTransition (de.eskalon.commons), which no
 * registry serves. Written for this project from its caller (MainGameActivity.create()).
 */
package de.eskalon.commons.screen.transition.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;

import de.eskalon.commons.screen.transition.BatchTransition;

/**
 * Cross-fades the screens: the last screen is drawn opaque and the next one over it with an alpha
 * that grows from 0 to 1.
 */
public class BlendingTransition extends BatchTransition {

    public BlendingTransition(SpriteBatch batch, float duration, Interpolation interpolation) {
        super(batch, duration, interpolation);
    }

    @Override
    protected void render(TextureRegion lastScreen, TextureRegion nextScreen, float progress) {
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();

        batch.setColor(1, 1, 1, 1);
        batch.draw(lastScreen, 0, 0, width, height);
        batch.setColor(1, 1, 1, progress);
        batch.draw(nextScreen, 0, 0, width, height);
    }
}
