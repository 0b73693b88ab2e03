/*
 * OrmLite-mapped check-in row with a generated Id, the POI id and the check-in date stored as
 * text. OrmLite uses the empty constructor when loading rows, and the two-argument constructor
 * fills the POI id and date before an insert.
 */
package dk.oblarel.dnature2.db.usermodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CheckInPoi")
public class CheckInPoi {
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "Id", canBeNull = false)
    public int Id;

	@DatabaseField(columnName = "PoiId")
	public int poiId;

	@DatabaseField(columnName = "Date")
	public String date;

	public CheckInPoi(){}

	public CheckInPoi(int poiId, String date){
	    this.poiId = poiId;
	    this.date = date;
	}

	public int getPoiId(){
	    return poiId;
    }

    public String getCheckInDate(){
	    return date;
    }
}
