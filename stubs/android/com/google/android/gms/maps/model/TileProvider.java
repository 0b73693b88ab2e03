// Stand-in for com.google.android.gms.maps.model.TileProvider (Google Maps Android API): the Play
// services maps library needs the Google Play services app, which does not run here.
package com.google.android.gms.maps.model;

/**
 * Supplies the images of a tile overlay, addressed as x/y/zoom in the Web-Mercator tile grid
 * (x grows eastwards from 180 W, y southwards from the north edge).
 */
public interface TileProvider {

    /**
     * Returned when there is no tile at the requested position.
     */
    Tile NO_TILE = new Tile(-1, -1, null);

    /**
     * @return the tile, {@link #NO_TILE} when there is none, or null when it could not be had
     *         this time
     */
    Tile getTile(int x, int y, int zoom);
}
