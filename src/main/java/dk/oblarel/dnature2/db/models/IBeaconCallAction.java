package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the IBeaconCallAction table: the action an IBeaconAction runs, told apart by
 * its id (1 opens the POI details).
 */
@DatabaseTable(tableName = "IBeaconCallAction")
public abstract class IBeaconCallAction {
    @DatabaseField(columnName = "Id", canBeNull = false, id = true)
    protected int _id;

    public int getId() {
        return _id;
    }
}
