/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), which needs the Google Play
 * services app; no served version has this class. Written from the callers in this project.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service told when the instance token is made or renewed: started with the action
 * {@code com.google.firebase.INSTANCE_ID_EVENT}, it calls {@link #onTokenRefresh()} on the main
 * thread and stops.
 */
public class FirebaseInstanceIdService extends Service {
    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
