/*
 * Maps a row of the BinaryLanguage table, which links one binary to a language and, by plain int
 * ids, to a point or theme image. The binary is a foreign field, so only its id is stored in this
 * table.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.oblarel.dnature2.handlers.BinaryHandler;

@DatabaseTable(tableName = "BinaryLanguage")
public abstract class BinaryLanguage {

    @DatabaseField(id = true, columnName = "Id")
    protected int _id;

    /**
     * The fully qualified type avoids this package's own Binary class; ORMLite writes only the
     * referenced object's id into BinaryId and, on read, fills an object holding just that id.
     */
    @DatabaseField(columnName="BinaryId", foreign=true)
    protected dk.oblarel.dnature2.models.Binary _binary;

    @DatabaseField(columnName="LanguageId")
    protected int _languageid;

    @DatabaseField(columnName="NarrativPoiId")
    protected int _narrativpoiid;

    @DatabaseField(columnName = "PoiThemeImageId")
    protected int _poiThemeImageId;

    public int getId()
    {
        return _id;
    }

    public void setId(int id)
    {
        _id = id;
    }

    public dk.oblarel.dnature2.models.Binary getBinary()
    {
        // A freshly read foreign object holds only its id, so it is handed to
        // BinaryHandler.refresh on every call before being returned.
        BinaryHandler.refresh(_binary);
        return _binary;
    }

    public int getLanguageId()
    {
        return _languageid;
    }

    public void setLanguageId(int languageId)
    {
        _languageid = languageId;
    }

    public int getNarrativPoiId()
    {
        return _narrativpoiid;
    }

    public void setNarrativPoiId(int narrativPoiId)
    {
        _narrativpoiid = narrativPoiId;
    }

    public int getPoiThemeImageId()
    {
       return _poiThemeImageId;
    }
}
