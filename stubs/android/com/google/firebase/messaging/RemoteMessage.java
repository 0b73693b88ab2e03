/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs the Google
 * Play services app. Written from the callers in this project.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message, read from the extras of the MESSAGING_EVENT intent that starts a
 * {@link FirebaseMessagingService}: {@link #KEY_FROM} is the sender, {@link #KEY_NOTIFICATION_BODY}
 * the notification text (there is a notification payload only when it is present), and every
 * other String extra is a data entry.
 */
public class RemoteMessage {
    private static final String KEY_FROM = "from";
    private static final String KEY_NOTIFICATION_BODY = "notification.body";

    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    RemoteMessage(Bundle bundle) {
        Bundle extras = bundle != null ? bundle : new Bundle();
        mFrom = extras.getString(KEY_FROM);
        mNotification = extras.containsKey(KEY_NOTIFICATION_BODY)
                ? new Notification(extras.getString(KEY_NOTIFICATION_BODY)) : null;
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !KEY_FROM.equals(key) && !KEY_NOTIFICATION_BODY.equals(key)) {
                data.put(key, (String) value);
            }
        }
        mData = Collections.unmodifiableMap(data);
    }

    public String getFrom() {
        return mFrom;
    }

    /**
     * The data payload; empty when there is none.
     */
    public Map<String, String> getData() {
        return mData;
    }

    /**
     * The notification payload, or null.
     */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
