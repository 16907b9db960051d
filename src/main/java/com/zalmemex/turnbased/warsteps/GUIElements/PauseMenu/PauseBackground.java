/*
 * Draws a dimmed full-screen backdrop and a horizontal panel band for the pause menu, picking one
 * of three panel textures for pause, win or fail. The four textures are static, so all instances
 * share them. The constructor creates each one only while it is null, and dispose frees all four
 * and sets them to null so the next instance rebuilds them. The owner calls setRepeatedImage
 * before draw and supplies the band's bottom and height, as PauseMenu does from its own layout.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;

public class PauseBackground {
    static Texture backgroundTexture;
    static Texture blockTexture;
    static Texture blockTextureWin;
    static Texture blockTextureFail;

    ShapeRenderer shapeRenderer = MainGameActivity.getShapeRenderer();
    Color backgroundColor, blockColor;
    float topPosY, bottomPosY;
    int blockWidth;
    float backgroundHeight;
    float blockHeight; // gui height
    float backgroundAlpha = 0.56f;
    float blockAlpha = 0.55f;

    /**
     * In draw, isPause takes precedence over isWin, and with both false the fail texture is used.
     * No setter returns to the pause state.
     */
    boolean isPause = true;
    boolean isWin = false;

    public PauseBackground() {
        backgroundColor = Color.valueOf("#c3c3c3");
        backgroundColor.a = 0.1f;
        blockWidth = GameConstants.SCREEN_WIDTH_PX;
        backgroundHeight = GameConstants.SCREEN_HEIGHT_PX;
        // Each texture is built from the pixmap the helper extracts from the named GUI sprite, and
        // only if an earlier instance has not already made it.
        if (backgroundTexture == null) {
            backgroundTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion((GameAssetManager.getGuiPixSprite("pauseBackground").getTexture())));
        }
        if (blockTexture == null) {
            blockTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion((GameAssetManager.getGuiPixSprite("pauseMenuBlock").getTexture())));
        }
        if (blockTextureWin == null) {
            blockTextureWin = new Texture(GfxUtils.extractPixmapFromTextureRegion((GameAssetManager.getGuiPixSprite("pauseWinBlock").getTexture())));
        }
        if (blockTextureFail == null) {
            blockTextureFail = new Texture(GfxUtils.extractPixmapFromTextureRegion((GameAssetManager.getGuiPixSprite("pauseFailBlock").getTexture())));
        }
    }

    public void setRepeatedImage() {
        // Repeat wrap lets draw ask for a source region wider than the image and get tiling. Under
        // the default clamp wrap, the edge pixels would be smeared instead.
        backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        blockTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        blockTextureWin.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        blockTextureFail.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
    }

    public void dispose() {
        // This frees textures that every other live instance still points to. They are nulled so
        // that a later constructor recreates them instead of reusing freed ones.
        backgroundTexture.dispose();
        backgroundTexture = null;
        blockTexture.dispose();
        blockTexture = null;
        blockTextureWin.dispose();
        blockTextureWin = null;
        blockTextureFail.dispose();
        blockTextureFail = null;
    }

    public void draw(Batch batch) {
        // Source width is blockWidth pixels but source height is the texture's own height, so the
        // image tiles across the screen and stretches vertically to backgroundHeight. For example,
        // a 64-pixel-wide image on a 1080-wide screen repeats about 17 times.
        batch.draw(backgroundTexture, 0, 0, 0, 0, blockWidth, backgroundHeight, 1f, 1f, 0, 0, 0, blockWidth, backgroundTexture.getHeight(), false, false);
        if(isPause){
            // The band spans the full width from bottomPosY up by blockHeight, both set by the
            // owner. Until they are set, both are zero and the band has no height.
            batch.draw(blockTexture, 0, bottomPosY, 0, 0, blockWidth, blockHeight, 1f, 1f, 0, 0, 0, blockWidth, blockTexture.getHeight(), false, false);
        }else if (isWin){
            batch.draw(blockTextureWin, 0, bottomPosY, 0, 0, blockWidth, blockHeight, 1f, 1f, 0, 0, 0, blockWidth, blockTextureWin.getHeight(), false, false);
        }else {
            batch.draw(blockTextureFail, 0, bottomPosY, 0, 0, blockWidth, blockHeight, 1f, 1f, 0, 0, 0, blockWidth, blockTextureFail.getHeight(), false, false);

        }
    }

    public void setTopPosY (float topPosY) {
        this.topPosY = topPosY;
    }

    public void setBottomPosY (float bottomPosY) {
        this.bottomPosY = bottomPosY;
    }

    public void setBlockHeight (float blockHeight) {
        this.blockHeight = blockHeight;
    }

    public void setBackgroundAlpa (float backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public void setBlockAlpha (float blockAlpha) {
        this.blockAlpha = blockAlpha;
    }

    public void setWinBlock (){
        isWin = true;
        isPause = false;
    }

    public void setFailBlock (){
        isWin = false;
        isPause = false;
    }

    public float getBlockHeight () {
        return blockHeight;
    }
}
