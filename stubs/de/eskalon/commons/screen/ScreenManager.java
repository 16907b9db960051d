/*
 * Stand-in for the libgdx-screenmanager library's ScreenManager (de.eskalon.commons), which no
 * registry serves. Written for this project from its callers (MainGameActivity and the game's own
 * utils/ScreenManager singleton, a different class).
 */
package de.eskalon.commons.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

import de.eskalon.commons.screen.transition.ScreenTransition;

/**
 * Holds the current screen and renders it each frame. A pushed screen is shown at once; when a
 * transition is given, both the left and the new screen are rendered to frame buffers until the
 * transition is done, and the transition draws them.
 */
public class ScreenManager<S extends ManagedScreen, T extends ScreenTransition> implements Disposable {
    private S currentScreen;
    /**
     * The screen being left while a transition runs, null otherwise.
     */
    private S lastScreen;
    private T transition;

    private boolean autoDisposeScreens = false;
    private boolean autoDisposeTransitions = false;

    private FrameBuffer lastFrameBuffer;
    private FrameBuffer nextFrameBuffer;
    private final TextureRegion lastScreenRegion = new TextureRegion();
    private final TextureRegion nextScreenRegion = new TextureRegion();

    /**
     * @param autoDisposeScreens     a screen that is left is disposed once it is no longer drawn
     * @param autoDisposeTransitions a transition is disposed once it is done
     */
    public void setAutoDispose(boolean autoDisposeScreens, boolean autoDisposeTransitions) {
        this.autoDisposeScreens = autoDisposeScreens;
        this.autoDisposeTransitions = autoDisposeTransitions;
    }

    /**
     * Hides the current screen and shows the given one. With a transition and a screen to leave,
     * the transition runs between the two; without one the switch is immediate. A transition still
     * running is ended first.
     */
    public void pushScreen(S screen, T transition) {
        if (this.transition != null) {
            endTransition();
        }

        S oldScreen = currentScreen;
        if (oldScreen != null) {
            oldScreen.hide();
        }
        currentScreen = screen;
        screen.show();
        screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        if (oldScreen == null || oldScreen == screen) {
            return;
        }
        if (transition != null) {
            lastScreen = oldScreen;
            this.transition = transition;
            transition.reset();
        } else if (autoDisposeScreens) {
            oldScreen.dispose();
        }
    }

    public S getCurrentScreen() {
        return currentScreen;
    }

    public void render(float delta) {
        if (transition == null) {
            if (currentScreen != null) {
                currentScreen.render(delta);
            }
            return;
        }

        // A screen may push another one while it renders; the transition taken here is then the
        // one that is no longer current, and only the current one may be ended below.
        T runningTransition = transition;
        S leftScreen = lastScreen;
        S shownScreen = currentScreen;

        updateFrameBuffers();
        renderToFrameBuffer(leftScreen, lastFrameBuffer, delta);
        renderToFrameBuffer(shownScreen, nextFrameBuffer, delta);
        runningTransition.render(delta, lastScreenRegion, nextScreenRegion);

        if (runningTransition == transition && runningTransition.isDone()) {
            endTransition();
        }
    }

    public void resize(int width, int height) {
        if (lastScreen != null) {
            lastScreen.resize(width, height);
        }
        if (currentScreen != null) {
            currentScreen.resize(width, height);
        }
    }

    public void pause() {
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }

    public void resume() {
        if (currentScreen != null) {
            currentScreen.resume();
        }
    }

    /**
     * Disposes the screens still held (the current one and one being left) and the frame buffers.
     */
    @Override
    public void dispose() {
        if (lastScreen != null) {
            lastScreen.dispose();
            lastScreen = null;
        }
        transition = null;
        if (currentScreen != null) {
            currentScreen.dispose();
            currentScreen = null;
        }
        if (lastFrameBuffer != null) {
            lastFrameBuffer.dispose();
            nextFrameBuffer.dispose();
            lastFrameBuffer = null;
            nextFrameBuffer = null;
        }
    }

    private void endTransition() {
        S leftScreen = lastScreen;
        T doneTransition = transition;
        lastScreen = null;
        transition = null;

        if (autoDisposeScreens) {
            leftScreen.dispose();
        }
        if (autoDisposeTransitions) {
            doneTransition.dispose();
        }
    }

    /**
     * (Re)creates both frame buffers at the size of the window's back buffer.
     */
    private void updateFrameBuffers() {
        int width = Gdx.graphics.getBackBufferWidth();
        int height = Gdx.graphics.getBackBufferHeight();
        if (lastFrameBuffer != null && lastFrameBuffer.getWidth() == width && lastFrameBuffer.getHeight() == height) {
            return;
        }
        if (lastFrameBuffer != null) {
            lastFrameBuffer.dispose();
            nextFrameBuffer.dispose();
        }
        lastFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        nextFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        // Frame buffer textures are stored upside down.
        lastScreenRegion.setRegion(lastFrameBuffer.getColorBufferTexture());
        lastScreenRegion.flip(false, true);
        nextScreenRegion.setRegion(nextFrameBuffer.getColorBufferTexture());
        nextScreenRegion.flip(false, true);
    }

    private void renderToFrameBuffer(S screen, FrameBuffer frameBuffer, float delta) {
        frameBuffer.begin();
        // Cleared to transparent, so whatever a screen leaves undrawn shows the game's own clear
        // colour beneath the transition.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        screen.render(delta);
        frameBuffer.end();
    }
}
