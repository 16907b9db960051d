/*
 * Lays out and draws a background panel that holds a "you can get" label and a two-column grid of
 * reward tiles. The constructor places the label relative to the top-left corner. initItems later
 * rebuilds the tiles from a server response and recomputes the panel's bottom edge and size.
 * setLeftTopPos repeats the same grid walk when the owner scrolls, moving the existing tiles
 * without recreating them. The bottom-left corner it exposes is what the owner checks to limit
 * scrolling.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GfxUtils.extractTextureFromRegion;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneResponseItem;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;

import java.util.ArrayList;
import java.util.List;

public class BoxFortuneItemsBlock {
    Vector2 leftTopPos;
    Vector2 leftBottomPos;
    float width;
    Texture bgTexture;
    Vector2 bgTextureSize;
    Label youGetLabel;
    /**
     * Serves as the gap between the panel edge and the label, between the label and the first row,
     * and between the two columns.
     */
    float paddingInside = 30 * RATIO_1920;
    float textHeight;
    ArrayList<BoxFortuneItem> boxFortuneItems;
    float verticalPadding;
    Vector2 bgItemsPos;
    Vector2 bgItemsSize;

    public BoxFortuneItemsBlock(Vector2 leftTopPos, float width) {
        this.leftTopPos = leftTopPos;
        this.width = width;

        bgTexture = extractTextureFromRegion(GameAssetManager.getGuiPixSprite("green_bg").getTexture());
        bgTextureSize = new Vector2(bgTexture.getWidth() * RATIO_1920, bgTexture.getHeight() * RATIO_1920);

        BitmapFont font = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class); //Font should have 'linear' filter to be rendered nice
        font.setUseIntegerPositions(false);
        font.getData().setScale(RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, null);
        youGetLabel = new Label(MainGameActivity.getString("youCanGet"), labelStyle);
        // The height of "T" places the label one text height plus padding below the top edge,
        // because a Label is positioned by its bottom-left corner.
        textHeight = GfxUtils.getTextFontHeight(font, "T");
        youGetLabel.setPosition(leftTopPos.x + paddingInside, leftTopPos.y - textHeight - paddingInside);

        ArrayList<ShopItem> shopItems = new ArrayList<>();

        Vector2 itemPos = new Vector2(youGetLabel.getX(), youGetLabel.getY() - paddingInside);
        // Splits the width into two columns after three paddings (left, middle, right); for
        // example width 1000 with padding 30 gives (1000 - 90) / 2 = 455 per column.
        float itemWidth = (width - paddingInside * 3) * 0.5f;

        boxFortuneItems = new ArrayList<>();
        int itemIndex = 0;

        verticalPadding = 40 * RATIO_1920;
        for (ShopItem shopItem : shopItems) {
            BoxFortuneItem boxItem = new BoxFortuneItem(shopItem, itemPos, 20, 1);
            boxFortuneItems.add(boxItem);

            // An even index moves the cursor one column right; an odd index wraps back to the
            // label's x and drops by the tile height plus verticalPadding.
            if (itemIndex % 2 == 0) {
                itemPos.x += paddingInside + itemWidth;
            } else {
                itemPos.x = youGetLabel.getX();
                itemPos.y -= boxItem.getSize().y + verticalPadding;
            }

            itemIndex++;
        }

        // bgItemsPos and leftBottomPos are set to the same Vector2 object.
        bgItemsPos = leftBottomPos = new Vector2(leftTopPos.x, itemPos.y);
        // The background spans from the top corner down to the cursor's final y.
        bgItemsSize = new Vector2(width, leftTopPos.y - leftBottomPos.y);
    }

    public void draw(Batch batch) {
        // Draws the background stretched over bgItemsSize with its bottom-left corner at
        // bgItemsPos.
        batch.draw(bgTexture, bgItemsPos.x, bgItemsPos.y,
                0, 0,
                bgItemsSize.x, bgItemsSize.y,
                1, 1, 0, 0, 0,
                (int)bgItemsSize.x, (int)bgTextureSize.y, false,
                false);

        // The label is drawn straight onto the batch at full parent alpha, not through a Stage.
        youGetLabel.draw(batch, 1);

        for (BoxFortuneItem fortuneItem : boxFortuneItems) {
            fortuneItem.draw(batch);
        }
    }

    public void setLeftTopPos(Vector2 leftTopPos) {
        this.leftTopPos = leftTopPos;
        // Every position is recomputed from the new top corner, so repeated scroll calls do not
        // build up offsets.
        youGetLabel.setPosition(leftTopPos.x + paddingInside, leftTopPos.y - textHeight - paddingInside);

        Vector2 itemPos = new Vector2(youGetLabel.getX(), youGetLabel.getY() - paddingInside);
        float itemWidth = (width - paddingInside * 3) * 0.5f;
        int itemIndex = 0;

        for (BoxFortuneItem fortuneItem : boxFortuneItems) {
            fortuneItem.setLeftTopPos(itemPos);

            if (itemIndex % 2 == 0) {
                itemPos.x += paddingInside + itemWidth;
            } else {
                itemPos.x = youGetLabel.getX();
                itemPos.y -= fortuneItem.getSize().y + verticalPadding;
            }

            itemIndex++;
        }

        // With an odd count the last row holds one tile, so the loop never dropped below it; this
        // extra drop puts the bottom edge under that row. For example, with 3 tiles the cursor
        // drops after index 1, ends at itemIndex 3, and drops once more here.
        if (itemIndex % 2 != 0) {
            itemPos.y -= boxFortuneItems.get(boxFortuneItems.size() - 1).getSize().y + verticalPadding;
        }

        // bgItemsSize is left as it is, because the grid's height depends only on the tile sizes
        // and not on where the top corner sits.
        bgItemsPos = leftBottomPos = new Vector2(leftTopPos.x, itemPos.y);
    }

    public Vector2 getLeftTopPos() {
        return leftTopPos;
    }

    public Vector2 getLeftBottomPos() {
        return leftBottomPos;
    }

    /**
     * Replaces the whole tile list. Layout starts from the label's current position, so it follows
     * the latest setLeftTopPos. For an empty list the bottom edge ends one padding below the
     * label.
     */
    public void initItems(ArrayList<BoxFortuneResponseItem> items) {
        Vector2 itemPos = new Vector2(youGetLabel.getX(), youGetLabel.getY() - paddingInside);
        float itemWidth = (width - paddingInside * 3) * 0.5f;

        boxFortuneItems = new ArrayList<>();
        int itemIndex = 0;

        verticalPadding = 40 * RATIO_1920;

        // Separate items by type
        ArrayList<BoxFortuneResponseItem> sortedItems = new ArrayList<>();
        List<BoxFortuneResponseItem> coinItems = new ArrayList<>();
        List<BoxFortuneResponseItem> boostItems = new ArrayList<>();
        List<BoxFortuneResponseItem> skinItems = new ArrayList<>();
        List<BoxFortuneResponseItem> financeOtherItems = new ArrayList<>();

        // A type outside the three named ones, including a null type, falls into the last group;
        // each group keeps the order of the response.
        for (BoxFortuneResponseItem boxItem : items) {
            String boxType = boxItem.getShopItem().getType();
            if ("money".equals(boxType)) {
                coinItems.add(boxItem);
            } else if ("boost".equals(boxType)) {
                boostItems.add(boxItem);
            } else if ("skin".equals(boxType)) {
                skinItems.add(boxItem);
            } else {
                financeOtherItems.add(boxItem);
            }
        }

        // Sort items in the desired order
        sortedItems.addAll(coinItems);
        sortedItems.addAll(boostItems);
        sortedItems.addAll(skinItems);
        sortedItems.addAll(financeOtherItems);

        for (BoxFortuneResponseItem shopItem : sortedItems) {
            // Each tile takes its drop chance and amount from the response entry.
            BoxFortuneItem boxItem = new BoxFortuneItem(shopItem.getShopItem(), itemPos, shopItem.getChance(), shopItem.getAmount());
            boxFortuneItems.add(boxItem);

            if (itemIndex % 2 == 0) {
                itemPos.x += paddingInside + itemWidth;
            } else {
                itemPos.x = youGetLabel.getX();
                itemPos.y -= boxItem.getSize().y + verticalPadding;
            }

            itemIndex++;
        }

        if (itemIndex % 2 != 0) {
            itemPos.y -= boxFortuneItems.get(boxFortuneItems.size() - 1).getSize().y + verticalPadding;
        }

        bgItemsPos = leftBottomPos = new Vector2(leftTopPos.x, itemPos.y);
        bgItemsSize = new Vector2(width, leftTopPos.y - leftBottomPos.y);
    }
}
