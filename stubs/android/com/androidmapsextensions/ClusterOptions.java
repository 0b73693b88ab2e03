// Stand-in for com.androidmapsextensions.ClusterOptions (android-maps-extensions): the served
// versions are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The look of one cluster marker: its icon and the icon point placed on the cluster position.
 */
public class ClusterOptions {

    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;

    public ClusterOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * @param u horizontal anchor, 0 (left edge) .. 1 (right edge) of the icon
     * @param v vertical anchor, 0 (top edge) .. 1 (bottom edge) of the icon
     */
    public ClusterOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    BitmapDescriptor getIcon() {
        return icon;
    }

    float getAnchorU() {
        return anchorU;
    }

    float getAnchorV() {
        return anchorV;
    }
}
