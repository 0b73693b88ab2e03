// Part of the content server stand-in (stubs/server): offline map files and online map tiles.
package contentserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Offline maps: for every Map row of the content database a small MBTiles file (table metadata with the
 * required name and format, table tiles(zoom_level, tile_column, tile_row, tile_data) with rows in TMS numbering)
 * of solid-colour 256x256 PNG tiles covering the map's bounds at zoom levels {@link #MIN_ZOOM}..{@link #MAX_ZOOM}.
 * Serves those files (maps/&lt;id&gt;.mbtiles) and their tiles online in XYZ numbering (tiles/&lt;id&gt;/z/x/y.png).
 */
final class MapTiles {

    private static final int MIN_ZOOM = 12;
    private static final int MAX_ZOOM = 14;
    private static final int TILE_SIZE = 256;
    /** Two shades per zoom level, alternating like a chessboard so the tile grid shows. */
    private static final Color[][] COLOURS = {
            {new Color(0xC8E6C9), new Color(0xA5D6A7)},
            {new Color(0xDCEDC8), new Color(0xC5E1A5)},
            {new Color(0xFFF9C4), new Color(0xFFF59D)},
    };

    private final File dir;
    private int generation;
    private final Map<Integer, File> files = new HashMap<>();

    MapTiles(File workDir) {
        dir = new File(workDir, "maps");
    }

    /** Builds the MBTiles files of the content database's maps anew. */
    synchronized void build(ContentDb content) throws SQLException, IOException {
        generation++;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        files.clear();
        try (Connection c = content.connect(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(
                     "SELECT Id, Name, LatitudeNE, LongitudeNE, LatitudeSW, LongitudeSW FROM Map ORDER BY Id")) {
            while (rs.next()) {
                File file = new File(dir, rs.getInt(1) + "-" + generation + ".mbtiles");
                write(file, rs.getString(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5), rs.getDouble(6));
                files.put(rs.getInt(1), file);
            }
        }
    }

    /** The MBTiles file of a map, or null. */
    synchronized File mbtiles(int mapId) {
        return files.get(mapId);
    }

    /** The PNG of a tile in XYZ numbering, or null when the map has no such tile. */
    byte[] tile(int mapId, int zoom, int x, int y) throws SQLException {
        File file = mbtiles(mapId);
        if (file == null) {
            return null;
        }
        try (Connection c = ContentDb.open(file);
             PreparedStatement ps = c.prepareStatement("SELECT tile_data FROM tiles"
                     + " WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?")) {
            ps.setInt(1, zoom);
            ps.setInt(2, x);
            ps.setInt(3, (1 << zoom) - 1 - y);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getBytes(1) : null;
            }
        }
    }

    private static void write(File file, String name, double north, double east, double south, double west)
            throws SQLException, IOException {
        Files.deleteIfExists(file.toPath());
        try (Connection c = ContentDb.open(file)) {
            try (Statement st = c.createStatement()) {
                st.executeUpdate("CREATE TABLE metadata (name TEXT, value TEXT)");
                st.executeUpdate("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER,"
                        + " tile_data BLOB)");
            }
            try (PreparedStatement ps = c.prepareStatement(
                    "INSERT INTO metadata (name, value) VALUES ('name', ?), ('format', 'png')")) {
                ps.setString(1, name);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO tiles (zoom_level, tile_column, tile_row,"
                    + " tile_data) VALUES (?, ?, ?, ?)")) {
                for (int z = MIN_ZOOM; z <= MAX_ZOOM; z++) {
                    Color[] colours = COLOURS[(z - MIN_ZOOM) % COLOURS.length];
                    byte[][] shades = {png(colours[0]), png(colours[1])};
                    for (int x = tileX(west, z); x <= tileX(east, z); x++) {
                        for (int y = tileY(north, z); y <= tileY(south, z); y++) {
                            ps.setInt(1, z);
                            ps.setInt(2, x);
                            ps.setInt(3, (1 << z) - 1 - y);
                            ps.setBytes(4, shades[(x + y) % 2]);
                            ps.executeUpdate();
                        }
                    }
                }
            }
        }
    }

    /** XYZ tile column of a longitude. */
    private static int tileX(double longitude, int zoom) {
        return (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
    }

    /** XYZ tile row (from the north) of a latitude. */
    private static int tileY(double latitude, int zoom) {
        double rad = Math.toRadians(latitude);
        return (int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << zoom));
    }

    private static byte[] png(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
