package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the LockPattern table. Pattern holds the 3x3 grid's cell numbers 1..9 in
 * drawing order, e.g. "14789".
 */
@DatabaseTable(tableName = "LockPattern")
public abstract class LockPattern {
    public static final String COL_Id = "Id";
    public static final String COL_Pattern = "Pattern";

    @DatabaseField(columnName = COL_Id, canBeNull = false, id = true)
    protected int mId;
    @DatabaseField(columnName = COL_Pattern)
    protected String mPattern;

    public int getId() {
        return mId;
    }

    public String getPattern() {
        return mPattern;
    }
}
