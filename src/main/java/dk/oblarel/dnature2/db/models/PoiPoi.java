/*
 * Maps the PoiPoi table, which pairs two Poi rows as parent and child through foreign columns.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PoiPoi")
public abstract class PoiPoi {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "ParentPoiId", foreign = true)
    protected dk.oblarel.dnature2.models.Poi _parentpoi;
    @DatabaseField(columnName = "ChildPoiId", foreign = true)
    protected dk.oblarel.dnature2.models.Poi _childpoi;

    public int getId() {
        return this._id;
    }


    public void setId(int id) {
        this._id = id;
    }

    /**
     * With foreign = true and no auto refresh, ORMLite fills this Poi with only its id, so a
     * caller that needs its other fields must refresh it first.
     */
    public dk.oblarel.dnature2.models.Poi getParentPoiId() {
        return this._parentpoi;
    }

    public dk.oblarel.dnature2.models.Poi getChildPoiId() {
        return this._childpoi;
    }

}
