/*
 * Maps a row of the EventImage table, which attaches one binary image to an event by id and gives
 * it a position among that event's images. Ids are plain ints rather than foreign objects, so
 * linking to the event or binary is done by matching ids.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "EventImage")
public abstract class EventImage {

    //Columns
    public final static String COL_ID = "Id";

    /**
     * The column is declared not null, but the primitive field always supplies a value, 0 when
     * never set.
     */
    public final static String COL_EVENTID = "EventId";

    public final static String COL_BINARYID = "BinaryId";

    /**
     * Only stored here; images come back in this order only if the query orders by this column.
     */
    public final static String COL_SORTINDEX = "SortIndex";

    //Id
    @DatabaseField(id = true, canBeNull = false, columnName = COL_ID)
    protected int mId;

    //EventId
    @DatabaseField(canBeNull = false, columnName = COL_EVENTID)
    protected int mEventId;

    //BinaryId
    @DatabaseField(columnName = COL_BINARYID)
    protected int mBinaryId;

    //SortIndex
    @DatabaseField(columnName = COL_SORTINDEX)
    protected int mSortIndex;

    //Id
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    //BinaryId
    public int getBinaryId() {
        return mBinaryId;
    }

    public void setBinaryId(int mBinaryId) {
        this.mBinaryId = mBinaryId;
    }

    //SortIndex
    public int getSortIndex() {
        return mSortIndex;
    }

    public void setSortIndex(int mSortIndex) {
        this.mSortIndex = mSortIndex;
    }

    //EventId
    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int mEventId) {
        this.mEventId = mEventId;
    }
}
