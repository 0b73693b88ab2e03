/*
 * Reads facilities, and the link rows that tie facilities to points of interest, through the
 * database access inherited from BaseHandler. getFacilitiesForPoi walks the PoiFacility rows for
 * one poi id and collects each row's linked Facility. refresh reloads a Facility's fields in
 * place. The instance methods pass straight through to getDbHandler lookups by Id, counts and
 * full-table reads.
 */
package dk.oblarel.dnature2.handlers;

import dk.oblarel.dnature2.models.Facility;
import dk.oblarel.dnature2.models.PoiFacility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public abstract class FacilityHandler extends BaseHandler {

    private static final String TAG = FacilityHandler.class.getSimpleName();

    //region Static

    public static List<Facility> getFacilitiesForPoi(int poiId) {
        // Returned even when the query fails, so callers get an empty list rather than null.
        List<Facility> facilities = new ArrayList<>();

        try {
            // Filters on the PoiId column; a poi with no link rows leaves the loop with nothing to
            // add.
            Iterator<PoiFacility> iterator = getDbHandler().getDao(PoiFacility.class).queryBuilder().where().eq("PoiId", poiId).query().iterator();
            while (iterator.hasNext()) {
                PoiFacility poiFacility = iterator.next();
                // No duplicate check is made, so two link rows pointing at the same facility add
                // it twice.
                facilities.add(poiFacility.getFacility());
            }

        } catch (SQLException e) {
            Timber.e(e, "DbError");
        }

        return facilities;
    }

    public static void refresh(Facility facility) {
        try {
            // The DAO's refresh re-reads the row matching the object's id into the passed object;
            // a failure is only logged.
            getDbHandler().getDao(Facility.class).refresh(facility);
        } catch (SQLException e) {
            Timber.e(e, "DbError");
        }
    }

    //endregion

    public Facility getFacilityById(int id) {
        return getDbHandler().getById("Id", id, Facility.class);
    }

    public long getFacilityCount() {
        return getDbHandler().count(Facility.class);
    }

    public List<Facility> getAllFacility() {
        return getDbHandler().getAll(Facility.class);
    }

    public PoiFacility getPoiFacilityById(int id) {
        return getDbHandler().getById("Id", id, PoiFacility.class);
    }

    public long getPoiFacilityCount() {
        return getDbHandler().count(PoiFacility.class);
    }

    public List<PoiFacility> getAllPoiFacility() {
        return getDbHandler().getAll(PoiFacility.class);
    }
}
