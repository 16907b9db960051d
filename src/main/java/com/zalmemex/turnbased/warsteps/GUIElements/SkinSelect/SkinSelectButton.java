/*
 * Draws and hit-tests one selectable skin tile made of a frame, an icon and a caption. The frame
 * and icon sprites and the text colour are chosen once in the constructor from the availability
 * flag. The constructor turns the given top-left point into the bottom edge the tile is drawn
 * from. checkTouch and setSelected both change isSelected, and draw shows the frame only while
 * that flag is set.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.SkinSelect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class SkinSelectButton {
    /**
     * Grey used for the caption of an unavailable skin.
     */
    String naColor = "#9a999e";
    boolean isAvailable;
    boolean isSelected = false;
    String id;
    MySprite bgSprite;
    MySprite iconSprite;
    Label textLabel;
    Vector2 iconPos;
    Vector2 iconSize;
    Vector2 bgSize;
    Vector2 position;
    float width;
    float height;

    /**
     * The position Vector2 is kept and changed in place: its y moves from the given top edge down
     * to the bottom edge.
     */
    public SkinSelectButton(String id, String text, Vector2 position, boolean isAvailable) {
        this.id = id;
        this.position = position;
        this.isAvailable = isAvailable;

        // Unavailable skins use the "_na" frame and icon variants.
        if (isAvailable) {
            bgSprite = GameAssetManager.getGuiPixSprite("frame");
        } else {
            bgSprite = GameAssetManager.getGuiPixSprite("frame_na");
        }

        String spriteName;
        switch (id) {
            case "SNIPER":
                spriteName = isAvailable ? "icon_sniper" : "icon_sniper_na";
                break;
            case "MGUNNER":
                spriteName = isAvailable ? "icon_m_gunner" : "icon_m_gunner_na";
                break;
            case "RIFLEMAN":
                spriteName = isAvailable ? "icon_gunner" : "icon_gunner_na";
                break;
            case "RECRUIT":
                spriteName = isAvailable ? "icon_cadet" : "icon_cadet_na";
                break;
            // Any other id falls back to the gunner icon, adding the "_na" suffix when the skin is
            // unavailable.
            default:
                spriteName = "icon_gunner";
                if (!isAvailable) {
                    spriteName += "_na";
                }
        }
        iconSprite = GameAssetManager.getGuiPixSprite(spriteName);

        Color textColor = Color.WHITE;
        if (!isAvailable) {
            textColor = Color.valueOf(naColor);
        }

        // This font is the AssetManager's shared instance, so the colour and scale set here stay
        // on it for later users.
        BitmapFont wsFontLight = GameAssetManager.getInstance().get("fonts/ws_font2.fnt", BitmapFont.class);
        wsFontLight.setColor(textColor);
        wsFontLight.getData().setScale(GameConstants.RATIO_1920);
        wsFontLight.setUseIntegerPositions(false);
        wsFontLight.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        iconSize = new Vector2(iconSprite.getWidth() * GameConstants.RATIO_1920, iconSprite.getHeight() * GameConstants.RATIO_1920);
        bgSize = new Vector2(bgSprite.getWidth() * GameConstants.RATIO_1920, bgSprite.getHeight() * GameConstants.RATIO_1920);
        // Measured at scale RATIO_1920, the scale just set, and used as the caption label's width.
        float labelWidth = GfxUtils.getTextFontWidth(wsFontLight, text);
        width = bgSize.x;
        height = bgSize.y;

        // Converts the top edge passed in to the bottom edge that is used for drawing and
        // hit-testing.
        this.position.y -= height;

        Label.LabelStyle labelStyle = new Label.LabelStyle(wsFontLight, textColor);
        textLabel = new Label(text, labelStyle);
        // The caption starts 80 * RATIO_1920 right of the tile's left edge and is as tall as the
        // tile.
        textLabel.setBounds(this.position.x + GameConstants.RATIO_1920 * 80, this.position.y, labelWidth, height);
        textLabel.setAlignment(Align.left);

        // The icon is shifted left by half its height plus a 10 * RATIO_1920 offset, so it can
        // overhang the frame's left edge.
        iconPos = new Vector2(this.position.x - iconSize.y * 0.5f + GameConstants.RATIO_1920 * 10, this.position.y);
    }

    public void draw(Batch batch) {
        // The frame marks the selected state; an unselected tile shows only its icon and caption.
        if (isSelected) {
            batch.draw(
                    bgSprite.getTexture(),
                    position.x,
                    position.y,
                    bgSprite.getOriginX(),
                    bgSprite.getOriginY(),
                    bgSize.x,
                    bgSize.y,
                    1,
                    1,
                    0
            );
        }

        batch.draw(
                iconSprite.getTexture(),
                iconPos.x,
                iconPos.y,
                iconSprite.getOriginX(),
                iconSprite.getOriginY(),
                iconSize.x,
                iconSize.y,
                1,
                1,
                0
        );

        textLabel.draw(batch, 1);
    }

    /**
     * The bounds are inclusive on all four edges. A hit sets isSelected, while a miss leaves it
     * unchanged, so clearing it is left to setSelected.
     */
    public boolean checkTouch(Vector2 pos) {
        if (pos.x >= position.x && pos.x <= position.x + width && pos.y >= position.y && pos.y <= position.y + height) {
            isSelected = true;
            return true;
        }
        return false;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getId() {
        return id;
    }

    public float getPosX() {
        return position.x;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() { return height; }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isAvailable() { return isAvailable; }
}
