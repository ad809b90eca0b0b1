// Stand-in for Firebase Cloud Messaging (firebase-messaging), which is not served here: RemoteMessage.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

// A pushed message as FCM delivers it in the intent's extras: "from", the notification payload
// under "gcm.notification.title" / "gcm.notification.body", and every other key as data.
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        String title = null, body = null;
        boolean hasNotification = false;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (key.startsWith("gcm.notification.")) {
                hasNotification = true;
                if (key.equals("gcm.notification.title")) title = String.valueOf(value);
                if (key.equals("gcm.notification.body")) body = String.valueOf(value);
            } else if (!key.equals("from") && !key.startsWith("google.") && value != null) {
                data.put(key, String.valueOf(value));
            }
        }
        notification = hasNotification ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    // The notification payload of a message.
    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
