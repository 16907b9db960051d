/*
 * Draws and hit-tests a GUI button in one of two modes: a filled rectangle with a centred text
 * label drawn through the shared ShapeRenderer, or a textured sprite that switches between
 * no-active, active and checked images. checkTouch hit-tests a point, switches to the pressed
 * look, flips or sets the checked flag and plays a click sound; endTouch is expected to follow and
 * restores the idle look chosen from that flag. The isShapeRenderer flag, set only by the text
 * constructor, decides which fields are filled: the label and colours for the primitive mode, the
 * sprites for the others, so label methods need the first constructor.
 */
package com.zalmemex.turnbased.warsteps.GUIElements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.helpers.SoundHelper;

public class Button {

    ShapeRenderer shapeRenderer;
    /**
     * Batch colour read by draw while an unavailable sprite button is dimmed.
     */
    Color c;

    BitmapFont font;
    Vector2 position;
    float width, height;
    /**
     * Size used for drawing sprites and for hit-testing: the scaled sprite size for sprite
     * buttons, equal to width and height for the primitive button.
     */
    Vector2 spriteSize;
    Label textLabel;
    /**
     * curr_sprite always points at one of the other three and is what draw renders.
     */
    MySprite noactive_sprite, active_sprite, checked_sprite, curr_sprite;
    //имя кнопки в случае ее нажатия
    String name;
    boolean checked = false, touchable, isVisible, isAvailable;
    float alphaVal = 1.0f, angle = 0;
    boolean isTouched = false; //показывает изменил ли свое состояние скрипт (нажатие)
    boolean isShapeRenderer = false;
    boolean isTransparent = false;
    boolean isStaticTouchColor = false;
    /**
     * Label colour saved by checkTouch on transparent buttons and put back by endTouch.
     */
    Color oldTextColor;

    /**
     * colorCurrent is the fill used by draw and points at either colorNoactive or colorActive.
     */
    Color colorNoactive, colorActive, colorCurrent;

    //Кнопка состоящая из примитивов (закрашенный прямоугольник + текст)
    public Button(String text, float x, float y, float height) {
        touchable = true;
        isVisible = true;
        isAvailable = true;
        shapeRenderer = MainGameActivity.getShapeRenderer();
        font = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
        font.setColor(Color.WHITE);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        position = new Vector2(x, y);
        // The width fits the text measured in the scaled font plus 40, so text 160 wide gives a
        // button 200 wide.
        this.width = GfxUtils.getTextFontWidth(font, text) + 40;
        this.height = height;
        spriteSize = new Vector2(width, this.height);
        Label.LabelStyle ls = new Label.LabelStyle(font, null);
        textLabel = new Label(text, ls);
        textLabel.setBounds(position.x, position.y, width, this.height);
        textLabel.setAlignment(Align.center);
        colorNoactive = Color.valueOf("#989898");
        colorActive = Color.valueOf("#bfbfbf");
        colorCurrent = colorNoactive;
        isShapeRenderer = true;
    }

    //Конструктор для кнопки без активного спрайта (только неактивное и отмеченное состояния)
    public Button(String noact, String checked) {
        // With touchable false, checkTouch never switches to active_sprite, which this constructor
        // does not load.
        touchable = false;
        isVisible = true;
        isAvailable = true;
        position = new Vector2();
        noactive_sprite = GameAssetManager.getGuiPixSprite(noact);
        checked_sprite = GameAssetManager.getGuiPixSprite(checked);
        curr_sprite = noactive_sprite;
        initSpriteSize();
    }

    //конструктор для кнопки в которой есть 3 состояния: активная, неактивная и отмеченная
    public Button(String active, String noact, String checked, boolean loadSprites) {
        touchable = true;
        isVisible = true;
        isAvailable = true;
        position = new Vector2();
        if (loadSprites) {
            active_sprite = GameAssetManager.getGuiPixSprite(active);
            noactive_sprite = GameAssetManager.getGuiPixSprite(noact);
            checked_sprite = GameAssetManager.getGuiPixSprite(checked);
        }
        curr_sprite = noactive_sprite;
        initSpriteSize();
    }

