/*
 * Stand-in for the libgdx-screenmanager library's ManagedGame (de.eskalon.commons), which no
 * registry serves. Written for this project from its callers (MainGameActivity extends it,
 * utils/ScreenManager calls getScreenManager()).
 */
package de.eskalon.commons.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;

import de.eskalon.commons.screen.ManagedScreen;
import de.eskalon.commons.screen.ScreenManager;
import de.eskalon.commons.screen.transition.ScreenTransition;

/**
 * An application whose frames, size changes, pauses and disposal are handed to the screens of its
 * {@link ScreenManager}.
 */
public class ManagedGame<S extends ManagedScreen, T extends ScreenTransition> extends ApplicationAdapter {
    protected ScreenManager<S, T> screenManager;

    @Override
    public void create() {
        screenManager = new ScreenManager<>();
    }

    @Override
    public void render() {
        screenManager.render(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resize(int width, int height) {
        screenManager.resize(width, height);
    }

    @Override
    public void pause() {
        screenManager.pause();
    }

    @Override
    public void resume() {
        screenManager.resume();
    }

    @Override
    public void dispose() {
        screenManager.dispose();
    }

    public ScreenManager<S, T> getScreenManager() {
        return screenManager;
    }
}
