/*
 * Reads Binary and BinaryLanguage rows through the shared DatabaseHandler and returns single
 * records, lists or maps keyed by id. The list and map methods catch SQLException and return null,
 * so callers must tell a failure (null) apart from an empty result. The current-language queries
 * depend on BaseHandler's language id having been initialized.
 */
package dk.oblarel.dnature2.handlers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.BinaryLanguage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class BinaryHandler extends BaseHandler {
    private static final String TAG = "BinaryHandler";

    public static Binary getBinaryById(int binaryId) {
        return getDbHandler().getById("Id", binaryId, Binary.class);
    }

    public static BinaryLanguage getBinaryLanguageById(int id) {
        return getDbHandler().getById("Id", id, BinaryLanguage.class);
    }

    /**
     * Reloads the fields of an already loaded Binary in place from its row; a failure is only
     * logged and leaves the object as it was.
     */
    public static void refresh(Binary binary) {
        try {
            getDbHandler().getDao(Binary.class).refresh(binary);
        } catch (SQLException e) {
            Timber.d("Unable to refresh Binary: " + e.getMessage());
        }
    }

    /**
     * Gives one entry per BinaryLanguage row in query order, with no language filter and no null
     * check on getBinary, so the list can hold nulls and repeats.
     */
    public static List<Binary> getAllBinariesByBinaryLanguage() {
        try {
            Dao<BinaryLanguage, Integer> dao = getDbHandler().getDao(BinaryLanguage.class);
            ArrayList<Binary> binaries = new ArrayList<Binary>();
            List<BinaryLanguage> results = dao.queryForAll();
            for (BinaryLanguage binaryLanguage : results)
                binaries.add(binaryLanguage.getBinary());

            return binaries;
        } catch (SQLException ex) {
            Timber.d("Unable to get Binaries from binary language!", ex);
        }

        return null;
    }

    /**
     * Loads every BinaryLanguage row and filters in memory on the current language id, skipping
     * rows without a Binary. getLanguageId is called per row, so an uninitialized language id
     * throws IllegalStateException as soon as the table is non-empty.
     */
    public static List<Binary> getAllBinariesByCurrentLanguage() {
        try {
            Dao<BinaryLanguage, Integer> dao = getDbHandler().getDao(BinaryLanguage.class);
            ArrayList<Binary> binaries = new ArrayList<Binary>();
            List<BinaryLanguage> results = dao.queryForAll();
            for (BinaryLanguage binaryLanguage : results) {
                if (binaryLanguage.getLanguageId() == getLanguageId()) {
                    if (binaryLanguage.getBinary() != null)
                        binaries.add(binaryLanguage.getBinary());
                }
            }

            return binaries;
        } catch (SQLException ex) {
            Timber.d("Unable to get Binaries from binary language!", ex);
        }

        return null;
    }

    /**
     * Keys each Binary by its id; a SQLException is swallowed without logging and gives null.
     */
    public static Map<Integer, Binary> GetAllBinaries() {
        try {
            Dao<Binary, Integer> dao = getDbHandler().getDao(Binary.class);
            List<Binary> binaries = dao.queryForAll();
            Map<Integer, Binary> binariesMap = new HashMap<Integer, Binary>();
            for (Binary binary : binaries)
                binariesMap.put(binary.getId(), binary);

            return binariesMap;
        } catch (SQLException e) {
        }

        return null;
    }

    public static Map<Integer, Binary> getAllForceDownloadBinaries() {
        try {
            Dao<Binary, Integer> dao = getDbHandler().getDao(Binary.class);
            // Takes only rows whose ForceDownload column is true, keyed by id as in
            // GetAllBinaries.
            List<Binary> binaries = dao.queryForEq("ForceDownload", true);
            Map<Integer, Binary> binariesMap = new HashMap<Integer, Binary>();
            for (Binary binary : binaries)
                binariesMap.put(binary.getId(), binary);

            return binariesMap;
        } catch (SQLException e) {
            Timber.e(e, "DbError");
        }

        return null;
    }

    /**
     * Returns the first BinaryLanguage matching both the theme image id and the current language.
     * The broad catch also covers the IllegalStateException from an uninitialized language id, so
     * no match and any failure both return null.
     */
    public static BinaryLanguage getBinaryLanguageByPoiThemeImageId(int poiThemeImageId) {
        BinaryLanguage binaryLanguage = null;
        try {
            Dao<BinaryLanguage, Integer> dao = getDbHandler().getDao(BinaryLanguage.class);
            QueryBuilder<BinaryLanguage, Integer> queryBuilder = dao.queryBuilder();
            binaryLanguage = queryBuilder.where().eq("PoiThemeImageId", poiThemeImageId).and().eq("LanguageId", BinaryHandler.getLanguageId()).queryForFirst();
        } catch (Exception e) {
            Timber.e(e, "DbError");
        }

        return binaryLanguage;
    }
}
