/*
 * Shows a black screen with a looping loading wheel centred on it and a white "Ad loading" label
 * underneath. The constructor prepares the label's font and style. show() passes the soldier id to
 * MainGameActivity.showInterstitalAds, builds the wheel animation and label bounds, and takes over
 * input, including the Back key. render() then advances and draws the wheel each frame. Back is
 * the only input handled, and it switches to the level screen.
 */
package com.zalmemex.turnbased.warsteps.GameScreens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

public class LoadingAdvert extends ManagedScreen implements InputProcessor {

    SpriteBatch spriteBatch;
    /**
     * Passed unchanged to MainGameActivity.showInterstitalAds each time the screen is shown.
     */
    int soldierId;

    Animation<TextureRegion> animation;
    /**
     * Seconds accumulated since the wheel first drew, used as the looping key-frame time.
     */
    float elapsed;

    Vector2 loadingWheelPos;
    Vector2 loadingWheelSize;

    BitmapFont font;
    LabelStyle labelStyle;
    Label loadLabel;

    public LoadingAdvert(int soldierId) {
        this.soldierId = soldierId;
        spriteBatch = MainGameActivity.getStaticSpriteBatch();
        // Font
        font = GameAssetManager.getInstance().get("fonts/roboto_40.fnt", BitmapFont.class);
        // Scaling by RATIO_1920 gives fractional glyph sizes and positions, so integer positioning
        // is turned off and linear filtering smooths the scaled texture.
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        labelStyle = new LabelStyle(font, null);
        loadLabel = new Label("Ad loading", labelStyle);
        loadLabel.setColor(Color.WHITE);
    }

    @Override
    public void show() {
        MainGameActivity.showInterstitalAds(this.soldierId);
        // Must run before the first render(), which reads animation, loadingWheelPos and
        // loadingWheelSize without null checks.
        initLoadingWheel();
        Gdx.input.setInputProcessor(this);
        // Catching Back stops the platform from acting on it, so keyDown() receives it instead.
        Gdx.input.setCatchKey(Keys.BACK, true);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); //Use combination here if u need both, like: GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT

        spriteBatch.begin();

        // At 0.05 s per frame the eight frames loop every 0.4 s; for example, elapsed = 0.52 s
        // gives index (int)(0.52 / 0.05) = 10, and 10 mod 8 = 2.
        elapsed += Gdx.graphics.getDeltaTime();
        spriteBatch.draw(animation.getKeyFrame(elapsed, true), loadingWheelPos.x, loadingWheelPos.y, loadingWheelSize.x, loadingWheelSize.y);

        loadLabel.draw(spriteBatch, 1);

        spriteBatch.end();
    }

    public void initLoadingWheel() {

        Texture walkSheet = GameAssetManager.getInstance().get("loading_wheel_white_big.png", Texture.class);
        // Splits the sheet into eight equal columns in a single row, so an 800 px wide sheet gives
        // 100 px frames, all read from tmp[0].
        TextureRegion[][] tmp = TextureRegion.split(walkSheet, walkSheet.getWidth() / 8, walkSheet.getHeight());
        TextureRegion[] animationFrames = new TextureRegion[8];
        int index = 0;
        for (int i = 0; i < 8; i++) {
            animationFrames[index++] = tmp[0][i];
        }
        animation = new Animation<>(0.05f, animationFrames);

        // All frames share one size, so any key frame supplies it; time 1f in the default
        // non-looping mode clamps to the last frame.
        loadingWheelSize = new Vector2(animation.getKeyFrame(1f).getRegionWidth() * GameConstants.RATIO_1920, animation.getKeyFrame(1f).getRegionHeight() * GameConstants.RATIO_1920);
        // Centres the wheel by taking half the screen minus half the scaled frame on each axis.
        loadingWheelPos = new Vector2(GameConstants.HALF_SCREEN_WIDTH_PX - loadingWheelSize.x * 0.5f, GameConstants.HALF_SCREEN_HEIGHT_PX - loadingWheelSize.y * 0.5f);

        // Centres the label horizontally on the wheel using the measured text width, and places it
        // one cap height plus 20 scaled px below the wheel's bottom edge.
        loadLabel.setBounds(
                loadingWheelPos.x + loadingWheelSize.x * 0.5f - GfxUtils.getTextFontWidth(font, loadLabel.getText().toString()) * 0.5f,
                loadingWheelPos.y - font.getCapHeight() - GameConstants.RATIO_1920 * 20f,
                GfxUtils.getTextFontWidth(font, loadLabel.getText().toString()),
                font.getCapHeight()
        );
    }

    @Override
    public boolean mouseMoved(int ScreenX, int ScreenY) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {

        // Back returns to the level screen and is reported as handled; every other key falls
        // through unhandled.
        if (keycode == Keys.BACK) {
            ScreenManager.getInstance().showScreen(ScreenEnum.LEVEL_SCREEN);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchUp(int LocationX, int LocationY, int Pointer, int Button) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void resize(int width, int height) {

    }

}
