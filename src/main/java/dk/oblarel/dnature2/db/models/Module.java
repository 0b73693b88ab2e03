package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the Module table: whether the module named by ModuleKey is enabled.
 */
@DatabaseTable(tableName = "Module")
public abstract class Module {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "ModuleKey")
    protected String _modulekey;
    @DatabaseField(columnName = "Enabled")
    protected boolean _enabled;

    public boolean getEnabled() {
        return _enabled;
    }
}
