/*
 * Draws an icon with a caption below it and hit-tests the rectangle covering both. The constructor
 * and initButtonSize measure the caption with a scaled font. They size the button to the wider of
 * text and icon, and to icon height plus gap plus text height. setPosition then centers the
 * narrower part within that width. setPosition must run before draw, checkTouch or setText, since
 * all three use the positions it sets.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class InfoButton {
    Vector2 pos, buttonSize, textureSize, texturePos;
    String name, text;
    MySprite sprite;
    BitmapFont font;
    Label textLabel;
    float textWidth, textHeight;
    /**
     * Gap between the caption and the icon, not scaled by RATIO_1920.
     */
    float paddingBetween = 10;

    public InfoButton(String buttonText, String textureName, String name) {
        text = buttonText;
        this.name = name;
        sprite = GameAssetManager.getGuiPixSprite(textureName);
        textureSize = new Vector2(sprite.getWidth() * GameConstants.RATIO_1920, sprite.getHeight() * GameConstants.RATIO_1920);
        font = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textWidth = GfxUtils.getTextFontWidth(font, text);
        textHeight = GfxUtils.getTextFontHeight(font, text);

        buttonSize = new Vector2();
        // Example: text 150 wide and 30 high with a 100 by 80 icon gives a 150 by 80 + 10 + 30 =
        // 120 button.
        buttonSize.x = Math.max(textWidth, textureSize.x);
        buttonSize.y = textureSize.y + paddingBetween + textHeight;
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        textLabel = new Label(text, labelStyle);
    }

    private void initButtonSize() {
        textWidth = GfxUtils.getTextFontWidth(font, text);
        textHeight = GfxUtils.getTextFontHeight(font, text);
        buttonSize = new Vector2();
        buttonSize.x = Math.max(textWidth, textureSize.x);
        buttonSize.y = textureSize.y + paddingBetween + textHeight;
    }

    public void draw(Batch batch) {
        batch.draw(sprite.getTexture(), texturePos.x, texturePos.y, textureSize.x, textureSize.y);
        textLabel.draw(batch, 1);
    }

    /**
     * The caption sits at the bottom and the icon above it. With the numbers above at x 0 and y 0,
     * the icon starts at x 75 - 50 = 25 and y 30 + 10 = 40.
     */
    public void setPosition(Vector2 newPosition) {
        pos = newPosition;
        if(buttonSize.x > textureSize.x) {
            textLabel.setBounds(newPosition.x, newPosition.y, buttonSize.x, textHeight);
            texturePos = new Vector2(newPosition.x + buttonSize.x * 0.5f - textureSize.x * 0.5f, newPosition.y + textHeight + paddingBetween);
        } else {
            textLabel.setBounds(newPosition.x + textureSize.x * 0.5f - textWidth * 0.5f, newPosition.y, textWidth, textHeight);
            texturePos = new Vector2(newPosition.x, newPosition.y + textHeight + paddingBetween);
        }
    }

    public Vector2 getPos() {
        return pos;
    }

    public Vector2 getButtonSize() {
        return buttonSize;
    }

    public String getName() {
        return name;
    }

    /**
     * Recomputes the size and layout from the stored position, so setPosition must have been
     * called first.
     */
    public void setText(String newText) {
        text = newText;
        initButtonSize();
        setPosition(pos);
        textLabel.setText(text);
    }

    /**
     * All four edges count as inside.
     */
    public boolean checkTouch(Vector2 touchPoint) {
        return touchPoint.x >= pos.x
                && touchPoint.x <= pos.x + buttonSize.x
                && touchPoint.y >= pos.y
                && touchPoint.y <= pos.y + buttonSize.y;
    }

}
