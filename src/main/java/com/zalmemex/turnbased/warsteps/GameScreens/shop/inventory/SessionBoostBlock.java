/*
 * Lays out and runs a row of session boost slots. The row has a title label, four SessionBoostItem
 * slots spaced to its right, and an optional change button after the last slot. The constructor
 * places everything from leftTopPos, the measured title width and the first slot's size;
 * setLeftTopPos later redoes the slot and label layout. Touches work in two phases: checkTouch
 * records a hit and endTouch acts on it, either activating the touched slot or opening the shop
 * screen, whose back callback refills the slots. Callers then fill the active slot and read or
 * clear the chosen items.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.shop.inventory;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.ShopScreen;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import java.util.ArrayList;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;

public class SessionBoostBlock {
    /**
     * Vertical margin above and below the slots, so the block height is the slot height plus twice
     * this value.
     */
    float topPadding = RATIO_1920 * 25f;
    /**
     * Gap between the title and the first slot, between slots, and before the change button.
     */
    float itemsPadding = RATIO_1920 * 40f;
    Vector2 leftTopPos;
    Vector2 leftBottomPos;
    Vector2 sessionBoostItemSize;
    ArrayList<SessionBoostItem> sessionBoostItems;
    Label labelTitle;
    /**
     * width spans from leftTopPos.x to the right edge of the fourth slot and does not include the
     * change button.
     */
    float width, height;
    /**
     * Measured width of the title text, reused by getSessionBoostItem to place the first slot
     * again.
     */
    float fontWidth;
    MenuButton changeButton;
    /**
     * Set by a hit in checkTouch and consumed by endTouch, so endTouch does nothing unless
     * checkTouch hit first.
     */
    boolean isTouched = false;
    boolean isShowChangeButton = false;
    boolean isBoostItemsClickable = true;
    ScreenEnum currentScreen;


    public SessionBoostBlock(final Vector2 leftTopPos, boolean isSmallFont, final ScreenEnum currentScreen) {
        this.leftTopPos = leftTopPos;
        this.currentScreen = currentScreen;
        BitmapFont font65 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        // The small font replaces the default font, and the same scaling and filtering are then
        // applied to whichever font was chosen.
        if(isSmallFont) {
            font65 = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
        }

        font65.setUseIntegerPositions(false);
        font65.getData().setScale(RATIO_1920);
        font65.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Label.LabelStyle labelStyle65 = new Label.LabelStyle(font65, null);


        labelTitle = new Label(MainGameActivity.getString("selectSessionBoosts"), labelStyle65);


        sessionBoostItems = new ArrayList<>();
        SessionBoostItem sessionBoostItem1 = new SessionBoostItem(false);
        // For example, a 100-unit slot height with a 25-unit padding gives a height of 150.
        height = sessionBoostItem1.getSize().y + topPadding*2;
        // The label is centred on the block's middle line, at y = top - height/2 - labelHeight/2.
        labelTitle.setPosition(leftTopPos.x, leftTopPos.y - height*0.5f - labelTitle.getHeight()*0.5f);
        fontWidth = GfxUtils.getTextFontWidth(font65, labelTitle.getText().toString());
        // The first slot starts one gap after the title text and is vertically centred in the
        // block.
        sessionBoostItem1.setLeftBottomPos(new Vector2(leftTopPos.x + fontWidth + itemsPadding,
                this.leftTopPos.y - height*0.5f - sessionBoostItem1.getSize().y*0.5f));
        sessionBoostItems.add(sessionBoostItem1);


        SessionBoostItem sessionBoostItem2 = new SessionBoostItem(false);
        sessionBoostItem2.setLeftBottomPos(new Vector2(sessionBoostItem1.getLeftBottomPos().x + sessionBoostItem1.getSize().x + itemsPadding,
                sessionBoostItem1.getLeftBottomPos().y));
        sessionBoostItems.add(sessionBoostItem2);

        SessionBoostItem sessionBoostItem3 = new SessionBoostItem(false);
        // All slots use the first slot's size because every slot is built from the same border
        // sprite.
        sessionBoostItem3.setLeftBottomPos(new Vector2(sessionBoostItem2.getLeftBottomPos().x + sessionBoostItem1.getSize().x + itemsPadding,
                sessionBoostItem1.getLeftBottomPos().y));
        sessionBoostItems.add(sessionBoostItem3);

        SessionBoostItem sessionBoostItem4 = new SessionBoostItem(false);
        sessionBoostItem4.setLeftBottomPos(new Vector2(sessionBoostItem3.getLeftBottomPos().x + sessionBoostItem1.getSize().x + itemsPadding,
                sessionBoostItem1.getLeftBottomPos().y));
        sessionBoostItems.add(sessionBoostItem4);

        sessionBoostItemSize = sessionBoostItem1.getSize();
        // For example, with left 0, fourth slot x 700 and slot width 100, the width is 800.
        width = sessionBoostItem4.getLeftBottomPos().x + sessionBoostItem1.getSize().x - leftTopPos.x;

        changeButton = new MenuButton(MainGameActivity.getString("change"), 400, 1);
        // The button sits one gap after the fourth slot and is vertically centred on the slot row.
        changeButton.setPosition(new Vector2(sessionBoostItem4.getLeftBottomPos().x + sessionBoostItem1.getSize().x + itemsPadding,
                sessionBoostItem1.getLeftBottomPos().y + sessionBoostItem1.getSize().y*0.5f - changeButton.getHeight()*0.5f));
    }

    public void draw(Batch batch) {
        labelTitle.draw(batch, 1f);
        for(SessionBoostItem item : sessionBoostItems) {
            item.draw(batch);
        }
        if(isShowChangeButton) {
            changeButton.draw(batch);
        }
    }

    public Vector2 getSize() {
        return new Vector2(width, height);
    }

    public Vector2 getLeftTopPos() {
        return leftTopPos;
    }

    /**
     * Slots are tested before the button and the method returns on the first hit, so a touch that
     * lands on a slot never reaches the button test.
     */
    public boolean checkTouch(Vector2 touchPos) {
        if(isBoostItemsClickable) {
            for (SessionBoostItem item : sessionBoostItems) {
                if (item.checkTouch(touchPos)) {
                    isTouched = true;
                    return true;
                }
            }
        }
        if(isShowChangeButton) {
            if (changeButton.checkTouch(touchPos)) {
                isTouched = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Every slot is deactivated before its own endTouch runs, so only the slot touched in this
     * gesture ends up active.
     */
    public void endTouch() {
        if(isTouched) {
            isTouched = false;
            for(SessionBoostItem item : sessionBoostItems) {
                item.setActive(false);
                item.endTouch();
            }
            // When the change button was touched, it opens the shop screen with a listener.
            // onBackPressed refills the slots from the returned list, and onBuyShopItem does
            // nothing.
            if(changeButton.isTouched()) {
                changeButton.endTouch();
                ScreenManager.getInstance().loadShopScreen(new ShopScreen.ShopListener() {
                    @Override
                    public void onBackPressed(ArrayList<ShopItem> shopItems, int totalBoostSessionCost) {
                        initSessionBoostItems(shopItems);
                    }

                    @Override
                    public void onBuyShopItem(ShopItem shopItem) {

                    }
                }, true, currentScreen);
                ScreenManager.getInstance().showScreen(ScreenEnum.SHOP_SCREEN);
            }
        }
    }

    public boolean isActive() {
        for(SessionBoostItem item : sessionBoostItems) {
            if(item.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns the item to each slot that is currently active and then deactivates that slot.
     */
    public void setShopItemForActiveItem(ShopItem shopItem) {
        for(SessionBoostItem item : sessionBoostItems) {
            if(item.isActive()) {
                item.setShopItem(shopItem);
                item.setActive(false);
            }
        }
    }

    /**
     * Fills slots in list order. Items beyond the fourth are ignored, and slots past the end of a
     * shorter list keep their current item.
     */
    public void initSessionBoostItems(ArrayList<ShopItem> shopItems) {
        int i = 0;
        for(ShopItem shopItem : shopItems) {
            if(i < sessionBoostItems.size()) {
                sessionBoostItems.get(i).setShopItem(shopItem);
            }
            i++;
        }
    }

    public void deactivateAllItems() {
        for(SessionBoostItem item : sessionBoostItems) {
            item.setActive(false);
        }
    }

    /**
     * Slots without an item are skipped, so the result can hold fewer than four names.
     */
    public ArrayList<String> getSelectedShopItemsNames() {
        ArrayList<String> selectedShopItemsName = new ArrayList<>();
        for(SessionBoostItem item : sessionBoostItems) {
            if(item.getShopItem() != null) {
                selectedShopItemsName.add(item.getShopItem().getName());
            }
        }
        return selectedShopItemsName;
    }

    /**
     * Always returns one entry per slot, four in all, with null for empty slots.
     */
    public ArrayList<ShopItem> getSelectedBoostItems() {
        ArrayList<ShopItem> selectedShopItems = new ArrayList<>();
        for(SessionBoostItem item : sessionBoostItems) {
            selectedShopItems.add(item.getShopItem());
        }
        return selectedShopItems;
    }

    public boolean isTouched() {
        return isTouched;
    }

    /**
     * Clears only the first slot whose item has this name. Later slots with the same name keep
     * their item, and if nothing matches, nothing changes.
     */
    public void clearBoostItem(String boostItemName) {
        boolean isCleared = false;
        for(SessionBoostItem item : sessionBoostItems) {
            if(!isCleared && item.getShopItem() != null) {
                if (item.getShopItem().getName().equals(boostItemName)) {
                    item.setShopItem(null);
                    isCleared = true;
                }
            }
        }
    }

    /**
     * Re-lays the slots left to right, with each placement chained from the previous slot.
     * prevItemPos ends as the last slot's position, and width is not recomputed.
     */
    public void setLeftTopPos(Vector2 leftTopPos) {
        this.leftTopPos = leftTopPos;
        Vector2 prevItemPos = new Vector2();
        if(!sessionBoostItems.isEmpty()) {
            SessionBoostItem prevItem = null;
            for(int i = 0; i < sessionBoostItems.size(); i++) {
                prevItem = getSessionBoostItem(leftTopPos, i, prevItem);
                prevItemPos = prevItem.getLeftBottomPos();
            }

        }
        labelTitle.setPosition(leftTopPos.x, leftTopPos.y - height*0.5f - labelTitle.getHeight()*0.5f);
        // The button keeps its current x; only its y is recentred on the slot row.
        changeButton.setPosition(new Vector2(changeButton.getXpos(), prevItemPos.y + sessionBoostItemSize.y*0.5f - changeButton.getHeight()*0.5f));
    }

    /**
     * Slot 0 is placed after the title; every later slot goes one gap to the right of prevItem.
     * The method returns the slot just placed so the caller can pass it back in as prevItem on the
     * next call.
     */
    private SessionBoostItem getSessionBoostItem(Vector2 leftTopPos, int i, SessionBoostItem prevItem) {
        SessionBoostItem sessionBoostItem = sessionBoostItems.get(i);
        if(i == 0) {
            sessionBoostItem.setLeftBottomPos(new Vector2(leftTopPos.x + fontWidth + itemsPadding,
                    this.leftTopPos.y - height*0.5f - sessionBoostItems.get(0).getSize().y*0.5f));
            prevItem = sessionBoostItem;
        } else {
            sessionBoostItem.setLeftBottomPos(new Vector2(prevItem.getLeftBottomPos().x + prevItem.getSize().x + itemsPadding,
                    prevItem.getLeftBottomPos().y));
            prevItem = sessionBoostItem;
        }
        return prevItem;
    }

    public void setShowChangeButton(boolean isShowChangeButton) {
        this.isShowChangeButton = isShowChangeButton;
    }

    /**
     * When this is false, checkTouch skips the slots, so only the change button can register a
     * touch.
     */
    public void setBoostItemsClickable(boolean isBoostItemsClickable) {
        this.isBoostItemsClickable = isBoostItemsClickable;
    }
}
