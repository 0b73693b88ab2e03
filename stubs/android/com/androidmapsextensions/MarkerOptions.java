// Stand-in for com.androidmapsextensions.MarkerOptions (android-maps-extensions): the served
// versions are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * What a new marker starts with. Defaults: no title or snippet, the default icon, anchor at the
 * bottom centre (0.5, 1), cluster group 0.
 */
public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    int clusterGroup;
    Object data;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * @param u horizontal anchor, 0 (left edge) .. 1 (right edge) of the icon
     * @param v vertical anchor, 0 (top edge) .. 1 (bottom edge) of the icon
     */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /**
     * Kept only: the stand-in map draws every marker facing the screen.
     */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    /**
     * @param clusterGroup markers cluster only with markers of the same group;
     *                     -1 never clusters
     */
    public MarkerOptions clusterGroup(int clusterGroup) {
        this.clusterGroup = clusterGroup;
        return this;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }
}
