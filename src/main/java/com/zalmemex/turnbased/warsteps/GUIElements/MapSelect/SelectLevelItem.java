/*
 * Draws one row of the level list: a filled rectangle coloured by the level's lock, completion and
 * selection state, with a numbered mission title over it. The row's position is held as a top and
 * bottom pair, which setBottomY keeps consistent with each other and with the label bounds.
 * updateColor recomputes the fill whenever one of the three flags changes.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.MapSelect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

public class SelectLevelItem {

    float itemWidth, itemHeight;
    float topPosY, bottomPosY;
    float posX, textPadding;
    Color colorComplete, colorUnlock, colorLock, colorCompleteSelected, colorUnlockSelected, colorLockSelected, currentColor;
    ShapeRenderer shapeRenderer;
    boolean isLock = false, isComplete = false, isSelected = false;
    String levelName, missionName;
    int itemNum;

    // title
    Vector2 titlePos;
    BitmapFont font;
    Label.LabelStyle itemLabelStyle;
    Label labelItemTitle;

    /**
     * y is the row's top edge, and the row extends itemHeight below it.
     */
    public SelectLevelItem(String levelName, String missionName, float y, float width, int itemNum) {

        posX = 0;

        itemWidth = width;

        this.levelName = levelName;
        this.missionName = missionName;

        topPosY = y;

        this.itemNum = itemNum;

        font = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        font.setColor(Color.WHITE);
        // The asset manager's font is recoloured and rescaled in place here.
        font.getData().setScale(GameConstants.RATIO_1920);
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        itemLabelStyle = new Label.LabelStyle(font, null);
        // The title is the item number, a period and a space, then the text
        // MainGameActivity.getString returns for the mission name.
        labelItemTitle = new Label(String.valueOf(this.itemNum)+". "+MainGameActivity.getString(this.missionName), itemLabelStyle);

        itemHeight = 60*GameConstants.RATIO_1920;
        bottomPosY = topPosY-itemHeight;
        // Half the height left over after the cap height; the same value also serves as the
        // title's left indent.
        textPadding = (itemHeight-font.getCapHeight())/2;
        titlePos = new Vector2();

        // Unselected rows share one colour whatever their state; only the selected colours differ.
        colorComplete = Color.valueOf("#44480c");
        colorUnlock = Color.valueOf("#44480c");
        colorLock = Color.valueOf("#44480c");

        colorCompleteSelected = Color.valueOf("#1d9a43");
        colorUnlockSelected = Color.valueOf("#baa51a");
        colorLockSelected = Color.valueOf("#3c0101");

        shapeRenderer = MainGameActivity.getShapeRenderer();
        updateColor();

        labelItemTitle.setBounds(posX+textPadding, bottomPosY, itemWidth, itemHeight);
    }

    public void draw(Batch batch) {

        // The batch is ended before the ShapeRenderer begins and restarted afterwards, because the
        // two must not be active at once. The label can only be drawn after batch.begin.
        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(currentColor);
        // The rectangle always starts at x 0.
        shapeRenderer.rect(0, bottomPosY, itemWidth, itemHeight);
        shapeRenderer.end();
        batch.begin();
        labelItemTitle.draw(batch, 1);
    }

    /**
     * Only the field changes here; the label keeps its old width until the next setBottomY.
     */
    public void setWidth(float val) {
        itemWidth = val;
    }

    public void setIsLock(boolean val) {
        isLock = val;
        updateColor();
    }

    public void setIsComplete(boolean val) {
        isComplete = val;
        updateColor();
    }

    public void setIsSelected(boolean val) {
        isSelected = val;
        updateColor();
    }

    /**
     * The top moves with the bottom, so the row keeps itemHeight.
     */
    public void setBottomY(float val) {
        bottomPosY = val;
        topPosY = bottomPosY+itemHeight;
        titlePos.set(posX+textPadding, val);
        labelItemTitle.setBounds(posX+textPadding, bottomPosY, itemWidth, itemHeight);
    }

    public boolean getIsLock() {
        return isLock;
    }

    public boolean getIsComplete() {
        return isComplete;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public float getTopY() {
        return topPosY;
    }

    public float getBottomY() {
        return bottomPosY;
    }

    public String getLevelName() {
        return levelName;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public float getTextPadding() {
        return textPadding;
    }

    /**
     * Inclusive hit test from posX to posX + itemWidth and from bottomPosY up to the row's top.
     */
    public boolean checkTouch(float xMouse, float yMouse) {
        if(xMouse>=posX && xMouse<=posX+itemWidth) {
            if(yMouse>=bottomPosY && yMouse<=bottomPosY+itemHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lock outranks completion, so a locked row takes the lock colours even if it is marked
     * complete.
     */
    public void updateColor() {
        if(isLock) {
            if(isSelected) {
                currentColor = colorLockSelected;
            } else {
                currentColor = colorLock;
            }
        } else {
            if(isComplete) {
                if(isSelected) {
                    currentColor = colorCompleteSelected;
                } else {
                    currentColor = colorComplete;
                }
            } else {
                if(isSelected) {
                    currentColor = colorUnlockSelected;
                } else {
                    currentColor = colorUnlock;
                }
            }
        }
    }
}
