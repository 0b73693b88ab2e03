/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A geofence transition as delivered to the PendingIntent given to
 * {@link GeofencingClient#addGeofences}.
 */
public class GeofencingEvent {
    private static final String EXTRA_PREFIX = "com.google.android.gms.location.stand_in.";
    static final String EXTRA_TRANSITION = EXTRA_PREFIX + "TRANSITION";
    static final String EXTRA_ERROR_CODE = EXTRA_PREFIX + "ERROR_CODE";
    static final String EXTRA_REQUEST_IDS = EXTRA_PREFIX + "REQUEST_IDS";
    static final String EXTRA_LATITUDES = EXTRA_PREFIX + "LATITUDES";
    static final String EXTRA_LONGITUDES = EXTRA_PREFIX + "LONGITUDES";
    static final String EXTRA_RADII = EXTRA_PREFIX + "RADII";
    static final String EXTRA_LOCATION = EXTRA_PREFIX + "LOCATION";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences;
    private final Location mTriggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        mErrorCode = errorCode;
        mTransition = transition;
        mTriggeringGeofences = geofences;
        mTriggeringLocation = location;
    }

    /**
     * Reads the event from the intent the geofence monitor sent, or returns null when the intent
     * carries none.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR_CODE))) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        double[] latitudes = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
        double[] longitudes = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
        float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                geofences.add(new CircularGeofence(ids[i], latitudes[i], longitudes[i], radii[i],
                        transition, Geofence.NEVER_EXPIRE, 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), transition,
                Collections.unmodifiableList(geofences), (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    /**
     * The extras the monitor sends for one transition of the given geofences at a fix.
     */
    static Intent fillInIntent(int transition, List<CircularGeofence> geofences, Location location) {
        String[] ids = new String[geofences.size()];
        double[] latitudes = new double[geofences.size()];
        double[] longitudes = new double[geofences.size()];
        float[] radii = new float[geofences.size()];
        for (int i = 0; i < geofences.size(); i++) {
            CircularGeofence geofence = geofences.get(i);
            ids[i] = geofence.requestId;
            latitudes[i] = geofence.latitude;
            longitudes[i] = geofence.longitude;
            radii[i] = geofence.radius;
        }
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_REQUEST_IDS, ids)
                .putExtra(EXTRA_LATITUDES, latitudes)
                .putExtra(EXTRA_LONGITUDES, longitudes)
                .putExtra(EXTRA_RADII, radii)
                .putExtra(EXTRA_LOCATION, location);
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    /**
     * The error code, or -1 when the event is no error.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * One of Geofence.GEOFENCE_TRANSITION_ENTER, _EXIT, _DWELL, or -1 for an error.
     */
    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return mTriggeringLocation;
    }
}
