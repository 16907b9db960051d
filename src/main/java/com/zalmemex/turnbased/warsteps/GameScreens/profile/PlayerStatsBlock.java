/*
 * Draws a horizontal strip of five coloured cells (played sessions, wins, fails, a leaders board
 * button with an icon, and the player's rating), each a filled rectangle with a caption row on top
 * and a value label below it. The constructor loads fonts, builds the labels and sets each cell's
 * starting width from its caption text. setPos chains the cells left to right from one anchor and
 * places every label. setPlayerStats fills the values, widens any cell whose value is too wide,
 * and then lays the strip out again from the stored anchor, so setPos must run first. The touch
 * methods track a press on the leaders board cell.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.profile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.user.Stats;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class PlayerStatsBlock {
    private static final String TAG = PlayerStatsBlock.class.toString();

    /**
     * Shared height of all five cells, scaled by RATIO_1920 like the other sizes here.
     */
    float height = GameConstants.RATIO_1920 * 170;
    /**
     * These two values are added to cell widths, not heights. This one is zero, so the played
     * sessions and rating cells get no side padding, while wins and fails get verticalPaddingBig
     * on each side.
     */
    float verticalPadding = GameConstants.RATIO_1920 * 0;
    float verticalPaddingBig = GameConstants.RATIO_1920 * 60;
    /**
     * Set in the constructor; setPos scales fontHeight by RATIO_1920 to get the caption row
     * height.
     */
    float fontHeight = 0;
    float fontHeight2 = 0;
    /**
     * Set by checkTouch on a hit and cleared only by endTouch.
     */
    boolean isLeadersBoardTouched = false;

    Vector2 pos;
    Vector2 winsPos;
    Vector2 failsPos;
    Vector2 leadersBoardPos;
    Vector2 leadersBoardSpritePos;
    Vector2 playerRatingPos;

    Color bgPlayedSessionsVal;
    Color bgWinsVal;
    Color bgFailsVal;
    Color bgPlayerRatingVal;

    BitmapFont fontBig;
    MySprite leadersBoardSprite;
    Vector2 leadersBoardSpriteSize;

    Label playedSessionsLabel;
    Label winsLabel;
    Label failsLabel;
    Label playedSessionsValLabel;
    Label winsValLabel;
    Label failsValLabel;
    Label leadersBoardLabel;
    Label playerRatingLabel;
    Label playerRatingValLabel;

    float widthPlayedSessions;
    float widthWins;
    float widthFailed;
    float leadersBoardWidth;
    float playerRatingWidth;

    Color bgPlayedSessions;
    Color bgWins;
    Color bgFails;
    Color bgLeadersBoard;
    Color bgPlayerRating;

    public PlayerStatsBlock() {
        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        // Fractional glyph positions and linear filtering keep the 1.3-scaled text smooth rather
        // than snapped or blocky.
        font.setUseIntegerPositions(false);
        font.getData().setScale(1.3f);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Caption style; the value labels use ls2, built from fontBig, and get their colours from
        // setColor below.
        Label.LabelStyle ls = new Label.LabelStyle(font, null);

        bgPlayedSessionsVal = Color.valueOf("#a0a0a0");
        bgWinsVal = Color.valueOf("#00a701");
        bgFailsVal = Color.valueOf("#fe4c4c");
        bgPlayerRatingVal = Color.valueOf("#eff170");

        fontBig = GameAssetManager.getInstance().get("fonts/XC0_40_4.fnt", BitmapFont.class);
        fontBig.setUseIntegerPositions(false);
        fontBig.getData().setScale(1.3f);
        fontBig.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle ls2 = new Label.LabelStyle(fontBig, null);

        leadersBoardSprite = GameAssetManager.getGuiPixSprite("leaders_board_icon");
        // Icon draw size is the sprite's own size scaled by RATIO_1920.
        leadersBoardSpriteSize = new Vector2(leadersBoardSprite.getWidth() * GameConstants.RATIO_1920, leadersBoardSprite.getHeight() * GameConstants.RATIO_1920);

        playedSessionsLabel = new Label(MainGameActivity.getString("playedSessions") + ":", ls);
        winsLabel = new Label(MainGameActivity.getString("wins") + ":", ls);
        failsLabel = new Label(MainGameActivity.getString("fails") + ":", ls);
        // Value labels start empty until setPlayerStats fills them.
        playedSessionsValLabel = new Label("", ls2);
        winsValLabel = new Label("", ls2);
        failsValLabel = new Label("", ls2);
        leadersBoardLabel = new Label(MainGameActivity.getString("leadersBoard"), ls);
        playerRatingLabel = new Label(MainGameActivity.getString("yourPosition") + ":", ls);
        playerRatingValLabel = new Label("", ls2);

        playedSessionsValLabel.setColor(bgPlayedSessionsVal);
        winsValLabel.setColor(bgWinsVal);
        failsValLabel.setColor(bgFailsVal);
        playerRatingValLabel.setColor(bgPlayerRatingVal);

        playedSessionsValLabel.setAlignment(Align.center);
        winsValLabel.setAlignment(Align.center);
        failsValLabel.setAlignment(Align.center);
        playerRatingValLabel.setAlignment(Align.center);
        playedSessionsLabel.setAlignment(Align.center);
        winsLabel.setAlignment(Align.center);
        failsLabel.setAlignment(Align.center);
        leadersBoardLabel.setAlignment(Align.center);
        playerRatingLabel.setAlignment(Align.center);

        fontHeight = font.getLineHeight();
        fontHeight2 = fontBig.getLineHeight();

        // Starting widths come from caption text in the caption font, scaled by RATIO_1920. For
        // example, with a ratio of 0.5 and caption text 160 wide, played sessions is 80 and wins
        // is 80 + 30 * 2 = 140.
        widthPlayedSessions = GfxUtils.getTextFontWidth(font, playedSessionsLabel.getText().toString()) * GameConstants.RATIO_1920;
        widthWins = GfxUtils.getTextFontWidth(font, winsLabel.getText().toString()) * GameConstants.RATIO_1920 + verticalPaddingBig * 2;
        widthFailed = GfxUtils.getTextFontWidth(font, failsLabel.getText().toString()) * GameConstants.RATIO_1920 + verticalPaddingBig * 2;
        leadersBoardWidth = GfxUtils.getTextFontWidth(font, leadersBoardLabel.getText().toString()) * GameConstants.RATIO_1920;
        playerRatingWidth = GfxUtils.getTextFontWidth(font, playerRatingLabel.getText().toString()) * GameConstants.RATIO_1920;

        bgPlayedSessions = Color.valueOf("#2e2e2e");
        bgWins = Color.valueOf("#003700");
        bgFails = Color.valueOf("#340809");
        bgLeadersBoard = Color.valueOf("#47480d");
        bgPlayerRating = Color.valueOf("#0d4248");
    }

    public float getHeight() {
        return height;
    }

    /**
     * Expects the batch to be begun on entry. It ends the batch so the ShapeRenderer can fill the
     * rectangles, then begins it again and leaves it open. Backgrounds go first so the labels and
     * icon draw on top of them.
     */
    public void draw(Batch batch, ShapeRenderer shapeRenderer) {
        batch.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        //Draw Played Sessions Block
        shapeRenderer.setColor(bgPlayedSessions);
        shapeRenderer.rect(pos.x, pos.y, widthPlayedSessions, height);
        //Draw Wins Block
        shapeRenderer.setColor(bgWins);
        shapeRenderer.rect(winsPos.x, winsPos.y, widthWins, height);
        //Draw Fails Block
        shapeRenderer.setColor(bgFails);
        shapeRenderer.rect(failsPos.x, failsPos.y, widthFailed, height);
        //Draw Leaders Board Block
        shapeRenderer.setColor(bgLeadersBoard);
        shapeRenderer.rect(leadersBoardPos.x, leadersBoardPos.y, leadersBoardWidth, height);
        //Draw Player Rating Block
        shapeRenderer.setColor(bgPlayerRating);
        shapeRenderer.rect(playerRatingPos.x, playerRatingPos.y, playerRatingWidth, height);
        shapeRenderer.end();
        batch.begin();

        // Parent alpha 1 leaves each label's own colour alpha unchanged.
        playedSessionsLabel.draw(batch, 1);
        playedSessionsValLabel.draw(batch, 1);
        winsLabel.draw(batch, 1);
        winsValLabel.draw(batch, 1);
        failsLabel.draw(batch, 1);
        failsValLabel.draw(batch, 1);
        leadersBoardLabel.draw(batch, 1);
        playerRatingLabel.draw(batch, 1);
        playerRatingValLabel.draw(batch, 1);
        // Icon texture drawn at the position from setPos and at the scaled size.
        batch.draw(leadersBoardSprite.getTexture(), leadersBoardSpritePos.x, leadersBoardSpritePos.y, leadersBoardSpriteSize.x, leadersBoardSpriteSize.y);
    }

    /**
     * Widths here only grow, never shrink. For example, with widthWins 200 and padding 60, the
     * value must fit in 200 - 120 = 80. A value 90 wide makes widthWins 90 + 120 = 210.
     */
    public void setPlayerStats(Stats stats) {
        playedSessionsValLabel.setText(stats.getPlayedSessions());
        winsValLabel.setText(stats.getWins());
        failsValLabel.setText(stats.getFails());
        playerRatingValLabel.setText(stats.getRating());

        // Value widths come from fontBig and are compared as measured, without the RATIO_1920
        // factor used for caption widths.
        float pss = GfxUtils.getTextFontWidth(fontBig, playedSessionsValLabel.getText().toString());
        if (pss >= widthPlayedSessions - verticalPadding * 2) {
            widthPlayedSessions = pss + verticalPadding * 2;
        }
        float ws = GfxUtils.getTextFontWidth(fontBig, winsValLabel.getText().toString());
        if (ws >= widthWins - verticalPaddingBig * 2) {
            widthWins = ws + verticalPaddingBig * 2;
        }
        ws = GfxUtils.getTextFontWidth(fontBig, failsValLabel.getText().toString());
        if (ws >= widthFailed - verticalPaddingBig * 2) {
            widthFailed = ws + verticalPaddingBig * 2;
        }
        ws = GfxUtils.getTextFontWidth(fontBig, playerRatingValLabel.getText().toString());
        if (ws >= playerRatingWidth - verticalPadding * 2) {
            playerRatingWidth = ws + verticalPadding * 2;
        }

        // Re-laying out from the stored anchor shifts later cells right by any widening above.
        setPos(pos);
    }

    /**
     * Keeps the given vector itself as the anchor. Each cell's x is the previous cell's x plus its
     * width. For example, with pos.x 0 and widths 100, 200, 150 and 120, wins starts at 100, fails
     * at 300, leaders board at 450 and rating at 570.
     */
    public void setPos(Vector2 pos) {
        this.pos = pos;
        winsPos = new Vector2(this.pos.x + widthPlayedSessions, this.pos.y);
        failsPos = new Vector2(winsPos.x + widthWins, this.pos.y);
        leadersBoardPos = new Vector2(failsPos.x + widthFailed, this.pos.y);
        playerRatingPos = new Vector2(leadersBoardPos.x + leadersBoardWidth, this.pos.y);

        // Caption row sits at the cell's top, one scaled line height tall, with a further 10
        // scaled units of margin below the top edge. The value label fills the cell from its
        // bottom up to the caption height, centred.
        playedSessionsLabel.setBounds(this.pos.x, this.pos.y + height - fontHeight * GameConstants.RATIO_1920 - GameConstants.RATIO_1920 * 10, widthPlayedSessions, fontHeight * GameConstants.RATIO_1920);
        playedSessionsValLabel.setBounds(this.pos.x, this.pos.y, widthPlayedSessions, height - fontHeight * GameConstants.RATIO_1920);

        // Each later caption reuses the previous caption's y, so all captions share one row.
        winsLabel.setBounds(winsPos.x, playedSessionsLabel.getY(), widthWins, fontHeight * GameConstants.RATIO_1920);
        winsValLabel.setBounds(winsPos.x, winsPos.y, widthWins, height - fontHeight * GameConstants.RATIO_1920);

        failsLabel.setBounds(failsPos.x, winsLabel.getY(), widthFailed, fontHeight * GameConstants.RATIO_1920);
        failsValLabel.setBounds(failsPos.x, failsPos.y, widthFailed, height - fontHeight * GameConstants.RATIO_1920);

        leadersBoardLabel.setBounds(leadersBoardPos.x, failsLabel.getY(), leadersBoardWidth, fontHeight * GameConstants.RATIO_1920);
        // Centred across the cell. Vertically it starts from the midpoint between the cell bottom
        // and the caption row, then drops by 0.35 rather than 0.5 of the icon height, so the
        // icon's centre sits 0.15 of its height above that midpoint.
        leadersBoardSpritePos = new Vector2(leadersBoardPos.x + leadersBoardWidth * 0.5f - leadersBoardSpriteSize.x * 0.5f, leadersBoardPos.y + (leadersBoardLabel.getY() - leadersBoardPos.y) * 0.5f - leadersBoardSpriteSize.y * 0.35f);

        playerRatingLabel.setBounds(playerRatingPos.x, failsLabel.getY(), playerRatingWidth, fontHeight * GameConstants.RATIO_1920);
        playerRatingValLabel.setBounds(playerRatingPos.x, playerRatingPos.y, playerRatingWidth, height - fontHeight * GameConstants.RATIO_1920);
    }

    /**
     * Only the leaders board cell is hit-tested, with inclusive edges, and touchDown must use the
     * same coordinates as pos. Positions exist only after setPos has run.
     */
    public boolean checkTouch(Vector2 touchDown) {
        if(touchDown.x >= leadersBoardPos.x && touchDown.x <= leadersBoardPos.x + leadersBoardWidth
                && touchDown.y >= leadersBoardPos.y && touchDown.y <= leadersBoardPos.y + height) {
            isLeadersBoardTouched = true;
            return true;
        }
        return false;
    }

    /**
     * Called on release to clear the flag set by checkTouch.
     */
    public void endTouch() {
        isLeadersBoardTouched = false;
    }

    public boolean isLeadersBoardTouched() {
        return isLeadersBoardTouched;
    }

    /**
     * Returns the same vector object that was passed to setPos.
     */
    public Vector2 getPos() {
        return pos;
    }
}
