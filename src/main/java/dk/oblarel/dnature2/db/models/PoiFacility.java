package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.oblarel.dnature2.handlers.FacilityHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;

/**
 * Links a POI to a facility
 */
@DatabaseTable(tableName = "PoiFacility")
public abstract class PoiFacility {

    /**
     * Column names are kept as constants so queries use the same strings as the mapping; changing
     * one renames the mapped column for every query that uses it.
     */
    public static final String COL_ID = "Id";
    public static final String COL_POIID = "PoiId";
    public static final String COL_FACILITYID = "FacilityId";

    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true)
    protected int mId;
    /**
     * The foreign POI and facility hold only their ids when this row is loaded, until they are
     * refreshed.
     */
    @DatabaseField(columnName = COL_POIID, foreign = true)
    protected dk.oblarel.dnature2.models.Poi mPoi;
    @DatabaseField(columnName = COL_FACILITYID, foreign = true)
    protected dk.oblarel.dnature2.models.Facility mFacility;

    /**
     * Mandatory ID field for ORMLite.
     *
     * @return unique row ID
     */
    public int getId() {
        return this.mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Returns POI associated with this facility
     *
     * @return POI object
     */
    public Poi getPoi() {
        // Refreshes through PoiHandler on every call, since the foreign field holds only the id
        // until refreshed.
        PoiHandler.refresh(this.mPoi);
        return this.mPoi;
    }

    /**
     * Returns facility associated with this POI
     *
     * @return Facility object
     */
    public dk.oblarel.dnature2.models.Facility getFacility() {
        FacilityHandler.refresh(this.mFacility);
        return this.mFacility;
    }
}
