/*
 * Abstract ORMLite mapping of the Text table, whose only mapped column is the Id primary key.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Text")
public abstract class Text {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }
}
