// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API): the Play services
// maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps;

/**
 * The map's on-screen control switches. The stand-in map draws no controls, so there is nothing
 * for them to switch.
 */
public final class UiSettings {

    /**
     * Made by the stand-in map, one per map.
     */
    public UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
