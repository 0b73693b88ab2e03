/*
 * Holds one coordinate of a line, read through its two getters.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the MapPolyline table: one point of a MapLayer's line.
 */
@DatabaseTable(tableName = "MapPolyline")
public abstract class MapPolyline {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    /**
     * Names the owning MapLayer; there is no getter for it, so only queries use it.
     */
    @DatabaseField(columnName = "MapLayerId")
    protected int _maplayerid;
    @DatabaseField(columnName = "Latitude")
    protected float _latitude;
    @DatabaseField(columnName = "Longitude")
    protected float _longitude;

    public float getLatitude() {
        return _latitude;
    }

    public float getLongitude() {
        return _longitude;
    }
}
