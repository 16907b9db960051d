/*
 * Plain stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase), which no
 * registry here serves: this is not that library. Written for this project from its callers
 * (services/FcmService, services/FcmBroadcastReceiver): a push message read from the extras of the
 * push broadcast, a Bundle.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The Bundle holds the message as the push broadcast carries it: the sender's data pairs as plain
 * keys, the id under "google.message_id", and the notification payload, if any, under
 * "gcm.notification.*" (title, body, tag, image, notification_count). Other "google." and "gcm."
 * keys and "from", "collapse_key", "message_type" belong to the transport, not to the data.
 */
public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /**
     * Null when the message carries no notification payload.
     */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString(NOTIFICATION_PREFIX + "title");
        }

        public String getBody() {
            return bundle.getString(NOTIFICATION_PREFIX + "body");
        }

        public String getTag() {
            return bundle.getString(NOTIFICATION_PREFIX + "tag");
        }

        public Uri getImageUrl() {
            String image = bundle.getString(NOTIFICATION_PREFIX + "image");
            return image != null ? Uri.parse(image) : null;
        }

        public Integer getNotificationCount() {
            String count = bundle.getString(NOTIFICATION_PREFIX + "notification_count");
            return count != null ? Integer.valueOf(count) : null;
        }
    }
}
