/*
 * Maps the RoutePartElement table as a concrete class with plain accessors, with one coordinate
 * per row tied to a route part id.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RoutePartElement")
public class RoutePartElement {

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "RoutePartId")
    protected int _routePartId;
    /**
     * Coordinates are stored as float: near a latitude of 55 one float step is 2^-18, about
     * 0.0000038 degrees or roughly 0.4 m north-south, which bounds how finely points are kept.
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


    public int getRoutePartId() {
        return this._routePartId;
    }

    public void setRoutePartId(int routePartId) {
        this._routePartId = routePartId;
    }


}
