package dk.oblarel.dnature2.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.ConfigHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.NarrativHandler;
import dk.oblarel.dnature2.helpers.mapoverlay.MapOptionsHelper;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.models.NarrativPoi;
import dk.oblarel.dnature2.models.NarrativPoiChoise;
import dk.oblarel.dnature2.models.NarrativRouteElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * This activity displays the narrativ points on a Google map.
 */
public class NarrativMapActivity extends BaseActivity
{
    /**
     * The POI the user is heading to next. 0 is saved for "no target", and it is reset to null
     * while a new choice is being applied.
     */
    protected NarrativPoi mTargetPoi = null;
    protected MapFragment mMapFragment;
    protected Narrativ mNarrativ;
    protected List<NarrativPoi> mPoints;
    /**
     * Choices in the order they were taken. updatePreviousMarkers reads them by index and joins
     * consecutive entries, and they are saved as an id array in the same order.
     */
    protected LinkedList<NarrativPoiChoise> mPreviousChoices = new LinkedList<>();
    protected List<Marker> mCurrentMarkers = new ArrayList<>();
    protected List<Polyline> mCurrentPaths = new ArrayList<>();
    protected double mPoiTriggerThreshold = 0.00044907087236507664;

    public static final String STATE_TARGET = "state-target";
    public static final String STATE_PREVIOUS_CHOICES = "state-previous-choices";

    /**
     * Request code for the NarrativePoiActivity launched by MyLocationListener.
     */
    private static final int NEXT_LOCATION_REQUEST = 1;

