/*
 * One leaderboard row: a name label in the left column, a centered value label in the right
 * column, and a filled highlight behind the row when it belongs to the current user. Its height is
 * the value label's height plus RATIO_1920 * 50 above and below, and LeadersBlock stacks rows by
 * that height. setPos must run before draw, because it sets pos and the label bounds; pos.y is the
 * row's bottom edge.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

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

public class LeadersItem {
    /**
     * Stores the vector passed to setPos, not a copy.
     */
    Vector2 pos;
    Vector2 size;
    Label nameLabel;
    Label valueLabel;
    boolean isCurrentUser = false;

    ShapeRenderer shapeRenderer;

    Color bgActiveColor;

    float columnWidth1;
    float columnWidth2;

    public Vector2 getPos() {
        return pos;
    }

    public Vector2 getSize() {
        return size;
    }

    public LeadersItem(float columnWidth1, float columnWidth2) {
        bgActiveColor = Color.valueOf("#9fd767");
        this.columnWidth1 = columnWidth1;
        this.columnWidth2 = columnWidth2;
        // A shape renderer obtained from MainGameActivity, used only for the highlight.
        shapeRenderer = MainGameActivity.getShapeRenderer();

        // Fonts come from the asset manager, and scale and filter are set on those font objects
        // every time a row is built.
        BitmapFont xC0_65_font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        xC0_65_font.setUseIntegerPositions(false);
        xC0_65_font.getData().setScale(GameConstants.RATIO_1920);
        xC0_65_font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BitmapFont roboto45_font = GameAssetManager.getInstance().get("fonts/roboto_45.fnt", BitmapFont.class);
        roboto45_font.setUseIntegerPositions(false);
        roboto45_font.getData().setScale(GameConstants.RATIO_1920);
        roboto45_font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(xC0_65_font, null);
        Label.LabelStyle nameStyle = new Label.LabelStyle(roboto45_font, null);
        nameLabel = new Label("", nameStyle);
        valueLabel = new Label("", labelStyle);
        valueLabel.setAlignment(Align.center);

        // Width is the full screen; height is the value label's height plus 50 * RATIO_1920
        // padding above and below.
        size = new Vector2(GameConstants.SCREEN_WIDTH_PX, valueLabel.getHeight() + GameConstants.RATIO_1920 * 50 * 2);
    }

    public void draw(Batch batch) {
        // The batch must already be begun. It is ended so the shape renderer can fill the
        // background, then begun again so the labels draw over the fill.
        if(isCurrentUser) {
            batch.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(bgActiveColor);
            shapeRenderer.rect(pos.x, pos.y, size.x, size.y);
            shapeRenderer.end();
            batch.begin();
        }

        nameLabel.draw(batch, 1);
        valueLabel.draw(batch, 1);
    }

    public void setPos(Vector2 pos) {
        this.pos = pos;
        // Both labels span the full row height; the name keeps a 25-pixel left inset inside the
        // first column.
        nameLabel.setBounds(25, pos.y, columnWidth1 - 25, size.y);
        valueLabel.setBounds(columnWidth1, this.pos.y, columnWidth2, size.y);
    }

    /**
     * The value is shown as a plain integer, centered in the second column.
     */
    public void setUserStats(String userName, int value) {
        nameLabel.setText(userName);
        valueLabel.setText(String.valueOf(value));
    }

    /**
     * Adds a suffix to the name's current text, so it must follow setUserStats, which replaces
     * that text; a second true call adds the suffix again.
     */
    public void setCurrentUser(boolean currentUser) {
        isCurrentUser = currentUser;
        if(isCurrentUser) {
            nameLabel.setText(nameLabel.getText() + "  [YOU]");
        }
    }
}
