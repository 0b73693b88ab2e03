package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the MapLayer table: a set of MapPolylines (by MapLayerId) drawn in one
 * StrokeColor.
 */
@DatabaseTable(tableName = "MapLayer")
public abstract class MapLayer {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "StrokeColorId")
    protected int _strokecolorid;

    public int getId() {
        return _id;
    }

    public int getStrokeColorId() {
        return _strokecolorid;
    }
}
