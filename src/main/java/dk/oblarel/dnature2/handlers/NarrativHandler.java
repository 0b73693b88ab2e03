/*
 * Reads narratives and their POIs, choices and route elements from the local database, plus the
 * binary linked to a POI for the current language. A narrative is followed from its initial POI to
 * that POI's choices by "NarrativPoiId", and from each choice to its route elements by
 * "NarrativPoiChoiseId". Single rows come through getById on "Id", and lists come through ORMLite
 * queries. SQLException is logged and turned into null, so callers must check for null.
 */
package dk.oblarel.dnature2.handlers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.BinaryLanguage;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.models.NarrativPoi;
import dk.oblarel.dnature2.models.NarrativPoiChoise;
import dk.oblarel.dnature2.models.NarrativRouteElement;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public abstract class NarrativHandler extends BaseHandler {

    private static final String TAG = "NarrativHandler";

    public static Narrativ getNarrativ(int id) {
        return getDbHandler().getById("Id", id, Narrativ.class);
    }

    public static NarrativPoi getNarrativPoi(int id) {
        return getDbHandler().getById("Id", id, NarrativPoi.class);
    }

    /**
     * Looks for one BinaryLanguage row that matches both the POI and the id from getLanguageId. It
     * returns null when no such row exists or the query fails; there is no fallback to another
     * language.
     */
    public static Binary getLocalizedVideoBinaryByNarrativPoiId(int narrativPoiId) {
        try {
            Dao<BinaryLanguage, Integer> dao = getDbHandler().getDao(BinaryLanguage.class);

            BinaryLanguage bl = dao.queryBuilder().where().eq("NarrativPoiId", narrativPoiId).and().eq
                    ("LanguageId", getLanguageId()).queryForFirst();

            if (bl != null) {
                return bl.getBinary();
            }
        } catch (SQLException ex) {
            Timber.e(ex, "DbError");
        }

        return null;
    }

    /**
     * narrativ must be non-null. A positive NarrativPoiId names the starting POI directly. Zero or
     * less falls back to the narrative's POI with the lowest SortIndex. Example: POIs with
     * SortIndex 3, 1 and 2 and no start id give the one with 1. The fallback yields null when the
     * narrative has no POIs.
     */
    public static NarrativPoi getInitialNarrativPoi(Narrativ narrativ) {
        if (narrativ.getNarrativPoiId() > 0) {
            return getNarrativPoi(narrativ.getNarrativPoiId()); // This is the initial NarrativPoi
        } else {
            try {
                Dao<NarrativPoi, Integer> npDao = getDbHandler().getDao(NarrativPoi.class);
                QueryBuilder<NarrativPoi, Integer> npQB = npDao.queryBuilder().orderBy("SortIndex", true);
                Where<NarrativPoi, Integer> where = npQB.where();

                where.eq("NarrativId", narrativ.getId());

                PreparedQuery<NarrativPoi> npPQ = npQB.prepare();

                return npDao.queryForFirst(npPQ); // This is the fallback NarrativPoi
            } catch (SQLException ex) {
                Timber.e(ex, "DbError");
                return null;
            }
        }
    }

    public static List<NarrativPoi> getNarrativPoisByNarrativId(int narrativId) {
        try {
            Dao<NarrativPoi, Integer> dao = getDbHandler().getDao(NarrativPoi.class);
            // Sorted ascending by SortIndex, unlike getNarrativPoiByNarrativId, which filters on
            // the same column but sets no order.
            return dao.queryBuilder().orderBy("SortIndex", true).where()
                    .eq("NarrativId", narrativId).query();
        } catch (SQLException ex) {
            Timber.d("Unable to retrieve NarrativPois by NarrativId " + narrativId, ex);
            return null;
        }
    }

    public static List<NarrativRouteElement> getNarrativRouteElements(NarrativPoiChoise narrativPoiChoise) {
        try {
            Dao<NarrativRouteElement, Integer> dao = getDbHandler().getDao(NarrativRouteElement.class);
            // narrativPoiChoise must be non-null. Its id is matched against "NarrativPoiChoiseId",
            // giving every route element of that choice.
            return dao.queryForEq("NarrativPoiChoiseId", narrativPoiChoise.getId());
        } catch (SQLException ex) {
            Timber.e(ex, "DbError");
            return null;
        }
    }

    public static NarrativPoiChoise getNarrativPoiChoise(int id) {
        return getDbHandler().getById("Id", id, NarrativPoiChoise.class);
    }

    public static NarrativRouteElement getNarrativRouteElement(int id) {
        return getDbHandler().getById("Id", id, NarrativRouteElement.class);
    }

    public static Narrativ getNarrativById(int id) {
        return getDbHandler().getById("Id", id, Narrativ.class);
    }

    /**
     * Returns only narratives that have at least one POI. The inner query selects each NarrativId
     * from NarrativPoi, and "Id" IN that set keeps a narrative once even when many POIs point to
     * it.
     */
    public static List<Narrativ> getAllNarrativ() {
        try {
            Dao<Narrativ, Integer> narrativDao = getDbHandler().getDao(Narrativ.class);
            QueryBuilder<Narrativ, Integer> narrativQB = narrativDao.queryBuilder();

            Dao<NarrativPoi, Integer> poiDao = getDbHandler().getDao(NarrativPoi.class);
            QueryBuilder<NarrativPoi, Integer> poiQB = poiDao.queryBuilder().selectColumns("NarrativId");
            narrativQB.where().in("Id", poiQB);

            return narrativQB.query();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of Narrativ", ex);
            return null;
        }
    }

    public static List<NarrativPoi> getNarrativPoiByNarrativId(int NarrativId) {
        try {
            Dao<NarrativPoi, Integer> dao = getDbHandler().getDao(NarrativPoi.class);
            return dao.queryBuilder().where().eq("NarrativId", NarrativId).query();
        } catch (SQLException ex) {
            Timber.d("Unable to receive collection of NarrativPoi by NarrativId: " + NarrativId, ex);
            return null;
        }
    }

    public static NarrativPoi getNarrativPoiById(int id) {
        return getDbHandler().getById("Id", id, NarrativPoi.class);
    }


    // Handler for NarrativPoiChoise

    public static List<NarrativPoiChoise> getNarrativPoiChoiseByNarrativPoiId(int NarrativPoiId) {
        try {
            Dao<NarrativPoiChoise, Integer> dao = getDbHandler().getDao(NarrativPoiChoise.class);
            // Gives the choices offered at one POI. An empty list means the POI has no choices;
            // null means the query failed.
            return dao.queryBuilder().where().eq("NarrativPoiId", NarrativPoiId).query();
        } catch (SQLException ex) {
            Timber.d("Unable to receive collection of NarrativPoiChoise by NarrativPoiId: " + NarrativPoiId, ex);
            return null;
        }
    }

    /**
     * Instance method, unlike the static lookups above. It returns every POI of every narrative in
     * database order, or null on SQLException.
     */
    public List<NarrativPoi> getAllNarrativPoi() {
        try {
            Dao<NarrativPoi, Integer> dao = getDbHandler().getDao(NarrativPoi.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of NarrativPoi", ex);
            return null;
        }
    }
}
