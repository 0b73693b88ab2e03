/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

/**
 * How often and after how much movement fixes are wanted. Fixes are taken from every location
 * provider of the device, whatever the priority.
 */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval;
    private float mSmallestDisplacement;

    public LocationRequest() {
    }

    /**
     * Every provider is used whatever the priority, so the priority is not kept.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * The wanted time between fixes in milliseconds.
     */
    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    /**
     * The least movement in metres between two fixes.
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
