/*
 * Draws a profile header block: a background strip, an avatar, the player's name and rank, and the
 * account balance beside a money icon. The constructor loads assets, lays out every element from
 * the given top-left corner and fixes the block height from the avatar height. After construction,
 * the caller feeds it data through setUserInfo or updateAccount, can move it with setLeftTopPos,
 * and calls draw each frame. Positions use y-up coordinates, so each element's y is found by
 * subtracting from the top edge.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.profile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.user.UserInfoModel;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class UserBlock {
    /**
     * Both paddings are scaled by the 1920-based ratio, like every other pixel distance in this
     * class.
     */
    float paddingLeft = 20f * GameConstants.RATIO_1920;
    float paddingTop = 20f * GameConstants.RATIO_1920;
    Vector2 leftTopPos, size;
    Vector2 leftBottomPos;
    Texture bgTexture;
    Vector2 bgTextureSize;
    BitmapFont font;
    Label usernameLabel;
    Label accountLabel;
    Label rankLabel;
    MySprite userAvatarSprite;
    Vector2 userAvatarSize;
    Vector2 userAvatarPos;
    float usernameFontHeight;
    MySprite currencySprite;
    Vector2 currencySpriteSize;
    Vector2 currencySpritePos;

    /**
     * The caller's size vector is kept by reference and its y is overwritten at the end, so the
     * caller's own Vector2 changes too.
     */
    public UserBlock(Vector2 leftTopPos, Vector2 size) {
        this.leftTopPos = leftTopPos;
        this.size = size;

        // The background is copied out of a GUI sprite into its own Texture, and its scaled size
        // is kept for the source rectangle used in draw.
        bgTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(
                GameAssetManager.getGuiPixSprite("green_bg").getTexture()));
        bgTextureSize = new Vector2(
                bgTexture.getWidth() * GameConstants.RATIO_1920,
                bgTexture.getHeight() * GameConstants.RATIO_1920);

        BitmapFont font45 = GameAssetManager.getInstance().get(
                "fonts/roboto_45.fnt", BitmapFont.class);
        // Scale and filter are set on the font objects themselves, so every label built from them
        // draws at the scaled size with linear filtering.
        font45.setUseIntegerPositions(false);
        font45.getData().setScale(GameConstants.RATIO_1920);
        TextureRegion fontRegion = font45.getRegion();
        fontRegion.getTexture().setFilter(
                Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        font = GameAssetManager.getInstance().get(
                "fonts/XC0_65.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        fontRegion = font.getRegion();
        fontRegion.getTexture().setFilter(
                Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        Label.LabelStyle labelStyleBig = new Label.LabelStyle(font45, null);
        usernameLabel = new Label("Jane Doe (Player)", labelStyleBig);
        accountLabel = new Label("", labelStyle);
        rankLabel = new Label("", labelStyle);

        userAvatarSprite = GameAssetManager.getGuiPixSprite("EmptyAvatar");
        userAvatarSize = new Vector2(
                userAvatarSprite.getWidth() * GameConstants.RATIO_1920,
                userAvatarSprite.getHeight() * GameConstants.RATIO_1920);
        // The avatar sits in the top-left corner, inset by paddingLeft, with its bottom edge one
        // avatar height plus paddingTop below the top edge.
        userAvatarPos = new Vector2(
                this.leftTopPos.x + paddingLeft,
                this.leftTopPos.y - userAvatarSize.y - paddingTop);
        // The height of "T" is used as the cap height when placing text; it is kept so
        // setLeftTopPos can repeat the same layout.
        usernameFontHeight = GfxUtils.getTextFontHeight(font45, "T");
        // The username starts 25 scaled units to the right of the avatar, with its y one cap
        // height plus 10 below the avatar's top.
        usernameLabel.setPosition(
                userAvatarPos.x + userAvatarSize.x + 25f * GameConstants.RATIO_1920,
                userAvatarPos.y + userAvatarSize.y - usernameFontHeight - 10f * GameConstants.RATIO_1920);
        // The rank goes one cap height of the smaller font plus 25 below the username.
        rankLabel.setPosition(
                usernameLabel.getX(),
                usernameLabel.getY() - GfxUtils.getTextFontHeight(font, "T") - 25f * GameConstants.RATIO_1920);

        currencySprite = GameAssetManager.getGuiPixSprite("money_ic");
        currencySpriteSize = new Vector2(
                currencySprite.getWidth() * GameConstants.RATIO_1920,
                currencySprite.getHeight() * GameConstants.RATIO_1920);
        // The money icon is right-aligned 30 units inside the block's right edge, and its centre
        // is level with the middle of the username's cap height.
        currencySpritePos = new Vector2(
                this.leftTopPos.x + this.size.x - currencySpriteSize.x - 30f * GameConstants.RATIO_1920,
                usernameLabel.getY() + GfxUtils.getTextFontHeight(font, "T") * 0.5f - currencySpriteSize.y * 0.5f);
        // The x stays 0 until setUserInfo or updateAccount measures the text; only the y, at the
        // icon's vertical centre, is final here.
        accountLabel.setPosition(
                0,
                currencySpritePos.y + currencySpriteSize.y * 0.5f);
        // The block height comes from the avatar alone: with a ratio of 1 and a 100-pixel avatar,
        // the height is 100 + 2 × 20 = 140, whatever y was passed in.
        this.size.y = userAvatarSize.y + paddingTop * 2f;
        leftBottomPos = new Vector2(this.leftTopPos.x, this.leftTopPos.y - this.size.y);
    }

    public void draw(Batch batch) {
        // The source rectangle is as wide as the block in texels and as tall as the scaled texture
        // height, and it is stretched onto the size.x by size.y area. The background is drawn
        // first so the icons and labels paint over it.
        batch.draw(bgTexture,
                leftBottomPos.x, leftBottomPos.y, 0, 0,
                size.x, size.y, 1f, 1f,
                0,
                0, 0,
                (int)size.x, (int)bgTextureSize.y,
                false, false);
        batch.draw(userAvatarSprite.getTexture(), userAvatarPos.x, userAvatarPos.y, userAvatarSize.x, userAvatarSize.y);
        batch.draw(currencySprite.getTexture(), currencySpritePos.x, currencySpritePos.y, currencySpriteSize.x, currencySpriteSize.y);
        usernameLabel.draw(batch, 1f);
        rankLabel.draw(batch, 1f);
        accountLabel.draw(batch, 1f);
    }
    public void setUserInfo(UserInfoModel userInfo) {
        // The name line is formatted as "name (username)".
        usernameLabel.setText(userInfo.getName()+" ("+userInfo.getUsername()+")");
        rankLabel.setText(MainGameActivity.getString("userRank")+": "
                +userInfo.getRank().getName());
        accountLabel.setText(MainGameActivity.getString("userAccount") + " "+userInfo.getAccount());
        // The label is right-aligned against the money icon. For example, with the icon at x 800,
        // text 120 wide and a ratio of 1, x = 800 − 120 − 25 = 655. The y keeps the value set
        // earlier.
        accountLabel.setPosition(
                currencySpritePos.x - GfxUtils.getTextFontWidth(font, accountLabel.getText().toString()) - 25f * GameConstants.RATIO_1920,
                accountLabel.getY());
    }
    /**
     * Runs the constructor's layout again from a new corner, using the height already stored in
     * size. Each position gets a new Vector2, so a vector fetched earlier from getLeftBottomPos
     * does not follow the move.
     */
    public void setLeftTopPos(Vector2 leftTopPos) {
        this.leftTopPos = leftTopPos;

        leftBottomPos = new Vector2(this.leftTopPos.x, this.leftTopPos.y - this.size.y);

        userAvatarPos = new Vector2(
                this.leftTopPos.x + paddingLeft,
                this.leftTopPos.y - userAvatarSize.y - paddingTop);
        usernameLabel.setPosition(
                userAvatarPos.x + userAvatarSize.x + 25f * GameConstants.RATIO_1920,
                userAvatarPos.y + userAvatarSize.y - usernameFontHeight - 10f * GameConstants.RATIO_1920);
        rankLabel.setPosition(
                usernameLabel.getX(),
                usernameLabel.getY() - GfxUtils.getTextFontHeight(font, "T") - 25f * GameConstants.RATIO_1920);

        currencySpritePos = new Vector2(
                this.leftTopPos.x + size.x - currencySpriteSize.x - 30f * GameConstants.RATIO_1920,
                usernameLabel.getY() + GfxUtils.getTextFontHeight(font, "T") * 0.5f - currencySpriteSize.y * 0.5f);
        // Unlike in the constructor, the account x is measured here from whatever text the label
        // already holds.
        accountLabel.setPosition(
                currencySpritePos.x - GfxUtils.getTextFontWidth(font, accountLabel.getText().toString()) - 25f * GameConstants.RATIO_1920,
                currencySpritePos.y + currencySpriteSize.y * 0.5f);
    }
    /**
     * The text changes and the label's x is recomputed so its right end stays beside the money icon.
     */
    public void updateAccount(int newAccount) {
        accountLabel.setText(MainGameActivity.getString("userAccount") + " " + newAccount);
        // Only x is recomputed; y stays where the constructor or setLeftTopPos put it.
        accountLabel.setPosition(
                currencySpritePos.x - GfxUtils.getTextFontWidth(font, accountLabel.getText().toString()) - 25f * GameConstants.RATIO_1920,
                accountLabel.getY());
    }

    /**
     * Returns the live vector, whose y was replaced in the constructor by the computed block
     * height.
     */
    public Vector2 getSize() {
        return size;
    }

    public Vector2 getLeftBottomPos() {
        return leftBottomPos;
    }
}
