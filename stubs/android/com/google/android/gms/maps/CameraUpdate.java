// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API): the Play
// services maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by {@link CameraUpdateFactory}: either a new target and/or zoom, or a
 * rectangle to fit into the map. The getters are stand-in hooks read by the stand-in map, which
 * does the projection work.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The new camera target, or null to keep the current one (or for a bounds update). */
    public LatLng getTarget() {
        return target;
    }

    /** The new zoom level, or NaN to keep the current one (or for a bounds update). */
    public float getZoom() {
        return zoom;
    }

    /** The rectangle to fit, or null when this is no bounds update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** Width in pixels of the area the bounds are fitted into; 0 means the map's own size. */
    public int getWidth() {
        return width;
    }

    /** Height in pixels of the area the bounds are fitted into; 0 means the map's own size. */
    public int getHeight() {
        return height;
    }

    /** Pixels kept free on every side of the fitted bounds. */
    public int getPadding() {
        return padding;
    }
}
