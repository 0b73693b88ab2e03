/*
 * Maps the IntroElement table through ORMLite. A row holds a heading and a description as integer
 * text references, an icon and a background image as integer image references, and a sort index.
 * The caller sets the id rather than having it generated. The class is abstract, so subclasses
 * inherit these mapped fields.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "IntroElement")
public abstract class IntroElement {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    @DatabaseField(columnName = "HeadingTextId")
    protected int _headingtextid;

    @DatabaseField(columnName = "DescriptionTextId")
    protected int _descriptiontextid;

    /**
     * Nothing here requires distinct or consecutive values, so two rows can share the same index.
     */
    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;

    @DatabaseField(columnName = "IconImageId")
    protected int _iconimageid;

    @DatabaseField(columnName = "BackgroundImageId")
    protected int _backgroundimageid;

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

    public int getSortIndex() {
        return _sortindex;
    }

    public void setSortIndex(int sortIndex) {
        _sortindex = sortIndex;
    }

    public int getIconImageId() {
        return _iconimageid;
    }

    public void setIconImageId(int iconImageId) {
        _iconimageid = iconImageId;
    }

    public int getBackgroundImageId() {
        return _backgroundimageid;
    }

    public void setBackgroundImageId(int backgroundImageId) {
        _backgroundimageid = backgroundImageId;
    }
}
