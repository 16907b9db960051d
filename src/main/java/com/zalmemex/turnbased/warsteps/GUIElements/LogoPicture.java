/*
 * Composes a title screen with a full-screen background, a centred logo and a side image. The
 * three textures and the animated background are held in static fields, so they load once and are
 * shared by every instance until dispose releases them. The animation frames load asynchronously
 * in show. draw shows the still background until loading finishes and then switches to the looping
 * animation, so show or setRepeatedImage must run before draw.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalmemex.turnbased.warsteps.utils.AsyncTextureLoader;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

public class LogoPicture {
    static Texture logoTexture;
    static Texture imageTextureGreen;
    Texture imageTexture;
    static Texture backgroundTexture;
    static Animation<TextureRegion> explosionAnimation;
    Vector2 logoTextureSize;
    Vector2 imageTextureSize;
    Vector2 backgroundTextureSize;
    Vector2 logoTexturePos;
    Vector2 imageTexturePos;

    float logoPadding = GameConstants.RATIO_1920 * 40;

    //animation variables
    private Animation<TextureRegion> animation;
    private AsyncTextureLoader loader;
    private boolean loading = true;
    float frameDuration = 0.08f;
    float stateTime = 0f;    //время анимации


    public LogoPicture(float headerPadding) {
        // load the images
        if (logoTexture == null) {
            logoTexture = new Texture("logo_big.png");
        }
        if (imageTextureGreen == null) {
            imageTextureGreen = new Texture("side_green.png");
        }
        // Every instance uses the shared green side texture as its image.
        imageTexture = imageTextureGreen;
        if (backgroundTexture == null) {
            backgroundTexture = new Texture("TITLE_FONE.jpg");
        }
        logoTextureSize = new Vector2(logoTexture.getWidth() * GameConstants.RATIO_1920, logoTexture.getHeight() * GameConstants.RATIO_1920);
        imageTextureSize = new Vector2(imageTexture.getWidth() * GameConstants.RATIO_1920, imageTexture.getHeight() * GameConstants.RATIO_1920);
        backgroundTextureSize = new Vector2(GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);
        // Centres the stacked logo, padding and image in the space beyond headerPadding; for
        // example, with height 1080, padding 100, logo 300, image 200 and gap 40, y = 100 + (1080
        // - 540) / 2 = 370.
        float y = headerPadding + (GameConstants.SCREEN_HEIGHT_PX - headerPadding - logoTextureSize.y - imageTextureSize.y - logoPadding) * 0.5f;
        logoTexturePos = new Vector2((GameConstants.SCREEN_WIDTH_PX - logoTextureSize.x) * 0.5f, y);
        // The image goes after the logo along the y axis, separated by logoPadding.
        imageTexturePos = new Vector2((GameConstants.SCREEN_WIDTH_PX - imageTextureSize.x) * 0.5f, y + logoTextureSize.y + logoPadding);
    }

    public void show() {
        String path;
        // Frame paths differ between mobile and desktop builds because asset roots differ.
        if (GameConstants.IS_MOBILE_PLATFORM) {
            path = "logoframes/logo";
        } else {
            path = "core/assets/logoframes/logo";
        }
        // When the animation is already cached from an earlier instance, no loader is created and
        // drawing switches to it at once.
        if (explosionAnimation == null) {

            loader = new AsyncTextureLoader();
            loader.loadFramesAsync(path, () -> {
                Array<TextureRegion> frames = loader.getRegions();
                // The LOOP play mode set here makes getKeyFrame in draw repeat the frames without
                // a looping argument.
                explosionAnimation = new Animation<TextureRegion>(frameDuration, frames, Animation.PlayMode.LOOP);
                loading = false;
            });
        } else {
            loading = false;
        }
    }

    /**
     * Switches all three textures to linear filtering, then starts the frame loading.
     */
    public void setRepeatedImage() {
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        imageTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        show();
    }

    /**
     * This disposes the static textures and drops the static references, so the next constructor
     * and show() load everything again.
     */
    public static void dispose() {
        if (logoTexture != null) {
            logoTexture.dispose();
        }
        if (imageTextureGreen != null) {
            imageTextureGreen.dispose();
        }
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
        logoTexture = null;
        imageTextureGreen = null;
        backgroundTexture = null;

        explosionAnimation = null;
    }

    public void draw(Batch batch, float delta) {

        // The loader exists only when show started a load, and loading stays true until the load
        // callback clears it.
        if (loading) {

            batch.draw(backgroundTexture, 0, 0, backgroundTextureSize.x, backgroundTextureSize.y);
            // Calls update on the loader every frame while the frames load.
            loader.update();
        } else {
            stateTime += delta;
            batch.draw(explosionAnimation.getKeyFrame(stateTime), 0, 0, backgroundTextureSize.x, backgroundTextureSize.y);
        }
        batch.draw(logoTexture, logoTexturePos.x, logoTexturePos.y, logoTextureSize.x, logoTextureSize.y);
        batch.draw(imageTexture, imageTexturePos.x, imageTexturePos.y, imageTextureSize.x, imageTextureSize.y);
    }

    public static Texture getLogoTexture() {
        return logoTexture;
    }

}
