/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform side of the stand-in: which providers are listened to and the freshest last fix.
 */
final class PlatformLocation {

    private PlatformLocation() {
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Every provider of the device except the passive one, whether enabled now or not, so fixes
     * start to arrive when the user turns a provider on later.
     */
    static List<String> providers(LocationManager locationManager) {
        List<String> providers = new ArrayList<>();
        for (String provider : locationManager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Asks every provider for fixes, delivered on the given looper.
     *
     * @throws SecurityException without a location permission
     */
    static void requestUpdates(LocationManager locationManager, long minTimeMs, float minDistanceM,
                               android.location.LocationListener listener, Looper looper) {
        for (String provider : providers(locationManager)) {
            locationManager.requestLocationUpdates(provider, minTimeMs, minDistanceM, listener, looper);
        }
    }

    /**
     * The newest last known fix of all providers, or null.
     *
     * @throws SecurityException without a location permission
     */
    static Location lastKnown(LocationManager locationManager) {
        Location best = null;
        for (String provider : providers(locationManager)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
