/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

/**
 * A circle to watch, made with {@link Builder}.
 */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    /**
     * Expiration duration for a geofence that stays until it is removed.
     */
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    /**
     * Builds a circular geofence. {@link #build()} throws IllegalArgumentException when the
     * region is out of range or has no positive radius.
     */
    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        private int mLoiteringDelay;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /**
         * @param radius the radius in metres
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /**
         * A bit mask of GEOFENCE_TRANSITION_ENTER, _EXIT and _DWELL.
         */
        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * Geofences here stay until they are removed ({@link #NEVER_EXPIRE}), so the duration is
         * not kept.
         */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /**
         * Milliseconds the device must stay inside after entering before DWELL is reported.
         */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            mLoiteringDelay = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            if (mLatitude < -90 || mLatitude > 90 || mLongitude < -180 || mLongitude > 180 || !(mRadius > 0)) {
                throw new IllegalArgumentException("Invalid geofence region: " + mLatitude + ", "
                        + mLongitude + ", radius " + mRadius);
            }
            return new CircularGeofence(mRequestId, mLatitude, mLongitude, mRadius, mTransitionTypes,
                    mLoiteringDelay);
        }
    }
}
