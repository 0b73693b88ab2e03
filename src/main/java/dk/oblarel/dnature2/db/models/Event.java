/*
 * Maps a row of the Event table: name and description as text ids, a type code, an image binary
 * id, a price, a publish flag and a required modification date. The column names are public
 * constants, so queries can name columns without repeating the literals. The class is abstract, so
 * rows are read through concrete subclasses.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Event")
public abstract class Event {
    
    //Columns
    public final static String COL_ID = "Id";

    /**
     * Holds a text id rather than the name, like the description column below.
     */
    public final static String COL_NAMETEXTID = "NameTextId";

    public final static String COL_DESCRIPTIONTEXTID = "DescriptionTextId";

    /**
     * The field for this column is declared not null and stored as formatted text, so an event
     * with a null date cannot be saved.
     */
    public final static String COL_MODIFIEDDATE = "ModifiedDate";

    /**
     * An int code; this class gives no meaning to its values.
     */
    public final static String COL_EVENTTYPE = "EventType";

    public final static String COL_BINARYID = "BinaryId";

    /**
     * Stored as a float, which keeps about seven significant digits; 19.95 is held as roughly
     * 19.9500008.
     */
    public final static String COL_PRICE = "Price";

    /**
     * Primitive boolean, so an event whose flag was never set reads as not published.
     */
    public final static String COL_PUBLISH = "Publish";

    //Id
    @DatabaseField(id = true, canBeNull = false, columnName = COL_ID)
    protected int mId;

    //NameTextId
    @DatabaseField(columnName = COL_NAMETEXTID)
    protected int mNameTextId;

    //DescriptionTextId
    @DatabaseField(columnName = COL_DESCRIPTIONTEXTID)
    protected int mDescriptionTextId;

    //ModifiedDate
    @DatabaseField(canBeNull = false, columnName = COL_MODIFIEDDATE, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    protected Date mModifiedDate;

    //EventType
    @DatabaseField(columnName = COL_EVENTTYPE)
    protected int mEventType;

    //BinaryId
    @DatabaseField(columnName = COL_BINARYID)
    protected int mBinaryId;

    //Price
    @DatabaseField(columnName = COL_PRICE)
    protected float mPrice;

    //Publish
    @DatabaseField(columnName = COL_PUBLISH)
    protected boolean mPublish;

    //Publish
    public boolean getPublish() {
        return mPublish;
    }

    public void setPublish(boolean mPublish) {
        this.mPublish = mPublish;
    }
    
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

    //DescriptionTextId
    public int getDescriptionTextId() {
        return mDescriptionTextId;
    }

    public void setDescriptionTextId(int mDescriptionTextId) {
        this.mDescriptionTextId = mDescriptionTextId;
    }

    //ModifiedDate
    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(Date mModifiedDate) {
        this.mModifiedDate = mModifiedDate;
    }

    //EventType
    public int getEventType() {
        return mEventType;
    }

    public void setEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    //BinaryId
    public int getBinaryId() {
        return mBinaryId;
    }

    public void setBinaryId(int mBinaryId) {
        this.mBinaryId = mBinaryId;
    }

    //Price
    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float mPrice) {
        this.mPrice = mPrice;
    }

}
