/*
 * Turns Firebase push messages into system notifications that reopen the game's launcher activity,
 * and forwards refreshed push tokens. The service callback and the static entry used by
 * FcmBroadcastReceiver both funnel into sendNotification. That method copies the data payload into
 * a launch intent and takes title, body, group tag, image and count from the data map, or else
 * from the notification payload. buildNotification then ensures the channel exists and posts the
 * result under the tag. With an image URL the notification is posted at once and posted again from
 * a network thread once the image has loaded.
 */
package com.zalmemex.turnbased.warsteps.services;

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
import java.util.Objects;

// FirebaseMessagingService класс, который обрабатываем пушы
public class FcmService extends FirebaseMessagingService {
    private static final String TAG = FcmService.class.toString();
    /**
     * Every notification is posted with this id, so only the tag separates them: a later push with
     * the same tag replaces the earlier one in the shade.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "---------> New token: " + token);

        // The token is forwarded only once both the device id and the REST service exist;
        // otherwise it is just logged and not kept here.
        if (GameConstants.ANDROID_DEVICE_ID != null && MainGameActivity.getRestService() != null) {
            Log.d(TAG, "--------> initPushToken() call #1");
            initPushToken(token);
        } else {
            Log.e(TAG, "---------> --> initPushToken() call error #1");
        }
    }

    public static void initPushToken(String token) {
        NotificationUtils.initPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "---------> onMessageReceived()");
        sendNotification(remoteMessage, FcmService.this);
    }

    public static void onBroadcastMessageReceived(RemoteMessage remoteMessage, Context context) {
        Log.d(TAG, "----------------> onBroadcastMessageReceived() FcmService");
        // The broadcast path also leaves a Crashlytics log entry before posting, which the service
        // path does not.
        FirebaseCrashlytics.getInstance().log("4 ) " + TAG + ": onMessageReceived");
        sendNotification(remoteMessage, context);
    }

    // отправка уведомления в notification панель
    private static void sendNotification(RemoteMessage remoteMessage, Context context) {
        Log.d(TAG, "--------------> sendNotification() FcmService");
        Log.d(TAG, "--------------> ... sending notification ...");

        String messageId = remoteMessage.getMessageId();
        Map<String, String> data = remoteMessage.getData();

        // SINGLE_TOP with CLEAR_TOP reuses a running AndroidLauncher and closes activities above
        // it, delivering this intent to it rather than stacking a new instance.
        Intent intent = new Intent(context, AndroidLauncher.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (data != null && !data.isEmpty()) {
            Log.d(TAG, "----------> foreach data:");
            for (Map.Entry<String, String> m : data.entrySet()) {
                Log.d(TAG, "----------> key = " + m.getKey() + " | value = " + m.getValue());
                // Each data pair becomes a string extra, so the launched activity can read the
                // whole payload; a "uri" entry is also set as the intent's data below.
                intent.putExtra(m.getKey(), m.getValue());
            }

            if (data.containsKey("uri")) {
                String uri = data.get("uri");
                intent.setData(Uri.parse(uri));
            }
        } else {
            Log.e(TAG, "----------> data is empty !");
        }

        // Intents that differ only in extras would share one PendingIntent under one request
        // code, so each push's message id gives its own: an older notification keeps its data.
        final PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.getActivity(context, Objects.hashCode(messageId) /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getActivity(context, Objects.hashCode(messageId) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // These defaults stand when no payload supplies a value; a count of -1 means none was
        // given and is raised to 1 further down.
        String title = "";
        String body = "";
        String tag = "default"; // group tag
        String imageUrl = "";
        int notificationCount = -1;
        // A non-empty data map takes priority: its title, body, tag and image keys are used even
        // when a notification payload is also present, and a missing key yields null.
        if (!data.isEmpty()) {
            Log.e(TAG, "---------> payload.notification is null !");

            Map<String, String> notificationDataMap = remoteMessage.getData();
            Log.d(TAG, "----------> notificationDataMap:");

            title = notificationDataMap.get("title");
            body = notificationDataMap.get("body");
            tag = notificationDataMap.get("tag");
            imageUrl =  notificationDataMap.get("image");

            String badge=notificationDataMap.get("badge");
            if(badge!=null && !TextUtils.isEmpty(badge)) {
                // "badge" is read first and "notification_count" second, so when both are present
                // the latter wins; a value that is not an integer makes parseInt throw
                // NumberFormatException out of sendNotification, and nothing is posted.
                notificationCount=Integer.parseInt(badge);
            }
            badge=notificationDataMap.get("notification_count");
            if(badge!=null && !TextUtils.isEmpty(badge)) {
                notificationCount=Integer.parseInt(badge);
            }


            String imageUrlWrong = notificationDataMap.get("imageUrl");

            Log.d(TAG, "--------> notificationDataMap.get(imageUrl) = " + imageUrlWrong);

        } else if (notification != null) {

            Log.d(TAG, "----------> payload.notification is not null !");

            // Reached only when the data map is empty; the count stays at -1 when the notification
            // payload carries none.
            title = notification.getTitle();
            body = notification.getBody();
            tag = notification.getTag();

            Log.d(TAG, "--------> notification.getImageUrl() = " + notification.getImageUrl());
            if (notification.getImageUrl() != null) {
                imageUrl = notification.getImageUrl().toString();
            }
            if (notification.getNotificationCount() != null) {
                notificationCount = notification.getNotificationCount();
            }
        } else {

            title = "";
            body = "";
            tag = "default";
        }


        Log.d(TAG, "-----------> title = " + title + " | body = " + body);
        Log.d(TAG, "------------> notifCount = " + notificationCount);

        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_push)
                        .setColor(context.getResources().getColor(R.color.push_bg))
                        .setColorized(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // TextUtils.isEmpty is also true for null, so a push without a tag gets no group; it is
        // still posted, with a null notify tag.
        if (!TextUtils.isEmpty(tag)) {
            notificationBuilder.setGroup(tag);
        }

        // Worked case: with no count in either payload, -1 becomes 1; a payload count of 0 also
        // becomes 1, while 5 stays 5.
        if(notificationCount<1) {
            notificationCount=1;
        }

        notificationBuilder.setNumber(notificationCount);

        Log.d(TAG, "------------> notifCount (after reinitilize) = " + notificationCount);

        if (!TextUtils.isEmpty(imageUrl)) {

            // A final copy lets the executor lambda capture tag, which is reassigned above.
            final String ffTag = tag;
            // Posts the text-only notification straight away instead of waiting for the download.
            // setOnlyAlertOnce then applies to the later post under the same tag and id, which
            // replaces this one without sounding again.
            buildNotification(notificationBuilder, context, channelId, data, defaultSoundUri, remoteMessage, tag, true);
            notificationBuilder.setOnlyAlertOnce(true);

            try {
                // The URI is built only to check its syntax; a malformed image address goes to the
                // catch below, and the notification is posted without an image.
                URI uri = new URI(imageUrl);
                Log.d(TAG, "------------> largeIconPath =" + imageUrl);

                String iconPathUrl = imageUrl;
                Log.d(TAG, "--------------> iconPathUrl =" + iconPathUrl);
                AppExecutors.getInstanse().getNetworkIO().execute(() -> {
                    try {
                        // Picasso's get() loads synchronously, which is why this runs on the
                        // network executor rather than on the calling thread.
                        Bitmap bitmap = Picasso.get().load(Uri.parse(iconPathUrl)).get();
                        if(bitmap!=null) {
                            // center-crop the image to a square for the large icon
                            if(bitmap.getWidth()>bitmap.getHeight()) {
                                // Worked case: a 400x300 image gives x = round(200 - 150) = 50, so
                                // the 300x300 square starting at column 50 is kept.
                                Bitmap crop=Bitmap.createBitmap(bitmap,Math.round(bitmap.getWidth()*0.5f-bitmap.getHeight()*0.5f),0, bitmap.getHeight(), bitmap.getHeight());
                                notificationBuilder.setLargeIcon(crop);
                            } else {
                                // For a 300x400 image y = round(200 - 150) = 50; a square image is
                                // taken whole from the origin.
                                Bitmap crop=Bitmap.createBitmap(bitmap,0,Math.round(bitmap.getHeight()*0.5f-bitmap.getWidth()*0.5f), bitmap.getWidth(), bitmap.getWidth());
                                notificationBuilder.setLargeIcon(crop);
                            }

                            Log.d(TAG, "-----------> bitmap (source) width = "+bitmap.getWidth()+" | height = "+bitmap.getHeight());
                        }

                        Log.d(TAG, "------------> notificationBuilder.setStyle()");
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(""));

                        // Posts again under the same tag and NOTIFICATION_ID, so the text-only
                        // notification posted earlier is replaced by the one with the large icon.
                        buildNotification(notificationBuilder, context, channelId, data, defaultSoundUri, remoteMessage, ffTag, true);

                    } catch (Exception e) {
                        Log.e(TAG, "--------------> sendNotification().exception #1 = " + e.getMessage());
                        e.printStackTrace();

                        // If loading or cropping fails, the notification is posted again without
                        // an icon, replacing the first one with the same content.
                        buildNotification(notificationBuilder, context, channelId, data, defaultSoundUri, remoteMessage, ffTag, true);
                    }
                });
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Log.e(TAG, "--------------> sendNotification().exception #2 = " + e.getMessage());
                buildNotification(notificationBuilder, context, channelId, data, defaultSoundUri, remoteMessage, tag, true);
            }
        } else {
            Log.e(TAG, "----------------> notification.getIcon() is null !");
            buildNotification(notificationBuilder, context, channelId, data, defaultSoundUri, remoteMessage, tag, true);
        }
    }

    /**
     * Builds from the builder's state at the moment of the call and posts the result. It runs once
     * per post, including the repeat post after the image loads, so whatever was set on the
     * builder by then decides what appears.
     */
    private static void buildNotification(NotificationCompat.Builder notificationBuilder, Context context,
                                          String channelId , Map<String, String> data, Uri defaultSoundUri, RemoteMessage remoteMessage,
                                          String tag , boolean formSendNotification) {

        String messageId = remoteMessage.getMessageId();
        Log.d( TAG, "------------> notifTag = " + tag);
        Log.d( TAG, "------------------> buildNotification() messageId = " + messageId);
        Notification m = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);

        if(notificationManager!=null) {
            try {
                // On Android 8.0 and later a notification needs a channel, created here with high
                // importance, badges and the default sound; re-creating an existing channel id
                // leaves its sound and importance as first set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                     AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
                            .setUsage( AudioAttributes.USAGE_NOTIFICATION )
                            .build();

                    NotificationChannel channel = new NotificationChannel( channelId,
                            "Notifications", NotificationManager.IMPORTANCE_HIGH);
                    channel.setShowBadge(true);
                    // Configure the notification channel.
                    channel.setSound(defaultSoundUri, audioAttributes);

                    notificationManager.createNotificationChannel(channel);
                }

                notificationManager.notify(tag, NOTIFICATION_ID, m );

            } catch( Exception e ) {
                // Failures in channel setup or posting are only logged; the caller gets no signal,
                // and the push is not shown.
                Log.e(TAG, "---------> buildNotification exception = " + e.getMessage());
            }
        }
    }
}
