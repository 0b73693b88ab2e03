/*
 * The ProfileSelectRoute join table pairs a profile option id with a route id in each row; only Id
 * is a key, so nothing in this mapping stops the same pair from appearing twice.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * Links a profile option to a route
 */
@DatabaseTable(tableName = "ProfileSelectRoute")
public abstract class ProfileSelectRoute {

    public static final String COL_Id = "Id";
    public static final String COL_ProfileSelectId = "ProfileSelectId";
    public static final String COL_RouteId = "RouteId";

    @DatabaseField(canBeNull = false, columnName = COL_Id, id = true)
    protected int mId;

    /**
     * Declared NOT NULL and kept as plain ints, so queries can match on COL_ProfileSelectId or
     * COL_RouteId without loading related rows.
     */
    @DatabaseField(canBeNull = false, columnName = COL_ProfileSelectId)
    protected int mProfileSelectId;

    @DatabaseField(canBeNull = false, columnName = COL_RouteId)
    protected int mRouteId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getRouteId() {
        return mRouteId;
    }

    public void setRouteId(int routeId) {
        this.mRouteId = routeId;
    }

    public int getProfileSelectId() {
        return mProfileSelectId;
    }

    public void setProfileSelectId(int profileSelectId) {
        this.mProfileSelectId = profileSelectId;
    }
}
