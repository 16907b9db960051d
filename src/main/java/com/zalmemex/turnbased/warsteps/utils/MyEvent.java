/*
 * Event name strings, grouped by topic: virtual currency, soldiers and skins, multiplayer starts,
 * level progress and completion, user accounts, and online promo, shop, army and item purchases.
 */
package com.zalmemex.turnbased.warsteps.utils;

public interface MyEvent {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * available to any implementor or importer.
     */
    String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";

    String SELECT_SKIN = "select_skin";
    String BUY_NEW_SOLDIER = "buy_new_soldier";
    String HEAL_SOLDIER = "heal_soldier";

    /**
     * One start event per multiplayer mode: Bluetooth, online and hot seat; the completion events
     * below add career.
     */
    String MULTIPLAYER_STARTED_BP = "multiplayer_started_bluetooth";
    String MULTIPLAYER_STARTED_ONLINE = "multiplayer_started_online";
    String MULTIPLAYER_STARTED_HOT_SEAT = "multiplayer_started_hot_seat";

    String LEVEL_STARTED = "level_started";
    String LEVEL_UP = "level_up";

    String LEVEL_COMPLETE_CAREER = "level_complete_career";
    String LEVEL_COMPLETE_BLUETOOTH = "level_complete_bluetooth";
    String LEVEL_COMPLETE_ONLINE = "level_complete_online";
    String LEVEL_COMPLETE_HOT_SEAT = "level_complete_hot_seat";

    String USER_REGISTRATION = "user_registration";
    String USER_SIGN_IN = "user_sing_in";

    String ONLINE_PROMO_CODE_ACTIVATED = "online_promo_code_activated";

    String OPEN_ONLINE_PROMO_SCREEN = "open_online_promo_screen";
    String OPEN_ONLINE_SHOP_SCREEN = "open_online_shop_screen";
    String OPEN_ONLINE_ARMY_SCREEN = "open_online_army_screen";

    String PLAY_AGAIN = "play_again";
    String BUY_ONLINE_ITEM_BOOST = "buy_online_item_boost";
    String BUY_ONLINE_ITEM_SKIN = "buy_online_item_skin";
}
