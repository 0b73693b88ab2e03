package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the NarrativRouteElement table: one point of the path drawn for a
 * NarrativPoiChoise.
 */
@DatabaseTable(tableName = "NarrativRouteElement")
public abstract class NarrativRouteElement {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "NarrativPoiChoiseId")
    protected int _narrativpoichoiseid;
    @DatabaseField(columnName = "Latitude")
    protected float _latitude;
    @DatabaseField(columnName = "Longitude")
    protected float _longitude;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getNarrativPoiChoiseId() {
        return _narrativpoichoiseid;
    }

    public void setNarrativPoiChoiseId(int narrativPoiChoiseId) {
        this._narrativpoichoiseid = narrativPoiChoiseId;
    }

    public float getLatitude() {
        return _latitude;
    }

    public void setLatitude(float latitude) {
        this._latitude = latitude;
    }

    public float getLongitude() {
        return _longitude;
    }

    public void setLongitude(float longitude) {
        this._longitude = longitude;
    }
}
