/*
 * Stand-in for the PanicAR kit (com.dopanic.panicarkit.lib), a proprietary AR library that is not
 * served. A plain camera-less overlay written from the callers in this project (ar/panicar/*).
 */
package com.dopanic.panicarkit.lib;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR view, without a camera: a plain background on which the labels of
 * {@link PARController} are placed by their bearing from the user's location relative to the
 * compass heading of the device held upright. Labels within the field of view
 * ({@link #FIELD_OF_VIEW} degrees around the heading) are shown, the others hidden; a tap on a
 * label goes to the label's click listener. A subclass sets {@link #viewLayoutId} before
 * {@link #onCreateView} to lay its own views over the labels; a {@link PARRadarView} among them
 * shows every label. The location comes from the device's location providers (last known fix
 * first), the heading from the rotation vector sensor, or else accelerometer and magnetometer.
 */
public class PARFragment extends Fragment implements SensorEventListener, LocationListener {
    /**
     * Horizontal field of view in degrees.
     */
    public static final float FIELD_OF_VIEW = 60f;

    /**
     * Layout inflated over the labels, or 0 for none.
     */
    protected int viewLayoutId;

    private FrameLayout mLabelLayer;
    private PARRadarView mRadarView;
    private final List<PARPoiLabel> mShown = new ArrayList<>();
    private Location mLocation;
    private float mHeading;

    /**
     * Places the labels again once a size they depend on is known or has changed.
     */
    private final View.OnLayoutChangeListener mRelayout = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                placeLabels();
            }
        }
    };

    private final float[] mRotation = new float[9];
    private final float[] mRemapped = new float[9];
    private final float[] mOrientation = new float[3];
    private float[] mGravity;
    private float[] mGeomagnetic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.rgb(38, 50, 56));
        mLabelLayer = new FrameLayout(context);
        root.addView(mLabelLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewLayoutId != 0) {
            inflater.inflate(viewLayoutId, root, true);
        }
        mRadarView = findRadar(root);
        root.addOnLayoutChangeListener(mRelayout);
        return root;
    }

    private static PARRadarView findRadar(View view) {
        if (view instanceof PARRadarView) {
            return (PARRadarView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PARRadarView radar = findRadar(group.getChildAt(i));
                if (radar != null) {
                    return radar;
                }
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        PARController.getInstance().setOnChange(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    placeLabels();
                }
            }
        });
        startLocation();
        startCompass();
        placeLabels();
    }

    @Override
    public void onPause() {
        super.onPause();
        PARController.getInstance().setOnChange(null);
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onDestroyView() {
        for (PARPoiLabel label : mShown) {
            detach(label);
        }
        mShown.clear();
        mLabelLayer = null;
        mRadarView = null;
        super.onDestroyView();
    }

    private void startLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (mLocation == null || known.getTime() > mLocation.getTime())) {
                    mLocation = known;
                }
                locationManager.requestLocationUpdates(provider, 1000L, 1f, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: no fixes from it.
            }
        }
    }

    private void startCompass() {
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean haveMatrix;
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(mRotation, event.values);
            haveMatrix = true;
        } else {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values.clone();
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic = event.values.clone();
            }
            haveMatrix = mGravity != null && mGeomagnetic != null
                    && SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic);
        }
        if (haveMatrix) {
            SensorManager.remapCoordinateSystem(mRotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, mRemapped);
            SensorManager.getOrientation(mRemapped, mOrientation);
            float heading = (float) Math.toDegrees(mOrientation[0]);
            mHeading = heading < 0 ? heading + 360f : heading;
            placeLabels();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        placeLabels();
    }

    /**
     * Adds views for new labels, drops those of removed labels, and places the labels that lie
     * within the field of view; hides the others.
     */
    private void placeLabels() {
        if (mLabelLayer == null) {
            return;
        }
        List<PARPoiLabel> labels = PARController.getInstance().getPois();
        for (PARPoiLabel label : new ArrayList<>(mShown)) {
            if (!labels.contains(label)) {
                detach(label);
                mShown.remove(label);
            }
        }
        for (PARPoiLabel label : labels) {
            if (mLocation != null) {
                label.updateFrom(mLocation);
            }
            if (!mShown.contains(label)) {
                if (!label.hasCreatedView) {
                    label.setContext(mLabelLayer.getContext());
                    label.createView();
                }
                detach(label);
                label.getView().removeOnLayoutChangeListener(mRelayout);
                label.getView().addOnLayoutChangeListener(mRelayout);
                mLabelLayer.addView(label.getView(), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mShown.add(label);
            } else {
                label.updateContent();
            }
        }

        float farthest = 1f;
        for (PARPoiLabel label : labels) {
            farthest = Math.max(farthest, label.getDistanceToUser());
        }
        int width = mLabelLayer.getWidth();
        int height = mLabelLayer.getHeight();
        for (PARPoiLabel label : labels) {
            View view = label.getView();
            float delta = angleFrom(mHeading, label.getBearing());
            boolean visible = mLocation != null && Math.abs(delta) <= FIELD_OF_VIEW / 2f;
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                // Left to right across the field of view; farther labels stand higher.
                float x = width / 2f + delta / (FIELD_OF_VIEW / 2f) * width / 2f - view.getWidth() / 2f;
                float y = height / 2f - view.getHeight() / 2f
                        - label.getDistanceToUser() / farthest * height / 4f;
                view.setTranslationX(x + label.offset.x);
                view.setTranslationY(y + label.offset.y);
            }
        }
        if (mRadarView != null) {
            mRadarView.update(mHeading, mLocation != null ? labels : new ArrayList<PARPoiLabel>());
        }
    }

    /**
     * The signed angle in degrees (-180..180] from the heading to the bearing.
     */
    static float angleFrom(float heading, float bearing) {
        float delta = (bearing - heading) % 360f;
        if (delta > 180f) {
            delta -= 360f;
        } else if (delta <= -180f) {
            delta += 360f;
        }
        return delta;
    }

    private static void detach(PARPoiLabel label) {
        View view = label.getView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
