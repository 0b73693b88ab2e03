package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the NarrativPoiChoise table: one choice offered at a NarrativPoi, leading to
 * the NarrativPoi ChoiseNarrativPoiId and labelled with ChoiseTextId.
 */
@DatabaseTable(tableName = "NarrativPoiChoise")
public abstract class NarrativPoiChoise {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "NarrativPoiId")
    protected int _narrativpoiid;
    @DatabaseField(columnName = "ChoiseNarrativPoiId")
    protected int _choisenarrativpoiid;
    @DatabaseField(columnName = "ChoiseTextId")
    protected int _choisetextid;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getNarrativPoiId() {
        return _narrativpoiid;
    }

    public void setNarrativPoiId(int narrativPoiId) {
        this._narrativpoiid = narrativPoiId;
    }

    public int getChoiseNarrativPoiId() {
        return _choisenarrativpoiid;
    }

    public void setChoiseNarrativPoiId(int choiseNarrativPoiId) {
        this._choisenarrativpoiid = choiseNarrativPoiId;
    }

    public int getChoiseTextId() {
        return _choisetextid;
    }

    public void setChoiseTextId(int choiseTextId) {
        this._choisetextid = choiseTextId;
    }
}
