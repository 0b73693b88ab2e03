// Part of the stand-in for android-maps-extensions (no counterpart in the library): what
// polylines, polygons and tile overlays share on the stand-in map.
package com.androidmapsextensions;

/**
 * A shape drawn below the markers, stacked by z-index (ties keep the order of adding), with its
 * visibility and its removal from the map.
 */
abstract class MapShape {

    final GoogleMap map;
    private final float zIndex;
    private boolean visible = true;

    MapShape(GoogleMap map, float zIndex) {
        this.map = map;
        this.zIndex = zIndex;
    }

    float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.invalidate();
    }

    boolean isVisible() {
        return visible;
    }

    public void remove() {
        map.removeShape(this);
    }
}
