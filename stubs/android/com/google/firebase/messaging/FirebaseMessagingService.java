/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs the Google
 * Play services app. Written from the callers in this project.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that receives push messages. Started with the action
 * {@code com.google.firebase.MESSAGING_EVENT}, it reads the intent's extras as a
 * {@link RemoteMessage}, passes it to {@link #onMessageReceived} on the main thread and stops.
 */
public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
