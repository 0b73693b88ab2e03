/*
 * OrmLite-mapped record of a visited POI, keyed by the POI id, with an optional visit date and a
 * day count that exists only in memory.
 */
package dk.oblarel.dnature2.db.usermodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "UserVisitedPoi")
public class UserVisitedPoi {

    @DatabaseField(columnName = "Date")
    public Date date;

    /**
     * PoiId is the primary key, so the table holds at most one row per POI.
     */
    @DatabaseField(id = true, columnName = "PoiId", canBeNull = false)
    public int poiId;

    /**
     * This field has no DatabaseField annotation, so it is not stored; rows loaded through the
     * empty constructor keep the default of 0.
     */
    private int daysSinceVisit;

    public UserVisitedPoi(){}

    public UserVisitedPoi(int poiId, int daysSinceVisit){
        this.poiId = poiId;
        this.daysSinceVisit = daysSinceVisit;
    }

    public int getPoiId(){
        return poiId;
    }

    public int getDaysSinceVisit(){
        return daysSinceVisit;
    }
}
