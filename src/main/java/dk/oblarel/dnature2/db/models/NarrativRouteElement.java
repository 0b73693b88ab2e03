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

    public float getLatitude() {
        return _latitude;
    }

    public float getLongitude() {
        return _longitude;
    }
}
