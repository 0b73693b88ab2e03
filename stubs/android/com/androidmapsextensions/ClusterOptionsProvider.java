// Stand-in for com.androidmapsextensions.ClusterOptionsProvider (android-maps-extensions): the
// served versions are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import java.util.List;

/**
 * Gives the look of a cluster marker from the markers it holds.
 */
public interface ClusterOptionsProvider {

    ClusterOptions getClusterOptions(List<Marker> markers);
}
