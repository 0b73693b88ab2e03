/*
 * Maps a row of the Config table: a named string value with an optional binary id. No field
 * declared here is marked as the id, so this class gives the DAO no key for updating or deleting
 * one row.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Config")
public abstract class Config
{
    @DatabaseField(columnName = "Name")
    protected String _name;

    @DatabaseField(columnName = "Value")
    protected String _value;
    
    @DatabaseField(columnName = "BinaryId")
    protected int _binaryId;
    
    /**
     * The key lives in the Name column; the accessor name differs from the column name.
     */
    public String getConfigKey()
    {
        return _name;
    }

    public void setConfigKey(String configKey)
    {
        _name = configKey;
    }
    
    public String getValue()
    {
        return _value;
    }
    
    public void setValue(String value)
    {
        this._value = value;
    }
    
    public int getBinaryId() {
        return _binaryId;
    }

    public void setBinaryId(int binaryId) {
        this._binaryId = binaryId;
    }
}
