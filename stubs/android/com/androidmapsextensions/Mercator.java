// Part of the stand-in for android-maps-extensions (no counterpart in the library): the
// Web-Mercator projection the stand-in map uses for its camera, clustering and drawing.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

/**
 * Web-Mercator projection onto a square world of side 1 (x eastwards from 180 W, y southwards
 * from the north edge); at zoom z the world is 256 dp * 2^z wide on screen.
 */
final class Mercator {

    private static final double TILE_SIZE_DP = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private Mercator() {
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double longitude = x * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
        return new LatLng(latitude, longitude);
    }

    /**
     * Side of the whole world in screen pixels at the zoom level.
     */
    static double worldSize(double zoom, float density) {
        return TILE_SIZE_DP * density * Math.pow(2.0, zoom);
    }
}