    /**
     * Only for the primitive button, since textLabel is null otherwise. Re-setting the text with
     * wrap on makes the label lay it out again within the given length. The label keeps its y,
     * so a padding set by setButtonTextPaddingTop stays.
     */
    public void cropText(float length, float indentX) {
        String textLabelText = textLabel.getText().toString();
        textLabel.setWrap(true);
        textLabel.setText(textLabelText);
        textLabel.setBounds(position.x + indentX, textLabel.getY(), length, height);
    }

    public void initSpriteSize() {
        // Scales the current sprite's pixel size by RATIO_1920, so it must run after curr_sprite
        // is assigned.
        spriteSize = new Vector2(curr_sprite.getWidth() * GameConstants.RATIO_1920, curr_sprite.getHeight() * GameConstants.RATIO_1920);
    }

    public void draw(Batch batch) {
        if (isShapeRenderer) {
            if (!isTransparent) {
                // The batch is ended before the ShapeRenderer begins because the two cannot draw
                // at the same time; draw therefore expects an open batch and leaves it open again.
                batch.end();
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(colorCurrent);
                shapeRenderer.rect(position.x, position.y, width, height);
                shapeRenderer.end();
                batch.begin();
            }
            // The label is drawn even when the fill is skipped, so a transparent button shows only
            // its text.
            textLabel.draw(batch, 1);

        } else {
            if (!isAvailable) {
                // Unavailable sprite buttons are drawn at 0.3 alpha; afterwards the alpha is set
                // to 1, not back to its earlier value.
                c = batch.getColor();
                batch.setColor(c.r, c.g, c.b, 0.3f);
            }
            // The sprite's origin is the rotation pivot and spriteSize, not the texture size, sets
            // the drawn size.
            batch.draw(curr_sprite.getTexture(), position.x, position.y, curr_sprite.getOriginX(), curr_sprite.getOriginY(), spriteSize.x, spriteSize.y, 1, 1, angle);
            if (!isAvailable)
                batch.setColor(c.r, c.g, c.b, 1f);
        }
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
        if (isShapeRenderer) {
            // Re-centring the label here also drops any offset set earlier by
            // setButtonTextPaddingTop or cropText.
            textLabel.setBounds(position.x, position.y, width, height);
            textLabel.setAlignment(Align.center);
        }
    }

    public void setPosition(Vector2 pos) {
        position.set(pos);
        if (isShapeRenderer) {
            textLabel.setBounds(position.x, position.y, width, height);
            textLabel.setAlignment(Align.center);
        }
    }

    public void setAngle(float _angle) {
        // The sprite's own angle acts as a base, so the given value is relative to it.
        angle = _angle + curr_sprite.getAngle();
    }

    public void setName(String newText) {
        name = newText;
    }

    public void setChecked(boolean val) {
        // Only the sprite and, with static touch colour, the fill follow the flag; the label is
        // left as it is.
        checked = val;
        if (checked)
            curr_sprite = checked_sprite;
        else
            curr_sprite = noactive_sprite;
        if (isShapeRenderer && isStaticTouchColor) {
            colorCurrent = checked ? colorActive : colorNoactive;
        }
    }

    public void setText(String text) {
        if (isShapeRenderer) {
            if (textLabel != null)
                textLabel.setText(text);
        }
    }

    public void setIsVisible(boolean val) {
        isVisible = val;
    }

    public void setIsAvailable(boolean val) {
        isAvailable = val;
        if (isAvailable)
            alphaVal = 1.0f;
        else
            alphaVal = 0.5f;
    }

    public void setWidth(float value) {
        // Both width and spriteSize.x change so drawing and hit-testing agree; it touches the
        // label, so it works only for primitive buttons.
        width = value;
        spriteSize.x = value;
        textLabel.setBounds(position.x, position.y, width, height);
    }

