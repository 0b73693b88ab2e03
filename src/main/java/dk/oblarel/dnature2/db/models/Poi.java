/*
 * Holds one point of interest: name text id, position, images, type, a notification radius, a
 * validity window and contact details. Getters return the raw values, including the dates as text.
 * The marker image, notification radius and intro image are mapped to fields but have no getters
 * here.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the Poi table. Only a subclass can be persisted. FromDate and ToDate are kept
 * as the stored text ("yyyy-MM-dd HH:mm:ss"); PoiHandler parses them.
 */
@DatabaseTable(tableName = "Poi")
public abstract class Poi {
    /**
     * Lets queries name the column without repeating the literal, and is the same constant as the
     * annotation below, so both stay in step.
     */
    public static final String COL_MAPMARKERIMAGEID = "MapMarkerImageId";

    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;
    @DatabaseField(columnName = "Latitude")
    protected float _latitude;
    @DatabaseField(columnName = "Longitude")
    protected float _longitude;
    @DatabaseField(columnName = "ThumbImageId")
    protected int _thumbimageid;
    @DatabaseField(columnName = COL_MAPMARKERIMAGEID)
    protected int mMapMarkerImageId;
    @DatabaseField(columnName = "PoiTypeId")
    protected int _poitypeid;
    /**
     * An int column with no getter here.
     */
    @DatabaseField(columnName = "NotifikationRadius")
    protected int _notifikationradius;
    @DatabaseField(columnName = "FromDate")
    protected String _fromdate;
    @DatabaseField(columnName = "ToDate")
    protected String _todate;
    @DatabaseField(columnName = "IntroImageId")
    protected int _introimageid;
    /**
     * The contact fields are nullable text columns, so each getter may return null.
     */
    @DatabaseField(columnName = "Address")
    protected String mAddress;
    @DatabaseField(columnName = "MailAddress")
    protected String mMailAddress;
    @DatabaseField(columnName = "PhoneNumber")
    protected String mPhoneNumber;
    @DatabaseField(columnName = "InternetAddress")
    protected String mInternetAddress;

    public int getId() {
        return _id;
    }

    public int getNameTextId() {
        return _nametextid;
    }

    public float getLatitude() {
        return _latitude;
    }

    public float getLongitude() {
        return _longitude;
    }

    public int getThumbImageId() {
        return _thumbimageid;
    }

    public int getPoiTypeId() {
        return _poitypeid;
    }

    public String getFromDate() {
        return _fromdate;
    }

    public String getToDate() {
        return _todate;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getMailAddress() {
        return mMailAddress;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getInternetAddress() {
        return mInternetAddress;
    }
}
