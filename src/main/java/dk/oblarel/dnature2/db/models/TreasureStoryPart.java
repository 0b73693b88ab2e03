/*
 * Maps TreasureStoryPart rows through ORMLite annotations, each pairing a TreasureStoryId with a
 * TextId under its own Id primary key.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TreasureStoryPart")
public abstract class TreasureStoryPart {

    /** Column names */
    public static final String COL_ID = "Id";
    public static final String COL_TREASURESTORYID = "TreasureStoryId";
    public static final String COL_TEXTID = "TextId";

    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false)
    protected int mId;

    public int getId() { return mId; }

    public void setId(int value) { mId = value; }

    /**
     * A plain int column, so the parts of one story are found by querying on COL_TREASURESTORYID;
     * no ordering column is declared, so their order depends on the query.
     */
    @DatabaseField(columnName = COL_TREASURESTORYID)
    protected int mTreasureStoryId;

    public int getTreasureStoryId() { return mTreasureStoryId; }

    public void setTreasureStoryId(int value) { mTreasureStoryId = value; }

    @DatabaseField(columnName = COL_TEXTID)
    protected int mTextId;

    public int getTextId() { return mTextId; }

    public void setTextId(int value) { mTextId = value; }
}
