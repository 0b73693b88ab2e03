// Stand-in for com.androidmapsextensions.Polygon (android-maps-extensions): the served versions
// are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled, outlined area on the stand-in map.
 */
public class Polygon extends MapShape {

    private final List<LatLng> points;
    private final int strokeColor;
    private final float strokeWidth;
    private int fillColor;
    private Object data;

    Polygon(GoogleMap map, PolygonOptions options) {
        super(map, options.zIndex);
        this.points = new ArrayList<>(options.points);
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    int getStrokeColor() {
        return strokeColor;
    }

    float getStrokeWidth() {
        return strokeWidth;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        map.invalidate();
    }

    int getFillColor() {
        return fillColor;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
