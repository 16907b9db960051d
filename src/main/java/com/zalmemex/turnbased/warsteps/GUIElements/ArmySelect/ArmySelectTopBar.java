/*
 * Draws a full-width strip of fixed height at the top of the screen. The strip holds the mission
 * name on the left and, outside multiplayer, the player's cash with a coin icon on the right. The
 * constructor loads the font and sprite, builds both labels and computes every position once. draw
 * paints the strip with the shape renderer and then the labels, and updateCash changes only the
 * cash text.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.ArmySelect;

import com.badlogic.gdx.Gdx;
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

public class ArmySelectTopBar {

    Label labelCash, labelMission;
    Vector2 cashSpriteSize, cashSpritePos, topBarPos;
    float width, height = GameConstants.RATIO_1920 * 75f, paddingLeft = 40f* GameConstants.RATIO_1920,
            paddingCashSprite = 20f* GameConstants.RATIO_1920;
    ShapeRenderer shapeRenderer;
    BitmapFont font;
    Label.LabelStyle labelStyleTop;
    MySprite cashSprite;
    String selectedLevelName;
    int numSoldiers;
    Color topBarColor;
    boolean isMultiplayer;

	// constructors
    public ArmySelectTopBar(int numSoldiers, String selectedLevelName, int cash, boolean isMultiplayer) {
        this.selectedLevelName = selectedLevelName;
        this.numSoldiers = numSoldiers;
        this.isMultiplayer = isMultiplayer;
        shapeRenderer = MainGameActivity.getShapeRenderer();
        cashSprite = GameAssetManager.getGuiPixSprite("GI_coins_gold");
        cashSpriteSize = new Vector2(cashSprite.getWidth()* GameConstants.RATIO_1920, cashSprite.getHeight()* GameConstants.RATIO_1920);

        // The font is scaled to the screen ratio and linearly filtered so scaled text stays
        // smooth.
        font = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        font.setColor(Color.WHITE);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.setUseIntegerPositions(false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Gdx.app.log("ArmySelectTopBar", "--------> this.selectedLevelName = " + this.selectedLevelName);
        labelStyleTop = new Label.LabelStyle(font, null);
        // The level name is shown localized only when it is neither null nor the string "null";
        // otherwise the label reads just the mission prefix.
        labelMission = new Label(MainGameActivity.getString("mission") + ": " + ((this.selectedLevelName != null && !this.selectedLevelName.equals("null")) ? MainGameActivity.getString(this.selectedLevelName) : ""), labelStyleTop);
        if (isMultiplayer) {
            labelMission.setText("" + MainGameActivity.getString("yourMPSquad"));
        }
        labelCash = new Label(MainGameActivity.getString("cash") + ": " + String.valueOf(cash), labelStyleTop);
        labelMission.setColor(Color.WHITE);
        labelCash.setColor(Color.valueOf("#fed849"));
        labelMission.setAlignment(Align.center);
        labelCash.setAlignment(Align.center);

        topBarColor = Color.valueOf("#333300");
        width = GameConstants.SCREEN_WIDTH_PX;

        topBarPos = new Vector2(0, GameConstants.SCREEN_HEIGHT_PX - height);
        // Label height equals the bar height, so the text sits vertically centred in the strip;
        // its width is the measured text width.
        labelMission.setBounds(paddingLeft, topBarPos.y, GfxUtils.getTextFontWidth(font, labelMission.getText().toString()), height);

        // The coin sits paddingLeft from the right edge and is centred vertically: with ratio 1, a
        // 1080-pixel screen and a 50-pixel coin, y is 1005 + 12.5 = 1017.5.
        cashSpritePos = new Vector2(GameConstants.SCREEN_WIDTH_PX - cashSpriteSize.x - paddingLeft, topBarPos.y + (height - cashSpriteSize.y) * 0.5f);
        // The cash label ends paddingCashSprite to the left of the coin.
        labelCash.setBounds(cashSpritePos.x - GfxUtils.getTextFontWidth(font, labelCash.getText().toString()) - paddingCashSprite, topBarPos.y, GfxUtils.getTextFontWidth(font, labelCash.getText().toString()), height);
    }

	// general methods
    public void draw(Batch batch) {
        // The batch is ended while the shape renderer fills the strip and is restarted afterwards,
        // since in libGDX only one of them can draw at a time.
        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(topBarColor);
        shapeRenderer.rect(topBarPos.x, topBarPos.y, width, height);
        shapeRenderer.end();
        batch.begin();

        labelMission.draw(batch, 1f);
        if (!isMultiplayer) {
            labelCash.draw(batch, 1f);
            batch.draw(cashSprite.getTexture(), cashSpritePos.x, cashSpritePos.y, cashSpriteSize.x, cashSpriteSize.y);
        }
    }

    public void updateCash(int cash) {
        // Bounds keep the width measured for the first cash text; the new text is centred within
        // that width.
        labelCash.setText(MainGameActivity.getString("cash") + ": " + String.valueOf(cash));
    }

    public float getPosY() {
        return topBarPos.y;
    }

    public float getHeight() {
        return height;
    }

}
