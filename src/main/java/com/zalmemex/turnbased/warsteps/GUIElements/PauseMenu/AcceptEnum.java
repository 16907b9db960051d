/*
 * Names which confirmation the yes/no dialog asks; EXIT_ACCEPT also answers a "no".
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

public enum AcceptEnum {
    MAIN_MENU_ACCEPT,
    PLAY_AGAIN_ACCEPT,
    BUY_SOLDIER_ACCEPT,
    EXIT_ACCEPT,
    EXIT_GAME_ACCEPT,
    BUY_HEAL_ACCEPT
}
