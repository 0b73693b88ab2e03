/*
 * Holds one corner point of a polygon, read through its getters.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the MapAreaElement table: one corner of a MapAreaPart's polygon.
 */
@DatabaseTable(tableName = "MapAreaElement")
public abstract class MapAreaElement {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    /**
     * Links the point to its MapAreaPart; it has no getter, so it is only a column that queries
     * can filter on.
     */
    @DatabaseField(columnName = "MapAreaPartId")
    protected int _mapareapartid;
    @DatabaseField(columnName = "Latitude")
    protected float _latitude;
    @DatabaseField(columnName = "Longitude")
    protected float _longitude;

    public int getId() {
        return _id;
    }

    public float getLatitude() {
        return _latitude;
    }

    public float getLongitude() {
        return _longitude;
    }
}
