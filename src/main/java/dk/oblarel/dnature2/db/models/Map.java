/*
 * Holds one Map row in fields that ORMLite fills from the columns named in the annotations. The
 * getters only return these values, and there are no setters.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Abstract mapping of the Map table: one downloadable or online map with its bounding box (north-east
 * and south-west corners), its size in MB and its download and tile URLs.
 */
@DatabaseTable(tableName = "Map")
public abstract class Map {
    /**
     * Marked as the id, so ORMLite uses Id for lookups, updates and deletes by id.
     */
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "Name")
    protected String _name;
    @DatabaseField(columnName = "Size")
    protected int _size;
    /**
     * The corners are stored as floats, so they keep about seven significant digits.
     */
    @DatabaseField(columnName = "LatitudeNE")
    protected float _latitudene;
    @DatabaseField(columnName = "LongitudeNE")
    protected float _longitudene;
    @DatabaseField(columnName = "LatitudeSW")
    protected float _latitudesw;
    @DatabaseField(columnName = "LongitudeSW")
    protected float _longitudesw;
    @DatabaseField(columnName = "MbtilesUrl")
    protected String _mbtilesurl;
    @DatabaseField(columnName = "OnlineUrl")
    protected String _onlineUrl;
    @DatabaseField(columnName = "ForceDownload")
    protected boolean _forcedownload;
    /**
     * Stored as text and converted by ORMLite with this pattern, so the stored value must follow
     * it, e.g. "2020-01-31 14:05:00".
     */
    @DatabaseField(columnName = "ChangeDate", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    protected Date _changedate;

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public int getSize() {
        return _size;
    }

    public float getLatitudeNE() {
        return _latitudene;
    }

    public float getLongitudeNE() {
        return _longitudene;
    }

    public float getLatitudeSW() {
        return _latitudesw;
    }

    public float getLongitudeSW() {
        return _longitudesw;
    }

    public String getMbtilesUrl() {
        return _mbtilesurl;
    }

    public String getOnlineUrl() {
        return _onlineUrl;
    }

    public boolean getForceDownload() {
        return _forcedownload;
    }

    public Date getChangeDate() {
        return _changedate;
    }
}
