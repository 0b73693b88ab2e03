package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the MapOverlay table. Only the id is mapped; its subclass is deprecated and
 * unused.
 */
@DatabaseTable(tableName = "MapOverlay")
public abstract class MapOverlay {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
}
