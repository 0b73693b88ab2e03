/*
 * Hosts the camera-overlay screen. A CameraHelper drives the camera preview surface through the
 * inner SurfaceHolder callback, and an ArView drawn on top gets its points of interest and compass
 * bearing from here. Each onResume rebuilds the view, the camera callback and the sensor
 * connection, binds the sensor service, takes a full wake lock, and loads the POIs related to the
 * id passed in the launching Intent. onPause disconnects, unbinds and releases the lock. Compass
 * messages arriving on the Handler set the ArView bearing and redraw it; location messages are
 * only logged.
 */
package dk.oblarel.dnature2.ar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.sensors.ArrowPointer;
import dk.oblarel.dnature2.sensors.SensorHelper;
import dk.oblarel.dnature2.sensors.SensorSelector;
import dk.oblarel.dnature2.sensors.SensorService;
import dk.oblarel.dnature2.sensors.SensorServiceConnection;

import java.util.ArrayList;

public final class ArActivity extends Activity {
    private static final String TAG = "Nature/AR";

    private ArView mArView;
    private CameraCallback mCameraCallback;
    private SensorServiceConnection mSensorServiceConnection;
    private LinearLayout mCanvasLayout;
    private ArrayList<ResolvedPoi> mDrawPois;
    /**
     * Largest getDistance value among the POIs kept by updateModel. It is reset to 0 on each
     * update and handed to ArView.setModel.
     */
    private int mMaxDistance;
    private LinearLayout mBottomLayout;
    /**
     * Read from resources in onCreate. POIs farther than this from the current location are left
     * out of the AR model.
     */
    private int maxDistanceToPoi;
    /**
     * Passed to ArView, which treats POIs at or within this distance as the one you are standing
     * at and shows them in the bottom views.
     */
    private int minDistanceToPoi;
    private TextView mCompassHeadingText;
    private TextView mCurrentPoiText; // Shows the name of the POI you're near.
    // mCurrentPoiImageView contains the image that appears when you're near a poi
    private ImageView mCurrentPoiImageView;
    private final int maxDegrees = 360;
    /**
     * Created in onCreate. It is acquired in onResume and released in onPause, so each acquire is
     * paired with one release.
     */
    private PowerManager.WakeLock mWakeLock;

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("ARACTIVITY", "NOW RUNNING onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ar);

        getActionBar();

        mMaxDistance = 0;
        maxDistanceToPoi = getResources().getInteger(R.integer.maxDistanceToPoi);
        minDistanceToPoi = getResources().getInteger(R.integer.minDistanceToPoi);

        mCompassHeadingText = (TextView) findViewById(R.id.compassHeadingText);
        mBottomLayout = (LinearLayout) findViewById(R.id.BottomLayout);
        mCurrentPoiText = (TextView) findViewById(R.id.currentPoiText);
        mCurrentPoiImageView = (ImageView) findViewById(R.id.currentPoiImageView);

        // The near-POI text and image stay hidden until ArView finds a POI within minDistanceToPoi
        // and makes them visible.
        mCurrentPoiImageView.setVisibility(View.INVISIBLE);
        mCurrentPoiText.setVisibility(View.INVISIBLE);
        mCurrentPoiText.setText("");

        mCanvasLayout = (LinearLayout) findViewById(R.id.canvasLayout);
        mDrawPois = new ArrayList<>();


        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The tag only labels the lock; the lock is not held until onResume acquires it.
        mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "NoDimming");
    }

    /**
     * Called from every onResume, so each resume discards the old ArView and builds a new one. It
     * also creates a new CameraHelper, which opens the camera when the callback's constructor runs
     * init, and a new sensor connection. The ArView must get its views and min distance here,
     * before its first drawModel, which writes to those views.
     */
    private void setArView(){
        Log.e("PRIVATE METHOD", "INSIDE PRIVATE METHOD");
        // Removes the previous resume's ArView so that only one view is attached.
        mCanvasLayout.removeAllViews();
        mCameraCallback = new CameraCallback(new CameraHelper(this, R.id.surface_camera));
        mArView = new ArView(this);
        mArView.setMinDistanceToPoi(minDistanceToPoi);
        mArView.setViews(mCurrentPoiText, mCurrentPoiImageView);

        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mArView.showPoiDetailsForNearPoi();
            }
        });

        // Runs after each layout pass, so the offset follows the bottom bar's current height.
        // ArView draws its icons this many pixels above the vertical centre.
        mBottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                final int offset = mBottomLayout.getMeasuredHeight();
                mArView.setBottomOffset(offset);
            }
        });

        // Messages from the sensor service arrive here and are routed by message.what. Location
        // and compass updates have their own handlers; any other message goes to the default
        // Handler handling.
        mSensorServiceConnection = SensorHelper.createGpsServiceConnection(new Messenger(new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case SensorService.MSG_CLIENT_LOC_UPDATE:
                        locationUpdate(message.getData());
                        break;

                    case SensorService.MSG_CLIENT_COM_UPDATE:
                        compassUpdate(message.getData());
                        break;

                    default:
                        super.handleMessage(message);
                }
            }
        }), new SensorSelector(true, true, SensorSelector.CompassType.COMPASS_3D));



        // Added last, after its listeners and the sensor connection have been set up.
        mCanvasLayout.addView(mArView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setArView();
        // Binding must follow setArView, which creates the connection being bound.
        SensorHelper.bind(this, mSensorServiceConnection);
        mWakeLock.acquire();
        // Uses the location stored in the application. If none is known yet, updateModel returns
        // early and the new ArView keeps its empty model.
        updateModel(DNature2Application.getInstance().getCurrentLocation());

    }

    @Override
    public void onPause() {
        super.onPause();
        SensorHelper.disconnect(mSensorServiceConnection);
        SensorHelper.unBind(this, mSensorServiceConnection);
        mWakeLock.release();
    }

    /**
     * Adds 360 to a negative azimuth before display and drawing, so -30 becomes 330. This keeps
     * the bearing in the compass range that ArView's window arithmetic wraps around.
     */
    private void compassUpdate(final Bundle messageData) {
        int azimuth = messageData.getInt("DIRECTION-AZIMUTH");
        if(azimuth < 0) {
            azimuth += 360;
        }
        mCompassHeadingText.setText(azimuth + " " + ArrowPointer.getDirectionDescription(azimuth));
        mArView.setBearing(azimuth);
        // invalidate schedules onDraw, which recomputes the visible bearing window from the new
        // value.
        mArView.invalidate();
    }

    /**
     * Only logs the location. The model is built once per resume in updateModel and is not
     * refreshed here.
     */
    private void locationUpdate(final Bundle messageData) {
        final Location loc = messageData.getParcelable("LOCATION");
        Log.d(TAG, "Location updated:" + loc.toString());
    }

    /**
     * Ties the preview surface lifecycle to the CameraHelper. The constructor registers this
     * callback and opens the camera, and the first surfaceChanged starts the preview at the
     * surface size. surfaceDestroyed stops the preview and releases the camera.
     */
    private class CameraCallback implements SurfaceHolder.Callback {
        private CameraHelper mCameraHelper;

        public CameraCallback(final CameraHelper cameraHelper) {
            mCameraHelper = cameraHelper;
            mCameraHelper.init(this);
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            Log.e(TAG, "Surface created");
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            Log.e(TAG, "Surface changed");
            if (!mCameraHelper.isStarted()) {
                mCameraHelper.start(width, height);
                Log.e(TAG, "mCameraHelper started");
            } else {
                mCameraHelper.reStart(width, height);
                Log.e(TAG, "mCameraHelper RE-started");
            }
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // stop also releases the camera. destroy then removes the callback and clears the
            // opened state.
            if (mCameraHelper.isStarted()) {
                mCameraHelper.stop();
                Log.e(TAG, "Surface stopped");
            }
            mCameraHelper.destroy(this);
            Log.e(TAG, "Surface destroyed");
        }
    }

    /**
     * Intent extra holding the POI id whose related POIs are shown. If it is absent or 0, no POIs
     * are loaded.
     */
    public static final String ARG_POI_RELATION_ID = "ARG_POI_RELATION_ID";

    /**
     * Rebuilds the AR model from the given location. For each POI related to the Intent's POI id,
     * it stores the distance and keeps those within maxDistanceToPoi as ResolvedPoi objects with a
     * resolved name and bearing. It tracks the largest distance and hands the list to ArView. When
     * no POI is in range, it shows a dialog whose OK button finishes the activity.
     */
    private void updateModel(final Location loc) {
        if (loc == null) {
            return;
        }

        final Context context = getApplicationContext();
        mDrawPois.clear();
        mMaxDistance = 0;

        final Intent i = getIntent();
        final int poiId = i.getIntExtra(ARG_POI_RELATION_ID, 0);
        if (poiId == 0) {
            return;
        }

        // Iterates over a copy of the handler's collection.
        final ArrayList<Poi> pois = new ArrayList<>(PoiHandler.getAllRelatedPoisForPoiId(poiId));
        for (final Poi poi : pois){
            float distanceTo = poi.getLocation().distanceTo(loc);
            // The distance is stored on every related POI, including those left out below.
            poi.setDistanceTo(distanceTo);
            // For example, with maxDistanceToPoi at 500, a POI 320 m away is kept and one 650 m
            // away is skipped.
            if (distanceTo <= maxDistanceToPoi) {
                final String name = ContentHandler.getLanguageTextById(poi.getNameTextId());
                final ResolvedPoi resolvedPoi = new ResolvedPoi(context, poi, name);
                // Bearing from the current location to the POI, compared in ArView against the
                // compass heading.
                resolvedPoi.updateBearing(loc);
                if (resolvedPoi.getDistance() > mMaxDistance) {
                    mMaxDistance = resolvedPoi.getDistance();
                }
                mDrawPois.add(resolvedPoi);
            }
        }
        // show does not block, so the code below still runs and ArView receives the empty model.
        if (mDrawPois.size() == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dnature_app_name);
            builder.setMessage(R.string.no_pois_visible);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
        Log.d(TAG, "Adding " + mDrawPois.size() + " elements.");
        Log.d(TAG, "mMaxDistance = " + mMaxDistance);
        mArView.setModel(mDrawPois, mMaxDistance);
    }
}