    public void setTouched() {
        // Same state change as a hit in checkTouch but with no hit-test, no sound and no label
        // recolouring, and it always toggles checked.
        if (touchable)
            curr_sprite = active_sprite;

        checked = !checked;
        isTouched = true;
        if (isShapeRenderer) {
            colorCurrent = colorActive;
        }

    }

    public void setIsTransparent(boolean value) {
        isTransparent = value;
    }

    public void setTextColor(Color color) {
        textLabel.setColor(color);
    }

    public void setTextFont(String nameFont) {
        BitmapFont font = GameAssetManager.getInstance().get(nameFont, BitmapFont.class);
        if (font != null) {
            font.getData().setScale(GameConstants.RATIO_1920);
            font.setUseIntegerPositions(false);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Label.LabelStyle ls = new Label.LabelStyle(font, null);
            textLabel.setStyle(ls);
        }
    }

    public void setColorActive(Color color) {
        colorActive = color;
        // The new colour shows at once only while the button is pressed; otherwise it is used from
        // the next touch.
        if (isTouched)
            colorCurrent = colorActive;
    }

    public void setColorNoActive(Color color) {
        colorNoactive = color;
        // The new colour shows at once only while the button is not pressed.
        if (!isTouched)
            colorCurrent = colorNoactive;
    }

    public void setButtonTextPaddingTop(float value) {
        // Moves only the label down by value while the fill stays in place; a later setPosition
        // undoes this.
        textLabel.setBounds(position.x, position.y - value, width, height);
    }

    public void setStaticTouchColor(boolean value) {
        isStaticTouchColor = value;
    }

    public String getName() {
        return name;
    }

    public float getXpos() {
        return position.x;
    }

    public float getYpos() {
        return position.y;
    }

    public float getAngle() {
        return angle;
    }

    public float getWidth() {
        return spriteSize.x;
    }

    public float getShapeWidth() {
        return width;
    }

    public float getHeight() {
        return spriteSize.y;
    }

    public float getOrigX() {
        return curr_sprite.getOriginX();
    }

    public float getOrigY() {
        return curr_sprite.getOriginY();
    }

    public boolean getChecked() {
        return checked;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public boolean getIsAvailable() {
        return isAvailable;
    }

    public boolean getIsTouched() {
        return isTouched;
    }

    /**
     * The point is made relative to the bottom-left corner and compared with inclusive bounds: at
     * position (100,50) with size 200x80, touch (150,60) gives (50,10) and hits, while (301,60)
     * gives x 201 and misses.
     */
    public boolean checkTouch(Vector2 t) {
        if (isVisible) {
            float x = t.x - getXpos();
            float y = t.y - getYpos();
            if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight()) {
                if (touchable) {
                    curr_sprite = active_sprite;
                }
                // With static touch colour a press never unchecks the button; otherwise each press
                // toggles checked.
                if (!isStaticTouchColor) {
                    checked = !checked;
                } else {
                    setChecked(true);
                }
                isTouched = true;

                if (isShapeRenderer) {
                    colorCurrent = colorActive;
                }
                if (isTransparent) {
                    // A copy is kept because Label.setColor writes into the label's own colour
                    // object.
                    oldTextColor = new Color(textLabel.getColor());
                    textLabel.setColor(Color.WHITE);
                }

                // The sound plays only on a hit, before true is returned.
                SoundHelper.getInstance().playSound("click_out");

                return true;
            }
        }
        return false;
    }

    public void endTouch() {
        isTouched = false;
        // The idle sprite is chosen from the checked flag as it stands after the touch.
        if (checked)
            curr_sprite = checked_sprite;
        else
            curr_sprite = noactive_sprite;
        // With static touch colour the fill set through setChecked is kept instead of reverting to
        // colorNoactive.
        if (isShapeRenderer && !isStaticTouchColor) {
            colorCurrent = colorNoactive;
        }
        // Relies on checkTouch having stored oldTextColor for this touch first.
        if (isTransparent)
            textLabel.setColor(oldTextColor);
    }

    public boolean isTouched() {
        return isTouched;
    }

}
