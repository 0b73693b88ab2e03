/*
 * Maps the GameQuestion table through ORMLite. Each row belongs to a game by id and holds integer
 * references to a question text, a name text, an icon and a question image. It also holds a
 * latitude and longitude, a QR value string and a sort index. Only Id and GameId are declared NOT
 * NULL, so the other columns may be empty in the generated schema. The class is abstract and is
 * used through subclasses.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "GameQuestion")
public abstract class GameQuestion {
    @DatabaseField(columnName = "Id", canBeNull = false, id = true)
    protected int _id;

    @DatabaseField(columnName = "QuestionTextId")
    protected int _questiontextid;

    /**
     * Held as a float, which keeps about seven significant digits, so a coordinate such as
     * 12.345678 may read back as a nearby float value rather than that exact number.
     */
    @DatabaseField(columnName = "Longitude")
    protected float _longitude;

    @DatabaseField(columnName = "Latitude")
    protected float _latitude;

    @DatabaseField(columnName = "QRValue")
    protected String _qrvalue;

    @DatabaseField(columnName = "GameId", canBeNull = false)
    protected int _gameid;

    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;

    @DatabaseField(columnName = "IconImageId")
    protected int _iconimageid;

    @DatabaseField(columnName = "QuestionImageId")
    protected int _questionimageid;

    /**
     * A plain integer; nothing here keeps the values unique within one game.
     */
    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getQuestionTextId() {
        return _questiontextid;
    }

    public void setQuestionTextId(int questionTextId) {
        _questiontextid = questionTextId;
    }

    public float getLongitude() {
        return _longitude;
    }

    public void setLongitude(float longitude) {
        _longitude = longitude;
    }

    public float getLatitude() {
        return _latitude;
    }

    public void setLatitude(float latitude) {
        _latitude = latitude;
    }

    public String getQRValue() {
        return _qrvalue;
    }

    public void setQRValue(String qrValue) {
        _qrvalue = qrValue;
    }

    public int getGameId() {
        return _gameid;
    }

    public void setGameId(int gameId) {
        _gameid = gameId;
    }

    public int getNameTextId() {
        return _nametextid;
    }

    public void setNameTextId(int nameTextId) {
        _nametextid = nameTextId;
    }

    public int getIconImageId() {
        return _iconimageid;
    }

    public void setIconImageId(int iconImageId) {
        _iconimageid = iconImageId;
    }

    public int getQuestionImageId() {
        return _questionimageid;
    }

    public void setQuestionImageId(int questionImageId) {
        _questionimageid = questionImageId;
    }

    public int getSortIndex() {
        return _sortindex;
    }

    public void setSortIndex(int sortIndex) {
        _sortindex = sortIndex;
    }
}
