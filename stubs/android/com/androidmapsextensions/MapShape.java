// Part of the stand-in for android-maps-extensions (no counterpart in the library): what the
// stand-in map's drawing needs of polylines, polygons and tile overlays to stack them.
package com.androidmapsextensions;

/**
 * A shape drawn below the markers, stacked by z-index (ties keep the order of adding).
 */
interface MapShape {

    float getZIndex();

    boolean isVisible();
}
