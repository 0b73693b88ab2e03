// Stand-in for com.google.android.gms.maps.model.Tile (Google Maps Android API): the Play services
// maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps.model;

/**
 * One map tile: its size in pixels and its encoded image (PNG or JPEG) bytes.
 */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
