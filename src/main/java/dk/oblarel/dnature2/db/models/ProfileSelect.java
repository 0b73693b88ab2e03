/*
 * Each row is one selectable profile option, with a name text id, an icon image id and a sort
 * index. The public column-name constants serve both the field annotations and any query that
 * filters or orders by these columns, which keeps the two in step.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Holds the available options for the various profiles a user can choose
 */
@DatabaseTable(tableName = "ProfileSelect")
public abstract class ProfileSelect {

    public static final String COL_Id = "Id";
    public static final String COL_NameTextId = "NameTextId";
    public static final String COL_IconImageId = "IconImageId";
    public static final String COL_SortIndex = "SortIndex";

    /**
     * The primary key is supplied by the data; ids are not generated.
     */
    @DatabaseField(canBeNull = false, columnName = COL_Id, id = true)
    protected int mId;

    @DatabaseField(columnName = COL_NameTextId)
    protected int mNameTextId;

    @DatabaseField(columnName = COL_IconImageId)
    protected int mIconImageId;

    /**
     * This order is applied only where a query orders by COL_SortIndex.
     */
    @DatabaseField(columnName = COL_SortIndex)
    protected int mSortIndex;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getNameTextId() {
        return mNameTextId;
    }

    public void setNameTextId(int nameTextId) {
        this.mNameTextId = nameTextId;
    }

    public int getIconImageId() {
        return mIconImageId;
    }

    public void setIconImageId(int iconImageId) {
        this.mIconImageId = iconImageId;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
    }
}
