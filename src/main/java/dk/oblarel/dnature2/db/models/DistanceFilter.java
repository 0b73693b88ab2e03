/*
 * Maps a row of the DistanceFilter table: a named radius choice, with image ids for its toggle
 * button's enabled and disabled look. A flag records whether the choice starts selected. The class
 * is abstract, so rows are read through concrete subclasses that inherit these fields.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DistanceFilter")
public abstract class DistanceFilter {

    //Columns
    @DatabaseField(id = true, columnName = "Id")
    protected int _id;

    /**
     * An int reference to an image, not image data; the same holds for the disabled image below.
     */
    @DatabaseField(columnName = "ToggleButtonEnabledImageId")
    protected int _togglebuttonenabledimageid;

    @DatabaseField(columnName = "ToggleButtonDisabledImageId")
    protected int _togglebuttondisabledimageid;

    /**
     * A reference to a text entry, not the name itself.
     */
    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;

    /**
     * As a primitive boolean it is never null; an object whose flag was never set holds false.
     */
    @DatabaseField(columnName = "DefaultSelected")
    protected boolean _defaultselected;

    /**
     * Whole numbers only; the column stores no unit with the value.
     */
    @DatabaseField(columnName = "Radius")
    protected int _radius;

    //Id
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    //ToggleButtonEnabledImageId
    public int getToggleButtonEnabledImageId() {
        return _togglebuttonenabledimageid;
    }

    public void setToggleButtonEnabledImageId(int toggleButtonEnabledImageId) {
        this._togglebuttonenabledimageid = toggleButtonEnabledImageId;
    }

    //ToggleButtonDisabledImageId
    public int getToggleButtonDisabledImageId() {
        return _togglebuttondisabledimageid;
    }

    public void setToggleButtonDisabledImageId(int toggleButtonDisabledImageId) {
        this._togglebuttondisabledimageid = toggleButtonDisabledImageId;
    }

    //NameTextId
    public int getNameTextId() {
        return _nametextid;
    }

    public void setNameTextId(int nameTextId) {
        this._nametextid = nameTextId;
    }

    //DefaultSelected
    public boolean getDefaultSelected() {
        return _defaultselected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this._defaultselected = defaultSelected;
    }

    //Radius
    public int getRadius() {
        return _radius;
    }

    public void setRadius(int radius) {
        this._radius = radius;
    }
}
