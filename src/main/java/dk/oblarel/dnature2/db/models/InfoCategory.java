/*
 * Maps the InfoCategory table: an id set by the caller, a reference to a name text, and a sort
 * index. All of them are read and written through plain accessors on an abstract base that ORMLite
 * reaches through subclasses.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "InfoCategory")
public abstract class InfoCategory {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;

    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;

    public int getSortIndex() {
        return _sortindex;
    }

    public void setSortIndex(int sortIndex) {
        _sortindex = sortIndex;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getNameTextId() {
        return _nametextid;
    }

    public void setNameTextId(int nameTextId) {
        _nametextid = nameTextId;
    }
}
