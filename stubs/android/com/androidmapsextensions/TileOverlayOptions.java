// Stand-in for com.androidmapsextensions.TileOverlayOptions (android-maps-extensions): the served
// versions are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.TileProvider;

/**
 * What a new tile overlay starts with: its tile provider, z-index (default 0) and data.
 */
public class TileOverlayOptions {

    TileProvider tileProvider;
    float zIndex;
    Object data;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Kept only: the stand-in map shows each tile as soon as it has been read.
     */
    public TileOverlayOptions fadeIn(boolean fadeIn) {
        return this;
    }

    public TileOverlayOptions data(Object data) {
        this.data = data;
        return this;
    }
}
