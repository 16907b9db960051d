/*
 * Plays a looping 8-frame spinner at a given position and size, and draws it only while its show
 * flag is set. Its timing advances only while it is shown, so the spinner resumes from the same
 * frame after being hidden.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

public class LoadingWheel {

    boolean isShow = false;
    Animation<TextureRegion> animation;
    float elapsed;

    /**
     * Only the constructors that take a position set it, so after the no-argument constructor
     * setPos must be called before a shown wheel is drawn.
     */
    Vector2 pos;

    Vector2 size;

    public Vector2 getPos() {
        return pos;
    }

    public Vector2 getSize() {
        return size;
    }

    public void setPos(Vector2 pos) {
        this.pos = pos;
    }

    public void setSize(Vector2 size) {
        this.size = size;
    }

    public LoadingWheel() {
        initLoadingWheel();
        // Without a given size, the size defaults to one frame scaled by RATIO_1920.
        size = new Vector2(animation.getKeyFrame(1).getRegionWidth() * GameConstants.RATIO_1920, animation.getKeyFrame(1).getRegionHeight() * GameConstants.RATIO_1920);
    }

    public LoadingWheel(Vector2 pos) {
        this.pos = pos;
        initLoadingWheel();
        size = new Vector2(animation.getKeyFrame(1).getRegionWidth() * GameConstants.RATIO_1920, animation.getKeyFrame(1).getRegionHeight() * GameConstants.RATIO_1920);
    }

    public LoadingWheel(Vector2 pos, Vector2 size) {
        this.pos = pos;
        this.size = size;
        initLoadingWheel();
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void draw(Batch batch) {
        // Nothing is drawn and elapsed stays put while the wheel is hidden.
        if (isShow) {
            elapsed += Gdx.graphics.getDeltaTime();
            batch.draw(animation.getKeyFrame(elapsed, true), pos.x, pos.y, size.x, size.y);
        }
    }

    //Инициализация анимации загрузки
    public void initLoadingWheel() {
        Texture sheet = GameAssetManager.getInstance().get("loading_wheel_white_big.png", Texture.class);
        // Splits the sheet into 8 equal columns in a single row.
        TextureRegion[][] tmp = TextureRegion.split(sheet,
                sheet.getWidth() / 8,
                sheet.getHeight() / 1);
        TextureRegion[] frames = new TextureRegion[8 * 1];
        int index = 0;
        for (int i = 0; i < 8; i++) {
            frames[index] = tmp[0][i];
            index++;
        }
        // At 0.05 s per frame, one turn of the 8-frame wheel takes 0.4 s.
        animation = new Animation<>(0.05f, frames);
    }

}
