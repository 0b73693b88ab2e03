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

    public int getChoiseNarrativPoiId() {
        return _choisenarrativpoiid;
    }

    public int getChoiseTextId() {
        return _choisetextid;
    }
}
