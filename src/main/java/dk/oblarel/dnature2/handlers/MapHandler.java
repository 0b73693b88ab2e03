/*
 * Reads and writes map data. This covers Map rows, their layers and polylines, areas with their
 * parts and elements, and coordinate rows of any ICoordinate type. Each method fetches a DAO from
 * the shared database handler and runs one ORMLite query or update. On SQLException a method logs
 * at debug level and returns null or false, or returns nothing if it is void. Areas are walked by
 * id: getAllMapAreas, then parts by "AreaId", then elements by "MapAreaPartId". The coordinate
 * methods are generic, so the caller supplies the entity class and the column to filter on.
 */
package dk.oblarel.dnature2.handlers;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import dk.oblarel.dnature2.models.ICoordinate;
import dk.oblarel.dnature2.models.Map;
import dk.oblarel.dnature2.models.MapArea;
import dk.oblarel.dnature2.models.MapAreaElement;
import dk.oblarel.dnature2.models.MapAreaPart;
import dk.oblarel.dnature2.models.MapLayer;
import dk.oblarel.dnature2.models.MapPolyline;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class MapHandler extends BaseHandler {

    private static final String TAG = "MapHandler";

    // Handler for Map
    public static Map getMapById(int id) {
        return getDbHandler().getById("Id", id, Map.class);
    }

    public static List<Map> getAllMap() {
        try {
            Dao<Map, Integer> dao = getDbHandler().getDao(Map.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of Map", ex);
            return null;
        }
    }

    /**
     * Uses countOf, so no rows are loaded. A failed query reads as false, the same as an empty
     * table.
     */
    public static boolean hasAny() {
        try {
            Dao<Map, Integer> dao = getDbHandler().getDao(Map.class);
            long count = dao.countOf();
            return count > 0;
        } catch (SQLException ex) {
            Timber.d("MapHandler Exception: Unable to get Count of all elements in Map", ex);
            return false;
        }
    }

    /**
     * key is a column name, and value is compared as a String. Rows come back in database order
     * with no sorting, and the list is empty when nothing matches.
     */
    public static <T extends ICoordinate> List<T> getCoodinates(Class<T> clazz, String key, String value) {
        try {
            Dao<T, Integer> dao = getDbHandler().getDao(clazz);
            return dao.queryBuilder()
                    .where()
                    .eq(key, value)
                    .query();
        } catch (SQLException ex) {
            Timber.d("Unable to receive elements of " + clazz.getSimpleName(), ex);
            return null;
        }
    }

    /**
     * Same filter as getCoodinates but with an int value. Each row becomes a LatLng built from its
     * latitude and longitude, in the order the query returned the rows. The result is empty when
     * nothing matches and null on SQLException.
     */
    public static <T extends ICoordinate> List<LatLng> getGoogleCoodinates(Class<T> clazz, String key, int value) {
        try {
            List<LatLng> coodinates = new ArrayList<>();
            Dao<T, Integer> dao = getDbHandler().getDao(clazz);
            List<T> coords = dao.queryBuilder()
                    .where()
                    .eq(key, value)
                    .query();

            for (T coord : coords) {
                coodinates.add(new LatLng(coord.getLatitude(), coord.getLongitude()));
            }

            return coodinates;
        } catch (SQLException ex) {
            Timber.d("Unable to receive elements of " + clazz.getSimpleName(), ex);
            return null;
        }
    }

    /**
     * Only maps with a positive size are counted, and their forceDownload flags decide the answer.
     * Example: three sized maps with one forced gives maxCount 3 and forcedCount 1, so true. Two
     * sized maps that are both forced gives 2 and 2, so false. No sized maps gives 0 and 0, so
     * false. Maps of size zero or less are ignored even when flagged.
     */
    public static boolean hasAnyNonForceDownload() {
        try {
            Dao<Map, Integer> dao = getDbHandler().getDao(Map.class);
            List<Map> list = dao.queryForAll();
            int forcedCount = 0;
            int maxCount = 0;

            for (Map map : list) {
                if (map.getSize() > 0) {
                    maxCount++;

                    if (map.getForceDownload()) {
                        forcedCount++;
                    }
                }
            }

            // forcedCount can never exceed maxCount, so reaching the else branch means at least
            // one sized map lacks the flag.
            if (maxCount == forcedCount) {
                return false;
            } else {
                return maxCount > 0;
            }
        } catch (SQLException ex) {
            Timber.d("MapHandler Exception: Unable to get Count of forcedownload elements in Map", ex);
            return false;
        }
    }

    // Handler for MapLayer

    public static MapLayer getMapLayerById(int id) {
        return getDbHandler().getById("Id", id, MapLayer.class);
    }

    public static List<MapLayer> getAllMapLayer() {
        try {
            Dao<MapLayer, Integer> dao = getDbHandler().getDao(MapLayer.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of MapLayer", ex);
            return null;
        }
    }

    public static MapPolyline getMapPolylineById(int id) {
        return getDbHandler().getById("Id", id, MapPolyline.class);
    }

    public static List<MapPolyline> getAllMapPolyline() {
        try {
            Dao<MapPolyline, Integer> dao = getDbHandler().getDao(MapPolyline.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of MapPolyline", ex);
            return null;
        }
    }

    /**
     * Returns every polyline whose "MapLayerId" equals mapLayerId, that is, all polylines of one
     * layer.
     */
    public static List<MapPolyline> getAllMapPolylinesById(int mapLayerId) {
        try {
            Dao<MapPolyline, Integer> dao = getDbHandler().getDao(MapPolyline.class);
            return dao.queryForEq("MapLayerId", mapLayerId);
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of MapPolyline by mapLayerid " + mapLayerId, ex);
            return null;
        }
    }
    /**
     * Deletes one Map per id, in list order, each with its own delete call. An empty list deletes
     * nothing, and a null list throws before any query runs. The first SQLException ends the loop;
     * deletes already run are not undone here.
     */
    public static void removeSpecificMaps(List<Integer> ids) {
        try {
            Dao<Map, Integer> dao = getDbHandler().getDao(Map.class);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();

            for (Integer id : ids) {
                deleteBuilder.where().eq("Id", id.intValue());
                deleteBuilder.delete();
            }
        } catch (SQLException ex) {
            Timber.d("Unable to removeSpecificMaps", ex);
        }
    }

    // Handler for Map
    public static void insertSpecificMaps(List<Map> list) {
        try {
            // createOrUpdate inserts a map whose id is not stored yet and updates it otherwise, so
            // passing the same maps again does not duplicate rows. A failure ends the loop, with
            // the earlier maps already written.
            for (Map map : list) {
                Dao<Map, Integer> dao = getDbHandler().getDao(Map.class);
                dao.createOrUpdate(map);
            }
        } catch (SQLException ex) {
            Timber.d("Unable to insertSpecificMaps", ex);
        }
    }

    // Handler for MapArea

    public static MapArea getMapAreaById(int id) {
        return getDbHandler().getById("Id", id, MapArea.class);
    }

    public static List<MapArea> getAllMapAreas() {
        try {
            Dao<MapArea, Integer> dao = getDbHandler().getDao(MapArea.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of MapArea", ex);
            return null;
        }
    }

    public static List<MapAreaPart> getAllMapAreaPartById(int mapAreaId) {
        try {
            Dao<MapAreaPart, Integer> dao = getDbHandler().getDao(MapAreaPart.class);
            // Parts are linked to their area through the "AreaId" column, so this returns all
            // parts of one area.
            return dao.queryForEq("AreaId", mapAreaId);
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of MapAreaPart by mapAreaId " + mapAreaId, ex);
            return null;
        }
    }

    public static List<MapAreaElement> getAllMapAreaElementById(int mapAreaPartId) {
        try {
            Dao<MapAreaElement, Integer> dao = getDbHandler().getDao(MapAreaElement.class);
            // Elements are linked to their part through "MapAreaPartId". Together with
            // getAllMapAreaPartById, this walks an area down to its elements.
            return dao.queryForEq("MapAreaPartId", mapAreaPartId);
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of MapAreaElement by mapAreaPartId " + mapAreaPartId, ex);
            return null;
        }
    }
}
