// Stand-in for com.androidmapsextensions.OnMapReadyCallback (android-maps-extensions): the served
// versions are AndroidX-based and need the Google Play services app (see BUILD-NOTES.md).
package com.androidmapsextensions;

/**
 * Told when the map of a map fragment can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
