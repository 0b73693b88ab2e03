/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * The geofence that {@link Geofence.Builder} builds: a circle with its transitions.
 */
final class CircularGeofence implements Geofence {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    final int loiteringDelay;

    CircularGeofence(String requestId, double latitude, double longitude, float radius,
                     int transitionTypes, int loiteringDelay) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.loiteringDelay = loiteringDelay;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean wants(int transition) {
        return (transitionTypes & transition) != 0;
    }

    /**
     * True when the fix lies on or within the circle.
     */
    boolean contains(Location location) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), results);
        return results[0] <= radius;
    }
}
