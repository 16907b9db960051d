/*
 * Represents one level marker on the map: an icon drawn at a fixed screen position, with a centred
 * title label below it. The lock and completion flags choose which icon pair updateIcon loads. The
 * selection flag then picks the plain or ring variant of that pair at draw time, and checkTouch
 * tests the same rectangle that draw fills.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.MapSelect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class MapLevelObject {

    String mapName;

    boolean isLock = false;
    boolean isComplete = false;
    boolean isSelected = false;

    float xPos;
    float yPos;

    MySprite textureIcon;
    MySprite textureIconSelected;
    Vector2 textureSize;

    // level Title

    BitmapFont font;
    Label.LabelStyle labelStyle;
    Label label;

    /**
     * Ten units at the 1920 reference, scaled by RATIO_1920 and truncated to int; a ratio of 0.75
     * gives 7.
     */
    int titlePadding = (int)(GameConstants.RATIO_1920*10);

    public MapLevelObject(String mapName, float xPos, float yPos) {

        this.xPos = xPos;
        this.yPos = yPos;
        this.mapName = mapName;

        textureIcon = GameAssetManager.getGuiPixSprite("GI_AK_clear");
        textureIconSelected = GameAssetManager.getGuiPixSprite("GI_AK_ring");

        // The drawn size is taken from the default icon here and never recomputed, so icons
        // swapped in by updateIcon are drawn at this same size.
        textureSize = new Vector2(textureIcon.getWidth()*GameConstants.RATIO_1920, textureIcon.getHeight()*GameConstants.RATIO_1920);

        // The font comes from the asset manager, and its colour, scale and filtering are changed
        // in place on that object.
        font = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        font.setColor(Color.valueOf("#cfde2a"));
        font.getData().setScale(GameConstants.RATIO_1920);
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        labelStyle = new Label.LabelStyle(font, null);
        label = new Label(MainGameActivity.getString(this.mapName), labelStyle);
        label.setColor(Color.BLACK);
        // Places the label box directly under the icon's bottom edge, separated by titlePadding;
        // it is one cap height tall and as wide as the icon.
        label.setBounds(this.xPos, this.yPos-font.getCapHeight()-titlePadding, textureSize.x, font.getCapHeight());
        label.setAlignment(Align.center);
    }

    public void draw(Batch batch) {

        if(isSelected) {
            batch.draw(textureIconSelected.getTexture(), xPos, yPos, textureSize.x, textureSize.y);
        } else {
            batch.draw(textureIcon.getTexture(), xPos, yPos, textureSize.x, textureSize.y);
        }

        label.draw(batch, 1f);
    }

    /**
     * Inclusive hit test over the icon's drawn area, from (xPos, yPos) to (xPos + width, yPos +
     * height).
     */
    public boolean checkTouch(float xMouse, float yMouse) {
        if(xMouse>= xPos && xMouse<=xPos+ textureSize.x) {
            if(yMouse>=yPos && yMouse<=yPos+ textureSize.y) {
                return true;
            }
        }
        return false;
    }

    public void setIsSelected(boolean val) {
        isSelected = val;
    }

    public void setIsLock(boolean val) {
        isLock = val;
        updateIcon();
    }

    public void setIsComplete(boolean val) {
        isComplete = val;
        updateIcon();
    }

    /**
     * Lock takes precedence over completion, so a level that is both locked and complete gets the
     * lock icons.
     */
    public void updateIcon() {
        if(isLock) {
            textureIcon = GameAssetManager.getGuiPixSprite("GI_lock_clear");
            textureIconSelected = GameAssetManager.getGuiPixSprite("GI_lock_ring");
        } else {
            if(isComplete) {
                textureIcon = GameAssetManager.getGuiPixSprite("GI_peace_clear");
                textureIconSelected = GameAssetManager.getGuiPixSprite("GI_peace_ring");
            } else {
                textureIcon = GameAssetManager.getGuiPixSprite("GI_AK_clear");
                textureIconSelected = GameAssetManager.getGuiPixSprite("GI_AK_ring");
            }
        }
    }

    public String getLevelName() {
        return mapName;
    }

    public boolean getIsSelected(){
        return isSelected;
    }

    public boolean getIsLock() {
        return isLock;
    }

    public boolean getIsComplete() {
        return isComplete;
    }

    /**
     * Returns a new vector at the icon's left edge, one icon height below its bottom edge.
     */
    public Vector2 getPosition() {
        return new Vector2(xPos, yPos-textureSize.y);
    }
}
