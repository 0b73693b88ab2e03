/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A geofence transition as delivered to the PendingIntent given to
 * {@link GeofencingClient#addGeofences}.
 */
public class GeofencingEvent {
    private static final String EXTRA_PREFIX = "com.google.android.gms.location.stand_in.";
    private static final String EXTRA_TRANSITION = EXTRA_PREFIX + "TRANSITION";
    private static final String EXTRA_REQUEST_IDS = EXTRA_PREFIX + "REQUEST_IDS";

    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> geofences) {
        mTransition = transition;
        mTriggeringGeofences = geofences;
    }

    /**
     * Reads the event from the intent the geofence monitor sent, or returns null when the intent
     * carries none.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        for (final String id : intent.getStringArrayExtra(EXTRA_REQUEST_IDS)) {
            geofences.add(new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }
            });
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    /**
     * The extras the monitor sends for one transition of one geofence.
     */
    static Intent fillInIntent(int transition, CircularGeofence geofence) {
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_REQUEST_IDS, new String[]{geofence.requestId});
    }

    /**
     * Always false: the monitor sends transitions only, no errors.
     */
    public boolean hasError() {
        return false;
    }

    /**
     * -1, as there is no error (see {@link #hasError()}).
     */
    public int getErrorCode() {
        return -1;
    }

    /**
     * One of Geofence.GEOFENCE_TRANSITION_ENTER, _EXIT, _DWELL.
     */
    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }
}
