/*
 * Holds one point of a narrative: where it lies, which images and texts it shows, and how it
 * sorts.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the NarrativPoi table: one point of a narrative, ordered by SortIndex within
 * its NarrativId. GeneralDescriptionTextId is the point's title.
 */
@DatabaseTable(tableName = "NarrativPoi")
public abstract class NarrativPoi {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    /**
     * Together with SortIndex this sets the point's place in its narrative; neither field has a
     * getter here.
     */
    @DatabaseField(columnName = "NarrativId")
    protected int _narrativid;
    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;
    @DatabaseField(columnName = "Latitude")
    protected float _latitude;
    @DatabaseField(columnName = "Longitude")
    protected float _longitude;
    /**
     * Each ImageId and TextId field holds the id of a row, not the image or text itself.
     */
    @DatabaseField(columnName = "IconImageId")
    protected int _iconimageid;
    @DatabaseField(columnName = "BackgroundImageId")
    protected int _backgroundimageid;
    @DatabaseField(columnName = "GeneralDescriptionTextId")
    protected int _generaldescriptiontextid;
    @DatabaseField(columnName = "DescriptionTextId")
    protected int _descriptiontextid;
    /**
     * The id of a still image for a video, kept like the other image ids.
     */
    @DatabaseField(columnName = "VideoThumbnailImageId")
    protected int _videothumbnailimageid;

    public int getId() {
        return _id;
    }

    public float getLatitude() {
        return _latitude;
    }

    public float getLongitude() {
        return _longitude;
    }

    public int getIconImageId() {
        return _iconimageid;
    }

    public int getBackgroundImageId() {
        return _backgroundimageid;
    }

    public int getGeneralDescriptionTextId() {
        return _generaldescriptiontextid;
    }

    public int getDescriptionTextId() {
        return _descriptiontextid;
    }

    public int getVideoThumbnailImageId() {
        return _videothumbnailimageid;
    }
}
