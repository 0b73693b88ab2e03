/*
 * A quiz row has a name text id, belongs to a POI id, can be flagged as a competition, and carries
 * a submit token and a binary id. ORMLite reads and writes the fields directly, while the
 * accessors give the app typed access to each column.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Quiz")
public abstract class Quiz {

    public static final String COL_ID = "Id";
    public static final String COL_NAMETEXTID = "NameTextId";
    public static final String COL_POIID = "PoiId";
    public static final String COL_SUBMITTOKEN = "SubmitToken";
    public static final String COL_ISCOMPETITION = "IsCompetition";
    public static final String COL_BINARYID = "BinaryId";

    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true)
    protected int mId;
    @DatabaseField(columnName = COL_NAMETEXTID)
    protected int mNameTextId;
    @DatabaseField(columnName = COL_POIID)
    protected int mPoiId;
    /**
     * This is the only reference-typed column, so it is the only field that can hold null; the
     * ints and the boolean read 0 or false when unset.
     */
    @DatabaseField(columnName = COL_SUBMITTOKEN)
    protected String mSubmittoken;
    @DatabaseField(columnName = COL_ISCOMPETITION)
    protected boolean mIsCompetition;
    @DatabaseField(columnName = COL_BINARYID)
    protected int mBinaryId;

    public int getId() {
        return this.mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getNameTextId() {
        return this.mNameTextId;
    }

    public void setNameTextId(int nameTextId) {
        this.mNameTextId = nameTextId;
    }

    public int getPoiId() {
        return this.mPoiId;
    }

    public void setPoiId(int poiId) {
        this.mPoiId = poiId;
    }

    public String getSubmitToken() {
        return this.mSubmittoken;
    }

    public void setSubmitToken(String submitToken) { this.mSubmittoken = submitToken; }

    public boolean getIsCompetition() { return this.mIsCompetition; }

    public void setIsCompetition(boolean value) { this.mIsCompetition = value; }

    public int getBinaryId() { return this.mBinaryId; }

    /**
     * This is the only writer of mBinaryId in the class; it is named setmBinaryId, so search for
     * that name when tracing writes.
     */
    public void setmBinaryId(int binaryId) { this.mBinaryId = binaryId; }
}
