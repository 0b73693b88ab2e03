/*
 * Each tile request is tried in two steps. First the tile file is read from the map's folder under
 * the app's files directory. When that file is absent or cannot be read, the request goes to an
 * OnlineTileProvider built from the map's URL. If the map has no online URL, the map gets NO_TILE.
 */
package dk.oblarel.mapdownloader.tileprovider;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import dk.oblarel.mapdownloader.MapInformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Serves the 256x256 tiles of a map installed from a zip archive, which UnZipper extracts into
 * <filesDir>/<mapId>/ as <z>/<x>/<y>.png (XYZ numbering). A tile missing there is fetched from
 * the map's online URL when it has one.
 */
public class CombineTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    private final File mTilesFolder;
    private final TileProvider mOnlineTileProvider;

    public CombineTileProvider(MapInformation mapInformation, Context context) {
        // The folder is fixed here, but getTile checks the file on every request, so tiles
        // extracted after construction are still found.
        mTilesFolder = new File(context.getFilesDir(), mapInformation.getMapId());
        // Null for a map that is not online; getTile reads null as having no fallback.
        mOnlineTileProvider = mapInformation.isOnline()
                ? new OnlineTileProvider(mapInformation.getOnlineUrl()) : null;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        File tileFile = new File(mTilesFolder, zoom + File.separator + x + File.separator + y + ".png");
        // isFile is false for both a missing path and a directory, so either case falls through to
        // the online step.
        if (tileFile.isFile()) {
            try {
                return new Tile(TILE_SIZE, TILE_SIZE, readFile(tileFile));
            } catch (IOException e) {
                // A read failure is logged, not thrown, so the online provider still gets a chance
                // at the same tile.
                Timber.e(e, "Could not read tile %s", tileFile);
            }
        }

        if (mOnlineTileProvider != null) {
            return mOnlineTileProvider.getTile(x, y, zoom);
        }
        return NO_TILE;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The file length only sizes the initial buffer. The loop reads until end of stream,
            // so the result does not depend on that length being exact.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
