package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the MapArea table. An area is drawn as its MapAreaParts (by AreaId).
 */
@DatabaseTable(tableName = "MapArea")
public abstract class MapArea {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    public int getId() {
        return _id;
    }
}
