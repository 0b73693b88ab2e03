// Stand-in for com.androidmapsextensions.ClusteringSettings (android-maps-extensions): the served
// versions are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

/**
 * How the stand-in map groups markers: markers of one cluster group that fall into the same
 * square grid cell of clusterSize screen pixels (at the current whole zoom level) are shown as
 * one cluster marker once the cell holds at least minMarkersCount of them.
 */
public class ClusteringSettings {

    private boolean enabled = true;
    private int minMarkersCount = 2;
    private double clusterSize = 180;
    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings minMarkersCount(int minMarkersCount) {
        this.minMarkersCount = minMarkersCount;
        return this;
    }

    /**
     * @param clusterSize side of a grid cell in screen pixels
     */
    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    /**
     * Kept only: the stand-in map holds every marker anyway.
     */
    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider clusterOptionsProvider) {
        this.clusterOptionsProvider = clusterOptionsProvider;
        return this;
    }

    boolean isEnabled() {
        return enabled;
    }

    int getMinMarkersCount() {
        return minMarkersCount;
    }

    double getClusterSize() {
        return clusterSize;
    }

    ClusterOptionsProvider getClusterOptionsProvider() {
        return clusterOptionsProvider;
    }
}
