/*
 * Stand-in for the libgdx-screenmanager library's ManagedScreen (de.eskalon.commons), which no
 * registry serves. Written for this project from its callers: the game's screens extend it and
 * override the Screen methods they need.
 */
package de.eskalon.commons.screen;

import com.badlogic.gdx.Screen;

/**
 * A screen shown through the {@link ScreenManager}. Every Screen method does nothing here, so a
 * subclass overrides only what it needs.
 */
public abstract class ManagedScreen implements Screen {

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
