/*
 * Receives a Firebase push delivered as a broadcast and rebuilds a RemoteMessage from the intent
 * extras. It logs whether the message carries a notification payload, then hands it to
 * FcmService.onBroadcastMessageReceived to post it. Finally it aborts the broadcast so it goes no
 * further.
 */
package com.zalmemex.turnbased.warsteps.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

// как только получили broadcast message отменяем его (abortBroadcast())
public class FcmBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = FcmBroadcastReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "------------> onReceive() FcmBroadcastReceiver");

        RemoteMessage remoteMessage = new RemoteMessage(intent.getExtras());
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "-----------> remoteMessage: " + remoteMessage.getNotification().getTitle());
        } else {
            Log.e(TAG, "-----------> remoteMessage.getNotification() is null !");
        }

        if (context != null) {
            FcmService.onBroadcastMessageReceived(remoteMessage, context);
        }

        // Aborting only affects ordered broadcasts: receivers of lower priority never see this
        // one.
        abortBroadcast();
    }
}
