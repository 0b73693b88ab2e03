/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Location updates for a connected {@link GoogleApiClient}. Each request listens to the device's
 * providers through {@link LocationManager} with the request's interval and smallest
 * displacement, and hands each fix to the listener on the calling thread's looper (or the main
 * looper). Asking again with the same listener replaces its request. The updates stop once the
 * client is disconnected.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> mRegistrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * @throws SecurityException without a location permission
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        LocationManager locationManager = PlatformLocation.manager(client.getContext());
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();

        Registration registration = new Registration(client, listener, locationManager);
        synchronized (mRegistrations) {
            Registration previous = mRegistrations.put(listener, registration);
            if (previous != null) {
                previous.stop();
            }
        }
        PlatformLocation.requestUpdates(locationManager, request.getInterval(),
                request.getSmallestDisplacement(), registration, looper);
    }

    /**
     * One listener's updates: passes fixes on while its client stays connected.
     */
    private final class Registration implements android.location.LocationListener {
        private final GoogleApiClient mClient;
        private final LocationListener mListener;
        private final LocationManager mLocationManager;

        Registration(GoogleApiClient client, LocationListener listener, LocationManager locationManager) {
            mClient = client;
            mListener = listener;
            mLocationManager = locationManager;
        }

        void stop() {
            mLocationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!mClient.isConnected()) {
                stop();
                synchronized (mRegistrations) {
                    if (mRegistrations.get(mListener) == this) {
                        mRegistrations.remove(mListener);
                    }
                }
                return;
            }
            mListener.onLocationChanged(location);
        }
    }
}
