/*
 * Draws a text button whose look depends on selection: a textured plate when selected, or two
 * filled rectangles (a border and an inner fill) drawn with the shared ShapeRenderer when not. The
 * constructor sets the size from a sprite's height and the text width. setPosition must be called
 * before draw or checkTouch, because it sets pos, the inner rectangle and the label bounds.
 * checkTouch sets the touch flag and endTouch clears it, while selection changes only the
 * background and the text colour.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class BorderButton {
    String name;
    Vector2 pos, posInside;
    Vector2 size, sizeInside;
    /**
     * The border width is in unscaled pixels, and the inner rectangle is inset by it on every
     * side.
     */
    float borderWidth = 2;
    boolean isSelected = false,
            isTouched = false;
    ShapeRenderer shapeRenderer = MainGameActivity.getShapeRenderer();
    Texture bgTexture;
    Label textLabel;
    int width;
    Color borderColor, bgColor;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public Vector2 getPos() {
        return pos;
    }
    public Vector2 getPosInside() {
        return posInside;
    }
    public Vector2 getSize() {
        return size;
    }
    public Vector2 getSizeInside() {
        return sizeInside;
    }

    public BorderButton(String text) {

        BitmapFont font =  GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        textLabel = new Label(text, labelStyle);
        textLabel.setAlignment(Align.center);
        Pixmap setPixmap = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("transparent_button_noactive").getTexture());
        bgTexture = new Texture(setPixmap);
        setPixmap.dispose();
        MySprite s = GameAssetManager.getGuiPixSprite("button_zebra");
        // The button_zebra sprite is used only for its height; the width starts at 300 scaled
        // pixels.
        this.size = new Vector2(300 * RATIO_1920, s.getHeight() * RATIO_1920);
        // Widen the button so the text keeps some side padding
        float textWidth = GfxUtils.getTextFontWidth(font, text);
        // Keeps at least 20 scaled pixels of padding on each side. For example, with RATIO_1920 =
        // 1 and text 400 px wide: 400 > 260, so the width becomes 440.
        if(textWidth > this.size.x-40*RATIO_1920) {
            this.size.x = textWidth + 40*RATIO_1920;
        }
        // The integer width is the source-region width when the selected texture is drawn.
        width = (int) this.size.x;
        this.sizeInside = new Vector2(this.size.x-borderWidth*2, this.size.y-borderWidth*2);
        borderColor = Color.valueOf("#26280a");
        bgColor = Color.valueOf("#44480d");
        textLabel.setColor(borderColor);
    }

    public boolean isSelected() {
        return isSelected;
    }
    public boolean isTouched() {
        return isTouched;
    }

    public void draw(Batch batch) {

        if(isSelected) {
            batch.draw(bgTexture, pos.x, pos.y, 0, 0, size.x, size.y , 1, 1, 0f, 0, 0, width, bgTexture.getHeight(), false, false);
        } else {
            // A libGDX Batch and ShapeRenderer cannot draw at the same time, so the caller's batch
            // is ended here and begun again afterwards. The batch must therefore be active when
            // draw is called.
            batch.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(borderColor);
            shapeRenderer.rect(pos.x, pos.y, size.x, size.y);
            shapeRenderer.setColor(bgColor);
            shapeRenderer.rect(posInside.x, posInside.y, sizeInside.x, sizeInside.y);
            shapeRenderer.end();
            batch.begin();
        }
        textLabel.draw(batch, 1);
    }

    public void setPosition(Vector2 pos) {
        this.pos = pos;
        // The passed Vector2 is stored, not copied, while posInside is computed once here.
        this.posInside = new Vector2(this.pos.x + borderWidth, this.pos.y + borderWidth);
        textLabel.setBounds(pos.x, pos.y, size.x, size.y);
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if(isSelected) {
            textLabel.setColor(Color.WHITE);
        } else {
            textLabel.setColor(borderColor);
        }
    }

    public boolean checkTouch(Vector2 touchPoint) {
        // The bounds are inclusive on all sides. A miss also clears any earlier touch flag.
        if(touchPoint.x>=pos.x && touchPoint.x<=pos.x+size.x
                && touchPoint.y>=pos.y && touchPoint.y<=pos.y+size.y) {
            isTouched = true;
            return true;
        } else {
            isTouched = false;
            return false;
        }
    }

    public void endTouch() {
        isTouched = false;
    }
}
