/*
 * Draws a filled rectangle with a text label through a ShapeRenderer and a Batch, and tests
 * whether a point falls inside it. Position and size live in its own fields, not the Actor's. The
 * text anchor is computed from them up front, and only setX and setY refresh it. checkTouch can
 * latch a selected state, which switches the fill colour.
 */
package com.zalmemex.turnbased.warsteps.GameObjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Button simple class that represents rectangle button with text.
 */
public class MyButton extends Actor {

    boolean
            is_selected = false,
            is_selectable = false;

    ShapeRenderer shapeRenderer;

    float
            xPos,
            yPos,
            butt_width,
            butt_height;

    String text;
    Color color;
    BitmapFont font;
    Color selected_color;

    /**
     * Text anchor in the same coordinates as xPos/yPos, truncated to whole units.
     */
    int textPosX;
    int textPosY;

    public MyButton(ShapeRenderer shapeRenderer, float xPos, float yPos, float _width, float _height, String text, Color color, BitmapFont font) {
        this.shapeRenderer = shapeRenderer;
        this.xPos = xPos;
        this.yPos = yPos;
        this.butt_width = _width;
        this.butt_height = _height;
        this.text = text;
        this.color = color;
        this.font = font;
        this.selected_color = Color.valueOf("#c5c5c5");
        // Estimates the text width as cap height times character count and centres on that, e.g. x
        // 100, width 200, cap height 20, "PLAY": 100 + 100 - 40 = 160.
        textPosX = (int) (xPos + butt_width / 2 - font.getCapHeight() * text.length() / 2);
        // Adds half the cap height because BitmapFont draws downward from the given y, e.g. y 50,
        // height 60, cap height 20: 50 + 30 + 10 = 90.
        textPosY = (int) (yPos + butt_height / 2 + font.getCapHeight() / 2);
    }

    /**
     * An overload taking only a Batch, separate from Actor's draw(Batch, float). The caller must
     * have begun the batch, and it is left begun on return.
     */
    public void draw(Batch batch) {
        // The batch is ended so the shape renderer can draw, and restarted before the text so the
        // label lands on top of the fill.
        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        if (is_selected) {
            shapeRenderer.setColor(selected_color);
        } else {
            shapeRenderer.setColor(color);
        }
        shapeRenderer.rect(xPos, yPos, butt_width, butt_height);
        shapeRenderer.end();
        batch.begin();
        font.draw(batch, this.text, textPosX, textPosY);
    }

    /**
     * Inclusive bounds test, so a point on an edge counts. A hit on a selectable button latches
     * is_selected, and a miss never clears it.
     */
    public boolean checkTouch(Vector2 pos) {
        if ((pos.x >= this.xPos) && (pos.y >= this.yPos)
                && (pos.x <= this.xPos + this.butt_width) && (pos.y <= this.yPos + this.butt_height)) {
            if (is_selectable) {
                this.is_selected = true;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setX(float x) {
        this.xPos = x;
        textPosX = (int) (xPos + butt_width / 2 - font.getCapHeight() * text.length() / 2);
    }

    @Override
    public void setY(float y) {
        this.yPos = y;
        textPosY = (int) (yPos + butt_height / 2 + font.getCapHeight() / 2);
    }

    /**
     * Only the size changes; textPosX and textPosY keep the values from the last constructor, setX
     * or setY call.
     */
    public void setButtWidth(int buttWidth) {
        butt_width = buttWidth;
    }

    public void setButtHeight(int buttHeight) {
        butt_height = buttHeight;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setColor(Color c) {
        this.color = c;
    }

    public void setIsSelected(boolean isSelected) {
        this.is_selected = isSelected;
    }

    public void setIsSelectable(boolean isSelectable) {
        this.is_selectable = isSelectable;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selected_color = selectedColor;
    }

    @Override
    public float getX() {
        return xPos;
    }

    @Override
    public float getY() {
        return yPos;
    }

    public float getButtWidth() {
        return butt_width;
    }

    public float getButtHeight() {
        return butt_height;
    }

    public String getText() {
        return text;
    }

    @Override
    public Color getColor() {
        return color;
    }

}
