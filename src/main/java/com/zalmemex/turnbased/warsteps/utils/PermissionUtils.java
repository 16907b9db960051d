/*
 * Reports whether the app currently holds the given Android runtime permission by comparing
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED; it does not request it.
 */
package com.zalmemex.turnbased.warsteps.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean checkPermission(Activity activity, String permission){
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
