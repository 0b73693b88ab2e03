/*
 * Maps the InfoElementImage table, which links an info element id to an image id with a sort
 * index, so one element can have several images. Both links are plain ints with no foreign mapping
 * and no uniqueness rule, so the same pair can appear more than once.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "InfoElementImage")
public abstract class InfoElementImage {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    @DatabaseField(columnName = "InfoElementId")
    protected int _infoelementid;

    @DatabaseField(columnName = "ImageId")
    protected int _imageid;

    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getInfoElementId() {
        return _infoelementid;
    }

    public void setInfoElementId(int infoElementId) {
        _infoelementid = infoElementId;
    }

    public int getImageId() {
        return _imageid;
    }

    public void setImageId(int imageId) {
        _imageid = imageId;
    }

    public int getSortIndex() {
        return _sortindex;
    }

    public void setSortIndex(int sortIndex) {
        _sortindex = sortIndex;
    }
}
