package dk.oblarel.dnature2.maps;

/**
 * Payload stored on a map marker with Marker.setData: the object the marker stands for, its
 * marker type (1 POI, 2 narrative, 3 game question, 5 route start) and the texts, icon and
 * position the marker is drawn with.
 *
 * @param <T> type of the object the marker stands for
 */
public class MapMarkerInformation<T> {

    private static final String FILE_URI_PREFIX = "file://";

    private final T mObject;
    private final int mMarkerType;
    private final int mParentId;
    private String mName;
    private String mDescription;
    private String mImagePath;
    private double mLatitude;
    private double mLongitude;
    private int mNameTextId;

    /**
     * @param data       the object the marker stands for
     * @param markerType the marker type
     * @param parentId   id whose hash becomes the cluster group of markers other than POIs
     */
    public MapMarkerInformation(T data, int markerType, int parentId) {
        mObject = data;
        mMarkerType = markerType;
        mParentId = parentId;
    }

    public T getObject() {
        return mObject;
    }

    public int getMarkerType() {
        return mMarkerType;
    }

    public int getParentId() {
        return mParentId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * A plain file path or a server URL. Readers open it as a file (FileInputStream) or parse it
     * as a URI, which both work with a plain path.
     */
    public String getImagePath() {
        return mImagePath;
    }

    /**
     * Binary paths come as "file://" URIs for downloaded files; the prefix is dropped so the path
     * can be opened as a file.
     */
    public void setImagePath(String imagePath) {
        if (imagePath != null && imagePath.startsWith(FILE_URI_PREFIX)) {
            imagePath = imagePath.substring(FILE_URI_PREFIX.length());
        }
        mImagePath = imagePath;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public int getNameTextId() {
        return mNameTextId;
    }

    public void setNameTextId(int nameTextId) {
        mNameTextId = nameTextId;
    }
}
