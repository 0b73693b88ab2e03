package dk.oblarel.dnature2.sensors;

import android.graphics.Matrix;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.util.Log;

/**
 *  Class for calculating the azimuth to the location of an species-occurrence. All calculations
 *  are relative to the current location of the device (not the background map) and where True
 *  North is upward.
 */
@SuppressWarnings({"unused"})
public final class ArrowPointer {
    private static final String TAG = "Nature/ArrowPointer";
    private boolean mLog = false;

    /**
     *  Convert azimuth to compass direction.
     *
     * @param azimuth The azimuth to convert to direction.
     * @return The compass direction corresponding to the specified azimuth.
     */
    public static String getDirectionDescription(final int azimuth) {
        String dirDesc = "";

        // The argument is an int, so the .5 bounds are never hit exactly: 22 maps to N, 23 to NE,
        // 337 to NW and 338 to N. Both 0 and 360 give N; anything below 0 or above 360 gives "?".
        if ((360 >= azimuth && azimuth >= 337.5) || (0 <= azimuth && azimuth <= 22.5)) {
            dirDesc = "N";
        } else if (22.5 < azimuth && azimuth < 67.5) {
            dirDesc = "NE";
        } else if (67.5 <= azimuth && azimuth <= 112.5) {
            dirDesc = "E";
        } else if (112.5 < azimuth && azimuth < 157.5) {
            dirDesc = "SE";
        } else if (157.5 <= azimuth && azimuth <= 202.5) {
            dirDesc = "S";
        } else if (202.5 < azimuth && azimuth < 247.5) {
            dirDesc = "SW";
        } else if (247.5 <= azimuth && azimuth <= 292.5) {
            dirDesc = "W";
        } else if (292.5 < azimuth && azimuth < 337.5) {
            dirDesc = "NW";
        } else {
            dirDesc = "?";
        }

        return dirDesc;
    }

    /* Location of the species-occurrence. */
    private Location mPoiLocation;

    /* Location of the device (current or last seen). */
    private Location mCurrentLocation;

    /* Horizontal center of device-display in pixels. */
    private int mWidth;

    /* Vertical center of device-display in pixels.*/
    private int mHeight;

    /* 3D magnetic field for current location. */
    private GeomagneticField mGeomagneticField;

    /*
     * Current azimuth. Azimuth, rotation around the Z axis (0<=azimuth<360). 0 = North,
     * 90 = East, 180 = South, 270 = West.
     */
    private float mAzimuth;


    private Matrix mMatrix;

    /*
     * Changed means that a value has changed and that a new rotation matrix should be calculated.
     */
    private boolean mChanged;

    /**
     *  Class for calculating the azimuth to the location of an species-occurrence. All
     *  calculations are relative to the current location of the device (not the background
     *  map) and where True North is upward.
     *
     * @param width     Horizontal center of device-display in pixels.
     * @param height    Vertical center of device-display in pixels.
     * @param poiLocation Location of the Species Occurrence.
     */
    public ArrowPointer(final int width, final int height, final Location poiLocation) {

        // Only half of each dimension is kept, as the rotation pivot. For example, 1080 x 1920
        // gives a pivot of 540, 960, and an odd 1081 truncates to 540.
        mWidth = width / 2;
        mHeight = height / 2;

        this.mPoiLocation = poiLocation;
        // A new Location has latitude, longitude, altitude and time all at 0, so the first field
        // is computed for 0,0 until a real location arrives.
        this.mCurrentLocation = new Location("undefined");

        // Create 3D magnetic field offset 0,0 (can not be null).
        mGeomagneticField = new GeomagneticField(
                Double.valueOf(mCurrentLocation.getLatitude()).floatValue(),
                Double.valueOf(mCurrentLocation.getLongitude()).floatValue(),
                Double.valueOf(mCurrentLocation.getAltitude()).floatValue(),
                mCurrentLocation.getTime()
        );


        mAzimuth = 0;

        mMatrix = new Matrix();

        // Starts as changed so the first calcRotation with known dimensions builds a matrix.
        mChanged = true;

        /*
         * Sets updated. Important for requesting an update to the rotation matrix before
         * the display is shown (after changing orientation).
         */

    }


    public void setLog(boolean doLog) {
        mLog = doLog;
    }

