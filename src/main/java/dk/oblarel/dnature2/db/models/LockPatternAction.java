/*
 * Maps the LockPatternAction table, linking a lock pattern id to a source string and the integer
 * held in LockPatternCallActionId. As in EventTime, COL_ constants hold the column names and feed
 * the annotations, so queries can use the same names.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LockPatternAction")
public abstract class LockPatternAction {
    public static final String COL_Id = "Id";
    public static final String COL_Source = "Source";
    public static final String COL_LockPatternId = "LockPatternId";
    public static final String COL_LockPatternCallActionId = "LockPatternCallActionId";

    /**
     * Only the key is declared NOT NULL. The caller must set it, because id = true does not
     * generate values.
     */
    @DatabaseField(columnName = COL_Id, canBeNull = false, id = true)
    protected int mId;
    @DatabaseField(columnName = COL_Source)
    protected String mSource;
    @DatabaseField(columnName = COL_LockPatternId)
    protected int mLockPatternId;
    @DatabaseField(columnName = COL_LockPatternCallActionId)
    protected int mLockPatternCallActionId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public int getLockPatternId() {
        return mLockPatternId;
    }

    public void setLockPatternId(int lockPatternId) {
        mLockPatternId = lockPatternId;
    }

    public int getLockPatternCallActionId() {
        return mLockPatternCallActionId;
    }

    public void setLockPatternCallActionId(int lockPatternCallActionId) {
        mLockPatternCallActionId = lockPatternCallActionId;
    }
}
