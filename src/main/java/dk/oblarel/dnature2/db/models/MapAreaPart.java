/*
 * Holds the drawing settings of one polygon: stacking order, border and fill, as ORMLite reads
 * them.
 */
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
    /**
     * Links the part to its MapArea; there is no getter for it.
     */
    @DatabaseField(columnName = "AreaId")
    protected int _areaid;
    /**
     * A float, so parts can be ordered between whole numbers.
     */
    @DatabaseField(columnName = "ZIndex")
    protected float _zindex;
    /**
     * An id, not a color value; it has to be resolved before drawing, and FillColor works the same
     * way.
     */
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

    public float getzIndex() {
        return _zindex;
    }

    public int getBorderColor() {
        return _bordercolor;
    }

    public float getBorderOpacity() {
        return _borderopacity;
    }

    public float getBorderWidth() {
        return _borderwidth;
    }

    public int getFillColor() {
        return _fillcolor;
    }

    public float getFillOpacity() {
        return _fillopacity;
    }
}
