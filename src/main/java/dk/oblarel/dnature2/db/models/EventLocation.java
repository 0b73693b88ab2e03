/*
 * Maps a row of the EventLocation table: where an event takes place, given by an optional point
 * id, a name text id, a free-text address and a latitude and longitude. The class is abstract and
 * its column names are public constants for queries, like the other event tables.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "EventLocation")
public abstract class EventLocation {

    //Columns
    public final static String COL_ID = "Id";

    /**
     * Declared not null; as a primitive it is always written, 0 when never set, so a missing link
     * shows as event 0 rather than as null.
     */
    public final static String COL_EVENTID = "EventId";

    /**
     * An int, so a location without a point id reads as 0, not null.
     */
    public final static String COL_POIID = "PoiId";

    public final static String COL_NAMETEXTID = "NameTextId";

    public final static String COL_ADDRESS = "Address";

    /**
     * Stored as a float: near 55 degrees the gap between representable values is about 0.0000038
     * degrees, roughly 0.4 m on the ground, so coordinates keep about five decimal places.
     */
    public final static String COL_LATITUDE = "Latitude";

    /**
     * Also a float; its step size depends on the value's magnitude, e.g. about 0.00000095 degrees
     * for values between 8 and 16.
     */
    public final static String COL_LONGITUDE = "Longitude";

    //Id
    @DatabaseField(id = true, canBeNull = false, columnName = COL_ID)
    protected int mId;

    //EventId
    @DatabaseField(canBeNull = false, columnName = COL_EVENTID)
    protected int mEventId;

    //PoiId
    @DatabaseField(columnName = COL_POIID)
    protected int mPoiId;

    //NameTextId
    @DatabaseField(columnName = COL_NAMETEXTID)
    protected int mNameTextId;

    //Address
    @DatabaseField(columnName = COL_ADDRESS)
    protected String mAddress;

    //Latitude
    @DatabaseField(columnName = COL_LATITUDE)
    protected float mLatitude;

    //Longitude
    @DatabaseField(columnName = COL_LONGITUDE)
    protected float mLongitude;

    //Id
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    //NameTextId
    public int getNameTextId() {
        return mNameTextId;
    }

    public void setNameTextId(int mNameTextId) {
        this.mNameTextId = mNameTextId;
    }
    
    //Address
    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }
    
    //Latitude
    public float getLatitude() {
        return mLatitude;
    }
    
    public void setLatitude(float latitude) {
        this.mLatitude = latitude;
    }

    //Longitude
    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        this.mLongitude = longitude;
    }

    //PoiId
    public int getPoiId() {
        return mPoiId;
    }

    public void setPoiId(int mPoiId) {
        this.mPoiId = mPoiId;
    }

    //EventId
    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int mEventId) {
        this.mEventId = mEventId;
    }
}
