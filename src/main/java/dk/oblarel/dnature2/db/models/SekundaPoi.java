/*
 * Maps rows of the SekundaPoi table onto protected fields through ORMLite annotations, with Id as
 * the primary key. The getters and setters only read and write those fields. The class is
 * abstract, so rows can only be materialized through a concrete subclass.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SekundaPoi")
public abstract class SekundaPoi {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    /**
     * PoiId is a plain int column, not an ORMLite foreign field, so a query returns only the
     * number and any related row must be fetched separately.
     */
    @DatabaseField(columnName = "PoiId")
    protected int _poiid;

    public int getPoiId() {
        return _poiid;
    }

    public void setPoiId(int poiId) {
        this._poiid = poiId;
    }

    /**
     * Coordinates are single-precision floats: for any value between 32 and 64 degrees the gap
     * between representable values is 2^-18, about 3.8e-6 degrees, so stored positions round to a
     * few tenths of a metre.
     */
    @DatabaseField(columnName = "Longitude")
    protected float _longitude;

    public float getLongitude() {
        return _longitude;
    }

    public void setLongitude(float longitude) {
        this._longitude = longitude;
    }

    @DatabaseField(columnName = "Latitude")
    protected float _latitude;

    public float getLatitude() {
        return _latitude;
    }

    public void setLatitude(float latitude) {
        this._latitude = latitude;
    }

    @DatabaseField(columnName = "IconImageId")
    protected int _iconimageid;

    public int getIconImageId() {
        return _iconimageid;
    }

    public void setIconImageId(int iconImageId) {
        this._iconimageid = iconImageId;
    }

    @DatabaseField(columnName = "DescriptionTextId")
    protected int _descriptiontextid;

    public int getDescriptionTextId() {
        return _descriptiontextid;
    }

    public void setDescriptionTextId(int descriptionTextId) {
        this._descriptiontextid = descriptionTextId;
    }
}