    private MapOptionsHelper mMapOptionsHelper;
    private GoogleMap mGoogleMap;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_narrativ_map);

        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googleMapFragment);

        // All map work starts from this callback, because initNarrativMap dereferences mGoogleMap.
        // If the map comes back null, nothing is initialized.
        mMapFragment.getExtendedMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                mGoogleMap = googleMap;

                if (mGoogleMap != null)
                {
                    UiSettings uiSettings = mGoogleMap.getUiSettings();
                    uiSettings.setMapToolbarEnabled(false);
                    uiSettings.setMyLocationButtonEnabled(true);
                    uiSettings.setZoomControlsEnabled(false);
                    mGoogleMap.setMyLocationEnabled(true);

                    if (MainActivity.sMapDownloader != null)
                    {
                        MainActivity.sMapDownloader.setMapOverlays(mGoogleMap, false, false, null, null);
                    }

                    // The "id" extra is set by NarrativIntroActivity. 0 makes prepare finish the
                    // activity.
                    int id = getIntent().getIntExtra("id", 0);
                    initNarrativMap(id);
                }
            }
        });
    }

    @Override
    protected void sendToGoogleAnalytics() {
    }

    @Override
    protected void onDestroy()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Back asks for confirmation first, and the default back only runs on "yes". The dialog title
     * is the narrativ's name once it is loaded.
     */
    @Override
    public void onBackPressed()
    {
        new AlertDialog.Builder(this).setTitle(mNarrativ != null ? ContentHandler.getLanguageTextById(mNarrativ.getNameTextId()) : null)
                .setMessage(R.string.ExitConfirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        NarrativMapActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case NEXT_LOCATION_REQUEST:

                if (resultCode == RESULT_OK)
                {
                    // A result without a choice id ends the narrativ and closes the map.
                    if (!data.hasExtra("narrativ_poi_choice_id"))
                    {
                        finish();
                    }
                    else
                    {
                        int narrativPoiChoiceId = data.getIntExtra("narrativ_poi_choice_id", 0);
                        // Stored back into the intent so updateTarget picks this choice up during
                        // the re-initialization below.
                        getIntent().putExtra("narrativ_poi_choice_id", narrativPoiChoiceId);

                        NarrativPoiChoise choise = NarrativHandler.getNarrativPoiChoise(narrativPoiChoiceId);

                        // Appended last, so the new choice becomes the end of the drawn route.
                        mPreviousChoices.add(choise);

                        // Unset target
                        mTargetPoi = null;

                        // Re-initializing clears and redraws all markers and paths and moves the
                        // target forward.
                        initNarrativMap(mNarrativ.getId());
                    }

                }
                else if (resultCode == RESULT_CANCELED)
                {
                    // Cancelling the POI screen gives the same exit confirmation as pressing back.
                    new AlertDialog.Builder(this).setTitle(ContentHandler.getLanguageTextById(mNarrativ.getNameTextId()))
                            .setMessage(R.string.ExitConfirm)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // 0 stands for "no target".
        outState.putInt(STATE_TARGET, mTargetPoi != null ? mTargetPoi.getId() : 0);

        // Choice ids are saved in order so they can be restored in the same order.
        int[] previous = new int[mPreviousChoices.size()];
        int i = 0;

        for (NarrativPoiChoise choise : mPreviousChoices)
        {
            previous[i] = choise.getId();
            i++;
        }

        outState.putIntArray(STATE_PREVIOUS_CHOICES, previous);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Retrieve the target
        mTargetPoi = NarrativHandler.getNarrativPoi(savedInstanceState.getInt(STATE_TARGET, 0));

        // Retrieve the choices (if any)
        int[] previous = savedInstanceState.getIntArray(STATE_PREVIOUS_CHOICES);

        // Never null after onSaveInstanceState, which always stores an array, possibly empty.
        for (int i = 0; i < previous.length; i++)
        {
            NarrativPoiChoise choise = NarrativHandler.getNarrativPoiChoise(previous[i]);

            // A saved choice that no longer resolves aborts the whole narrativ.
            if (choise == null)
            {
                mTargetPoi = null;
                finish();
                return;
            }

            mPreviousChoices.add(choise);
        }
    }

    /**
     * Loads the narrativ for the given id, finishing the activity if it can't be found.
     *
     * @param narrativId the narrativ id (must be non-zero)
     */
    protected void prepare(int narrativId)
    {
        if (narrativId == 0)
        {
            Timber.e("Extra with \"id\" not specified!");
            finish();
            return;
        }

        mNarrativ = NarrativHandler.getNarrativ(narrativId);

        if (mNarrativ == null)
        {
            Timber.e("Narrativ not found with id " + narrativId);
            finish();
        }
    }

    /**
     * Retrieves the initial narrativ point for the narrativ.
     *
     * @return NarrativPoi
     */
    protected NarrativPoi getInitialNarrativPoi()
    {
        // An explicit start POI id (> 0) takes priority. Otherwise the first entry of mPoints is
        // used, so mPoints must be loaded before this is called.
        if (mNarrativ.getNarrativPoiId() > 0)
        {
            return NarrativHandler.getNarrativPoi(mNarrativ.getNarrativPoiId());
        }
        else
        {
            // With no POIs, this returns null after finishing, and callers then receive null.
            if (mPoints.size() == 0)
            {
                Timber.d("No narrativ POIs to show");

                finish();

                return null;
            }

            return mPoints.get(0);
        }
    }

    /**
     * Updates the target from the activity getIntent().
     */
    protected void updateTarget()
    {
        // When a choice id is in the intent, its route is drawn and the target becomes the POI
        // that choice leads to. Otherwise the target is the starting POI.
        if (getIntent().hasExtra("narrativ_poi_choice_id"))
        {
            int narrativPoiChoiceId = getIntent().getExtras().getInt("narrativ_poi_choice_id");
            NarrativPoiChoise narrativPoiChoise = NarrativHandler.getNarrativPoiChoise(narrativPoiChoiceId);

            // Update the google map with path
            createPath(narrativPoiChoise);

            // Update the narrativPoi
            mTargetPoi = NarrativHandler.getNarrativPoi(narrativPoiChoise.getChoiseNarrativPoiId());
        }
        else
        {
            mTargetPoi = getInitialNarrativPoi();
        }
    }

    /**
     * Updates previous markers, if the method is called again, existing markers and paths will be cleared
     * and recreated.
     *
     * @param builder the LatLngBounds.Builder to be passed by reference
     */
    protected void updatePreviousMarkers(LatLngBounds.Builder builder)
    {
        // Clear
        clearMarkers();
        clearPaths();

        // Create the initial marker
        NarrativPoi initPoint = getInitialNarrativPoi();
        builder.include(new LatLng(initPoint.getLatitude(), initPoint.getLongitude()));
        createMarker(initPoint);

        List<PathClass> coords = new ArrayList<>();
        // Start of the first fallback straight line when the first choice has no route elements.
        LatLng lastLatLng = new LatLng(initPoint.getLatitude(), initPoint.getLongitude());
        coords.add(new PathClass(ContentHandler.getLanguageTextById(initPoint.getGeneralDescriptionTextId()), lastLatLng));

        // Create markers when previous choices has been made
        int i = 0;

        // Each choice gets a marker at the POI it leads to. Its route comes from its route
        // elements, or else is a straight line from the previous POI.
        for (NarrativPoiChoise choise : mPreviousChoices)
        {
            NarrativPoi poi = NarrativHandler.getNarrativPoi(choise.getChoiseNarrativPoiId());

            if (poi != null)
            {
                // Create marker
                Marker m = createMarker(poi);
                builder.include(m.getPosition());

                // Try to create path from choise
                Polyline p = createPath(choise);

                if (p == null)
                {
                    PolylineOptions options = new PolylineOptions();

                    // i counts every choice, including ones whose POI is missing, so i - 1 is
                    // always the previous list entry.
                    if (i - 1 >= 0)
                    {
                        // Create path from previous marker
                        NarrativPoiChoise previousChoise = mPreviousChoices.get(i - 1);
                        NarrativPoi  previousPoi = NarrativHandler.getNarrativPoi(previousChoise.getChoiseNarrativPoiId());
                        lastLatLng = new LatLng(previousPoi.getLatitude(), previousPoi.getLongitude());
                    }

                    // Add coordinates to polyline options
                    options.add(lastLatLng);
                    options.add(new LatLng(poi.getLatitude(), poi.getLongitude()));

                    // Create the polyline
                    p = createPolyline(options);
                    mCurrentPaths.add(p);
                }
            }

            i++;
        }
    }

    /**
     * Clears all markers from the google map
     */
    protected void clearMarkers()
    {
        for (Marker m : mCurrentMarkers)
        {
            m.remove();
        }
    }

    /**
     * Creates a simple Google map marker.
     *
     * @param poi the NarrativPoi
     * @return the created marker
     */
    protected Marker createMarker(NarrativPoi poi)
    {
        // Icon priority is the POI icon, then the narrativ icon, then the MAP_NARRATIV_ICON config
        // binary, then the bundled pin. Any exception while loading falls back to the pin.
        BitmapDescriptor icon = null;

        try
        {
            int iconId = 0;

            // NarrativPoi icon id (has priority)
            if (poi.getIconImageId() > 0)
            {
                iconId = poi.getIconImageId();
            }
            // Or Narrativ icon id
            else
            {
                iconId = mNarrativ.getIconImageId();
            }

            // Fallback to DNature config
            if (iconId == 0)
            {
                Binary binary = ConfigHandler.getData("MAP_NARRATIV_ICON");

                if (binary != null)
                {
                    iconId = binary.getId();
                }
            }

            // Only positive ids are looked up, so 0 skips straight to the bundled pin.
            if (iconId > 0)
            {
                Bitmap bm = ContentHandler.getBinaryData(this, iconId);

                if (bm != null)
                {
                    icon = BitmapDescriptorFactory.fromBitmap(bm);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (icon == null)
        {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin);
        }

        // Create the marker
        Marker m = mGoogleMap.addMarker(new MarkerOptions()
                .icon(icon)
                .position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                .title(ContentHandler.getLanguageTextById(poi.getGeneralDescriptionTextId()))
                .snippet(ContentHandler.getLanguageTextById(poi.getDescriptionTextId())));

        // Tracked so clearMarkers can remove it on the next redraw.
        mCurrentMarkers.add(m);

        return m;
    }

    /**
     * Clears all paths from the google map
     */
    protected void clearPaths()
    {
        for (Polyline p : mCurrentPaths)
        {
            p.remove();
        }
    }

    /**
     * Creates a Google map poly-line, using the polyline options specified.
     *
     * @param options polyline options
     * @return the created poly-line
     */
    protected Polyline createPolyline(PolylineOptions options)
    {
        // Draws routes above map elements with a lower z-index.
        options.zIndex(1000);

        Polyline p = mGoogleMap.addPolyline(options);
        p.setWidth(getResources().getInteger(R.integer.narrativ_route_width));
        p.setColor(getResources().getInteger(R.integer.narrativ_route_color));

        return p;
    }

    /**
     * Creates a line path from NarrativPoiChoise
     *
     * @param choise the NarrativPoiChoise to find NarrativRouteElement.
     * @return route path or null if not found
     */
    protected Polyline createPath(NarrativPoiChoise choise)
    {
        // Returns null when there are no route elements, so updatePreviousMarkers draws a straight
        // line instead.
        List<NarrativRouteElement> elements = NarrativHandler.getNarrativRouteElements(choise);

        if (elements == null || elements.size() == 0)
        {
            return null;
        }

        PolylineOptions options = new PolylineOptions();

        for (NarrativRouteElement element : elements)
        {
            Timber.d("NarrativRouteElement: " + element.getLatitude() + ", " + element.getLongitude());

            options.add(new LatLng(element.getLatitude(), element.getLongitude()));
        }

        Polyline p = createPolyline(options);
        mCurrentPaths.add(p);

        return p;
    }

    /**
     * Initializes and prepares the activity to display and handle narrativs. This can be called again
     * to reinitialize the view.
     *
     * @param narrativId the narrativ id to display (must be non-zero)
     */
    protected void initNarrativMap(int narrativId)
    {
        // Step order matters. mPoints must be set before updateTarget, which may fall back to
        // mPoints.get(0), and mTargetPoi must be set before createMarker uses it.
        prepare(narrativId);
        // prepare finishes the activity when there is no narrativ to show.
        if (isFinishing())
        {
            return;
        }

        mPoints = NarrativHandler.getNarrativPoisByNarrativId(narrativId);

        final LatLngBounds.Builder builder = LatLngBounds.builder();

        updateTarget();
        // getInitialNarrativPoi finishes the activity when the narrativ has no POI to start at.
        if (isFinishing())
        {
            return;
        }
        // This clears the path updateTarget just drew and redraws it, because the latest choice is
        // already in mPreviousChoices.
        updatePreviousMarkers(builder);
        builder.include(createMarker(mTargetPoi).getPosition());

        // Created on the main thread. TimerTasks run on the timer thread, so the map calls are
        // posted back here.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        // Kept so that onDestroy, or the next initialization, ends a poll that still waits for a
        // location fix.
        mTimer = timer;

        // Polls every 250 ms until a location fix exists. The fix is then added to the marker
        // bounds so the camera shows both the route and the user, and the timer ends.
        timer.schedule(new TimerTask()
        {
            private int count = 0;

            @Override
            public void run()
            {

                final TimerTask self = this;

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Posted before onDestroy or a newer initialization took the timer's place
                        if (timer != mTimer)
                        {
                            timer.cancel();
                            return;
                        }
                        if (mGoogleMap.getMyLocation() != null)
                        {
                            builder.include(new LatLng(mGoogleMap.getMyLocation().getLatitude(), mGoogleMap.getMyLocation().getLongitude()));

                            if (mMapFragment != null && mMapFragment.getView() != null && mMapFragment.getView().getVisibility() == View.VISIBLE)
                            {
                                // Uses 50 px padding. newLatLngBounds needs a laid-out map view,
                                // which is why visibility is checked first.
                                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                                count = 0;
                                timer.cancel();
                            }
                            else
                            {
                                // Try to zoom again once, 250 ms later; after that the timer ends
                                if (count == 0)
                                {
                                    timer.schedule(new TimerTask()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            self.run();
                                        }
                                    }, 250L);
                                    count++;
                                }
                                else
                                {
                                    timer.cancel();
                                }
                            }
                        }
                        else
                        {
                            timer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    self.run();
                                }
                            }, 250L);
                        }
                    }
                });
            }
        }, 250L);

        // Built after initialization because the helper receives the ready mGoogleMap.
        mMapOptionsHelper = new MapOptionsHelper(this, mGoogleMap);

        mGoogleMap.setMyLocationEnabled(true);

        // First create the listener
        final MyLocationListener listener = new MyLocationListener(narrativId);

        // then use the listener as triggered when a dev setting is enabled - else let
        // the onMyLocationChange() handle it.

        if (getResources().getInteger(R.integer.narrativ_test_mode) == 0)
        {
            mGoogleMap.setOnMyLocationChangeListener(listener);
        }
        else
        {
            mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    Location l = new Location("gps");
                    l.setLatitude(mTargetPoi.getLatitude());
                    l.setLongitude(mTargetPoi.getLongitude());

                    listener.onMyLocationChange(l);
                }
            });
        }
    }

    /**
     * GPS location listener.
     */
    protected class MyLocationListener implements GoogleMap.OnMyLocationChangeListener
    {
        private int narrativeId;

        MyLocationListener(int narrativeId) {
            super();
            this.narrativeId = narrativeId;
        }
        @Override
        public void onMyLocationChange(Location location)
        {
            // Acts only while the application lists this narrativ as current and the fix is
            // within mPoiTriggerThreshold (degrees) of the target.
            if (DNature2Application.getInstance().getCurrentNarratives().contains(narrativeId)
                    && Math.hypot(location.getLatitude() - mTargetPoi.getLatitude(),
                    location.getLongitude() - mTargetPoi.getLongitude()) < mPoiTriggerThreshold)
            {
                Intent intent = new Intent(getApplicationContext(), NarrativePoiActivity.class);
                intent.putExtra("id", mTargetPoi.getId());

                startActivityForResult(intent, NEXT_LOCATION_REQUEST);
            }
        }
    }

    /**
     * A map point paired with its label text.
     */
    public static class PathClass{
        public String text;
        public LatLng point;
        PathClass(String text, LatLng point){
            this.text = text;
            this.point = point;
        }
    }
}
