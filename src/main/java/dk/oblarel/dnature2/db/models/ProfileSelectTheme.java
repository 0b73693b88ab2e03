/*
 * The ProfileSelectTheme join table pairs a profile option id with a theme id in each row, through
 * plain int columns and accessors.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * Links a profile option to a theme
 */
@DatabaseTable(tableName = "ProfileSelectTheme")
public abstract class ProfileSelectTheme {

    public static final String COL_Id = "Id";
    public static final String COL_ProfileSelectId = "ProfileSelectId";
    public static final String COL_ThemeId = "ThemeId";

    @DatabaseField(canBeNull = false, columnName = COL_Id, id = true)
    protected int mId;

    /**
     * Unlike the POI and route link tables, these two columns are not declared NOT NULL; as
     * primitive ints they still read 0 on a fresh object, so an unset link shows as 0.
     */
    @DatabaseField(columnName = COL_ProfileSelectId)
    protected int mProfileSelectId;

    @DatabaseField(columnName = COL_ThemeId)
    protected int mThemeId;


    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public int getProfileSelectId() {
        return mProfileSelectId;
    }

    public void setProfileSelectId(int profileSelectId) {
        this.mProfileSelectId = profileSelectId;
    }
}
