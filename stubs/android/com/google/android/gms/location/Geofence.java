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
     * request id, the region, the transition types or the expiration is missing, the region is
     * out of range, or DWELL is asked for without a loitering delay.
     */
    final class Builder {
        private String mRequestId;
        private boolean mRegionSet;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        private long mExpirationDuration = Long.MIN_VALUE;
        private int mLoiteringDelay = -1;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /**
         * @param radius the radius in metres
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mRegionSet = true;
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
         * Milliseconds from registration until the geofence is dropped, or {@link #NEVER_EXPIRE}.
         */
        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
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
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (!mRegionSet) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (mLatitude < -90 || mLatitude > 90 || mLongitude < -180 || mLongitude > 180 || !(mRadius > 0)) {
                throw new IllegalArgumentException("Invalid geofence region: " + mLatitude + ", "
                        + mLongitude + ", radius " + mRadius);
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transition types not set.");
            }
            if (mExpirationDuration == Long.MIN_VALUE
                    || (mExpirationDuration < 0 && mExpirationDuration != NEVER_EXPIRE)) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            if ((mTransitionTypes & GEOFENCE_TRANSITION_DWELL) != 0 && mLoiteringDelay < 0) {
                throw new IllegalArgumentException("Loitering delay must be set for DWELL.");
            }
            return new CircularGeofence(mRequestId, mLatitude, mLongitude, mRadius,
                    mTransitionTypes, mExpirationDuration, Math.max(mLoiteringDelay, 0));
        }
    }
}
