/*
 * The ProfileSelectPoi join table links one profile option id to one POI id in each row, so a POI
 * can sit under several options and an option can cover several POIs.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * Links a profile option to a POI
 */
@DatabaseTable(tableName = "ProfileSelectPoi")
public abstract class ProfileSelectPoi {

    public static final String COL_Id = "Id";
    public static final String COL_ProfileSelectId = "ProfileSelectId";
    public static final String COL_PoiId = "PoiId";

    @DatabaseField(canBeNull = false, columnName = COL_Id, id = true)
    protected int mId;

    /**
     * Both link columns are NOT NULL plain ints, so ORMLite does no foreign loading, and filtering
     * by option can use COL_ProfileSelectId.
     */
    @DatabaseField(canBeNull = false, columnName = COL_ProfileSelectId)
    protected int mProfileSelectId;

    @DatabaseField(canBeNull = false, columnName = COL_PoiId)
    protected int mPoiId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getPoiId() {
        return mPoiId;
    }

    public void setPoiId(int poiId) {
        this.mPoiId = poiId;
    }

    public int getProfileSelectId() {
        return mProfileSelectId;
    }

    public void setProfileSelectId(int profileSelectId) {
        this.mProfileSelectId = profileSelectId;
    }
}
