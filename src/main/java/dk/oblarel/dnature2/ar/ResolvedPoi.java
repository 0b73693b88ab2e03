package dk.oblarel.dnature2.ar;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;

import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.models.Poi;

/**
 * Per-element AR state. Id, name, location and icon path are fixed at construction. Distance and
 * bearing are refreshed from the user's location. The drawn flag and the two hit rects decide
 * whether a tap selects this element.
 */
public class ResolvedPoi {

    private final int maxDegrees = 360;
    private final int mId;
    private final String mNameText;
    private final Location mLocation;
    private final String mIkonImage;
    private int mBearing;
    private int mDistance;
    private boolean mDrawn;
    private Rect mBitMapRect;
    private Rect mTextRect;

    public ResolvedPoi(Context context, Poi element, String nameText)
    {
        mId = element.getId();

        mNameText = nameText;

        mLocation = element.getLocation();
        // Starts from the distance the Poi already holds, rounded to whole meters, and keeps it
        // until updateDistance is called.
        mDistance = Math.round(element.getDistanceTo());
        mBearing = 0;

        mIkonImage = ContentHandler.getBinaryPathById(context, element.getIconImageId(context));

        mDrawn = false;
        mBitMapRect = new Rect();
        mTextRect = new Rect();
    }

    public int getId() {
        return mId;
    }

    /**
     * Call this when element is being drawn on screen. This way we know if it was selected or not.
     * @param pDot Icon bitmap hitbox
     * @param pText the text block hitbox size
     */
    void enable(Rect pDot, Rect pText) {
        mDrawn = true;

        // Values are copied into rects this object owns, so callers can reuse their own rects.
        mBitMapRect.set(pDot);
        mTextRect.set(pText);
    }

    /**
     * Call this when this element is not being drawn any more
     */
    void disable() {
        mDrawn = false;
    }

    /**
     * @param pX screen x coord
     * @param pY screen y coord
     * @return true if element is drawn and x,y is within hit area
     */
    boolean selected(int pX, int pY) {
        // An element that is not drawn never counts as hit, even if its old rects still contain
        // the point.
        if (!mDrawn)
            return false;

        if (mBitMapRect.contains(pX, pY) || mTextRect.contains(pX, pY))
            return true;

        return false;
    }

    public void updateDistance(Location currentLocation)
    {
        mDistance = Math.round(mLocation.distanceTo(currentLocation));
    }

    /**
     * @return the element's distance from user in meters
     */
    public int getDistance() {
        return mDistance;
    }

    public final String getImage() {
        return mIkonImage;
    }

    public final String getText() {
        return mNameText;
    }

    public Location getLocation()
    {
        return mLocation;
    }

    @Override
    public final String toString() {
        return "id=" + mId +
                ",name=" + mNameText +
                ",distance=" + mDistance +
                ",bearing=" + mBearing +
                ",image=" + mIkonImage;
    }

    public void updateBearing(Location currentLocation)
    {
        // bearingTo gives -180..180 degrees. Negatives are shifted by 360 so the result is 0..359;
        // for example, -90 becomes 270.
        mBearing = Math.round(currentLocation.bearingTo(mLocation));

        if(mBearing < 0)
        {
            mBearing = mBearing + maxDegrees;
        }
    }

    public int getBearing()
    {
        return mBearing;
    }
}
