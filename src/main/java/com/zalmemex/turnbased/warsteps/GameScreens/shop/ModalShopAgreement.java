/*
 * Shows a full-screen purchase confirmation for one shop item: a dimmed screen, an outer and an
 * inner panel, the item icon, name and price, a question line, and No/Yes buttons. The item's name
 * and type pick the icon and display name in the constructor, which also computes the whole
 * centred layout once. Touch handling takes two calls: checkTouch records the pressed button, or
 * closes the modal on a touch outside the panel, and touchEnd then reports the choice to the
 * listener. Releasing Yes shows a loading wheel until setShowLoadingWheel hides it.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.LoadingWheel;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class ModalShopAgreement extends Actor {
    /**
     * closeModal is called when No is released or when a touch lands outside the panel;
     * agreeClicked is called when Yes is released.
     */
    public interface ModalClickListener {
        void closeModal();
        void agreeClicked();
    }
    /**
     * Set by checkTouch, then read and cleared by touchEnd.
     */
    MenuButton touchedButton;
    ModalClickListener modalClickListener;
    /**
     * Draws the two filled panels between batch.end and batch.begin in draw.
     */
    ShapeRenderer shapeRenderer;
    Color bgColor = Color.valueOf("#0f2400");
    Color bgItemColor = Color.valueOf("#273a1a");

    float paddingTop = 25f * GameConstants.RATIO_1920;
    float paddingTopBig = 50f * GameConstants.RATIO_1920;
    float paddingSmall = 20f * GameConstants.RATIO_1920;
    /**
     * The inner panel is the widest text plus innerPaddingHorizontal; the outer panel adds
     * paddingHorizontal on each side of that.
     */
    float innerPaddingHorizontal = 150f * GameConstants.RATIO_1920;
    float paddingHorizontal = 300f * GameConstants.RATIO_1920;
    float paddingBetweenCash = 20f * GameConstants.RATIO_1920;


    ShopItem shopItem;

    Texture bgTexture;
    Vector2 bgTextureSize;

    String itemFullName;
    boolean isItemSkin;
    MySprite itemSprite;
    Vector2 itemSpritePos;
    Vector2 itemSpriteSize;
    MySprite bgSkinSprite;
    Vector2 bgSkinSpriteSize;

    MySprite cashSprite;
    Vector2 cashSpritePos;
    Vector2 cashSpriteSize;

    Label nameLabel;
    Label descriptionLabel;
    Label priceLabel;
    Label questionLabel;

    MenuButton noButton;
    MenuButton yesButton;
    LoadingWheel loadingWheel;

    Vector2 pos;
    Vector2 size;
    Vector2 innerBlockPos;
    Vector2 innerBlockSize;

    public ModalShopAgreement(ShopItem shopItemPar, ModalClickListener modalClickListenerPar) {
        shopItem = shopItemPar;
        modalClickListener = modalClickListenerPar;

        shapeRenderer = new ShapeRenderer();

        bgTexture = new Texture(GfxUtils.extractPixmapFromTextureRegion(
                GameAssetManager.getGuiPixSprite("pauseBackground").getTexture()
        ));
        bgTextureSize = new Vector2(
                bgTexture.getWidth()*GameConstants.RATIO_1920,
                bgTexture.getHeight()*GameConstants.RATIO_1920);

        // The item type string is compared against the skin enum constant's name.
        isItemSkin = shopItem.getType().equals(ShopItem.ItemType.skin.name());
        // This default icon stays when the name matches none of the four boost names and the item
        // is not a skin.
        itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_yellow");
        if (shopItemPar.getName().equals(ShopItem.ItemName.BOOST_AID.name())) {
            itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_aid");
            itemFullName = MainGameActivity.getString("fistAidKid");
        }
        else if (shopItemPar.getName().equals(ShopItem.ItemName.BOOST_HEALTH.name())) {
            itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_red");
            itemFullName = MainGameActivity.getString("health");
        }
        else if (shopItemPar.getName().equals(ShopItem.ItemName.BOOST_WALKS.name())) {
            itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_green");
            itemFullName = MainGameActivity.getString("walks");
        }
        else if (shopItemPar.getName().equals(ShopItem.ItemName.BOOST_AIM.name())) {
            itemSprite = GameAssetManager.getGuiPixSprite("boost_ic_blue");
            itemFullName = MainGameActivity.getString("aiming");
        }
        else if (isItemSkin) {
            bgSkinSprite = GameAssetManager.getGuiPixSprite("skin_item_bg");
            bgSkinSpriteSize = new Vector2(
                    bgSkinSprite.getWidth()*GameConstants.RATIO_1920,
                    bgSkinSprite.getHeight()*GameConstants.RATIO_1920);

            // The skin icon is looked up by item name for the player's team.
            itemSprite = GameConstants.getBoostSprite(shopItemPar.getName(), GameConstants.PLAYER_TEAM);

            if (shopItemPar.getName().equals(ShopItem.ItemName.SKIN_RECRUIT.name())) {
                itemFullName = MainGameActivity.getString("skin")+" 'Recruit'";
            }
            else if (shopItemPar.getName().equals(ShopItem.ItemName.SKIN_RIFLEMAN.name())) {
                itemFullName = MainGameActivity.getString("skin")+" 'Rifleman'";
            }
            else if (shopItemPar.getName().equals(ShopItem.ItemName.SKIN_MGUNNER.name())) {
                itemFullName = MainGameActivity.getString("skin")+" 'M.Gunner'";
            }
            else if (shopItemPar.getName().equals(ShopItem.ItemName.SKIN_SNIPER.name())) {
                itemFullName = MainGameActivity.getString("skin")+" 'Sniper'";
            }
        }

        cashSprite = GameAssetManager.getGuiPixSprite("money_ic");
        itemSpriteSize = new Vector2(
                itemSprite.getWidth()*GameConstants.RATIO_1920,
                itemSprite.getHeight()*GameConstants.RATIO_1920);
        cashSpriteSize = new Vector2(
                cashSprite.getWidth()*GameConstants.RATIO_1920,
                cashSprite.getHeight()*GameConstants.RATIO_1920);

        BitmapFont font65 = GameAssetManager.getInstance().get(
                "fonts/XC0_65.fnt", BitmapFont.class);
        font65.setUseIntegerPositions(false);
        font65.getData().setScale(GameConstants.RATIO_1920);
        TextureRegion fontRegion = font65.getRegion();
        fontRegion.getTexture().setFilter(
                Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        BitmapFont font42 = GameAssetManager.getInstance().get(
                "fonts/XC0_40_3.fnt", BitmapFont.class);
        font42.setUseIntegerPositions(false);
        font42.getData().setScale(GameConstants.RATIO_1920);
        fontRegion = font42.getRegion();
        fontRegion.getTexture().setFilter(
                Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font65, null);
        Label.LabelStyle labelStyleSmall = new Label.LabelStyle(font42, null);
        nameLabel = new Label(itemFullName, labelStyle);
        descriptionLabel = new Label("", labelStyle);
        priceLabel = new Label(String.valueOf(shopItemPar.getPrice()), labelStyle);
        questionLabel = new Label(MainGameActivity.getString("buy")+" ?", labelStyleSmall);

        noButton = new MenuButton(
                MainGameActivity.getString("buttonNo"),
                200f * GameConstants.RATIO_1920,
                true);
        noButton.setName("buttonNo");
        yesButton = new MenuButton(
                MainGameActivity.getString("buttonYes"),
                200f * GameConstants.RATIO_1920,
                false);
        yesButton.setName("buttonYes");

        // The inner width is the larger of the measured name width and the description width.
        float innerBlockWidth = Math.max(
                GfxUtils.getTextFontWidth(font65, nameLabel.getText().toString()),
                GfxUtils.getTextFontWidth(font65, descriptionLabel.getText().toString())*GameConstants.RATIO_1920);
        // The first three paddingTop gaps sit above the icon, between the icon and the name, and
        // between the description and the cash row; the fourth leaves room below the cash row.
        // paddingSmall separates the name from the description.
        innerBlockSize = new Vector2(
                innerBlockWidth + innerPaddingHorizontal,
                paddingTop*4f + paddingSmall +
                        itemSpriteSize.y + nameLabel.getHeight() +
                        descriptionLabel.getHeight() +
                        cashSpriteSize.y);
        // The height adds paddingTop at the top and bottom, paddingTopBig above and below the
        // question, and the question and button heights. With a ratio of 1, an inner block of
        // 400×300, a 40-high question and 80-high buttons, the size is 1000 × 570.
        size = new Vector2(
                innerBlockSize.x + paddingHorizontal*2,
                innerBlockSize.y + paddingTop*2 + paddingTopBig*2 + questionLabel.getHeight() + noButton.getHeight());
        // Centred on screen: on a 1920×1080 screen, a 1000×570 modal sits at (460, 255).
        pos = new Vector2(
                GameConstants.SCREEN_WIDTH_PX*0.5f - size.x*0.5f,
                GameConstants.SCREEN_HEIGHT_PX*0.5f - size.y*0.5f);
        // The inner block is centred horizontally and hangs paddingTop below the outer top edge.
        innerBlockPos = new Vector2(
                GameConstants.SCREEN_WIDTH_PX*0.5f - innerBlockSize.x*0.5f,
                pos.y + size.y - paddingTop - innerBlockSize.y);

        itemSpritePos = new Vector2(
                GameConstants.SCREEN_WIDTH_PX*0.5f - itemSpriteSize.x*0.5f,
                innerBlockPos.y + innerBlockSize.y - itemSpriteSize.y - paddingTop);

        // The label spans the inner block's width, so centre alignment centres the item name
        // within it.
        nameLabel.setBounds(
                innerBlockPos.x,
                itemSpritePos.y - nameLabel.getHeight() - paddingTop,
                innerBlockSize.x,
                nameLabel.getHeight());
        nameLabel.setAlignment(Align.center);

        // The price text, the gap and the icon are centred as one unit, with the icon at the right
        // end. For example, text 60 wide, a gap of 20 and a 40-wide icon give a width of 120;
        // centred on x 960 that starts at 900, and the icon lands at 980.
        float cashBlockWidth = GfxUtils.getTextFontWidth(font65, priceLabel.getText().toString()) + paddingBetweenCash + cashSpriteSize.x;
        Vector2 cashBlockPos = new Vector2(
                GameConstants.SCREEN_WIDTH_PX*0.5f - cashBlockWidth*0.5f,
                nameLabel.getY() - paddingSmall - descriptionLabel.getHeight() - paddingTop - cashSpriteSize.y);

        cashSpritePos = new Vector2(
                cashBlockPos.x + cashBlockWidth - cashSpriteSize.x,
                cashBlockPos.y);
        // The price text is vertically centred on the money icon.
        priceLabel.setPosition(
                cashBlockPos.x,
                cashSpritePos.y + cashSpriteSize.y*0.5f - priceLabel.getHeight()*0.5f);

        // The question spans the full modal width, paddingTopBig below the inner block.
        questionLabel.setBounds(
                pos.x,
                innerBlockPos.y - paddingTopBig - questionLabel.getHeight(),
                size.x,
                questionLabel.getHeight());
        questionLabel.setAlignment(Align.center);

        // No sits in the bottom-left corner and Yes in the bottom-right, both inset by paddingTop.
        noButton.setPosition(new Vector2(
                pos.x + paddingTop, pos.y + paddingTop
        ));
        yesButton.setPosition(new Vector2(
                pos.x + size.x - yesButton.getFullWidth() - paddingTop, pos.y + paddingTop
        ));
        loadingWheel = new LoadingWheel();
        // The wheel sits 20 scaled units left of Yes and starts hidden.
        loadingWheel.setPos(new Vector2(
                yesButton.getXpos() - loadingWheel.getSize().x - 20f * GameConstants.RATIO_1920,
                yesButton.getYpos()
        ));
        loadingWheel.setShow(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // A copy keeps the batch's original tint so it can be restored after drawing with the
        // actor's colour.
        Color batchColor = batch.getColor().cpy();
        Color actorColor = getColor();
        batch.setColor(actorColor.r, actorColor.g, actorColor.b, actorColor.a);

        // Covers the whole screen, taking a source rectangle as wide as the scaled texture and as
        // tall as the screen.
        batch.draw(bgTexture,
                0f, 0f, 0f, 0f,
                GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX,
                1f, 1f, 0f,
                0, 0,
                (int)bgTextureSize.x, GameConstants.SCREEN_HEIGHT_PX,
                false, false);
        // The batch is ended so ShapeRenderer can fill the panels, then restarted. This puts the
        // panels above the dimming layer and below everything drawn afterwards.
        batch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(bgColor);
        shapeRenderer.rect(pos.x, pos.y, size.x, size.y);

        shapeRenderer.setColor(bgItemColor);
        shapeRenderer.rect(innerBlockPos.x, innerBlockPos.y, innerBlockSize.x, innerBlockSize.y);
        shapeRenderer.end();

        batch.begin();
        // The skin backing goes first at the icon's position, at its own size, so the icon draws
        // on top of it.
        if (isItemSkin) {
            batch.draw(bgSkinSprite.getTexture(),
                    itemSpritePos.x, itemSpritePos.y,
                    bgSkinSpriteSize.x, bgSkinSpriteSize.y);
        }
        batch.draw(itemSprite.getTexture(),
                itemSpritePos.x, itemSpritePos.y,
                itemSpriteSize.x, itemSpriteSize.y);
        batch.draw(cashSprite.getTexture(), cashSpritePos.x, cashSpritePos.y, cashSpriteSize.x, cashSpriteSize.y);
        nameLabel.draw(batch, 1f);
        priceLabel.draw(batch, 1f);
        questionLabel.draw(batch, 1f);
        noButton.draw(batch);
        yesButton.draw(batch);

        loadingWheel.draw(batch);

        // Restores the tint copied at the start.
        batch.setColor(batchColor.r, batchColor.g, batchColor.b, batchColor.a);
    }
    /**
     * Returns true when the touch is consumed: a hit on a button, or any touch outside the panel,
     * which also closes the modal. A touch inside the panel that misses both buttons returns false
     * and leaves touchedButton unchanged. No is tested before Yes.
     */
    boolean checkTouch(Vector2 touchPos) {
        if (isMainBlockTouched(touchPos)) {
            if (noButton.checkTouch(touchPos)) {
                touchedButton = noButton;
                return true;
            }
            else if (yesButton.checkTouch(touchPos)) {
                touchedButton = yesButton;
                return true;
            }
            return false;
        }
        modalClickListener.closeModal();
        return true;
    }
    /**
     * The bounds are inclusive on every edge.
     */
    boolean isMainBlockTouched(Vector2 touchPos) {
        return touchPos.x >= pos.x && touchPos.x <= pos.x + size.x &&
                touchPos.y >= pos.y && touchPos.y <= pos.y + size.y;
    }
    /**
     * The pressed button is identified by the names set in the constructor. After a Yes release,
     * the listener is told before the wheel is shown. Clearing touchedButton makes a second call
     * do nothing until checkTouch records a new press.
     */
    public void touchEnd() {
        if (touchedButton != null) {
            if (touchedButton.getName().equals(noButton.getName())) {
                modalClickListener.closeModal();
            }
            else if (touchedButton.getName().equals(yesButton.getName())) {
                modalClickListener.agreeClicked();
                loadingWheel.setShow(true);
            }
            touchedButton.endTouch();
            touchedButton = null;
        }
    }

    /**
     * touchEnd only ever turns the wheel on; this is the way to turn it off.
     */
    public void setShowLoadingWheel(boolean showNow) {
        loadingWheel.setShow(showNow);
    }
}
