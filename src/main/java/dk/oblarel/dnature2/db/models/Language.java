/*
 * Maps the Language table: a name, a code string and a default-language flag, keyed by an integer
 * id that the caller sets. Nothing here stops several rows from having DefaultLanguage set to
 * true, so this class does not guarantee a single default.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Language")
public abstract class Language {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    @DatabaseField(columnName = "Name")
    protected String _name;

    @DatabaseField(columnName = "Code")
    protected String _code;

    @DatabaseField(columnName = "DefaultLanguage")
    protected boolean _defaultlanguage;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        _code = code;
    }

    public boolean getDefaultLanguage() {
        return _defaultlanguage;
    }

    public void setDefaultLanguage(boolean defaultLanguage) {
        _defaultlanguage = defaultLanguage;
    }
}
