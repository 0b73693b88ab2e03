package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Abstract mapping of the Poi table. Only a subclass can be persisted. FromDate and ToDate are kept
 * as the stored text ("yyyy-MM-dd HH:mm:ss"); PoiHandler parses them.
 */
@DatabaseTable(tableName = "Poi")
public abstract class Poi {
    public static final String COL_MAPMARKERIMAGEID = "MapMarkerImageId";

    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;
    @DatabaseField(columnName = "Latitude")
    protected float _latitude;
    @DatabaseField(columnName = "Longitude")
    protected float _longitude;
    @DatabaseField(columnName = "ThumbImageId")
    protected int _thumbimageid;
    @DatabaseField(columnName = COL_MAPMARKERIMAGEID)
    protected int mMapMarkerImageId;
    @DatabaseField(columnName = "PoiTypeId")
    protected int _poitypeid;
    @DatabaseField(columnName = "NotifikationRadius")
    protected int _notifikationradius;
    @DatabaseField(columnName = "FromDate")
    protected String _fromdate;
    @DatabaseField(columnName = "ToDate")
    protected String _todate;
    @DatabaseField(columnName = "IntroImageId")
    protected int _introimageid;
    @DatabaseField(columnName = "Address")
    protected String mAddress;
    @DatabaseField(columnName = "MailAddress")
    protected String mMailAddress;
    @DatabaseField(columnName = "PhoneNumber")
    protected String mPhoneNumber;
    @DatabaseField(columnName = "InternetAddress")
    protected String mInternetAddress;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getNameTextId() {
        return _nametextid;
    }

    public void setNameTextId(int nameTextId) {
        this._nametextid = nameTextId;
    }

    public float getLatitude() {
        return _latitude;
    }

    public void setLatitude(float latitude) {
        this._latitude = latitude;
    }

    public float getLongitude() {
        return _longitude;
    }

    public void setLongitude(float longitude) {
        this._longitude = longitude;
    }

    public int getThumbImageId() {
        return _thumbimageid;
    }

    public void setThumbImageId(int thumbImageId) {
        this._thumbimageid = thumbImageId;
    }

    public int getMapMarkerImageId() {
        return mMapMarkerImageId;
    }

    public void setMapMarkerImageId(int mapMarkerImageId) {
        this.mMapMarkerImageId = mapMarkerImageId;
    }

    public int getPoiTypeId() {
        return _poitypeid;
    }

    public void setPoiTypeId(int poiTypeId) {
        this._poitypeid = poiTypeId;
    }

    public int getNotifikationRadius() {
        return _notifikationradius;
    }

    public void setNotifikationRadius(int notifikationRadius) {
        this._notifikationradius = notifikationRadius;
    }

    public String getFromDate() {
        return _fromdate;
    }

    public void setFromDate(String fromDate) {
        this._fromdate = fromDate;
    }

    public String getToDate() {
        return _todate;
    }

    public void setToDate(String toDate) {
        this._todate = toDate;
    }

    public int getIntroImageId() {
        return _introimageid;
    }

    public void setIntroImageId(int introImageId) {
        this._introimageid = introImageId;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getMailAddress() {
        return mMailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mMailAddress = mailAddress;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getInternetAddress() {
        return mInternetAddress;
    }

    public void setInternetAddress(String internetAddress) {
        this.mInternetAddress = internetAddress;
    }
}
