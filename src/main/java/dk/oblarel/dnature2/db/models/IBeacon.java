/*
 * Maps registered beacons in the IBeacon table: a UUID with major and minor numbers, a name and a
 * description. Rows are keyed by an integer id that the caller sets. The class is abstract, so
 * ORMLite reaches it through a subclass.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "IBeacon")
public abstract class IBeacon {
    @DatabaseField(columnName = "Id", canBeNull = false, id = true)
    protected int _id;

    /**
     * ORMLite stores java.util.UUID with its UUID data type, which writes the standard text form.
     * A null UUID is stored as NULL.
     */
    @DatabaseField(columnName = "UUID")
    protected UUID _uuid;

    @DatabaseField(columnName = "Minor")
    protected int _minor;

    @DatabaseField(columnName = "Major")
    protected int _major;

    @DatabaseField(columnName = "Name")
    protected String _name;

    @DatabaseField(columnName = "Description")
    protected String _description;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public UUID getUUID() {
        return _uuid;
    }

    public void setUUID(UUID uuid) {
        _uuid = uuid;
    }

    public int getMinor() {
        return _minor;
    }

    public void setMinor(int minor) {
        _minor = minor;
    }

    public int getMajor() {
        return _major;
    }

    public void setMajor(int major) {
        _major = major;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }
}
