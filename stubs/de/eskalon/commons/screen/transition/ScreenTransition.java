/*
 * Stand-in for the libgdx-screenmanager library's ScreenTransition (de.eskalon.commons), which no
 * registry serves. Written for this project from its callers (MainGameActivity, utils/ScreenManager).
 */
package de.eskalon.commons.screen.transition;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

/**
 * A transition between two screens. The screen manager renders both screens to textures each frame
 * and hands them to {@link #render(float, TextureRegion, TextureRegion)} until {@link #isDone()}.
 */
public abstract class ScreenTransition implements Disposable {

    /**
     * Called when the transition starts, so one instance can be used for many screen changes.
     */
    public abstract void reset();

    /**
     * Draws one frame of the transition to the current render target.
     *
     * @param lastScreen the screen being left, already flipped for drawing upright
     * @param nextScreen the screen being shown, already flipped for drawing upright
     */
    public abstract void render(float delta, TextureRegion lastScreen, TextureRegion nextScreen);

    public abstract boolean isDone();

    /**
     * A transition that owns no native resources has nothing to release.
     */
    @Override
    public void dispose() {
    }
}
