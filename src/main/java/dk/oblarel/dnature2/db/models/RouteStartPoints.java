/*
 * Maps the RouteStartPoints table, where each row is one latitude and longitude pair for a route
 * id, with plain getters and setters.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RouteStartPoints")
public abstract class RouteStartPoints {

    /**
     * The primary key comes from the data; it has no NOT NULL flag and ids are not generated.
     */
    @DatabaseField(id = true, columnName = "Id")
    protected int _id;

    @DatabaseField(columnName = "RouteId")
    protected int _routeid;

    /**
     * Coordinates are stored as float: for a longitude of 12.5 one float step is 2^-20, about
     * 0.00000095 degrees, so stored positions round to that grid.
     */
    @DatabaseField(columnName = "Latitude")
    protected float _latitude;

    @DatabaseField(columnName = "Longitude")
    protected float _longitude;

    public int getId() {
        return this._id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public float getLatitude() {
        return this._latitude;
    }

    public void setLatitude(float latitude) {
        this._latitude = latitude;
    }

    public float getLongitude() {
        return this._longitude;
    }

    public void setLongitude(float longitude) {
        this._longitude = longitude;
    }

    public int getRouteId() {
        return this._routeid;
    }

    public void setRouteId(int routeId) {
        this._routeid = routeId;
    }
}
