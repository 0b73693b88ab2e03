/*
 * Maps rows of the EventTime table to fields through ORMLite: a start and end time, a price, and
 * integer references to an event and an event location. The class is abstract, so ORMLite works
 * with it through a subclass, which inherits these annotated fields because ORMLite also scans
 * superclasses. The COL_ constants supply the names to both the annotations and any query code, so
 * one edit renames a column in both places.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "EventTime")
public abstract class EventTime {
    public static final String COL_ID = "Id";
    public static final String COL_ENDTIME = "EndTime";
    public static final String COL_PRICE = "Price";
    public static final String COL_EVENTLOCATIONID = "EventLocationId";
    public static final String COL_EVENTID = "EventId";
    public static final String COL_STARTTIME = "StartTime";

    /**
     * Because id = true does not use generatedId, ORMLite expects the caller to set this key
     * before a row is created. The database does not assign it.
     */
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true)
    protected int mId;

    /**
     * Stored as text in this pattern, which has no fraction of a second and no zone offset, so
     * 09:05:07.250 reads back as 09:05:07.
     */
    @DatabaseField(columnName = COL_STARTTIME, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    protected Date mStartTime;

    @DatabaseField(columnName = COL_ENDTIME, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    protected Date mEndTime;

    @DatabaseField(columnName = COL_PRICE)
    protected float mPrice;

    @DatabaseField(columnName = COL_EVENTID, canBeNull = false)
    protected int mEventId;

    @DatabaseField(columnName = COL_EVENTLOCATIONID)
    protected int mEventLocationId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public int getEventLocationId() {
        return mEventLocationId;
    }

    public void setEventLocationId(int eventLocationId) {
        mEventLocationId = eventLocationId;
    }
}
