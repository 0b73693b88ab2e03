/*
 * Maps the PoiTheme table, where each row ties a POI id to a theme id and adds its own description
 * text id, sort index and theme image id. Every reference is a plain int with a getter and setter,
 * so ORMLite loads no related objects and callers resolve each id with their own lookups.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PoiTheme")
public abstract class PoiTheme {

    /**
     * The primary key comes from the data and is not generated, so a new row needs a distinct id
     * set before it is created.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = "Id")
    protected int _id;

    /**
     * Declared NOT NULL in the schema ORMLite creates, as ThemeId is; the other int columns allow
     * NULL.
     */
    @DatabaseField(canBeNull = false, columnName = "PoiId")
    protected int _poiid;

    @DatabaseField(columnName = "DescriptionTextId")
    protected int _descriptiontextid;

    @DatabaseField(canBeNull = false, columnName = "ThemeId")
    protected int _themeid;

    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;

    @DatabaseField(columnName = "ThemeImageId")
    protected int _themeimageid;

    public int getId() {
        return this._id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getPoiId() {
        return this._poiid;
    }

    public void setPoiId(int poiId) {
        this._poiid = poiId;
    }

    public int getDescriptionTextId() {
        return this._descriptiontextid;
    }

    public void setDescriptionTextId(int descriptionTextId) {
        this._descriptiontextid = descriptionTextId;
    }

    public int getThemeId() {
        return this._themeid;
    }

    public void setThemeId(int themeId) {
        this._themeid = themeId;
    }

    public int getSortIndex() {
        return this._sortindex;
    }

    public void setSortIndex(int sortIndex) {
        this._sortindex = sortIndex;
    }

    public int getThemeImageId() {
        return this._themeimageid;
    }

    public void setThemeImageId(int themeImageId) {
        this._themeimageid = themeImageId;
    }


}
