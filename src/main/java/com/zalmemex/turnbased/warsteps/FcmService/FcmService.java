/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that reopen
 * AndroidLauncher. Messages come either through onMessageReceived or, from FcmBroadcastReceiver,
 * through the static onBroadcastMessageReceived. Both lead to sendNotification, which builds a
 * launch intent carrying the data payload and takes title, body, group tag, count and image from
 * the data map, or else from the notification block. It then configures one
 * NotificationCompat.Builder, and buildNotification posts it after making sure the channel exists.
 * With an image URL, the notification is posted at once and posted again from a network thread
 * once the downloaded image has been cropped to a square large icon.
 */
package com.zalmemex.turnbased.warsteps.FcmService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.AndroidLauncher;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.R;
import com.zalmemex.turnbased.warsteps.utils.AppExecutors;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.NotificationUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class FcmService extends FirebaseMessagingService {
    private static final String TAG = FcmService.class.toString();
    /**
     * Notifications are keyed by tag plus this fixed id, so a new message with the same tag
     * replaces the one shown, while different tags show side by side.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "---------> New token: " + token);
        // The token is forwarded only when both the device id and the rest service exist.
        // Otherwise it is only logged and goes no further here.
        if (GameConstants.ANDROID_DEVICE_ID != null && MainGameActivity.getRestService() != null) {
            Log.d(TAG, "--------> initPushToken() call #1");
            FcmService.initPushToken(token);
        }else{
            Gdx.app.error(TAG,"---------> --> initPushToken() call error #1");
        }
    }
    public static void initPushToken(String token){
        NotificationUtils.initPushToken(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "---------> onMessageReceived()");
        sendNotification(remoteMessage, this);
    }

    /**
     * Static entry for messages relayed by FcmBroadcastReceiver. It records a Crashlytics log
     * line, then follows the same path as onMessageReceived.
     */
    public static void onBroadcastMessageReceived(RemoteMessage remoteMessage, Context context) {
        Log.d(TAG, "----------------> onBroadcastMessageReceived() FcmService");

        FirebaseCrashlytics.getInstance().log("4 ) " + TAG + ": onMessageReceived");

        sendNotification(remoteMessage, context);
    }

    /**
     * Precedence: a non-empty data map wins over the notification block. A count below 1 becomes
     * 1. An image URL causes two posts of the same builder: one right away and one after the image
     * download.
     */
    private static void sendNotification(RemoteMessage payload, Context context) {
        Log.d(TAG, "--------------> sendNotification() FcmService");

        Log.d(TAG, "--------------> ... sending notification ...");

            String msgId = payload.getMessageId();

            Map<String, String> notificationData = payload.getData();
            // With SINGLE_TOP and CLEAR_TOP, an AndroidLauncher already at the top of the task
            // gets the intent through onNewIntent instead of being created again, and activities
            // above an existing instance are closed. MAIN and LAUNCHER make the intent match the
            // app's launcher entry.
            Intent intent = new Intent(context, AndroidLauncher.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

           if (notificationData != null && !notificationData.isEmpty()) {
              Log.d(TAG, "----------> foreach data:");
                // Every data entry becomes a string extra, so the activity can read the same keys
                // from its intent.
                for (Map.Entry<String, String> entry : notificationData.entrySet()) {
                   Log.d(TAG, "----------> key = " + entry.getKey() + " | value = " + entry.getValue());
                  intent.putExtra(entry.getKey(), entry.getValue());
                }

               if(notificationData.containsKey("uri")){

                   // Uri.parse does no validation, so any string under "uri" becomes the intent's
                   // data.
                   Uri uri = Uri.parse(notificationData.get("uri"));
                   intent.setData(uri);
               }

            }else{
                Log.e(TAG, "----------> data is empty !");
           }

            // Extras don't tell intents apart, so each notification gets its own request code to
            // keep its own PendingIntent and extras. Android 12
            // and later require FLAG_IMMUTABLE or FLAG_MUTABLE to be chosen.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis() /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            RemoteMessage.Notification notification = payload.getNotification();

        // Empty strings and -1 mark values that were not set. The count is raised to 1 later if
        // nothing larger is found.
        String title = "", body = "", tag = "";
        int notifCount = -1;
        String imageUrl = "";
        // A data payload takes precedence over the notification payload
        if(!notificationData.isEmpty()){
            Log.e(TAG, "---------> payload.notification is null !");
           Map<String, String> notificationDataMap = payload.getData();
           Log.d(TAG, "----------> notificationDataMap:");
                title = notificationDataMap.get("title");
                body = notificationDataMap.get("body");
                tag = notificationDataMap.get("tag");
                imageUrl = notificationDataMap.get("image");
                String badge = notificationDataMap.get("badge");
                if(badge != null && !TextUtils.isEmpty(badge)) {
                    notifCount = Integer.parseInt(badge);
                }
                String notificationCountFromDataPayload = notificationDataMap.get("notification_count");
                if(notificationCountFromDataPayload != null && !TextUtils.isEmpty(notificationCountFromDataPayload)) {
                    notifCount =  Integer.parseInt(notificationCountFromDataPayload);
                }
                 Log.d(TAG, "--------> notificationDataMap.get(imageUrl) = " + notificationDataMap.get("imageUrl"));

        }else if(notification != null){
            Log.d(TAG, "----------> payload.notification is not null !");
            title = notification.getTitle();
            body = notification.getBody();
             tag = notification.getTag();
             Log.d(TAG, "--------> notification.getImageUrl() = " + notification.getImageUrl());
            if(notification.getImageUrl() != null) {
                imageUrl = notification.getImageUrl().toString();
            }
                if(notification.getNotificationCount() != null) {
                    notifCount =  notification.getNotificationCount();;
                }
        }else{
            tag = "default";
        }


     Log.d(TAG, "-----------> title = " + title + " | body = " + body);
     Log.d(TAG, "------------> notifCount = " + notifCount);



        // The same channel id is passed to buildNotification, which creates that channel on
        // Android O and later.
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // This single builder is reused for every post below, including the one from the network
        // thread, so later setters change what the next build produces.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_push)
                        .setColor(context.getResources().getColor(R.color.push_bg))
                        .setColorized(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        // TextUtils.isEmpty also covers null, so a missing tag leaves the notification ungrouped.
        if(!TextUtils.isEmpty(tag)) {
            notificationBuilder.setGroup(tag);
        }
        // Counts of -1 or 0 both become 1, so the badge number is always at least 1.
        if(notifCount < 1){
            notifCount = 1;
       }

        notificationBuilder.setNumber(notifCount);
      Log.d(TAG, "------------> notifCount (after reinitilize) = " + notifCount);


        // The first post goes out without a large icon. setOnlyAlertOnce then keeps the re-post
        // under the same tag and id from sounding a second time.
        if(!TextUtils.isEmpty(imageUrl)) {
                buildNotification(notificationBuilder, context, channelId, notificationData, defaultSoundUri, payload, tag, true);
                notificationBuilder.setOnlyAlertOnce(true);
           try {
                   // The URI is built only to check the syntax. A URISyntaxException skips the
                   // download and posts the notification again without an image.
                   URI iconPathUri = new URI(imageUrl);
                    final String largeIconPath = imageUrl;
                    final String iconPathUrl = imageUrl;
                    final String notifTag = tag;
              Log.d(TAG, "------------> largeIconPath ="+ largeIconPath);
                Log.d(TAG, "--------------> iconPathUrl ="+ iconPathUrl);
                    // Load the image off the main thread and re-post the notification with a square large icon
                    AppExecutors.getInstanse().getNetworkIO().execute(new Runnable() {
                        @Override
                        public void run() {

                           try {
                               Bitmap bmp = Picasso.get()
                                       .load(Uri.parse(iconPathUrl))
                                       .get();
                               if (bmp != null) {
                                     Bitmap largeIcon;
                                     // Center-crops to a square as wide as the shorter side. For
                                     // 400x300, offset = round(200 - 150) = 50, giving a 300x300
                                     // square starting at x = 50. For 300x400, the same offset is
                                     // applied on y.
                                     if(bmp.getWidth() > bmp.getHeight()) {
                                           int offset = Math.round(bmp.getWidth() * 0.5f - bmp.getHeight() * 0.5f);
                                           largeIcon = Bitmap.createBitmap(bmp, offset, 0, bmp.getHeight(), bmp.getHeight());
                                    } else {
                                           int offset = Math.round(bmp.getHeight() * 0.5f - bmp.getWidth() * 0.5f);
                                           largeIcon = Bitmap.createBitmap(bmp, 0, offset, bmp.getWidth(), bmp.getWidth());
                                  }
                                     notificationBuilder.setLargeIcon(largeIcon);

                              Log.d(TAG, "-----------> bitmap (source) width = " + bmp.getWidth() + " | height = " + bmp.getHeight());
                             }

                              Log.d(TAG, "------------> notificationBuilder.setStyle()");
                               // The style is set and the notification re-posted even when Picasso
                               // returns no bitmap. In that case it goes out without a large icon.
                               notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(""));
                               buildNotification(notificationBuilder, context, channelId, notificationData, defaultSoundUri, payload, notifTag, true);
                           } catch (Exception ex) {
                                Log.e(TAG, "--------------> sendNotification().exception #1 = "+ ex.getMessage());
                               ex.printStackTrace();
                                buildNotification(notificationBuilder, context, channelId, notificationData, defaultSoundUri, payload, notifTag, true);
                           }
                      }
                });
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Log.e(TAG, "--------------> sendNotification().exception #2 = "+ e.getMessage());
                buildNotification(notificationBuilder, context, channelId, notificationData, defaultSoundUri, payload, tag, true);
            }
        }else{
           Log.e(TAG, "----------------> notification.getIcon() is null !");
            buildNotification(notificationBuilder, context, channelId, notificationData, defaultSoundUri, payload, tag, true);
        }
    }

    /**
     * Builds a Notification from the builder's current state and shows it. Every call in
     * sendNotification passes showBadge as true.
     */
    private static void buildNotification(NotificationCompat.Builder notificationBuilder, Context context, String channelId,  Map<String, String> notificationData, Uri defaultSoundUri,
            RemoteMessage payload, String tag, boolean showBadge) {
        String msgId = payload.getMessageId();
        Log.d(TAG, "------------> notifTag = " + tag);
        Log.d(TAG, "------------------> buildNotification() messageId = " + msgId);
        Notification notification = notificationBuilder.build();

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    // Calling createNotificationChannel again with an existing id keeps the
                    // importance and sound the user already has for that channel.
                    NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_HIGH);
                    channel.setShowBadge(showBadge);
                    channel.setSound(defaultSoundUri,audioAttributes);
                   manager.createNotificationChannel(channel);
                }

                // Posting with the same tag and id replaces the earlier notification instead of
                // adding a new one. Any exception from creating the channel or posting is caught
                // and reported through Gdx.app.error.
                manager.notify(tag, NOTIFICATION_ID, notification);
            } catch (Exception e) {
               Gdx.app.error(TAG, "---------> buildNotification exception = " + e.getMessage());
            }
        }
    }
}
