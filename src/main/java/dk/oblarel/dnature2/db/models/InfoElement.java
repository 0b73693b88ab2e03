/*
 * Maps the InfoElement table through ORMLite. Each row holds integer references to a heading text
 * and a description text, the id of its info category, and a sort index. No column is declared NOT
 * NULL. The category id is a plain int, not an ORMLite foreign field, so loading the category
 * takes a separate query by that number.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "InfoElement")
public abstract class InfoElement {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    @DatabaseField(columnName = "HeadingTextId")
    protected int _headingtextid;

    @DatabaseField(columnName = "DescriptionTextId")
    protected int _descriptiontextid;

    @DatabaseField(columnName = "InfoCategoryId")
    protected int _infocategoryid;

    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getHeadingTextId() {
        return _headingtextid;
    }

    public void setHeadingTextId(int headingTextId) {
        _headingtextid = headingTextId;
    }

    public int getDescriptionTextId() {
        return _descriptiontextid;
    }

    public void setDescriptionTextId(int descriptionTextId) {
        _descriptiontextid = descriptionTextId;
    }

    public int getInfoCategoryId() {
        return _infocategoryid;
    }

    public void setInfoCategoryId(int infoCategoryId) {
        _infocategoryid = infoCategoryId;
    }

    public int getSortIndex() {
        return _sortindex;
    }

    public void setSortIndex(int sortIndex) {
        _sortindex = sortIndex;
    }
}
