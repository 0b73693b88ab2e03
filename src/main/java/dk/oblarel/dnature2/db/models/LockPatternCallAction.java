package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the LockPatternCallAction table. Name is the action a matched pattern runs
 * (OPEN_POI, OPEN_ROUTE, OPEN_NARRATIVE, OPEN_GAME or OPEN_QUIZ).
 */
@DatabaseTable(tableName = "LockPatternCallAction")
public abstract class LockPatternCallAction {
    public static final String COL_Id = "Id";
    public static final String COL_Name = "Name";

    @DatabaseField(columnName = COL_Id, canBeNull = false, id = true)
    protected int mId;
    @DatabaseField(columnName = COL_Name)
    protected String mName;

    public String getName() {
        return mName;
    }
}
