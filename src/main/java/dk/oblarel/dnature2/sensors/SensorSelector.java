package dk.oblarel.dnature2.sensors;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
public final class SensorSelector
        implements Parcelable
{
    // Key for transferring sensor to/from bundle etc.
    public static final String KEY = "SENSORSELECTOR";


    private static final int GPS_INDEX = 0;
    private static final int COMPASS_INDEX = 1;
    // Max index used for the supported sensors.
    private static final int INDEX_MAX = 2;

    // Supported compass types.
    public enum CompassType {
        NONE,
        COMPASS_2D,
        COMPASS_3D
    }

    // Selected compass type.
    private CompassType mCompassType;

    // Supported sensors.
    private boolean[] mSupportedSensors = new boolean[INDEX_MAX];


    /**
     * Default setting: Only GPS supported, no compass.
     */
    public SensorSelector() {
        // Default: GPS on, compass off, no compass type.
        this(true, false, CompassType.NONE);
    }

    /**
     * Records which sensors are available.
     *
     * @param supportsGPS Whether the GPS sensor is supported by the device.
     * @param supportsCompass Whether the COMPASS sensor is supported by the device.
     * @param compassType The type of compass.
     */
    public SensorSelector(
            final boolean supportsGPS,
            final boolean supportsCompass,
            final CompassType compassType)
    {
        mSupportedSensors[GPS_INDEX] = supportsGPS;
        mSupportedSensors[COMPASS_INDEX] = supportsCompass;
        mCompassType = compassType;
    }

    /**
     * Used when reconstructing the parcelable object.
     * @param source  The data for the object.
     */
    public SensorSelector(final Parcel source) {
        // The field initializer has already allocated mSupportedSensors before this fills it in;
        // mCompassType is set only by readFromParcel.
        readFromParcel(source);
    }

    /**
     * Copies the values into this object's own array, so the two selectors never share flags.
     */
    public SensorSelector(final SensorSelector selector) {
        this(selector.supportsGps(), selector.supportsCompass(), selector.getCompassType());
    }

    /**
     *  Whether the GPS sensor is supported or not.
     *
     * @return Whether the sensor is supported.
     */
    public boolean supportsGps() {
        return mSupportedSensors[GPS_INDEX];
    }

    /**
     *  Whether the geomagnetic sensor is available on device.
     *
     * @return Whether the sensor is available on device.
     */
    public boolean supportsCompass() {
        return mSupportedSensors[COMPASS_INDEX];
    }

    /**
     *  Get type of compass (none / 2D / 3D).
     *
     * @return The compass type.
     */
    public CompassType getCompassType() {
        return mCompassType;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here (flags, then compass ordinal) must match readFromParcel.
        dest.writeBooleanArray(mSupportedSensors);
        // Stored as an ordinal, so reordering or inserting CompassType constants changes what
        // already parcelled values mean.
        dest.writeInt(mCompassType.ordinal());
    }

    private void readFromParcel(final Parcel in) {
        in.readBooleanArray(mSupportedSensors);
        final CompassType[] values = CompassType.values();
        final int i = in.readInt();
        // An ordinal at or beyond the number of constants falls back to NONE.
        if (i < values.length) {
            mCompassType = CompassType.values()[i];
        } else {
            mCompassType = CompassType.NONE;
        }
    }

    // Required Parcelable field.
    public static final Parcelable.Creator<SensorSelector> CREATOR = new Parcelable.Creator<SensorSelector>() {
        @Override
        public SensorSelector createFromParcel(final Parcel source) {
            return new SensorSelector(source);
        }

        @Override
        public SensorSelector[] newArray(final int size) {
            return new SensorSelector[size];
        }
    };

}
