/*
 * Maps Theme rows to an abstract ORMLite entity: flags for publishing, default selection and
 * hiding in the filter menu, a name text id, a sort index, image ids and a stroke colour
 * reference. The column bindings sit on protected fields, so ORMLite reads and writes those fields
 * directly, while the getters and setters give other code access to them. Rows are materialized
 * through a concrete subclass.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Theme")
public abstract class Theme {
    @DatabaseField(columnName = "Id", canBeNull = false, id = true)
    protected int _id;

    @DatabaseField(columnName = "HideInFilterMenu")
    protected boolean _hideInFilterMenu;

    public boolean getHideInFilterMenu() {
        return _hideInFilterMenu;
    }

    @DatabaseField(columnName = "Publish")
    protected boolean _publish;

    public boolean getPublish() {
        return _publish;
    }

    public void setPublish(boolean publish) {
        this._publish = publish;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;

    public int getNameTextId() {
        return _nametextid;
    }

    public void setNameTextId(int nameTextId) {
        this._nametextid = nameTextId;
    }

    @DatabaseField(columnName = "ToggleButtonDisabledImageId")
    protected int _togglebuttondisabledimageid;

    public int getToggleButtonDisabledImageId() {
        return _togglebuttondisabledimageid;
    }

    public void setToggleButtonDisabledImageId(int toggleButtonDisabledImageId) {
        this._togglebuttondisabledimageid = toggleButtonDisabledImageId;
    }

    /**
     * canBeNull = false adds a NOT NULL constraint when ORMLite creates the table; the Java field
     * is a primitive, so it holds false until a row sets it.
     */
    @DatabaseField(columnName = "DefaultSelected", canBeNull = false)
    protected boolean _defaultselected;

    public boolean getDefaultSelected() {
        return _defaultselected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this._defaultselected = defaultSelected;
    }

    /**
     * This field is marked foreign and has no foreignAutoRefresh, so after a query ORMLite fills
     * in only the referenced object's id; its other fields stay unset until that object is
     * refreshed through its own DAO.
     */
    @DatabaseField(columnName = "StrokeColorId", foreign = true)
    protected dk.oblarel.dnature2.models.StrokeColor _strokecolor;

    /**
     * Holds the same StrokeColorId column as a plain int, and this is the value that
     * getStrokeColorId returns.
     */
    @DatabaseField(columnName = "StrokeColorId")
    protected int _strokecolorid;

    public int getStrokeColorId() {
        return _strokecolorid;
    }

    public void setStrokeColorId(int strokeColorId) {
        this._strokecolorid = strokeColorId;
    }

    @DatabaseField(columnName = "ToggleButtonEnabledImageId")
    protected int _togglebuttonenabledimageid;


    @DatabaseField(columnName = "IconImageId")
    protected int _iconimageid;


    public void setIconImageId(int iconImageId) {
        this._iconimageid = iconImageId;
    }

    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;

    public int getSortIndex() {
        return _sortindex;
    }

    public void setSortIndex(int sortIndex) {
        this._sortindex = sortIndex;
    }

    @DatabaseField(columnName = "MultipleIconImageId")
    protected int _multipleiconimageid;

    public int getMultipleIconImageId() {
        return _multipleiconimageid;
    }

    public void setMultipleIconImageId(int multipleIconImageId) {
        this._multipleiconimageid = multipleIconImageId;
    }

    @DatabaseField(columnName = "HiddenIconImageId")
    protected int _hiddeniconimageid;

    public int getHiddenIconImageId() {
        return _hiddeniconimageid;
    }

    public void setHiddenIconImageId(int hiddenIconImageId) {
        this._hiddeniconimageid = hiddenIconImageId;
    }
}
