/*
 * Maps rows of the Game table through ORMLite: a publish flag, a submit token string, and integer
 * references to a name text, a description text, a background image and a poi record. Column names
 * are string literals in the annotations, so renaming a column means changing it here and in any
 * query that names it. The class is abstract, and subclasses inherit the mapped fields.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Game")
public abstract class Game {
    /**
     * Unlike several other keys in these models, this one has no canBeNull flag. The caller still
     * supplies its value; ORMLite does not generate it.
     */
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    @DatabaseField(columnName = "Publish")
    protected boolean _publish;

    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;

    @DatabaseField(columnName = "SubmitToken")
    protected String _submittoken;

    @DatabaseField(columnName = "PoiId")
    protected int _poiid;

    @DatabaseField(columnName = "BackgroundImageId")
    protected int _backgroundimageid;

    @DatabaseField(columnName = "DescriptionTextId")
    protected int _descriptiontextid;

    public boolean getPublish() {
        return _publish;
    }

    public void setPublish(boolean publish) {
        _publish = publish;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getNameTextId() {
        return _nametextid;
    }

    public void setNameTextId(int nameTextId) {
        _nametextid = nameTextId;
    }

    public int getPoiId() {
        return _poiid;
    }

    public void setPoiId(int poiId) {
        _poiid = poiId;
    }

    public String getSubmitToken() {
        return _submittoken;
    }

    public void setSubmitToken(String submitToken) {
        _submittoken = submitToken;
    }

    public int getBackgroundImageId() {
        return _backgroundimageid;
    }

    public void setBackgroundImageId(int backgroundImageId) {
        _backgroundimageid = backgroundImageId;
    }

    public int getDescriptionTextId() {
        return _descriptiontextid;
    }

    public void setDescriptionTextId(int descriptionTextId) {
        _descriptiontextid = descriptionTextId;
    }
}
