/*
 * Wraps the database point-of-interest row as a list item and map coordinate that can be passed
 * between Android components as a Parcel. writeToParcel and readFromParcel move the same seventeen
 * values in the same order. Runtime state such as distance, proximity registration, days since
 * last visit and check-in date is not put in the parcel. Title, description and icon are not
 * stored here; each call looks them up through ContentHandler, PoiHandler or ThemeHandler by text
 * id or poi id.
 */
package dk.oblarel.dnature2.models;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;

import java.util.List;

public class Poi extends dk.oblarel.dnature2.db.models.Poi implements ListItem, Parcelable, ICoordinate {
    private boolean _addedToProximity;
    /**
     * Last distance given to setDistanceTo; starts at 0 and is not carried through a parcel.
     */
    private float _distanceTo = 0;
    private int _daysSinceLastVisit;
    private String checkInDate;
    private int _sortIndex;
    private boolean _disableRouteStart;
    private String title;

    public Poi() {
    }

    /**
     * Rebuilds a poi from a parcel written by writeToParcel; CREATOR calls this constructor.
     */
    public Poi(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must match readFromParcel field by field. A new value must go at the same
        // position in both methods, or every later field is read shifted.
        parcel.writeInt(_id);
        parcel.writeInt(_nametextid);
        parcel.writeFloat(_latitude);
        parcel.writeFloat(_longitude);
        parcel.writeInt(_notifikationradius);
        parcel.writeInt(_poitypeid);
        parcel.writeInt(_thumbimageid);
        parcel.writeString(_fromdate);
        parcel.writeString(_todate);
        parcel.writeInt(_introimageid);
        parcel.writeString(mAddress);
        parcel.writeString(mMailAddress);
        parcel.writeString(mPhoneNumber);
        parcel.writeString(mInternetAddress);
        parcel.writeInt(_sortIndex);
        // The boolean travels as an int, 1 for true and 0 for false.
        parcel.writeInt(_disableRouteStart ? 1 : 0);
        parcel.writeInt(mMapMarkerImageId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {

        @Override
        public Poi createFromParcel(Parcel parcel) {
            return new Poi(parcel);
        }

        @Override
        public Poi[] newArray(int i) {
            return new Poi[i];
        }
    };

    /**
     * Reads the values in exactly the order writeToParcel wrote them. Fields not read here, such
     * as distance, proximity flag, days since last visit, check-in date and title, stay at their
     * defaults after unparcelling.
     */
    private void readFromParcel(Parcel parcel) {
        _id = parcel.readInt();
        _nametextid = parcel.readInt();
        _latitude = parcel.readFloat();
        _longitude = parcel.readFloat();
        _notifikationradius = parcel.readInt();
        _poitypeid = parcel.readInt();
        _thumbimageid = parcel.readInt();
        _fromdate = parcel.readString();
        _todate = parcel.readString();
        _introimageid = parcel.readInt();
        mAddress = parcel.readString();
        mMailAddress = parcel.readString();
        mPhoneNumber = parcel.readString();
        mInternetAddress = parcel.readString();
        _sortIndex = parcel.readInt();
        // Any value other than 1 reads back as false.
        _disableRouteStart = parcel.readInt() == 1;
        mMapMarkerImageId = parcel.readInt();
    }

    @Override
    public int getType() {
        return TYPE_POI;
    }

    @Override
    public int getTitleTextId() {
        return _nametextid;
    }

    @Override
    public int getDescriptionTextId() {
        // The description comes from the poi's theme link rather than from the poi itself; with no
        // link found it returns 0.
        PoiTheme theme = PoiHandler.getPoiThemeByPoiId(_id);
        if (theme != null) {
            return theme.getDescriptionTextId();
        } else {
            return 0;
        }
    }


    @Override
    public float getDistanceTo() {
        return _distanceTo;
    }

    @Override
    public void setDistanceTo(float distanceTo) {
        this._distanceTo = distanceTo;
    }

    @Override
    public Location getLocation() {
        // Builds a new Location on each call from the stored coordinates, with provider name DB,
        // so callers can change it without touching the poi.
        Location location = new Location("DB");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());

        return location;
    }

    /**
     * Returns the map marker image id if one is set, otherwise the icon of the first theme
     * this poi is connected to. The multiple icon is used if there is more than one theme.
     */
    @Override
    public int getIconImageId(Context context) {
        // A marker id above zero overrides any theme icon.
        if (mMapMarkerImageId > 0) {
            return mMapMarkerImageId;
        } else {
            List<Theme> themes = ThemeHandler.getThemesByPoiId(_id);
            if (themes != null && themes.size() > 0) {
                Theme theme = themes.get(0);
                if (themes.size() == 1) {
                    return theme.getHiddenIconImageId();
                } else {
                    // More than one theme: use the multiple icon
                    return theme.getMultipleIconImageId();
                }
            } else {
                // A null or empty theme list only logs and falls through to return 0, so callers
                // must treat 0 as no icon.
                Log.e("getIconImageId", "themes.size() was 0!?");
            }
        }
        return 0;
    }

    @Override
    public int getAlertRadius() {
        // A zero or negative radius falls back to 50: a stored 0 yields 50, a stored 120 yields
        // 120.
        if (_notifikationradius > 0) {
            return _notifikationradius;
        }
        return 50;
    }

    @Override
    public boolean getDisableRouteStart() {
        return _disableRouteStart;
    }

    /**
     * Image id that will be used as the background image in the ListView.
     */
    @Override
    public int getBackgroundImageIdForListView() {
        return _thumbimageid;
    }

    @Override
    public String toString() {
        // Returns the localized title, so anything that renders the item through toString shows
        // its name.
        return getTitle();
    }

    public int getDaysSinceLastVisit() {
        return _daysSinceLastVisit;
    }

    public void setDaysSinceLastVisit(int daysSinceLastVisit) {
        this._daysSinceLastVisit = daysSinceLastVisit;
    }

    @Override
    public boolean getAddedToProximityService() {
        return _addedToProximity;
    }

    @Override
    public void setAddedToProximityService(boolean _addedToProximity) {
        this._addedToProximity = _addedToProximity;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    @Override
    public int getSortIndex() {
        return _sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this._sortIndex = sortIndex;
    }

    public void setDisableRouteStart(boolean disableRouteStart) {
        _disableRouteStart = disableRouteStart;
    }

    @Override
    public String getTitle() {
        // Resolves the name text id through ContentHandler on every call; nothing is cached in
        // this object.
        return ContentHandler.getLanguageTextById(getTitleTextId());
    }
}
