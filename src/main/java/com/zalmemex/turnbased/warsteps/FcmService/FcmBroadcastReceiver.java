/*
 * Receives a broadcast whose extras carry a Firebase message, wraps those extras in a
 * RemoteMessage and logs its notification title if it has one. When a context is present it passes
 * the message to FcmService.onBroadcastMessageReceived, which posts the notification.
 */
package com.zalmemex.turnbased.warsteps.FcmService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class FcmBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = FcmBroadcastReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "------------> onReceive() FcmBroadcastReceiver");
        Bundle data = intent.getExtras();
        RemoteMessage remoteMessage = new RemoteMessage(data);
       if(remoteMessage.getNotification() != null) {
           Log.d(TAG, "-----------> remoteMessage: " + remoteMessage.getNotification().getTitle());
       }else{
            Log.e(TAG, "-----------> remoteMessage.getNotification() is null !");
       }

        if(context != null) {
            FcmService.onBroadcastMessageReceived(remoteMessage, context);
        }
        // For an ordered broadcast, this stops delivery to receivers of lower priority once the
        // message has been handed on.
        abortBroadcast();
    }

}
