/*
 * Reads the language code of the locale in the context's current resource configuration.
 */
package com.zalmemex.turnbased.warsteps.utils;

import android.content.Context;

public class ActivityUtils {

    public static String getCurrentLangSymbol(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

}
