/*
 * Callbacks for the keyboard opening and closing, registered via setKeyboardShowListener.
 */
package com.zalmemex.turnbased.warsteps.utils;

public interface KeyboardShowListener {
    void onKeyboardOpened();
    void onKeyboardClosed();
}
