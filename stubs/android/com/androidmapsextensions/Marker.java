// Stand-in for com.androidmapsextensions.Marker (android-maps-extensions): the served versions are
// AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A marker on the stand-in map: either one the app added, or a cluster marker the map made for a
 * group of the app's markers ({@link #isCluster()}, {@link #getMarkers()}).
 */
public class Marker {

    private final GoogleMap map;
    private final List<Marker> clusterMarkers;
    private final LatLng position;
    private String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private float alpha = 1f;
    private boolean visible = true;
    private int clusterGroup;
    private Object data;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.clusterMarkers = null;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.clusterGroup = options.clusterGroup;
        this.data = options.data;
    }

    Marker(GoogleMap map, List<Marker> members, LatLng position, ClusterOptions options) {
        this.map = map;
        this.clusterMarkers = new ArrayList<>(members);
        this.position = position;
        this.title = null;
        this.snippet = null;
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.clusterGroup = GoogleMap.NOT_CLUSTERED;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
        map.onMarkerChanged(this, false);
    }

    public String getTitle() {
        return title;
    }

    String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.onMarkerChanged(this, false);
    }

    /**
     * The icon set on the marker; null means the default marker.
     */
    BitmapDescriptor getIcon() {
        return icon;
    }

    float getAnchorU() {
        return anchorU;
    }

    float getAnchorV() {
        return anchorV;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        map.onMarkerChanged(this, false);
    }

    float getAlpha() {
        return alpha;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            map.onMarkerChanged(this, true);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setClusterGroup(int clusterGroup) {
        if (this.clusterGroup != clusterGroup) {
            this.clusterGroup = clusterGroup;
            map.onMarkerChanged(this, true);
        }
    }

    int getClusterGroup() {
        return clusterGroup;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * True for a marker the map made to stand for a group of markers.
     */
    public boolean isCluster() {
        return clusterMarkers != null;
    }

    /**
     * The markers this cluster stands for; null for a marker that is no cluster.
     */
    public List<Marker> getMarkers() {
        return clusterMarkers == null ? null : new ArrayList<>(clusterMarkers);
    }

    /**
     * Opens this marker's info window (closing any other), asking the map's info window adapter
     * for its view.
     */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getMarkerShowingInfoWindow() == this;
    }

    /**
     * Takes the marker off the map. Cluster markers belong to the map and are not removed.
     */
    public void remove() {
        map.removeMarker(this);
    }

    boolean hasSameMembers(List<Marker> members) {
        return clusterMarkers.equals(members);
    }
}
