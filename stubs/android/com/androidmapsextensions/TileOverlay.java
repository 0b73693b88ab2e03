// Stand-in for com.androidmapsextensions.TileOverlay (android-maps-extensions): the served versions
// are AndroidX-based and need the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Tiles from a {@link TileProvider} laid over the stand-in map. The map's view asks for the
 * tiles it shows; each is read once from the provider on a background thread and kept (the last
 * 64 per overlay).
 */
public class TileOverlay extends MapShape {

    private static final int CACHE_SIZE = 64;

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "stand-in map tiles");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final TileProvider tileProvider;
    private final Object data;
    private boolean removed;

    /** Decoded tiles by "zoom/x/y"; a null value is a tile the provider did not give. */
    private final Map<String, Bitmap> tiles = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    private final Set<String> loading = new HashSet<>();

    TileOverlay(GoogleMap map, TileOverlayOptions options) {
        super(map, options.zIndex);
        this.tileProvider = options.tileProvider;
        this.data = options.data;
    }

    /**
     * The provider this overlay draws from (so a test can ask it for a tile).
     */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public Object getData() {
        return data;
    }

    @Override
    public void remove() {
        synchronized (tiles) {
            removed = true;
            tiles.clear();
        }
        super.remove();
    }

    /**
     * The decoded tile if it has been read; otherwise starts reading it and returns null.
     * {@code onLoaded} runs on the loader thread once the tile is in.
     */
    Bitmap getTileBitmap(final int x, final int y, final int zoom, final Runnable onLoaded) {
        final String key = zoom + "/" + x + "/" + y;
        synchronized (tiles) {
            if (tiles.containsKey(key)) {
                return tiles.get(key);
            }
            if (removed || !loading.add(key)) {
                return null;
            }
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Tile tile = tileProvider.getTile(x, y, zoom);
                    if (tile != null && tile != TileProvider.NO_TILE && tile.data != null) {
                        bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    }
                } catch (RuntimeException e) {
                    android.util.Log.w("StandInMap", "tile " + key + " failed", e);
                }
                synchronized (tiles) {
                    loading.remove(key);
                    if (removed) {
                        return;
                    }
                    tiles.put(key, bitmap);
                }
                onLoaded.run();
            }
        });
        return null;
    }
}
