/*
 * Carries the outcome of opening a fortune box, mapped to and from JSON by Gson: a ShopItem, an
 * amount, an already-received flag and a timestamp for when the box is available. The fields are
 * package-private and can be read and changed through the getters and setters.
 */
package com.zalmemex.turnbased.warsteps.api.models;

import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.google.gson.annotations.SerializedName;

public class BoxFortuneOpenResponse {

    @SerializedName("shopItem")
    ShopItem shopItem;

    /**
     * Boxed Long, so it can be null when the JSON has no such key, while the primitive amount and
     * flag fall back to 0 and false.
     */
    @SerializedName("boxFortuneAvailableTimestamp")
    Long boxFortuneAvailableTimestamp;

    @SerializedName("amount")
    int amount;

    /**
     * The JSON key is alreadyReceived and the field is isAlreadyReceived; the accessors are
     * isAlreadyReceived and setAlreadyReceived.
     */
    @SerializedName("alreadyReceived")
    boolean isAlreadyReceived;

    /**
     * The only constructor sets all four fields; with no no-argument constructor, Gson creates
     * instances without calling this one.
     */
    public BoxFortuneOpenResponse(ShopItem shopItem, Long boxFortuneAvailableTimestamp, int amount, boolean isAlreadyReceived) {
        this.shopItem = shopItem;
        this.boxFortuneAvailableTimestamp = boxFortuneAvailableTimestamp;
        this.amount = amount;
        this.isAlreadyReceived = isAlreadyReceived;
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
    }

    public Long getBoxFortuneAvailableTimestamp() {
        return boxFortuneAvailableTimestamp;
    }

    public void setBoxFortuneAvailableTimestamp(Long boxFortuneAvailableTimestamp) {
        this.boxFortuneAvailableTimestamp = boxFortuneAvailableTimestamp;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isAlreadyReceived() {
        return isAlreadyReceived;
    }

    public void setAlreadyReceived(boolean alreadyReceived) {
        isAlreadyReceived = alreadyReceived;
    }
}
