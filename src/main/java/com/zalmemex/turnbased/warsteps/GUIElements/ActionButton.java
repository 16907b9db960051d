/*
 * A round action button for the game GUI, drawn with libGDX batches. It draws a background that
 * swaps between an active and an inactive texture, an icon at the same size on top, and a Label
 * showing a points cost. Sizes are converted from pixels times RATIO_1920 into meters, so position
 * and hit tests use world units. Callers set the position, which also lays out the text. They call
 * checkTouch on touch and endTouch on release. Turning isShowUp off skips both drawing and hit
 * testing.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;

public class ActionButton {
    TextureRegion currTexture;
    TextureRegion textureActive;
    TextureRegion textureNoActive;
    Vector2 texturePos;
    Vector2 centerPos;
    Vector2 textPos;
    Vector2 textureSize;
    Vector2 textureSizeScaled;

    /**
     * checkTouch divides touch coordinates by this. At 1 they are unchanged.
     */
    float scale = 1f;
    float pointsCost;
    BitmapFont textFont;
    float textWidth;
    String pointsText;

    Label textLabel;

    boolean isShowUp = true;

    TextureRegion buttonIconTexture;

    public ActionButton(String buttonIconName, int cost){
        pointsCost = cost;
        this.pointsText = String.valueOf(cost);
        buttonIconTexture = GameAssetManager.getGuiPixSprite(buttonIconName).getTexture();
        textureActive = GameAssetManager.getGuiPixSprite("circle_button_active").getTexture();
        textureNoActive = GameAssetManager.getGuiPixSprite("circle_button_noactive").getTexture();
        currTexture = textureNoActive;
        // Both backgrounds and the icon are drawn at this size, taken from the active texture.
        textureSize = new Vector2(GameConstants.convertPixelsToMeters(textureActive.getRegionWidth() * GameConstants.RATIO_1920), GameConstants.convertPixelsToMeters(textureActive.getRegionHeight() * GameConstants.RATIO_1920));
        texturePos = new Vector2();
        centerPos = new Vector2();
        textPos = new Vector2();
        textureSizeScaled = new Vector2();

        // The asset manager hands back the loaded font object itself, so the 0.005 scale and
        // linear filter set here apply to every user of this font.
        textFont = GameAssetManager.getInstance().get("fonts/XC0_40_2.fnt", BitmapFont.class);
        textFont.setUseIntegerPositions(false);
        textFont.getData().setScale(0.005f);
        // setPosition centers the text using this width, so after setPoints the text is
        // re-centered only on the next setPosition call.
        textWidth = GfxUtils.getTextFontWidth(textFont, pointsText);
        textFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        //Create Label for actionbutton points text
        Label.LabelStyle labelStyle = new Label.LabelStyle(textFont, null);
        textLabel = new Label(pointsText, labelStyle);
    }

    public void draw(Batch batch){
        if(isShowUp) {
            batch.draw(currTexture, texturePos.x, texturePos.y, textureSize.x, textureSize.y);
            batch.draw(buttonIconTexture, texturePos.x, texturePos.y, textureSize.x, textureSize.y);
            textLabel.draw(batch, 1);
        }
    }

    /**
     * The caller's vector is changed in place. At scale 2, a touch at (4, 6) becomes (2, 3) before
     * the test. Edges count as inside. A hidden button returns false and leaves the vector
     * untouched.
     */
    public boolean checkTouch(Vector2 touch){
        if(isShowUp) {
            touch.set(touch.x * (1f / scale), touch.y * (1f / scale));
            if (touch.x >= texturePos.x && touch.x <= texturePos.x + textureSize.x && touch.y >= texturePos.y && touch.y <= texturePos.y + textureSize.y) {
                currTexture = textureActive;
                return true;
            }
        }
        return false;
    }

    public void endTouch(){
        currTexture = textureNoActive;
    }

    /**
     * The text is centered horizontally by its measured width and placed below the center by one
     * line height times RATIO_1920, plus 0.2 times RATIO_1920. The label is then lowered further
     * by the cap height.
     */
    public void setPosition(float x, float y){
        texturePos.set(x, y);
        centerPos.set(x + textureSize.x * 0.5f, y + textureSize.y * 0.5f);
        // Calculate position for BitmapFont text on top of the texture
        textPos.set(centerPos.x - textWidth*0.5f, centerPos.y - textFont.getLineHeight() * GameConstants.RATIO_1920 - GameConstants.RATIO_1920 * 0.2f);

        //Set position for actionbutton points text
        textLabel.setPosition(textPos.x, textPos.y - textFont.getCapHeight());
    }

    /**
     * Returns the internal vector. Changing it moves drawing and the hit area, but not centerPos
     * or the text.
     */
    public Vector2 getPosition(){
        return texturePos;
    }

    public void setScale(float scale){
        this.scale = scale;
    }

    /**
     * The int cast drops the fraction: 2.7 shows as "2" when converted and as "2.7" otherwise. The
     * label keeps its old position until setPosition is called again.
     */
    public void setPoints(float pointsCost, boolean toIntConvert) {
            this.pointsCost = pointsCost;
            if(toIntConvert) {
                this.pointsText = String.valueOf(((int) pointsCost));
            }else{
                this.pointsText = String.valueOf(pointsCost);
            }
            textLabel.setText(pointsText);
            textWidth = GfxUtils.getTextFontWidth(textFont, pointsText);
    }

    public void setIsShowUp(boolean isShowUp){
        this.isShowUp = isShowUp;
    }

    public float getPointsCost() {
        return pointsCost;
    }

    public float getWidth(){
        return textureSize.x;
    }

    public float getHeight(){
        return textureSize.y;
    }
}
