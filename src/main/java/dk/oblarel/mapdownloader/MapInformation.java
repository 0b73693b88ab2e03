/*
 * Holds the description of one downloadable map: its id, name, download and online URLs, change
 * date, size, two flags and a four-corner area. Instances are built from a database row by fromDb
 * or by the constructors, and travel between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. All fields are final and are only read back through getters and the isOnline and
 * isDownloadable checks.
 */
package dk.oblarel.mapdownloader;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapInformation implements Parcelable {

	private final String mMapId;
	/**
	 * Read back by getName; fromDb fills it from the Name column.
	 */
	private final String mState;
	private final String mDescription;
	private final String mDownloadUrl;
	private final String mOnlineUrl;
	private final String mUpdateDate;
	/**
	 * Four corner points when built by fromDb; the list constructors keep whatever points they are
	 * given.
	 */
	private final List<LatLng> mAreaPoints;
	private final String mImageUrl;
	private final String mMapSizeInMB;
	private final Boolean mForceDownload;
	private final Boolean mUseMbTiles;

	/**
	 * Builds a map with useMbTiles false; the areaPoints list is stored as given, not copied.
	 */
	public MapInformation(String mapId, String state, String description, String downloadUrl,
						  String onlineUrl, String updateDate, String imageUrl, String mapSizeInMB,
						  Boolean forceDownload, List<LatLng> areaPoints) {
		this(mapId, state, description, downloadUrl, onlineUrl, updateDate, imageUrl, mapSizeInMB, forceDownload, areaPoints, false);
	}
	
	/**
	 * Varargs form: the points are copied into a new ArrayList, so later changes to the array do
	 * not reach this object; useMbTiles is false.
	 */
	public MapInformation(String mapId, String state, String description, String downloadUrl,
						  String onlineUrl, String updateDate, String imageUrl, String mapSizeInMB,
						  Boolean forceDownload, LatLng ... areaPoints) {
		this(mapId, state, description, downloadUrl, onlineUrl, updateDate, imageUrl, mapSizeInMB, forceDownload, new ArrayList(Arrays.asList(areaPoints)), false);
	}

	public MapInformation(String mapId, String state, String description, String downloadUrl,
						  String onlineUrl, String updateDate, String imageUrl, String mapSizeInMB,
						  Boolean forceDownload, List<LatLng> areaPoints, boolean useMbTiles) {
		mMapId = mapId;
		mState = state;
		mDescription = description;
		mDownloadUrl = downloadUrl;
		mOnlineUrl = onlineUrl;
		mUpdateDate = updateDate;
		mImageUrl = imageUrl;
		mMapSizeInMB = mapSizeInMB;
		mForceDownload = forceDownload;
		mAreaPoints = areaPoints;
		mUseMbTiles = useMbTiles;
	}

	public static MapInformation fromDb(Cursor cursor){
		return  fromDb(cursor, false);
	}
	/**
	 * Reads the cursor's current row without moving it. bUseMbtiles picks the MbtilesUrl column
	 * instead of ZipUrl and is also stored as the MBTiles flag. Description and image URL are
	 * always empty strings here.
	 */
	public static MapInformation fromDb(Cursor cursor, boolean bUseMbtiles) {
		String mapId = cursor.getString(cursor.getColumnIndex("Id"));
		String state = cursor.getString(cursor.getColumnIndex("Name"));
		String downloadUrl;
		if (bUseMbtiles) {
			downloadUrl = cursor.getString(cursor.getColumnIndex("MbtilesUrl"));
		} else {
			downloadUrl = cursor.getString(cursor.getColumnIndex("ZipUrl"));
		}
		String description = "";
		String onlineUrl = null;
		String imageUrl = "";
		String updateTime = cursor.getString(cursor.getColumnIndex("ChangeDate"));
		String mapSizeInMB = cursor.getString(cursor.getColumnIndex("Size"));
		// Only the stored value 1 means true; 0 or any other integer gives false.
		Boolean forceDownload = (cursor.getInt(cursor.getColumnIndex("ForceDownload")) == 1);

		ArrayList<LatLng> points = new ArrayList<LatLng>();
		// OnlineUrl is optional: getColumnIndex returns -1 when the column is absent, and
		// onlineUrl then stays null, so isOnline is false.
		if (cursor.getColumnIndex("OnlineUrl")>=0) {
			onlineUrl = cursor.getString(cursor.getColumnIndex("OnlineUrl"));
		}
		// The area is the rectangle spanned by the north-east and south-west corners
		double dNorthEastLat = cursor.getDouble(cursor.getColumnIndex("LatitudeNE"));
		double dNorthEastLng = cursor.getDouble(cursor.getColumnIndex("LongitudeNE"));
		double dSouthWestLat = cursor.getDouble(cursor.getColumnIndex("LatitudeSW"));
		double dSouthWestLng = cursor.getDouble(cursor.getColumnIndex("LongitudeSW"));
		// Corners go NE, NW, SW, SE around the outline; e.g. NE (56, 12) and SW (55, 8) give
		// (56,12), (56,8), (55,8), (55,12).
		points.add(new LatLng(dNorthEastLat, dNorthEastLng));
		points.add(new LatLng(dNorthEastLat, dSouthWestLng));
		points.add(new LatLng(dSouthWestLat, dSouthWestLng));
		points.add(new LatLng(dSouthWestLat, dNorthEastLng));


		return new MapInformation(mapId, state, description, downloadUrl, onlineUrl, updateTime, imageUrl, mapSizeInMB, forceDownload, points, bUseMbtiles);
	}


	public MapInformation(Parcel parcel) {
		mMapId = parcel.readString();
		mState = parcel.readString();
		mDescription = parcel.readString();
		mDownloadUrl = parcel.readString();
		mOnlineUrl = parcel.readString();
		mUpdateDate = parcel.readString();
		mImageUrl = parcel.readString();
		mMapSizeInMB = parcel.readString();
		// The MBTiles flag comes before the force-download flag, matching writeToParcel.
		mUseMbTiles = parcel.readInt() == 1;
		mForceDownload = parcel.readInt() == 1;
		mAreaPoints = new ArrayList<LatLng>();
		// readTypedList fills this new list with the points written by writeTypedList.
		parcel.readTypedList(mAreaPoints, LatLng.CREATOR);
	}

	public String getName() {
		return mState;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public String getOnlineUrl() {
		return mOnlineUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getChangeDate() {
		return mUpdateDate;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getMapId() {
		return mMapId;
	}

	public String getSize() {
		return mMapSizeInMB;
	}

	public Boolean getForceDownload() {return mForceDownload;}

	public List<LatLng> getAreaPoints() {
		return mAreaPoints;
	}

	/**
	 * True only for a non-null URL starting with "http", which covers both http and https.
	 */
	public boolean isOnline() {
		return mOnlineUrl != null && mOnlineUrl
				.startsWith("http");
	}

	/**
	 * Same test on the download URL; the list activity shows only maps that pass it.
	 */
	public boolean isDownloadable() {
		return mDownloadUrl != null && mDownloadUrl
				.startsWith("http");
	}

	public Boolean isMbTiles(){return mUseMbTiles;}

	// Explicitly declare the creator
	public static final Parcelable.Creator<MapInformation> CREATOR = new Parcelable.Creator<MapInformation>() {
		// Android calls this to rebuild an instance from a Parcel, delegating to the Parcel
		// constructor.
		public MapInformation createFromParcel(Parcel in) {
			return new MapInformation(in);
		}

		public MapInformation[] newArray(int size) {
			return new MapInformation[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mMapId);
		dest.writeString(mState);
		dest.writeString(mDescription);
		dest.writeString(mDownloadUrl);
		dest.writeString(mOnlineUrl);
		dest.writeString(mUpdateDate);
		dest.writeString(mImageUrl);
		dest.writeString(mMapSizeInMB);
		// Booleans are written as ints 1 or 0, in the order the Parcel constructor reads them
		// back.
		dest.writeInt(mUseMbTiles ? 1 : 0);
		dest.writeInt(mForceDownload ? 1 : 0);
		dest.writeTypedList(mAreaPoints);
	}

}
