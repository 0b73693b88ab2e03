/*
 * Each row of the PoiThemeImage table belongs to one PoiTheme id and carries an image id, a video
 * image id, a text id and a sort index. Like PoiTheme, it holds only int ids with plain accessors
 * and leaves resolving them to the caller.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PoiThemeImage")
public abstract class PoiThemeImage {

    /**
     * The primary key is taken as given and not generated; PoiThemeId is the only other column
     * declared NOT NULL.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = "Id")
    protected int _id;

    @DatabaseField(columnName = "ImageId")
    protected int _imageid;

    @DatabaseField(canBeNull = false, columnName = "PoiThemeId")
    protected int _poithemeid;

    /**
     * The sort index is stored as it is, so sibling rows come out in this order only where a query
     * orders on this column.
     */
    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;

    @DatabaseField(columnName = "VideoImageId")
    protected int _videoimageid;

    @DatabaseField(columnName = "TextId")
    protected int _textId;

    public int getId() {
        return this._id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getImageId() {
        return this._imageid;
    }

    public void setImageId(int imageId) {
        this._imageid = imageId;
    }

    public int getPoiThemeId() {
        return this._poithemeid;
    }

    public void setPoiThemeId(int poiThemeId) {
        this._poithemeid = poiThemeId;
    }

    public int getSortIndex() {
        return this._sortindex;
    }

    public void setSortIndex(int sortIndex) {
        this._sortindex = sortIndex;
    }

    public int getVideoImageId() {
        return this._videoimageid;
    }

    public void setVideoImageId(int videoImageId) {
        this._videoimageid = videoImageId;
    }

    public int getTextId() { return this._textId; }

    public void setTextId(int textId) { this._textId = textId; }
}
