/*
 * Lays out, draws and routes touches for a two-column list of shop or inventory rows on a
 * stretched background. initShopItems builds a ShopListItem for each item/amount pair, places rows
 * left then right in turn, and sets the block's height to fit them. setLeftTopPosY later moves the
 * same rows. In inventory mode a SessionBoostBlock sits above the rows, and the touch, blocking
 * and clear-button methods keep rows in step with the boosts that block holds. setIsInventory,
 * setShopItemClickListener and setIsChangeButtonColor take effect only if called before
 * initShopItems, because rows copy those values when they are built.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.inventory.SessionBoostBlock;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemAmount;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopBlock {

    private final static String TAG = ShopBlock.class.toString();

    /**
     * The caller's list object from initShopItems; addInventoryItem changes amounts in it and
     * appends to it before rebuilding the rows from it.
     */
    List<ShopItemAmount> shopItemAmounts;
    ArrayList<ShopListItem> shopListItems = new ArrayList<>();

    /**
     * Spacing is scaled by GameConstants.RATIO_1920, as are the font and the background size.
     */
    float paddingLeft = 30 * GameConstants.RATIO_1920;
    float paddingLeftBig = 50 * GameConstants.RATIO_1920;
    float paddingTop = 30 * GameConstants.RATIO_1920;

    /**
     * size is the caller's vector, and initShopItems overwrites its y, so the caller sees the new
     * height; leftBottomPos is always kept at leftTopPos.y minus size.y.
     */
    Vector2 leftTopPos, leftBottomPos, size;
    boolean isInventory = false;
    /**
     * Kept so a rebuild started by addInventoryItem blocks unaffordable rows the same way as the
     * first build.
     */
    int userCash = 0;
    boolean isChangeButtonColor = true;

    ShopListItem.ShopItemClickListener shopItemClickListener;

    BitmapFont font;
    Texture bgTexture;
    Vector2 bgTextureSize;
    MySprite cashSprite;

    SessionBoostBlock sessionBoostBlock;

    public ShopBlock(Vector2 leftTopPos, Vector2 size) {
        this.leftTopPos = leftTopPos;
        this.size = size;

        // Y grows upward here, so the bottom edge sits size.y below the top edge.
        leftBottomPos = new Vector2(leftTopPos.x, leftTopPos.y - size.y);

        // The font is the instance the asset manager returns, so the scale and linear filter set
        // here apply wherever that same instance is drawn.
        font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The sprite's pixels are copied into a Texture owned by this block; the Pixmap can be
        // disposed at once because the Texture already holds the uploaded data.
        Pixmap pixmap1 = GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("green_bg").getTexture());
        bgTexture = new Texture(pixmap1);
        pixmap1.dispose();
        bgTextureSize = new Vector2(bgTexture.getWidth() * GameConstants.RATIO_1920, bgTexture.getHeight() * GameConstants.RATIO_1920);

        cashSprite = GameAssetManager.getGuiPixSprite("money_ic");

        Vector2 sessionBoostPos = new Vector2(leftTopPos.x + paddingLeftBig, leftTopPos.y - paddingTop);
        // Created here, so sessionBoostBlock is never null afterwards; initShopItems and
        // setLeftTopPosY only move it.
        sessionBoostBlock = new SessionBoostBlock(sessionBoostPos, false, ScreenEnum.SHOP_SCREEN);
    }

    public void draw(Batch batch) {
        // The source region is size.x wide and bgTextureSize.y tall, taken from the texture's
        // corner, and it is fitted into the whole size.x by size.y rectangle of the block.
        batch.draw(bgTexture, leftBottomPos.x, leftBottomPos.y, 0, 0, size.x, size.y, 1, 1, 0, 0, 0,
                (int) size.x, (int) bgTextureSize.y, false, false);

        for (ShopListItem shopListItem : shopListItems) {
            shopListItem.draw(batch);
        }

        // The boost block is drawn only in inventory mode, after the rows, so it appears on top of
        // them.
        if (isInventory) {
            sessionBoostBlock.draw(batch);
        }

    }

    public void initShopItems(List<ShopItemAmount> shopItemAmounts, int userCash) {
        this.shopItemAmounts = shopItemAmounts;
        this.userCash = userCash;
        // The rows being replaced are no longer drawn, so their own textures can go.
        for (ShopListItem oldItem : shopListItems) {
            oldItem.dispose();
        }
        shopListItems = new ArrayList<>();

        // In shop mode rows start paddingTop below the top edge; in inventory mode that padding is
        // added back, the boost block is placed at the top edge, and rows start just under it.
        Vector2 shopItemLeftTopPos = new Vector2(leftTopPos.x + paddingLeftBig, leftTopPos.y - paddingTop);

        if (isInventory) {
            shopItemLeftTopPos.y += paddingTop;

            if (sessionBoostBlock == null) {
                sessionBoostBlock = new SessionBoostBlock(shopItemLeftTopPos, false, ScreenEnum.SHOP_SCREEN);
            } else {
                sessionBoostBlock.setLeftTopPos(shopItemLeftTopPos);
            }

            shopItemLeftTopPos.y -= sessionBoostBlock.getSize().y;
        }

        int count = 1;
        float finalYSize = 0f;

        // Odd counts place a row in the left column and point the next row to the right column at
        // the same y; even counts close a row and start the next one below it. With three items of
        // height h, item 1 goes left, item 2 goes right and adds h + paddingTop, and item 3 goes
        // left and adds h + paddingTop through the last-item case.
        for (ShopItemAmount shopItemAmount : shopItemAmounts) {
            ShopItem shopItem = shopItemAmount.getShopItem();
            ShopListItem shopListItem = new ShopListItem(shopItem, bgTexture, cashSprite, font, shopItemLeftTopPos);
            shopListItem.setAmount(shopItemAmount.getAmount());
            shopListItem.setIsInventory(isInventory);
            shopListItems.add(shopListItem);
            shopListItem.setShopItemClickListener(shopItemClickListener);
            shopListItem.setIsChangeButtonColor(isChangeButtonColor);

            // Only shop mode blocks rows by price; a price equal to the cash is still allowed.
            if (!isInventory && userCash < shopItem.getPrice()) {
                shopListItem.setIsBlocked(true);
            }

            if (count % 2 == 0) {
                shopItemLeftTopPos = new Vector2(leftTopPos.x + paddingLeftBig, shopListItem.getLeftBottomPos().y - paddingTop);
                // The row height is taken from the right-hand item that closes the row.
                finalYSize += shopListItem.getSize().y + paddingTop;
            } else {
                shopItemLeftTopPos = new Vector2(leftTopPos.x + size.x - shopListItem.getSize().x - paddingLeftBig, shopItemLeftTopPos.y);

                // The last item left alone in the left column would not close a row, so its row
                // height is added here, or after the loop when it is the only item.
                if (count == shopItemAmounts.size() && count > 1) {
                    finalYSize += shopListItem.getSize().y + paddingTop;
                }
            }

            count++;
        }

        if (shopListItems.size() == 1) {
            finalYSize += shopListItems.get(0).getSize().y + paddingTop;
        }

        // The bottom margin is paddingTop in shop mode; in inventory mode the boost block's height
        // is added instead. An empty list leaves the block exactly this tall.
        finalYSize += isInventory ? sessionBoostBlock.getSize().y : paddingTop;

        size.y = finalYSize;
        leftBottomPos.y = leftTopPos.y - size.y;
    }

    /**
     * Проходит по всем ShopItem и добавляет в sessionBoostBlock только те, эллементы, которые есть в переданом массиве
     * @param sessionBoostItemsNames список названий айтемов для буста
     */
    public void initSessionBoostItems(ArrayList<String> sessionBoostItemsNames) {

        Gdx.app.log(TAG, "--------> initSessionBoostItems() sessionBoostItemsNames.size = " + sessionBoostItemsNames.size());

        ArrayList<ShopItem> selectedShopItems = new ArrayList<>();

        // Every row whose name matches is added once for each time its name appears in the list,
        // in the order of the names; names with no matching row are dropped.
        for (String boostName : sessionBoostItemsNames) {
            for (ShopListItem shopListItem : shopListItems) {
                ShopItem shopItem = shopListItem.getShopItem();
                if (shopItem != null) {
                    if (shopItem.getName().equals(boostName)) {
                        selectedShopItems.add(shopItem);
                    }
                } else {
                    Gdx.app.error(TAG, "-------> shopItem is null !");
                }
            }
        }

        sessionBoostBlock.initSessionBoostItems(selectedShopItems);
    }

    public void updateBlockStatus(int userCash) {
        for (ShopListItem shopListItem : shopListItems) {
            // Uses the same rule as initShopItems, a price above the cash blocks the row, but it
            // also applies in inventory mode.
            shopListItem.setIsBlocked(shopListItem.getShopItem().getPrice() > userCash);
        }
    }

    public void setShopItemClickListener(ShopListItem.ShopItemClickListener shopItemClickListener) {
        this.shopItemClickListener = shopItemClickListener;
    }

    public boolean checkTouch(Vector2 touchPos) {
        // The first row that claims the touch ends the search; the boost block is asked only in
        // inventory mode and only when no row claimed it.
        for (ShopListItem shopListItem : shopListItems) {
            if (shopListItem.checkTouch(touchPos)) {
                return true;
            }
        }

        if (isInventory && sessionBoostBlock.checkTouch(touchPos)) {
            return true;
        }

        return false;
    }

    public void endTouch() {
        boolean isShopItemClearButtonTouched = false;

        for (ShopListItem shopListItem : shopListItems) {
            if (shopListItem.isTouched()) {
                // Touches on a row's own button, any touch outside inventory mode, and touches
                // while the boost block has no active slot select nothing here.
                if (shopListItem.getIsButtonTouched() || !isInventory || !sessionBoostBlock.isActive()) {

                } else {
                    if (!shopListItem.isBlocked()) {
                        // The request goes out asynchronously, and all rows are unblocked and
                        // their clear buttons hidden at once, before the server answers.
                        callSelectBoostItemApi(shopListItem.getShopItem());

                        unblockAllInventoryItems();
                        hideShopItemsClearButtons();
                    } else {
                        // The message is picked by the item's type, in upper or lower case.
                        if (shopListItem.getShopItem().getType().contains("BOOST") || shopListItem.getShopItem().getType().contains("boost")) {
                            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("errorAlreadySelected"));
                        } else {
                            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("errorCantSelect"));
                        }
                    }
                }


                if (isInventory && shopListItem.getIsButtonTouched()) {
                    isShopItemClearButtonTouched = true;
                }

                shopListItem.endTouch();
            }
        }

        // After a boost-slot touch, or after a row's clear button was pressed, blocking is
        // recomputed from the boosts now held; only the slot touch also shows the clear buttons
        // again.
        if (isInventory && sessionBoostBlock.isTouched()) {
            sessionBoostBlock.endTouch();

            checkInventoryItemAlreadySelected();
            showShopItemsClearButtons();
        } else if (isInventory && isShopItemClearButtonTouched) {
            checkInventoryItemAlreadySelected();
        }

    }

    /**
     * Repeats the layout walk of initShopItems with a new top y, changing only each row's y; size
     * and the stored leftTopPos stay as they are.
     */
    public void setLeftTopPosY(float yPos) {
        Vector2 shopItemLeftTopPos = new Vector2(leftTopPos.x + paddingLeftBig, yPos - paddingTop);
        leftBottomPos.y = yPos - size.y;

        if (isInventory) {
            shopItemLeftTopPos.y += paddingTop;

            if (sessionBoostBlock == null) {
                sessionBoostBlock = new SessionBoostBlock(shopItemLeftTopPos, false, ScreenEnum.SHOP_SCREEN);
            } else {
                sessionBoostBlock.setLeftTopPos(shopItemLeftTopPos);
            }

            shopItemLeftTopPos.y -= sessionBoostBlock.getSize().y;
        }

        int count = 1;
        for (ShopListItem shopListItem : shopListItems) {
            shopListItem.setLeftTopPosY(shopItemLeftTopPos.y);

            if (count % 2 == 0) {
                shopItemLeftTopPos = new Vector2(leftTopPos.x + paddingLeftBig, shopListItem.getLeftBottomPos().y - paddingTop);
            } else {
                shopItemLeftTopPos = new Vector2(leftTopPos.x + size.x - shopListItem.getSize().x - paddingLeftBig, shopItemLeftTopPos.y);
            }

            count++;
        }
    }

    /**
     * Отправляет запрос на сервер для добавления выбранного буст айтема. Если сервер вернул ошибку или пустой результат,
     * все Item в блоке деактивируются
     * @param shopItem айтем магазина, имя которого содержит BOOST
     */
    private void callSelectBoostItemApi(ShopItem shopItem) {
        // The check uses the item's name, not its type, so a row whose type says boost but whose
        // name does not is turned away here and all boost slots are deactivated.
        if (!shopItem.getName().contains("BOOST") && !shopItem.getName().contains("boost")) {
            Gdx.app.error(TAG, "-------> selectBoostItem() only boost items allowed!");
            sessionBoostBlock.deactivateAllItems();
            return;
        }

        MainGameActivity.getRestService().selectBoostItem(shopItem.getName()).enqueue(new Callback<MyResponse<SuccessDto, ErrorApi>>() {
            @Override
            public void onResponse(Call<MyResponse<SuccessDto, ErrorApi>> call, Response<MyResponse<SuccessDto, ErrorApi>> response) {
                // A response with no body leaves the boost block unchanged.
                if (response.body() == null) return;

                MyResponse<SuccessDto, ErrorApi> responseResult = response.body();
                SuccessDto successDto = responseResult.getResult();

                // A result puts the item into the boost block's active slot; an error, or a body
                // with neither result nor error, deactivates every slot.
                if (responseResult.getResult() != null) {
                    sessionBoostBlock.setShopItemForActiveItem(shopItem);

                    Gdx.app.log(TAG, "----------> selectBoostItem() success ! responseResult.getResult() = " + successDto.getStatus());
                } else if (responseResult.getError() != null) {
                    ErrorApi errorApi = responseResult.getError();

                    sessionBoostBlock.deactivateAllItems();

                    Gdx.app.error(TAG, "-------> selectBoostItem() responseResult.getError() = " + errorApi.getMessage());
                } else {
                    sessionBoostBlock.deactivateAllItems();

                    Gdx.app.error(TAG, "-------> selectBoostItem() unknown error #1");
                }

            }

            @Override
            public void onFailure(Call<MyResponse<SuccessDto, ErrorApi>> call, Throwable t) {
                // A network failure is only logged, so the boost block keeps whatever state it had
                // when the request was sent.
                Gdx.app.error(TAG, "-------> onFailure() selectBoostItem ");
            }
        });
    }

    private void checkInventoryItemAlreadySelected() {
        Gdx.app.log(TAG, "----------> checkInventoryItemAlreadySelected()");

        if (sessionBoostBlock.isActive()) {
            // есть буст, блокируем все шкурки и выбранные бусты

            ArrayList<String> selectedShopItemsNames = sessionBoostBlock.getSelectedShopItemsNames();
            // Counts how many times each name is selected, for example two selected HP entries
            // give HP → 2.
            HashMap<String, Integer> selectedShopItemsMap = new HashMap<>();

            for (String selectedItemName : selectedShopItemsNames) {
                if (selectedShopItemsMap.containsKey(selectedItemName)) {
                    int count = selectedShopItemsMap.get(selectedItemName);
                    selectedShopItemsMap.put(selectedItemName, count + 1);
                } else {
                    selectedShopItemsMap.put(selectedItemName, 1);
                }
            }

            // When a boost is active every row is first unblocked, then blocked again if this rule
            // holds.
            for (ShopListItem shopListItem : shopListItems) {
                shopListItem.setIsBlocked(false);

                for (String selectedItemName : selectedShopItemsNames) {
                    if (shopListItem.getShopItem().getName().equals(selectedItemName)) {
                        int itemsCount = selectedShopItemsMap.get(selectedItemName);

                        Gdx.app.log("ShopBlock", "--------> shopListItem.getName() = " + shopListItem.getShopItem().getName() + " | selectedItemName = " + selectedItemName + " | itemsCount = " + itemsCount + " | shopListItem.getAmount() = " + shopListItem.getAmount());

                        // A selected row is blocked only when its selected count equals its amount
                        // exactly: with two copies selected, a row holding 2 is blocked and a row
                        // holding 3 stays free.
                        if (shopListItem.getAmount() == itemsCount) {
                            shopListItem.setIsBlocked(true);
                        }
                    } else if (shopListItem.getShopItem().getName().contains("SKIN") || shopListItem.getShopItem().getName().contains("skin")) {
                        shopListItem.setIsBlocked(true);
                    }
                }
            }

        }

        // Runs whether or not a boost is active, so every unblocked row ends up selectable.
        for (ShopListItem shopListItem : shopListItems) {
            if (!shopListItem.isBlocked()) {
                shopListItem.setIsSelectable(true);
            }
        }
    }

    public void showShopItemsClearButtons() {
        ArrayList<String> selectedShopItemsNames = sessionBoostBlock.getSelectedShopItemsNames();

        for (ShopListItem shopListItem : shopListItems) {
            boolean isSelected = false;

            // Rows whose name matches any selected boost get a red clear button; all others have
            // their button hidden.
            for (String selectedItemName : selectedShopItemsNames) {
                if (shopListItem.getShopItem().getName().equals(selectedItemName)) {
                    shopListItem.setShowButton(true);
                    shopListItem.setButtonText(MainGameActivity.getString("clear"));
                    shopListItem.setButtonTextColor(Color.WHITE);
                    shopListItem.setButtonColor(Color.valueOf("#3a0000"), Color.valueOf("#540000"));
                    isSelected = true;
                }
            }

            if (!isSelected) {
                shopListItem.setShowButton(false);
            }
        }

        for (ShopListItem shopListItem : shopListItems) {
            if (!shopListItem.isBlocked()) {
                shopListItem.setIsSelectable(true);
            }
        }
    }

    private void hideShopItemsClearButtons() {
        for (ShopListItem shopListItem : shopListItems) {
            shopListItem.setShowButton(false);
        }

        // Blocked rows keep whatever selectable state they already had; only unblocked rows are
        // made unselectable.
        for (ShopListItem shopListItem : shopListItems) {
            if (!shopListItem.isBlocked()) {
                shopListItem.setIsSelectable(false);
            }
        }
    }

    /**
     * Removes the blocks set by price or by selection, so the next
     * checkInventoryItemAlreadySelected starts from unblocked rows.
     */
    private void unblockAllInventoryItems() {
        for ( ShopListItem shopListItem : shopListItems ) {
            shopListItem.setIsBlocked(false);
        }
    }

    public Vector2 getLeftBottomPos() {
        return leftBottomPos;
    }

    public Vector2 getSize() {
        return size;
    }

    /**
     * Adds count, which may be negative, to every row with that name; shopItemAmounts keeps its
     * old amounts.
     */
    public void updateItemsCount(String itemName, int count) {
        for (ShopListItem shopListItem : shopListItems) {
            if (shopListItem.getShopItem().getName().equals(itemName)) {
                shopListItem.setAmount(shopListItem.getAmount()+count);
            }
        }
    }

    /**
     * Returns the first row's item with that name, or null when no row matches.
     */
    public ShopItem getShopItemByName(String shopItemName) {
        for (ShopListItem shopListItem : shopListItems) {
            if (shopListItem.getShopItem().getName().equals(shopItemName)) {
                return shopListItem.getShopItem();
            }
        }

        return null;
    }

    public ArrayList<ShopItem> getSessionBoostItems() {
     return sessionBoostBlock.getSelectedBoostItems();

    }

    public void setIsInventory(boolean isInventory) {
        this.isInventory = isInventory;
    }

    /**
     * A known name raises the amount by one both in the rows and in shopItemAmounts, so a later
     * rebuild keeps the new count.
     */
    public void addInventoryItem(ShopItem shopItem) {
        boolean itemAlreadyPresent = false;

        for (ShopListItem existedItem : shopListItems) {
            if (existedItem.getShopItem().getName().equals(shopItem.getName())) {
                existedItem.setAmount(existedItem.getAmount() + 1);
                itemAlreadyPresent = true;
            }
        }
        // The list that a rebuild below reads keeps the same count.
        for (ShopItemAmount itemAmount : shopItemAmounts) {
            if (itemAmount.getShopItem().getName().equals(shopItem.getName())) {
                itemAmount.setAmount(itemAmount.getAmount() + 1);
            }
        }

        if (!itemAlreadyPresent) {

            // New items are appended and the list rebuilt inside Gdx.app.postRunnable, so the
            // rebuild runs on the rendering thread before the next frame instead of on the
            // caller's thread.
            Gdx.app.postRunnable(() -> {
                ShopItemAmount newShopItemAmount = new ShopItemAmount(1, shopItem);
                shopItemAmounts.add(newShopItemAmount);

                initShopItems(shopItemAmounts, userCash);
            });

        }

    }

    /**
     * Rows read this value only when initShopItems creates them.
     */
    public void setIsChangeButtonColor(boolean isChangeButtonColor) {
        this.isChangeButtonColor = isChangeButtonColor;
    }

    public void clearBoostItem(String boostShopItemName) {
        sessionBoostBlock.clearBoostItem(boostShopItemName);
    }

}
