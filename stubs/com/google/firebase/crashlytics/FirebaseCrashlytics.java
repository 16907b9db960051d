/*
 * Plain stand-in for Firebase Crashlytics (com.google.firebase), a crash-report service that no
 * registry here serves: this is not that library. Written for this project from its caller
 * (services/FcmService): log lines go to the Android log instead of a crash report.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
