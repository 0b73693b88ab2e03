package dk.oblarel.dnature2.sensors;

/**
 * Mean of the last N compass azimuths in degrees. Angles are averaged through their sines and
 * cosines, so readings on both sides of the wrap (e.g. 179 and -179, or 359 and 1) average to the
 * direction between them instead of to the opposite one.
 */
public class MovingAverage {

    private final double[] mSin;
    private final double[] mCos;
    private int mNext;
    private int mCount;

    public MovingAverage(int size) {
        mSin = new double[size];
        mCos = new double[size];
    }

    /**
     * Adds an azimuth in degrees; once N values are held, the oldest is dropped.
     */
    public void pushValue(double degrees) {
        double radians = Math.toRadians(degrees);
        mSin[mNext] = Math.sin(radians);
        mCos[mNext] = Math.cos(radians);
        mNext = (mNext + 1) % mSin.length;
        if (mCount < mSin.length) {
            mCount++;
        }
    }

    /**
     * The mean azimuth of the held values in degrees, in the range -180 to 180 as
     * SensorManager.getOrientation gives it.
     */
    public double getValue() {
        double sin = 0;
        double cos = 0;
        for (int i = 0; i < mCount; i++) {
            sin += mSin[i];
            cos += mCos[i];
        }
        return Math.toDegrees(Math.atan2(sin / mCount, cos / mCount));
    }
}
