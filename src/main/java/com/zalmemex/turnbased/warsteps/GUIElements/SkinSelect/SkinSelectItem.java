/*
 * Represents one row of a selectable list: it lays out a fixed-height row that hangs below a start
 * point, draws its title label, and paints a filled highlight behind the label while the row is
 * selected. A caller hit-tests touches with checkTouch, which both reports and stores the
 * selection, and draw then shows that state. The id lets the caller tell which row was picked.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.SkinSelect;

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

public class SkinSelectItem {
    boolean isSelected = false;
    String id;
    String title;
    float width;
    float height;
    Vector2 position;
    ShapeRenderer shapeRenderer;
    BitmapFont font;
    Color itemColor;

    Label.LabelStyle itemLabelStyle;
    Label labelItemTitle;

    public SkinSelectItem(String id, String title, Vector2 startPos, float listWidth) {
        this.id = id;
        this.title = title;
        this.width = listWidth;
        // Row height is 60 units scaled by RATIO_1920, so a ratio of 0.5 gives a height of 30.
        this.height = GameConstants.RATIO_1920 * 60;

        // The row extends downward from startPos, so its top edge sits at startPos.y; with
        // startPos.y = 500 and a height of 60, the row spans y 440 to 500.
        this.position = new Vector2(startPos.x, startPos.y - this.height);

        shapeRenderer = MainGameActivity.getShapeRenderer();
        font = GameAssetManager.getInstance().get("fonts/roboto.fnt", BitmapFont.class);
        font.setColor(Color.WHITE);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        itemColor = Color.valueOf("#6a8133");

        itemLabelStyle = new Label.LabelStyle(font, null);
        labelItemTitle = new Label(this.title, itemLabelStyle);
        // The title is inset 20 scaled units from the left edge and takes the full row size as its
        // bounds.
        labelItemTitle.setBounds(this.position.x + 20 * GameConstants.RATIO_1920, this.position.y, this.width,
                this.height);

    }

    public void draw(Batch batch) {
        if (isSelected) {
            // Must be called while the batch is begun: the batch is ended so the shape renderer
            // can fill the highlight, then begun again for the label.
            batch.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(itemColor);
            shapeRenderer.rect(this.position.x, this.position.y, this.width, this.height);
            shapeRenderer.end();
            batch.begin();
        }
        labelItemTitle.draw(batch, 1);

    }

    public boolean checkTouch(Vector2 touch) {
        // Bounds are inclusive on all four edges, and a touch anywhere outside clears the
        // selection, so calling this on every row leaves only the rows that were hit selected.
        if (touch.x >= this.position.x && touch.x <= this.position.x + this.width
                && touch.y >= this.position.y && touch.y <= this.position.y + this.height) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        return isSelected;
    }

    public void setItemColor(Color itemColor) {
        this.itemColor = itemColor;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

}
