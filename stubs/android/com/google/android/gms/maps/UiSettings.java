// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API): the Play services
// maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps;

/**
 * The map's on-screen controls switches. The stand-in map keeps them (readable through the
 * getters) but draws no controls.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled = true;

    /**
     * Made by the stand-in map, one per map.
     */
    public UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
