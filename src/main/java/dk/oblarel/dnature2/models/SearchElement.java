package dk.oblarel.dnature2.models;

import android.location.Location;

/**
 * One search hit: a POI (element type 0), a route (1) or a narrative (2), with the texts, images,
 * position, distance (range) and rank the search result list shows and sorts by.
 *
 * @param <T> the kind of element found
 */
public class SearchElement<T> {

    private int mElementType;
    private int mElementId;
    private String mNameText;
    private String mDescriptionText;
    private int mThemeId;
    private int mImageId;
    private int mMapMarkerImageId;
    private Double mLatitude;
    private Double mLongitude;
    private float mRange;
    private int mRank;

    public int getElementType() {
        return mElementType;
    }

    public void setElementType(int elementType) {
        mElementType = elementType;
    }

    public int getElementId() {
        return mElementId;
    }

    public void setElementId(int elementId) {
        mElementId = elementId;
    }

    public String getNameText() {
        return mNameText;
    }

    public void setNameText(String nameText) {
        mNameText = nameText;
    }

    public String getDescriptionText() {
        return mDescriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        mDescriptionText = descriptionText;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public int getMapMarkerImageId() {
        return mMapMarkerImageId;
    }

    public void setMapMarkerImageId(int mapMarkerImageId) {
        mMapMarkerImageId = mapMarkerImageId;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * The element's position, or null while latitude or longitude has not been set.
     */
    public Location getLocation() {
        if (mLatitude == null || mLongitude == null) {
            return null;
        }
        Location location = new Location("SearchElement");
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        return location;
    }

    /**
     * Distance from the current location in metres; 0 when not set.
     */
    public float getRange() {
        return mRange;
    }

    public void setRange(float range) {
        mRange = range;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        mRank = rank;
    }
}
