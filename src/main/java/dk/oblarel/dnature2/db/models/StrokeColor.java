/*
 * Abstract ORMLite mapping of StrokeColor rows: an Id primary key and a colour code.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "StrokeColor")
public abstract class StrokeColor {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    /**
     * The raw string from the column, neither parsed nor validated here.
     */
    @DatabaseField(columnName = "ColorCode")
    protected String _colorcode;

    public String getColorCode() {
        return _colorcode;
    }

    public void setColorCode(String colorCode) {
        this._colorcode = colorCode;
    }
}
