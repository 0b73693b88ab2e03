package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the MapAreaPart table: one polygon of a MapArea. BorderColor and FillColor are
 * StrokeColor ids; the opacities run from 0 to 1.
 */
@DatabaseTable(tableName = "MapAreaPart")
public abstract class MapAreaPart {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "AreaId")
    protected int _areaid;
    @DatabaseField(columnName = "ZIndex")
    protected float _zindex;
    @DatabaseField(columnName = "BorderColor")
    protected int _bordercolor;
    @DatabaseField(columnName = "BorderOpacity")
    protected float _borderopacity;
    @DatabaseField(columnName = "BorderWidth")
    protected float _borderwidth;
    @DatabaseField(columnName = "FillColor")
    protected int _fillcolor;
    @DatabaseField(columnName = "FillOpacity")
    protected float _fillopacity;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getAreaId() {
        return _areaid;
    }

    public void setAreaId(int areaId) {
        this._areaid = areaId;
    }

    public float getzIndex() {
        return _zindex;
    }

    public void setzIndex(float zIndex) {
        this._zindex = zIndex;
    }

    public int getBorderColor() {
        return _bordercolor;
    }

    public void setBorderColor(int borderColor) {
        this._bordercolor = borderColor;
    }

    public float getBorderOpacity() {
        return _borderopacity;
    }

    public void setBorderOpacity(float borderOpacity) {
        this._borderopacity = borderOpacity;
    }

    public float getBorderWidth() {
        return _borderwidth;
    }

    public void setBorderWidth(float borderWidth) {
        this._borderwidth = borderWidth;
    }

    public int getFillColor() {
        return _fillcolor;
    }

    public void setFillColor(int fillColor) {
        this._fillcolor = fillColor;
    }

    public float getFillOpacity() {
        return _fillopacity;
    }

    public void setFillOpacity(float fillOpacity) {
        this._fillopacity = fillOpacity;
    }
}
