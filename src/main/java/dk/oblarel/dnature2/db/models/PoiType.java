/*
 * The PoiType table describes a kind of POI by its name text id and map icon image id, plus three
 * boolean columns for route membership, proximity and map visibility. Every column has a plain
 * getter and setter, and ORMLite reads and writes the fields directly.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PoiType")
public abstract class PoiType {
    /**
     * The primary key comes from the data and is not generated, so setId must be called before a
     * new row is created.
     */
    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "TypeNameTextId")
    protected int _typenametextid;
    @DatabaseField(columnName = "MapIkonImageId")
    protected int _mapikonimageid;
    /**
     * These are primitive booleans, so every flag on a freshly built object starts as false.
     */
    @DatabaseField(columnName = "DisablePartOfRoute")
    protected boolean _disablepartofroute;
    @DatabaseField(columnName = "DisableProximity")
    protected boolean _disableproximity;
    /**
     * Unlike the other two flags, this one is declared NOT NULL in the schema ORMLite creates.
     */
    @DatabaseField(columnName = "HideOnMap", canBeNull = false)
    protected boolean _hideonmap;

    public int getId() {
        return this._id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getTypeNameTextId() {
        return this._typenametextid;
    }

    public void setTypeNameTextId(int typeNameTextId) {
        this._typenametextid = typeNameTextId;
    }

    public int getMapIkonImageId() {
        return this._mapikonimageid;
    }

    public void setMapIkonImageId(int mapIkonImageId) {
        this._mapikonimageid = mapIkonImageId;
    }

    public boolean getDisablePartOfRoute() {
        return this._disablepartofroute;
    }

    public void setDisablePartOfRoute(boolean disablePartOfRoute) {
        this._disablepartofroute = disablePartOfRoute;
    }

    public boolean getDisableProximity() {
        return this._disableproximity;
    }

    public void setDisableProximity(boolean disableProximity) {
        this._disableproximity = disableProximity;
    }

    public boolean getHideOnMap() {
        return this._hideonmap;
    }

    public void setHideOnMap(boolean hideOnMap) {
        this._hideonmap = hideOnMap;
    }
}
