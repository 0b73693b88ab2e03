// Stand-in for com.androidmapsextensions.Polygon (android-maps-extensions): the served versions
// are AndroidX-based and need the Google Play services app (see BUILD-NOTES.md).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled, outlined area on the stand-in map.
 */
public class Polygon implements MapShape {

    private final GoogleMap map;
    private final List<LatLng> points;
    private final int strokeColor;
    private final float strokeWidth;
    private int fillColor;
    private final float zIndex;
    private boolean visible = true;
    private Object data;

    Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.fillColor = options.fillColor;
        this.zIndex = options.zIndex;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        map.invalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.invalidate();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void remove() {
        map.removeShape(this);
    }
}