    /**
     *  Update with new dimensions for the screen. Important for recalculating after rotation
     *  of the display.
     *
     * @param width Horizontal center of device-display in pixels.
     * @param height Vertical center of device-display in pixels.
     */
    public void update(final int width, final int height) {
        // New dimensions request a recalculation, so the matrix gets the new pivot.
        if (mWidth != width / 2 || mHeight != height / 2) {
            mChanged = true;
        }
        mWidth = width / 2;
        mHeight = height / 2;
    }

    /**
     *  Update location shown previously.
     *
     * @param location Location of the device.
     */
    public void update(final Location location) {
        // An equal location is ignored, so the field is not rebuilt and no recalculation is
        // requested.
        if (mCurrentLocation.equals(location)) {
            return;
        }

        if (mLog) {
            Log.d(TAG, "Location changed.");
        }

        mCurrentLocation = location;

        // Create 3D magnetic field offset 0,0 (can not be null).
        mGeomagneticField = new GeomagneticField(
                Double.valueOf(mCurrentLocation.getLatitude()).floatValue(),
                Double.valueOf(mCurrentLocation.getLongitude()).floatValue(),
                Double.valueOf(mCurrentLocation.getAltitude()).floatValue(),
                mCurrentLocation.getTime());


        // Location changed.
        mChanged = true;
    }

    /**
     *  Update current azimuth. Azimuth is the angular position of the direction.
     *  Example: 45 degrees is pointing to the north-east
     * (degrees are measured clockwise from the north direction).
     *
     * @param azimuth The new azimuth to show.
     */
    public void update(final float azimuth) {
        // Exact float comparison: any difference, however small, requests a recalculation.
        if (mAzimuth == azimuth) {
            return;
        }

        if (mLog) {
            Log.d(TAG, "Bearing changed.");
        }

        mAzimuth = azimuth;

        // Azimuth changed.
        mChanged = true;
    }


    /**
     *  Calculate new rotation offset based on the changes since latest update.
     *
     * @return Whether the rotation actually changed since the previous update.
     */
    public boolean calcRotation() {
        // With zero dimensions mChanged stays set, so the same work is retried on a later call.
        if (!mChanged) {
            // No changes since latest update.
            return false;
            // Special case: Can happen when the view is not ready yet (no dimensions),
            //     when screen orientation has just changed or when the arrow is selected.
        } else if (mWidth == 0 || mHeight == 0) {
            // No dimensions for the canvas yet.
            return false;
        }

        if (mLog) {
            Log.d(TAG, "mAzimuth: " + mAzimuth);
        }

        // Declination for the current location.
        final float decl = mGeomagneticField.getDeclination();
        if (mLog) {
            Log.d(TAG, "decl: " + decl);
        }

        // Current azimuth, relative to True North.
        final float azimuth = mAzimuth + decl;


        // Azimuth to POI-position. Relative to True North.
        float bearTo = mCurrentLocation.bearingTo(mPoiLocation);
        if (mLog) {
            Log.d(TAG, "bearTo: " + bearTo);
        }

        // bearingTo returns -180..180. Adding 360 maps it into 0..360, so -90 becomes 270.
        if (bearTo < 0) {
            // Convert range to 360 and rotate 'up'.
            bearTo += 360;
        }

        // Change rotation.
        float direction = bearTo - azimuth;
        if (mLog) {
            Log.d(TAG, "Direction: " + direction);
        }

        // Example: bearTo 30 with azimuth 350 gives -320, which becomes 40. Only one 360 is added,
        // so a direction at or below -360 stays negative.
        if (direction < 0) {
            // Convert range to 360 and rotate 'up'.
            direction += 360;
        }

        // Convert to Integer. Avoids jitter when pointing at an object.
        final int rotation = Math.round(direction);

        // Reset rotation settings, keep scaling and panning.
        mMatrix.reset();

        // Rotates about the stored half-dimensions, which is the centre of the view.
        mMatrix.postRotate(rotation, mWidth, mHeight);


        // Cleared only after a matrix was actually built.
        mChanged = false;

        return true;
    }



    /**
     *  Get current rotation matrix.
     *
     * @return Transformation matrix to rotate the arrow.
     */
    public Matrix getRotationMatrix()
    {
        // Always the same instance; its contents change in place on each successful calcRotation.
        return mMatrix;
    }

    /**
     *  Get current offset to True North.
     *
     * @return Magnetic declination in degrees based on current location.
     */
    public float getDegreesToTrueNorth() {
        // Degrees, from the field built for the last accepted location (0,0 before any).
        return mGeomagneticField.getDeclination();
    }

}
