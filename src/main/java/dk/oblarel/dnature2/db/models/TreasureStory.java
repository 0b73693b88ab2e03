/*
 * Maps TreasureStory rows through ORMLite annotations: a name text id and two image ids, with the
 * column names held in public constants that the annotations and queries share. The class is
 * abstract, so it is used through a concrete subclass.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TreasureStory")
public abstract class TreasureStory {

    /** Column names */
    public static final String COL_ID = "Id";
    public static final String COL_NAMETEXTID = "NameTextId";
    public static final String COL_IKONIMAGEID = "IkonImageId";
    public static final String COL_FOUNDIKONIMAGEID = "FoundIkonImageId";

    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false)
    protected int mId;

    public int getId() { return mId; }

    public void setId(int value) { mId = value; }

    @DatabaseField(columnName = COL_NAMETEXTID)
    protected int mNameTextId;

    public int getNameTextId() { return mNameTextId; }

    public void setNameTextId(int value) { mNameTextId = value; }

    /**
     * IkonImageId and FoundIkonImageId are two independent int columns; nothing in this class
     * links them or chooses between them.
     */
    @DatabaseField(columnName = COL_IKONIMAGEID)
    protected int mIkonImageId;

    public int getIkonImageId() { return mIkonImageId; }

    public void setIkonImageId(int value) { mIkonImageId = value; }

    @DatabaseField(columnName = COL_FOUNDIKONIMAGEID)
    protected int mFoundIkonImageId;

    public int getFoundIkonImageId() { return mFoundIkonImageId; }

    public void setFoundIkonImageId(int value) { mFoundIkonImageId = value; }

}
