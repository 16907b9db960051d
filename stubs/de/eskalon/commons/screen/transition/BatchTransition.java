/*
 * Stand-in for the libgdx-screenmanager library's BatchTransition (de.eskalon.commons), which no
 * registry serves. Written for this project from its callers (utils/ScreenManager, BlendingTransition).
 */
package de.eskalon.commons.screen.transition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;

/**
 * A transition drawn with a Batch over a fixed duration. The batch is shared with the game, so its
 * projection and colour are put back after each frame; it is not owned and not disposed here.
 */
public abstract class BatchTransition extends ScreenTransition {
    protected final Batch batch;
    private final float duration;
    private final Interpolation interpolation;
    private float timePassed;

    private final Matrix4 projection = new Matrix4();
    private final Matrix4 previousProjection = new Matrix4();
    private final Color previousColor = new Color();

    public BatchTransition(Batch batch, float duration, Interpolation interpolation) {
        this.batch = batch;
        this.duration = duration;
        this.interpolation = interpolation;
    }

    @Override
    public void reset() {
        timePassed = 0;
    }

    @Override
    public void render(float delta, TextureRegion lastScreen, TextureRegion nextScreen) {
        timePassed = Math.min(timePassed + delta, duration);
        float progress = interpolation.apply(timePassed / duration);

        previousProjection.set(batch.getProjectionMatrix());
        previousColor.set(batch.getColor());
        // Screen coordinates, so a texture drawn at (0, 0, width, height) fills the window.
        projection.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.setProjectionMatrix(projection);

        batch.begin();
        render(lastScreen, nextScreen, progress);
        batch.end();

        batch.setColor(previousColor);
        batch.setProjectionMatrix(previousProjection);
    }

    /**
     * Draws both screens between batch.begin() and batch.end().
     *
     * @param progress 0 at the start and 1 at the end, shaped by the interpolation
     */
    protected abstract void render(TextureRegion lastScreen, TextureRegion nextScreen, float progress);

    @Override
    public boolean isDone() {
        return timePassed >= duration;
    }
}
