/*
 * Stand-in for the PanicAR kit (com.dopanic.panicarkit.lib), a proprietary AR library that is not
 * served. A plain camera-less overlay written from the callers in this project (ar/panicar/*).
 */
package com.dopanic.panicarkit.lib;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A label placed at a location. Its view is inflated from {@link #layoutId}; in that layout
 * {@code @android:id/title} shows the title, {@code @android:id/text1} the distance and
 * {@code @android:id/icon} the icon (each optional). {@link #radarResourceId} is the drawable of
 * its dot on the radar. The AR view keeps {@link #distanceToUser} up to date and calls
 * {@link #updateContent()} after each change.
 */
public class PARPoiLabel {
    protected String _title;
    protected String _distance;
    /**
     * Pixels the label is moved from its place on screen.
     */
    protected final Point offset = new Point();
    protected int layoutId;
    protected int radarResourceId;
    protected boolean hasCreatedView;
    /**
     * Metres from the user.
     */
    protected float distanceToUser;
    /**
     * The distance the text was last written for.
     */
    protected float _lastUpdateAtDistance = Float.NEGATIVE_INFINITY;
    protected TextView titleTextView;
    protected TextView distanceTextView;
    protected ImageView iconImageView;

    private final Location mLocation;
    private float mBearing;
    private View mView;
    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public PARPoiLabel(Location location) {
        mLocation = location;
    }

    /**
     * The label's view once {@link #createView()} has run, else null.
     */
    public View getView() {
        return mView;
    }

    /**
     * Degrees from north (0..360) of the label seen from the user.
     */
    public float getBearing() {
        return mBearing;
    }

    public float getDistanceToUser() {
        return distanceToUser;
    }

    /**
     * Told when the label is tapped, with the label's view.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        if (mView != null) {
            mView.setOnClickListener(listener);
        }
    }

    /**
     * Inflates the view, fills in the title, the icon and the distance.
     */
    public void createView() {
        mView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
        titleTextView = (TextView) mView.findViewById(android.R.id.title);
        distanceTextView = (TextView) mView.findViewById(android.R.id.text1);
        iconImageView = (ImageView) mView.findViewById(android.R.id.icon);
        if (titleTextView != null) {
            titleTextView.setText(_title);
        }
        setIconImageViewResource(radarResourceId);
        if (mOnClickListener != null) {
            mView.setOnClickListener(mOnClickListener);
        }
        hasCreatedView = true;
        updateContent();
    }

    /**
     * Writes the distance in whole metres.
     */
    public void updateContent() {
        if (hasCreatedView) {
            _distance = Math.round(distanceToUser) + " m";
            if (distanceTextView != null) {
                distanceTextView.setText(_distance);
            }
            _lastUpdateAtDistance = distanceToUser;
        }
    }

    /**
     * Shows the drawable as the label's icon; 0 leaves the icon as it is.
     */
    public void setIconImageViewResource(int resourceId) {
        if (iconImageView != null && resourceId != 0) {
            iconImageView.setImageResource(resourceId);
            iconImageView.setVisibility(View.VISIBLE);
        }
    }

    void setContext(Context context) {
        mContext = context;
    }

    /**
     * Recomputes distance and bearing from the user's location.
     */
    void updateFrom(Location user) {
        distanceToUser = user.distanceTo(mLocation);
        float bearing = user.bearingTo(mLocation);
        mBearing = bearing < 0 ? bearing + 360f : bearing;
    }
}
