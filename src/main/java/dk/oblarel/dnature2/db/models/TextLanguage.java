/*
 * Maps TextLanguage rows through ORMLite annotations: each row holds a TextValue string keyed by a
 * TextId and a LanguageId, with its own Id as the primary key.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TextLanguage")
public abstract class TextLanguage {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    /**
     * TextId and LanguageId are plain int columns, and no uniqueness is declared on the pair here,
     * so a lookup by both values can match more than one row.
     */
    @DatabaseField(columnName = "TextId")
    protected int _textid;

    public int getTextId() {
        return _textid;
    }

    public void setTextId(int textId) {
        this._textid = textId;
    }

    @DatabaseField(columnName = "LanguageId")
    protected int _languageid;

    public int getLanguageId() {
        return _languageid;
    }

    public void setLanguageId(int languageId) {
        this._languageid = languageId;
    }

    @DatabaseField(columnName = "TextValue")
    protected String _textvalue;

    public String getTextValue() {
        return _textvalue;
    }

    public void setTextValue(String textValue) {
        this._textvalue = textValue;
    }
}
