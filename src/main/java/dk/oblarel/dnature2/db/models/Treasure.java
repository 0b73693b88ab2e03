/*
 * Maps Treasure rows through ORMLite annotations: a name text id, a float latitude and longitude,
 * and the id of the TreasureStory the row belongs to. Column names are public constants, so the
 * annotations and any queries that use these names stay in step.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Treasure")
public abstract class Treasure {

    /** Column names */
    public static final String COL_ID = "Id";
    public static final String COL_NAMETEXTID = "NameTextId";
    public static final String COL_LATITUDE = "Latitude";
    public static final String COL_LONGITUDE = "Longitude";
    public static final String COL_TREASURESTORYID = "TreasureStoryId";

    /**
     * Each annotation takes its column name from the constants above; renaming a constant changes
     * the mapped column for both the mapping and every query built with it.
     */
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false)
    protected int mId;

    public int getId() { return mId; }

    public void setId(int value) { mId = value; }

    @DatabaseField(columnName = COL_NAMETEXTID)
    protected int mNameTextId;

    public int getNameTextId() { return mNameTextId; }

    public void setNameTextId(int value) { mNameTextId = value; }

    @DatabaseField(columnName = COL_LATITUDE)
    protected float mLatitude;

    public float getLatitude() { return mLatitude; }

    public void setLatitude(float value) { mLatitude = value; }

    @DatabaseField(columnName = COL_LONGITUDE)
    protected float mLongitude;

    public float getLongitude() { return mLongitude; }

    public void setLongitude(float value) { mLongitude = value; }

    /**
     * A plain int, not an ORMLite foreign field, so the story row is not loaded with the treasure
     * and must be queried separately.
     */
    @DatabaseField(columnName = COL_TREASURESTORYID)
    protected int mTreasureStoryId;

    public int getTreasureStoryId() { return mTreasureStoryId; }

    public void setTreasureStoryId(int value) { mTreasureStoryId = value; }
}
