/*
 * Process-wide holder for the app's default SharedPreferences. It stores the push-request expiry,
 * whether the push request was shown, saved Bluetooth devices as one string, and arbitrary longs.
 * init must run before getInstance, which returns null until then. Each setter writes with apply,
 * so the value is readable at once while the disk write happens in the background.
 */
package com.zalmemex.turnbased.warsteps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences
{
    private static final String SAVED_BT_DEVICES = "saved_bt_devices";

    private static AppPreferences instance;
    private SharedPreferences sharedPrefs;

    private static final String SHOW_REQUEST_PUSH_EXPIRE = "show_request_push_expire";
    private static final String IS_REQUEST_PUSH_SHOWED = "is_request_push_showed";

    private AppPreferences(Context context) {

        // The application context is used so this long-lived holder does not keep a passed
        // Activity alive.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new AppPreferences(context);
    }

    public void setShowRequestPushExpire(long expire) {
        sharedPrefs.edit().putLong(SHOW_REQUEST_PUSH_EXPIRE, expire).apply();
    }

    public void setIsRequestPushShowed(boolean showed) {
        sharedPrefs.edit().putBoolean(IS_REQUEST_PUSH_SHOWED, showed).apply();
    }

    public long getShowRequestPushExpire() {
        // -1 means no expiry was ever stored, the same default getLong uses.
        return sharedPrefs.getLong(SHOW_REQUEST_PUSH_EXPIRE, -1);
    }

    public boolean getIsRequestPushShowed() {
        return sharedPrefs.getBoolean(IS_REQUEST_PUSH_SHOWED, false);
    }

    public void putLong(String key, long value) {
        sharedPrefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return sharedPrefs.getLong(key, -1);
    }

    public void setSavedBtDevices(String devices) {
        sharedPrefs.edit().putString(AppPreferences.SAVED_BT_DEVICES, devices).apply();
    }

    public String getSavedBtDevices() {
        // Null when no devices were ever saved.
        return sharedPrefs.getString(AppPreferences.SAVED_BT_DEVICES, null);
    }
}
