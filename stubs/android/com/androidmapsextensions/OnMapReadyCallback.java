// Stand-in for com.androidmapsextensions.OnMapReadyCallback (android-maps-extensions): the served
// versions are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

/**
 * Told when the map of a map fragment can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
