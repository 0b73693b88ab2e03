/*
 * Maps the IBeaconAction table, which ties an action to a beacon through the beacon's integer id.
 * Each row records an action type code, a source string and the integer held in
 * IBeaconCallActionId. Only Id and ActionType are declared NOT NULL.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "IBeaconAction")
public abstract class IBeaconAction {
    @DatabaseField(columnName = "Id", canBeNull = false, id = true)
    protected int _id;

    @DatabaseField(columnName = "Source")
    protected String _source;

    /**
     * An integer code that this class gives no meaning to. The primitive is 0 until it is set.
     */
    @DatabaseField(columnName = "ActionType", canBeNull = false)
    protected int _actiontype;

    @DatabaseField(columnName = "IBeaconCallActionId")
    protected int _ibeaconcallactionid;

    @DatabaseField(columnName = "IBeaconId")
    protected int _ibeaconid;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
    }

    public int getActionType() {
        return _actiontype;
    }

    public void setActionType(int actionType) {
        _actiontype = actionType;
    }

    public int getIBeaconId() {
        return _ibeaconid;
    }

    public void setIBeaconId(int iBeaconId) {
        _ibeaconid = iBeaconId;
    }

    public int getIBeaconCallActionId() {
        return _ibeaconcallactionid;
    }

    public void setIBeaconCallActionId(int iBeaconCallActionId) {
        _ibeaconcallactionid = iBeaconCallActionId;
    }
}
