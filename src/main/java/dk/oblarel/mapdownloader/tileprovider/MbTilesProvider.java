package dk.oblarel.mapdownloader.tileprovider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

/**
 * Serves 256x256 map tiles from a downloaded MBTiles file, an SQLite database whose table
 * "tiles" (zoom_level, tile_column, tile_row, tile_data) numbers rows the TMS way, from the
 * south. The map asks in XYZ numbering, from the north, so the row is flipped.
 */
public class MbTilesProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    private final SQLiteDatabase mDatabase;

    /**
     * Opens the file read-only.
     *
     * @throws android.database.sqlite.SQLiteException when the file is missing or no database
     */
    public MbTilesProvider(File mbTilesFile) {
        mDatabase = SQLiteDatabase.openDatabase(mbTilesFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // TMS row: with zoom 2 there are 4 rows, so XYZ row 0 is TMS row 3.
        int tmsRow = (1 << zoom) - 1 - y;

        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                    new String[]{Integer.toString(zoom), Integer.toString(x), Integer.toString(tmsRow)});
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new Tile(TILE_SIZE, TILE_SIZE, data);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return NO_TILE;
    }
}
