// Stand-in for com.androidmapsextensions.Polyline (android-maps-extensions): the served versions
// are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points on the stand-in map.
 */
public class Polyline extends MapShape {

    private final List<LatLng> points;
    private int color;
    private float width;

    Polyline(GoogleMap map, PolylineOptions options) {
        super(map, options.zIndex);
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
        map.invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * @param width line width in screen pixels
     */
    public void setWidth(float width) {
        this.width = width;
        map.invalidate();
    }

    float getWidth() {
        return width;
    }
}
