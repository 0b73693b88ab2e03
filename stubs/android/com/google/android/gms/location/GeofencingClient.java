/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Adds and removes geofences. The geofences of the whole process are watched by one monitor that
 * listens to the device's location providers and sends each transition through the
 * PendingIntent the geofence was added with (read it back with
 * {@link GeofencingEvent#fromIntent}).
 */
public class GeofencingClient {
    private final Context mContext;

    GeofencingClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Watches the request's geofences; one with the request id of a watched geofence replaces
     * it. Fails with a SecurityException without a location permission.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        try {
            GeofenceMonitor.get(mContext).add(request, pendingIntent);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /**
     * Stops watching every geofence that was added with this PendingIntent.
     */
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        GeofenceMonitor.get(mContext).remove(pendingIntent);
        return Tasks.forResult(null);
    }
}
