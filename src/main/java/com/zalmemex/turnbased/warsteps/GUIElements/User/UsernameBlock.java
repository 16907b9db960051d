/*
 * Renders a name plate: a left cap, a stretched middle strip and a right cap drawn side by side,
 * with a title label over the middle and, after setIsWin, a coloured WIN or LOST suffix. The
 * constructor loads the active-style sprites and the scaled font, then sizes the middle strip to
 * the title's text width. setPos must run before draw or setBlockWidth, because it fills in the
 * positions they read. setIsActive swaps between the active and inactive sprite sets on the render
 * thread, while setText and setIsWin change the middle width.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.User;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class UsernameBlock {
    Label titleLabel;
    MySprite bgLeft;
    MySprite bgMiddle;
    MySprite bgRight;
    /**
     * Width of the middle strip and the plate height, which is the cap height; it stays null after
     * a null title until setText or setBlockWidth sets it.
     */
    Vector2 blockSize;
    Vector2 bgLeftSize;
    Vector2 bgMiddleSize;
    /**
     * Bottom-left corner of the left cap; it is null until setPos, and draw and setBlockWidth both
     * read it.
     */
    Vector2 pos;
    Vector2 middleBgPos;
    Vector2 rightBgPos;
    BitmapFont font;
    Texture middleTexture;
    float textHeight = 0f;
    boolean isActive = true;
    Label resultTextLabel;
    /**
     * Opacity used for the title label when drawn: 1 in the active style, 0.6 in the inactive one.
     */
    float fontAlpha = 1f;
    boolean isShowResultText = false;
    String titleText;
    public UsernameBlock(String title) {
        titleText = title;
        // Starts in the active style, matching isActive's initial value of true.
        bgLeft = GameAssetManager.getGuiPixSprite("login_bg_active_left");
        bgRight = GameAssetManager.getGuiPixSprite("login_bg_active_right");
        bgMiddle = GameAssetManager.getGuiPixSprite("login_bg_active_middle");
        Gdx.app.log("UsernameBlock","--------> bgLeft = " + bgLeft);

        // Both caps are scaled by RATIO_1920, and the right cap is drawn with these same left-cap
        // sizes.
        bgLeftSize = new Vector2(bgLeft.getWidth() * GameConstants.RATIO_1920, bgLeft.getHeight() * GameConstants.RATIO_1920);
        bgMiddleSize = new Vector2(bgMiddle.getWidth() * GameConstants.RATIO_1920, bgMiddle.getHeight() * GameConstants.RATIO_1920);
        font = GameAssetManager.getInstance().get("fonts/roboto_45.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        // The font gets the same ratio, so the text scales together with the background pieces.
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        labelStyle.fontColor = Color.BLACK;
        titleLabel = new Label(title, labelStyle);
        textHeight = GfxUtils.getTextFontHeight(font, "T");

        if (title != null) {
            // The middle strip is exactly as wide as the title text: a title measuring 200 units
            // gives a strip 200 wide between the two caps.
            blockSize = new Vector2(GfxUtils.getTextFontWidth(font, title), bgLeftSize.y);
        }

        // A separate Texture is built here; setIsActive disposes it and builds a new one whenever
        // the style changes.
        middleTexture = GfxUtils.extractTextureFromRegion(bgMiddle.getTexture());

        middleTexture.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat);
    }

    public void draw(Batch batch) {
        batch.draw(bgLeft.getTexture(), pos.x, pos.y, bgLeftSize.x, bgLeftSize.y);
        batch.draw(bgRight.getTexture(), rightBgPos.x, rightBgPos.y, bgLeftSize.x, bgLeftSize.y);
        // The middle texture is stretched to blockSize, filling the gap between the left cap and
        // rightBgPos.
        batch.draw(middleTexture, middleBgPos.x, middleBgPos.y, blockSize.x, blockSize.y);
        // Only the title fades in the inactive style; the result label is always drawn at full
        // opacity.
        titleLabel.draw(batch, fontAlpha);
        if (isShowResultText)
            resultTextLabel.draw(batch, 1.0f);
    }

    public Vector2 getPos() {
        return pos;
    }
    public void setPos(Vector2 pos) {
        this.pos = pos;
        middleBgPos = new Vector2(this.pos.x + bgLeftSize.x, this.pos.y);
        rightBgPos = new Vector2(middleBgPos.x + blockSize.x, this.pos.y);
        // Centres the label vertically on the cap height: with pos.y 100, cap height 60 and label
        // height 30, y = 100 + 30 - 15 = 115.
        float y = this.pos.y + bgLeftSize.y  * 0.5f - titleLabel.getHeight()*0.5f;
        titleLabel.setPosition(middleBgPos.x, y);
        // The result label exists only after setIsWin, so it is moved along with the title only in
        // that case.
        if (isShowResultText)
            resultTextLabel.setPosition(titleLabel.getX() + GfxUtils.getTextFontWidth(font, titleText), titleLabel.getY());
    }

    public Vector2 getBlockSize() {return blockSize;}

    public void setBlockWidth(float width) {
        // Needs setPos to have run first, because it reads middleBgPos and pos; it does not move
        // the labels.
        blockSize = new Vector2(width,  bgLeftSize.y);
        rightBgPos = new Vector2(middleBgPos.x + blockSize.x, this.pos.y);
    }

    public void setIsActive(boolean isActive) {
        // The change runs on the render thread at a later frame, so draw keeps showing the old
        // style until then, and the texture disposal happens on the GL thread.
        Gdx.app.postRunnable(() -> {
            this.isActive = isActive;
            if (isActive) {
                bgLeft = GameAssetManager.getGuiPixSprite("login_bg_active_left");
                bgRight = GameAssetManager.getGuiPixSprite("login_bg_active_right");
                bgMiddle = GameAssetManager.getGuiPixSprite("login_bg_active_middle");
                fontAlpha = 1f;
            } else {
                bgLeft = GameAssetManager.getGuiPixSprite("login_bg_noactive_left");
                bgRight = GameAssetManager.getGuiPixSprite("login_bg_noactive_right");
                bgMiddle = GameAssetManager.getGuiPixSprite("login_bg_noactive_middle");
                fontAlpha = 0.6f;
            }
            // The old middle texture is released before it is replaced, so it must not be used
            // again afterwards.
            middleTexture.dispose();
            middleTexture = GfxUtils.extractTextureFromRegion(bgMiddle.getTexture());
            middleTexture.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat);
        });
    }

    public void setText(String text) {
        // A null text still updates the label but leaves the strip width unchanged.
        titleLabel.setText(text);
        if (text != null) {
            setBlockWidth(GfxUtils.getTextFontWidth(font, text));
        }
    }

    public float getFullWidth() {
        // Middle width plus two cap widths, since both caps share bgLeftSize: a 200-wide strip
        // with 40-wide caps gives 280.
        return blockSize.x + bgLeftSize.x*2;
    }

    public String getTitleText() {
        // Returns the constructor's title, not any text later passed to setText.
        return titleText;
    }

    public void setIsWin(boolean isWin) {
        isShowResultText = true;
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        if (isWin) {
            labelStyle.fontColor = Color.valueOf("#9bc73c");
            resultTextLabel = new Label(" - WIN",labelStyle);
        } else{
            labelStyle.fontColor = Color.valueOf("#c73b3a");
            resultTextLabel = new Label(" - LOST",labelStyle);
        }
        // Placed right after the title text's width at the title's current position; setPos moves
        // it again later.
        resultTextLabel.setPosition(titleLabel.getX() + GfxUtils.getTextFontWidth(font, titleText), titleLabel.getY());
        // Widens the strip by the suffix width, so each call adds width again; rightBgPos is
        // recomputed only in setPos or setBlockWidth.
        blockSize.x += GfxUtils.getTextFontWidth(font, resultTextLabel.getText().toString());
    }
}
