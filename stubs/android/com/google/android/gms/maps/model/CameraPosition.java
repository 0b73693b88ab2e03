// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps Android API): the Play
// services maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks: the target at the centre of the map and the zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
