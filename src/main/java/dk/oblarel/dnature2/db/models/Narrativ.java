package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the Narrativ table. NarrativPoiId names the explicit start point (0 or below
 * means the NarrativPoi with the lowest SortIndex); Distance is in metres, EstimatedTime in minutes.
 */
@DatabaseTable(tableName = "Narrativ")
public abstract class Narrativ {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;
    @DatabaseField(columnName = "DescriptionTextId")
    protected int _descriptiontextid;
    @DatabaseField(columnName = "NarrativPoiId")
    protected int _narrativpoiid;
    @DatabaseField(columnName = "IconImageId")
    protected int _iconimageid;
    @DatabaseField(columnName = "Distance")
    protected float _distance;
    @DatabaseField(columnName = "EstimatedTime")
    protected int _estimatedtime;

    public int getId() {
        return _id;
    }

    public int getNameTextId() {
        return _nametextid;
    }

    public int getDescriptionTextId() {
        return _descriptiontextid;
    }

    public int getNarrativPoiId() {
        return _narrativpoiid;
    }

    public int getIconImageId() {
        return _iconimageid;
    }

    public float getDistance() {
        return _distance;
    }

    public int getEstimatedTime() {
        return _estimatedtime;
    }
}
