/*
 * Shows the app's content on an extended Google map held in a child map fragment, and keeps that
 * map in step with local broadcasts. Four receivers are registered on attach and do the work.
 * App-ready wires the layer chooser and draws layers, areas and a configured route. A themes
 * update clears the markers, re-adds POI and narrative markers, places the camera, then draws
 * routes with start markers. A refresh rebuilds the map overlays, and a show-marker request zooms
 * to one POI. Marker and info-window clicks dispatch on the MapMarkerInformation type codes set
 * here (1 POI, 2 narrative, 5 route start) to open detail screens.
 */
package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.PolygonOptions;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.ConfigHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.MapHandler;
import dk.oblarel.dnature2.handlers.ModuleHandler;
import dk.oblarel.dnature2.handlers.NarrativHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.handlers.StrokeColorHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.helpers.Log;
import dk.oblarel.dnature2.helpers.MapHelper;
import dk.oblarel.dnature2.helpers.mapoverlay.MapOptionsHelper;
import dk.oblarel.dnature2.maps.DNatureInfoWindowAdapter;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.maps.NavigationDataSet;
import dk.oblarel.dnature2.maps.Placemark;
import dk.oblarel.dnature2.maps.PlacemarkPolygon;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.Map;
import dk.oblarel.dnature2.models.MapArea;
import dk.oblarel.dnature2.models.MapAreaElement;
import dk.oblarel.dnature2.models.MapAreaPart;
import dk.oblarel.dnature2.models.MapLayer;
import dk.oblarel.dnature2.models.MapPolyline;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.models.NarrativPoi;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.PoiType;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.models.RouteStartPoints;
import dk.oblarel.dnature2.models.StrokeColor;
import dk.oblarel.dnature2.models.Theme;
import dk.oblarel.dnature2.views.activities.ItemListActivity;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.mapdownloader.MapInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Serves as its own marker-click, info-window-click and map-ready listener; onMapReady registers
 * the first two on the map once it arrives.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback {
    /**
     * These three flags are static, so each onCreate rewrites them for every instance of the
     * fragment. This one comes from the ROUTE_DEFAULT_ICON config value; when true, the themes
     * receiver records the ids of the POIs it draws, and drawRoutes adds the routes that pass
     * through them.
     */
    private static boolean mShowRoutesOnMapWhenPoiActive;
    private static boolean mShowNarrativesOnMap;
    private static boolean mShowTreasuresOnMap;
    /**
     * Child map fragment found in onCreateView; isMapReady and onViewCreated ask it for the map
     * asynchronously.
     */
    private SupportMapFragment mMapFragment;
    private MapHelper mMapHelper;
    /**
     * POI types keyed by type id, loaded lazily by the themes receiver; a POI whose type is
     * missing here, or is marked hidden on map, gets no marker.
     */
    private HashMap<Integer, PoiType> mPoiTypes;
    /**
     * Replaced wholesale by drawRoutes and appended to by drawSpecificRoute.
     */
    private List<Route> mSelectedRoutes;
    /**
     * Themes from the latest SELECTED_THEMES_UPDATED broadcast; drawRoutes uses them to pick
     * routes and onInfoWindowClick passes them to the POI detail screen.
     */
    private ArrayList<Theme> mSelectedThemes;
    /**
     * Cache from route id to start-marker image path. A null path is stored too when a route has
     * no theme, so the theme lookup runs once per route for the fragment's lifetime.
     */
    private HashMap<Integer, String> mRouteThemeImages;
    /**
     * Cache from POI icon image id to binary path, filled in onNext of the themes load so that
     * POIs sharing an icon resolve its path only once.
     */
    private HashMap<Integer, String> mThemeImages;
    /**
     * Stays hidden until the app-ready broadcast arrives and MAP_CHOOSER_ACTIVE is enabled.
     */
    private ImageButton mMapLayerTypeButton;
    /**
     * Built in onMapReady with the map instance and rebuilt by the refresh receiver; the chooser
     * button calls into it.
     */
    private MapOptionsHelper mMapOptionsHelper;
    /**
     * Null until onMapReady runs; isMapReady tests it before any receiver draws.
     */
    private GoogleMap mGoogleMap;

    /**
     * Keeps loadMapLayers from drawing the layer polylines twice. It becomes true only when every
     * layer's inner stream completes, so a failed load lets a later app-ready broadcast try again.
     */
    private boolean isMapLayersLoaded = false;
    /**
     * Handles APP_IS_READY: sets up the chooser button and draws static content (layers, areas, a
     * configured route) once the map exists.
     */
    private BroadcastReceiver mAppIsReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("mAppIsReadyReceiver");
            // isAdded is checked first because the steps below need getResources and
            // getFragmentManager, which require an attached fragment.
            if (isAdded() && isMapReady(this, context, intent)) {

                // The chooser is on unless the config explicitly disables it (default true).
                if (ConfigHandler.getEnabled("MAP_CHOOSER_ACTIVE", true)) {
                    mMapLayerTypeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMapOptionsHelper.showChooser(getFragmentManager(), new MapOptionsHelper.MapOverlayCallback() {
                                @Override
                                public void onSetOverlayEnabled(Map map, boolean enabled) {
                                    // Overlay toggles have no effect when no map downloader
                                    // exists; otherwise disabling removes that map's overlays and
                                    // enabling redraws them through MapHelper.
                                    if (MainActivity.sMapDownloader != null) {
                                        if (!enabled) {
                                            MainActivity.sMapDownloader.removeMapOverlays(map.
                                                    getMapInformation());
                                        } else {
                                            mMapHelper.handleMapOverlays(MainActivity.sMapDownloader,
                                                    mGoogleMap, map);
                                        }
                                    }
                                }

                                @Override
                                public void onSetType(int mapType) {
                                }
                            });
                        }
                    });
                    mMapLayerTypeButton.setVisibility(View.VISIBLE);
                }

                // Layers load asynchronously, while areas and the configured route are drawn at
                // once on this thread, so areas and the route may appear before the layer lines.
                if (getResources().getBoolean(R.bool.loadMapLayers)) {
                    loadMapLayers();
                }
                loadMapAreas(context);
                loadAppSpecificSettings();
            }
        }
    };

    /**
     * Handles SHOW_MARKER_BROADCAST_INTENT by moving to the POI marker whose id matches the extra
     * and opening its info window.
     */
    private BroadcastReceiver mShowMarkerReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which then only matches a POI with id 0.
            int showMarkerReference = intent.getIntExtra("SHOW_MARKER_EXTRA", 0);
            if (!isMapReady(this, context, intent)) {
                return;
            }
            // Only markers carrying MapMarkerInformation of type 1 (POI markers made by the themes
            // receiver) are checked; narrative, route-start and overlay markers are skipped.
            for (final Marker marker : mGoogleMap.getMarkers()) {
                if (marker.getData() instanceof MapMarkerInformation) {
                    MapMarkerInformation markerInfo = (MapMarkerInformation) marker.getData();
                    if (markerInfo.getMarkerType() == 1) {
                        Poi poi = (Poi) markerInfo.getObject();
                        if (poi.getId() == showMarkerReference) {
                            // The extensions library gives the lowest zoom at which this marker is
                            // shown on its own rather than inside a cluster, so the info window
                            // opens on the marker itself.
                            float level = mGoogleMap.getMinZoomLevelNotClustered(marker);
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), level), new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            // The Handler is built on the main thread where the
                                            // camera callback runs; the 250 ms delay lets the map
                                            // finish rendering the unclustered marker before
                                            // showing its window.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    marker.showInfoWindow();
                                                }
                                            }, 250);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }
                            );
                            // Stops at the first matching POI, so only one camera move starts per
                            // broadcast.
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles SELECTED_THEMES_UPDATED: rebuilds every POI and narrative marker for the selected
     * themes, chooses a camera position, then hands the collected bounds to drawRoutes.
     */
    private BroadcastReceiver mThemesUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates arriving while the fragment is not added are dropped. One arriving before
            // onMapReady is received again once the map is ready.
            if (isAdded() && isMapReady(this, context, intent)) {
                Timber.d("mThemesUpdatedReceiver");
                // Types are re-queried on each update while the cached map is null or empty, so an
                // empty result is retried next time.
                if (mPoiTypes == null || mPoiTypes.size() == 0) {
                    mPoiTypes = PoiHandler.getPoiTypes();
                }
                // Every marker the map reports is removed before redrawing, so markers from
                // earlier updates never pile up.
                Collection<Marker> markers = mGoogleMap.getMarkers();
                for (Marker marker : markers) {
                    marker.remove();
                }

                List<Integer> selectedPoiIds = new ArrayList<>();
                mSelectedThemes = intent.getParcelableArrayListExtra("SELECTED_THEMES_EXTRA");
                // Starts with the POI ids of the selected themes; the subtheme ids below are
                // merged in without duplicates.
                selectedPoiIds.addAll(PoiHandler.getPoiIdsByThemes(mSelectedThemes));

                // Example: themes give [3, 7] and the extra holds [7, 9]; the merged list is [3,
                // 7, 9], and 7 is added only once.
                if (intent.hasExtra("SELECTED_POI_IDS_EXTRA")) {
                    ArrayList<Integer> idsOfSelectedSubthemesPois =
                            intent.getIntegerArrayListExtra("SELECTED_POI_IDS_EXTRA");
                    for (Integer selectedPoiId : idsOfSelectedSubthemesPois) {
                        if (!selectedPoiIds.contains(selectedPoiId)) {
                            selectedPoiIds.add(selectedPoiId);
                        }
                    }
                }

                final List<Poi> pois = PoiHandler.getPoisByIds(selectedPoiIds);
                final ArrayList<Integer> selectedRouteIds = new ArrayList<>();
                // Explicit route ids are optional; without the extra the list stays empty and
                // drawRoutes relies on themes and POIs alone.
                if (intent.hasExtra("SELECTED_ROUTES_IDS_EXTRA")) {
                    selectedRouteIds.addAll(intent.getIntegerArrayListExtra("SELECTED_ROUTES_IDS_EXTRA"));
                }

                // The extra can request zooming to the POIs even when the zoom_to_pois resource is
                // false.
                Boolean zoomOnPOIs = intent.getBooleanExtra("SELECTED_THEMES_ZOOM_TO_POIS_EXTRA", false);

                // Collects the position of every marker drawn in this update (POIs, narratives,
                // later route starts); callBuilder fits the camera to it once routes are done.
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Filled in onNext only when mShowRoutesOnMapWhenPoiActive is set; drawRoutes
                // turns these ids into extra routes.
                final ArrayList<Integer> selectedPoiIdsToDrawRoutesFrom = new ArrayList<>();
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                // startTime and endTime bracket the whole POI load, from subscription to the end
                // of onCompleted.
                startTime = System.currentTimeMillis();
                // POIs are emitted on a computation thread and delivered to the observer on the
                // main thread, so every marker and camera call below runs on the UI thread.
                Observable.from(pois)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.computation())
                        .doOnSubscribe(new Action0() {
                            // doOnSubscribe sits after subscribeOn, so it runs on the subscribing
                            // thread (this receiver's main thread) before any POI arrives; the
                            // bar's maximum is the POI count.
                            @Override
                            public void call() {
                                progressDialog.setMessage(getString(R.string.label_please_wait));
                                progressDialog.setCancelable(false);
                                progressDialog.setProgress(0);
                                progressDialog.setMax(pois.size());
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.show();
                            }
                        })
                        .subscribe(new Observer<Poi>() {
                            @Override
                            public void onCompleted() {
                                Timber.d("onCompleted");

                                // Overlays are redrawn after the markers for each map whose
                                // overlay is enabled in the stored config.
                                List<Map> maps = MapHandler.getAllMap();
                                for (Map map : maps) {
                                    if (Config.getMapOverlayEnabled(context, map)) {
                                        mMapHelper.handleMapOverlays(MainActivity.sMapDownloader, mGoogleMap, map);
                                    }
                                }

                                // Narratives are shown only when both the resource flag and the
                                // MODULE_NARRATIVE module are on; geofences are initialised with
                                // the full narrative list on every update.
                                if (mShowNarrativesOnMap && ModuleHandler.getEnabled("MODULE_NARRATIVE")) {
                                    List<Narrativ> narrativs = NarrativHandler.getAllNarrativ();
                                    DNature2Application.getInstance().initialiseGeofences(narrativs);
                                    for (Narrativ narrativ : narrativs) {
                                        try {
                                            // Each narrative contributes at most one marker, at
                                            // its initial narrative POI; narratives without one
                                            // are skipped.
                                            NarrativPoi narrativPoi = narrativ.getInitialNarrativPoi();
                                            if (narrativPoi != null) {
                                                Binary iconBinaryObj = ConfigHandler.getData("MAP_NARRATIV_ICON");
                                                // Icon choice goes narrative POI icon, then
                                                // narrative icon, then the configured
                                                // MAP_NARRATIV_ICON binary. With ids 0, 12 and a
                                                // config binary present, 12 is used; if all are
                                                // absent the id stays 0 and the path stays null.
                                                int iconBinaryId = 0;
                                                if (narrativPoi.getIconImageId() > 0) {
                                                    iconBinaryId = narrativPoi.getIconImageId();
                                                } else if (narrativ.getIconImageId() > 0) {
                                                    iconBinaryId = narrativ.getIconImageId();
                                                } else if (iconBinaryObj != null) {
                                                    iconBinaryId = iconBinaryObj.getId();
                                                }
                                                String binaryPath = null;
                                                if (iconBinaryId > 0) {
                                                    binaryPath = ContentHandler.getBinaryPathById(getActivity(), iconBinaryId);
                                                }

                                                Timber.d("Narrativ icon path: " + binaryPath);
                                                // Type code 2 marks a narrative marker, which
                                                // onInfoWindowClick routes to the narrative detail
                                                // screen.
                                                MapMarkerInformation markerInfo = mMapHelper.createMapMarkerInfo(narrativ, 2,
                                                        narrativPoi.getLatitude(), narrativPoi.getLongitude(), binaryPath, ContentHandler.getLanguageTextById(narrativ.getNameTextId()), "", 0);
                                                markerInfo.setNameTextId(narrativ.getNameTextId());
                                                Marker marker = mMapHelper.addMarkerFromMapMarkerInfo(markerInfo, mGoogleMap, getResources(), true, 0, R.drawable.ic_narrativ);
                                                // Narrative positions go into the bounds, so a
                                                // zoom-to-POIs fit also covers them.
                                                builder.include(marker.getPosition());
                                            }
                                        } catch (Exception e) {
                                            // A failure on one narrative is printed and the loop
                                            // moves on to the next.
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The camera target is picked in fixed priority: a configured
                                // location, then fitting the markers, then the user's first
                                // location fix, then the downloader's map bounds, and last a
                                // built-in position.
                                if (getResources().getBoolean(R.bool.zoom_to_specific_location)) {
                                    try {
                                        // Latitude, longitude and zoom are read from string
                                        // resources; a NumberFormatException is caught below and
                                        // leaves the camera unchanged.
                                        double lat = Double.parseDouble(getResources().getString(R.string.specific_location_latitude));
                                        double lng = Double.parseDouble(getResources().getString(R.string.specific_location_longitude));

                                        LatLng location = new LatLng(lat, lng);
                                        float zoom = Float.parseFloat(getResources().getString(R.string.specific_location_zoom));
                                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (pois.size() > 0 && (zoomOnPOIs || getResources().getBoolean(R.bool.zoom_to_pois))) {
                                    try {
                                        LatLngBounds bounds = builder.build();
                                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getResources().getDimensionPixelSize(R.dimen.map_marker_padding)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (getResources().getBoolean(R.bool.zoom_to_my_position)) {
                                    try {
                                        // A one-shot listener: the first location fix moves the
                                        // camera to the user at the resource zoom, then the
                                        // application instance is restored as listener, as
                                        // onMapReady set it.
                                        mGoogleMap.
                                                setOnMyLocationChangeListener(
                                                        new GoogleMap.OnMyLocationChangeListener() {
                                                            @Override
                                                            public void onMyLocationChange(Location
                                                                                                   location) {
                                                                mGoogleMap.moveCamera(
                                                                        CameraUpdateFactory.
                                                                                newLatLngZoom(
                                                                                        new LatLng(
                                                                                                location.
                                                                                                        getLatitude(),
                                                                                                location.
                                                                                                        getLongitude()),
                                                                                        Float.
                                                                                                parseFloat(
                                                                                                        getResources().
                                                                                                                getString(
                                                                                                                        R.
                                                                                                                                string.
                                                                                                                                zoom_to_my_position_zoom))));
                                                                // Remove
                                                                // listener
                                                                // to prevent
                                                                // position
                                                                // reset on
                                                                // camera move.
                                                                mGoogleMap.
                                                                        setOnMyLocationChangeListener(
                                                                                DNature2Application
                                                                                        .
                                                                                        getInstance());
                                                            }
                                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (MainActivity.sMapDownloader != null && getResources().getBoolean(R.bool.zoom_to_mapbounds)) {

                                    try {
                                        LatLngBounds mapBounds = MainActivity.sMapDownloader.getMapBounds();
                                        if (mapBounds != null) {
                                            // The fit uses full screen width and four fifths of
                                            // the height. On a 1080x1920 screen that is 1080 by
                                            // 1920 - 384 = 1536 pixels, with padding from
                                            // map_bounds_padding.
                                            mGoogleMap.moveCamera(CameraUpdateFactory.
                                                    newLatLngBounds(
                                                            mapBounds, getResources().getDisplayMetrics().widthPixels,
                                                            getResources().getDisplayMetrics().heightPixels -
                                                                    getResources().getDisplayMetrics().heightPixels / 5,
                                                            getResources().getInteger(
                                                                    R.integer.map_bounds_padding)));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // Fixed fallback centre and zoom used when no other camera
                                        // rule applies.
                                        LatLng location = new LatLng(56.2816876, 10.1431695);
                                        mGoogleMap.moveCamera(CameraUpdateFactory.
                                                newLatLngZoom(
                                                        location,
                                                        7.67F));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Routes are drawn after the camera move; when the builder holds
                                // any point, callBuilder then moves the camera again to fit all
                                // markers including route starts.
                                drawRoutes(builder, selectedPoiIdsToDrawRoutesFrom, selectedRouteIds);

                                endTime = System.currentTimeMillis();
                                // The dialog is dismissed only here or in onError, so it stays up
                                // until routes have been handed off.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An error ends the stream, so neither overlays, narratives,
                                // camera placement nor routes are handled for this update.
                                Log.d("onError(" + e.getMessage() + ")");
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onNext(Poi poi) {
                                try {
                                    // Progress counts every POI, including those skipped for a
                                    // hidden or unknown type.
                                    progressDialog.incrementProgressBy(1);
                                    PoiType poiType = mPoiTypes.get(poi.getPoiTypeId());
                                    if (poiType != null && !poiType.getHideOnMap()) {
                                        String path = null;
                                        // The icon id is resolved and then turned into a binary
                                        // path through mThemeImages, so repeated icons hit the
                                        // cache.
                                        Integer iconId = poi.getIconImageId(getActivity());
                                        if (!mThemeImages.containsKey(iconId)) {
                                            path = ContentHandler.getBinaryPathById(getActivity(), iconId);
                                            mThemeImages.put(iconId, path);
                                        } else {
                                            path = mThemeImages.get(iconId);
                                        }
                                        if (mShowRoutesOnMapWhenPoiActive) {
                                            selectedPoiIdsToDrawRoutesFrom.add(poi.getId());
                                        }
                                        // Type code 1 marks a POI marker; the show-marker receiver
                                        // and onInfoWindowClick match on it.
                                        MapMarkerInformation markerInfo = mMapHelper.createMapMarkerInfo(poi, 1,
                                                poi.getLatitude(), poi.getLongitude(), path, "", "", 0);
                                        markerInfo.setNameTextId(poi.getNameTextId());
                                        if (markerInfo != null) {
                                            Marker marker = mMapHelper.addMarkerFromMapMarkerInfo(markerInfo, mGoogleMap,
                                                    getResources(), getResources().getBoolean(R.bool.adjust_marker_icons));
                                            builder.include(marker.getPosition());
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception for one POI is printed and the stream continues
                                    // with the next POI.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    };
    /**
     * Handles BROADCAST_MAP_REFRESH: rebuilds the options helper, removes the overlays of every
     * map, then redraws only those whose overlay is enabled, so toggled settings take effect.
     */
    private BroadcastReceiver mRefreshMapReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("mRefreshMapReciever");
            mMapOptionsHelper = new MapOptionsHelper(getContext(), mGoogleMap);
            List<Map> maps = MapHandler.getAllMap();
            for (int i = 0; i < maps.size(); i++) {
                Map map = maps.get(i);
                MainActivity.sMapDownloader.removeMapOverlays(map.getMapInformation());
                if (Config.getMapOverlayEnabled(getContext(), map)) {
                    mMapHelper.handleMapOverlays(MainActivity.sMapDownloader, mGoogleMap, map);
                }
            }
        }
    };
    /**
     * Wall-clock milliseconds at the start and end of the themes load.
     */
    long startTime;
    long endTime;

    /**
     * True once onMapReady has set mGoogleMap. Before that, the receiver gets the broadcast again
     * when the map is ready.
     */
    private boolean isMapReady(final BroadcastReceiver receiver, final Context context, final Intent intent) {
        // While the map is missing, an async request is queued; its callback runs the same
        // receiver again with the original context and intent, and this call returns false.
        if (mGoogleMap == null) {
            mMapFragment.getExtendedMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    receiver.onReceive(context, intent);
                }
            });
        }
        return mGoogleMap != null;
    }

    /**
     * Only looks up views; the map itself is requested in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        Timber.d("onCreateView");
        mMapLayerTypeButton = (ImageButton) view.findViewById(R.id.mapLayerTypeButton);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The map lives as a nested fragment in the layout, so it is found through the child
        // FragmentManager.
        mMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.googleMapFragment);
        return view;
    }

    /**
     * Runs after onAttach and before onCreateView, so the helper and caches exist before any map
     * callback uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        mMapHelper = new MapHelper(getContext());
        mShowNarrativesOnMap = getResources().getBoolean(R.bool.show_narratives_on_map);
        // Read from the config store rather than resources, unlike the two neighbouring flags.
        mShowRoutesOnMapWhenPoiActive = ConfigHandler.getValueAsBoolean("ROUTE_DEFAULT_ICON");
        mShowTreasuresOnMap = getResources().getBoolean(R.bool.show_treasures_on_map);
        mRouteThemeImages = new HashMap<>();
        mThemeImages = new HashMap<>();
    }

    /**
     * Receivers are registered on attach and unregistered in onDetach, so broadcasts can arrive
     * before onMapReady has set mGoogleMap. Those wait for the map (isMapReady).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Timber.d("onAttach");
        LocalBroadcastManager.getInstance(activity).
                registerReceiver(mThemesUpdatedReceiver,
                        new IntentFilter("SELECTED_THEMES_UPDATED"));
        LocalBroadcastManager.getInstance(activity).
                registerReceiver(mRefreshMapReciever,
                        new IntentFilter("BROADCAST_MAP_REFRESH"));
        LocalBroadcastManager.getInstance(activity).
                registerReceiver(mShowMarkerReciever,
                        new IntentFilter("SHOW_MARKER_BROADCAST_INTENT"));
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(mAppIsReadyReceiver,
                        new IntentFilter("APP_IS_READY"));
    }

    /**
     * Unregisters the same four receivers onAttach registered, so no broadcast reaches a detached
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Context context = getContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mThemesUpdatedReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mRefreshMapReciever);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mShowMarkerReciever);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mAppIsReadyReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Draws a single config-chosen route when the app_specfic_always_display_route resource is
     * true and the APP_SPECIFIC_ALWAYS_DISPLAY_ROUTE id is positive.
     */
    private void loadAppSpecificSettings() {
        if (getResources().getBoolean(R.bool.app_specfic_always_display_route)) {
            int routeId = ConfigHandler.getValueAsInteger("APP_SPECIFIC_ALWAYS_DISPLAY_ROUTE");
            if (routeId > 0) {
                Route route = RouteHandler.getRouteById(routeId);
                drawSpecificRoute(route);
            }
        }
    }

    /**
     * Draws each part of every stored map area as a polygon; parts with no coordinates are
     * skipped. zIndex, border and fill are set only when their stored values are positive,
     * otherwise map defaults apply.
     */
    private void loadMapAreas(Context context) {
        // The width is read here but not applied; each part sets its own border width.
        int borderStrokeWidth = context.getResources().getInteger(R.integer.map_polygon_border_stroke_width);
        List<MapArea> mapAreas = MapHandler.getAllMapAreas();
        if (mapAreas != null && mapAreas.size() > 0) {
            for (MapArea mapArea : mapAreas) {
                List<MapAreaPart> mapAreaParts = MapHandler.getAllMapAreaPartById(mapArea.getId());
                for (MapAreaPart mapAreaPart : mapAreaParts) {
                    List<LatLng> latLngs = MapHandler.getGoogleCoodinates(MapAreaElement.class, "MapAreaPartId", mapAreaPart.getId());
                    if (latLngs != null && latLngs.size() > 0) {
                        PolygonOptions pgo = new PolygonOptions();
                        pgo.addAll(latLngs);
                        if (mapAreaPart.getzIndex() > 0) {
                            pgo.zIndex(mapAreaPart.getzIndex());
                        }
                        if (mapAreaPart.getBorderColor() > 0) {
                            // Border and fill colour fields hold StrokeColor ids, which are looked
                            // up to get the colour code string.
                            StrokeColor strokeColor = StrokeColorHandler.getStrokeColorById(mapAreaPart.getBorderColor());
                            String colorCode = strokeColor.getColorCode();
                            if (mapAreaPart.getBorderOpacity() > 0) {
                                // Opacity is a 0–1 fraction scaled to a two-digit hex alpha
                                // prefixed to the RGB code. Example: 0.5 gives 127.5, cast to 127,
                                // which is "7f"; "#00ff00" becomes "#7f00ff00", which
                                // Color.parseColor reads as AARRGGBB.
                                float opacityFloat = mapAreaPart.getBorderOpacity() * 255;
                                colorCode = "#" + String.format("%02x", (int) opacityFloat) + (colorCode.startsWith("#") ? colorCode.substring(1) : colorCode);
                            }
                            pgo.strokeColor(Color.parseColor(colorCode));
                            // Border width applies only when a border colour is set and the width
                            // is positive.
                            if (mapAreaPart.getBorderWidth() > 0) {
                                pgo.strokeWidth(mapAreaPart.getBorderWidth());
                            }
                        }
                        // Fill colour and opacity follow the same id lookup and alpha rule as the
                        // border above.
                        if (mapAreaPart.getFillColor() > 0) {
                            StrokeColor strokeColor = StrokeColorHandler.getStrokeColorById(mapAreaPart.getFillColor());
                            String colorCode = strokeColor.getColorCode();
                            if (mapAreaPart.getFillOpacity() > 0) {
                                float opacityFloat = mapAreaPart.getFillOpacity() * 255;
                                colorCode = "#" + String.format("%02x", (int) opacityFloat) + (colorCode.startsWith("#") ? colorCode.substring(1) : colorCode);
                            }
                            pgo.fillColor(Color.parseColor(colorCode));
                        }
                        mGoogleMap.addPolygon(pgo);
                    }
                }
            }
        }
    }

    /**
     * Draws every stored map layer as a polyline, at most once per fragment thanks to
     * isMapLayersLoaded.
     */
    private void loadMapLayers() {
        Timber.d("loadMapLayers");
        if (!isMapLayersLoaded) {
            try {
                Observable<MapLayer> mapLayersBase = Observable.from(MapHandler.getAllMapLayer());

                // The layer list is emitted on a computation thread and observed on the main
                // thread, so each inner Observable.create, and thus drawPolyline, runs on the UI
                // thread.
                mapLayersBase.subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<MapLayer, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(final MapLayer mapLayer) {
                                return Observable.create(new Observable.OnSubscribe<Boolean>() {
                                    @Override
                                    public void call(Subscriber<? super Boolean> subscriber) {
                                        try {
                                            // With no activity, the inner stream emits nothing and
                                            // never completes, so onCompleted is not reached and
                                            // isMapLayersLoaded stays false.
                                            if (getActivity() != null) {
                                                List<MapPolyline> mapPolylines = MapHandler.getAllMapPolylinesById(mapLayer.getId());
                                                StrokeColor strokeColor = StrokeColorHandler.getStrokeColorById(mapLayer.getStrokeColorId());
                                                // Falls back to the polylinecolor resource when the
                                                // layer has no stroke colour or the colour has no
                                                // code.
                                                String colorCode = (strokeColor != null && strokeColor.getColorCode() != null) ? strokeColor.getColorCode() : getString(R.string.polylinecolor);
                                                // Layer lines never move the camera.
                                                drawPolyline(mapPolylines, colorCode, false);
                                                subscriber.onNext(true);
                                                subscriber.onCompleted();
                                            }
                                        } catch (Exception e) {
                                            subscriber.onError(e);
                                        }
                                    }
                                });
                            }
                        }).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("onCompleted");
                        // Reached only after every layer's inner stream has completed.
                        isMapLayersLoaded = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("onError");
                        Timber.e(e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean value) {
                        Timber.d("onNext");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Convenience overload with zIndex 100, below the route polylines drawn at 200.
     */
    private void drawPolyArea(Context context, NavigationDataSet layerNavDataSet,
                              int borderColor, int fillColor) {
        drawPolyArea(context, layerNavDataSet, borderColor, fillColor, 100);
    }

    /**
     * Adds one polygon per PlacemarkPolygon across all placemarks of the data set; border width
     * comes from the map_polygon_border_stroke_width resource.
     */
    private void drawPolyArea(Context context, NavigationDataSet layerNavDataSet,
                              int borderColor, int fillColor, int zIndex) {
        for (Placemark pm : layerNavDataSet.getPlacemarks()) {
            for (PlacemarkPolygon poly : pm.getPolygons()) {
                List<LatLng> coordinates = poly.getCoordinates();

                mGoogleMap.addPolygon(new PolygonOptions()
                        .addAll(coordinates)
                        .zIndex(zIndex) // place the lowest, so that
                        // that routes and location markers will be above
                        .strokeColor(borderColor)
                        .strokeWidth(context.getResources().getInteger(R.integer.map_polygon_border_stroke_width))
                        .fillColor(fillColor));
            }
        }
    }

    /**
     * Convenience overload that animates the camera rather than jumping when moveCamera is true.
     */
    private Polyline drawPolyline(List<MapPolyline> mapPolylines, String polylineColor, boolean moveCamera) {
        return drawPolyline(mapPolylines, polylineColor, moveCamera, false);
    }

    /**
     * Builds one polyline through the points in list order, adds it to the map, and can fit the
     * camera to it. Any exception is logged and null is returned.
     */
    private Polyline drawPolyline(List<MapPolyline> mapPolylines, String polylineColor, boolean moveCamera, boolean instantMoveCamera) {
        Timber.d("drawPolyline");
        try {
            Polyline polyline = null;
            final PolylineOptions polylineOptions = new PolylineOptions();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MapPolyline mapPolyline : mapPolylines) {
                LatLng latLngObj = new LatLng(mapPolyline.getLatitude(), mapPolyline.getLongitude());
                polylineOptions.add(latLngObj);
                builder.include(latLngObj);
            }

            // parseColor throws IllegalArgumentException for an unparseable colour; it is caught
            // below and no line is added.
            polylineOptions.color(Color.parseColor(polylineColor));

            // Get back the mScreen density as float: 1.0, 1.5, 2.0
            float scale = getResources().getDisplayMetrics().density;
            // Converts the line thickness resource from dp to pixels, rounding to nearest.
            // Example: thickness 4 at density 1.5 gives 4 * 1.5 + 0.5 = 6.5, cast to 6 px.
            int widthPixels = (int) (getResources().getInteger(R.integer.route_line_thinkness) * scale + 0.5f);

            //Set the width
            polylineOptions.width(widthPixels);
            // zIndex 200 keeps lines above the area polygons drawn at 100.
            polylineOptions.zIndex(200f);
            polyline = mGoogleMap.addPolyline(polylineOptions);

            // Move the camera to show the entire polyline
            if (moveCamera) {
                // 20 dp of padding in pixels; at density 2.0 that is 20 * 2 + 0.5 = 40.5, cast to
                // 40.
                int size20 = (int) (20 * scale + 0.5f);
                if (instantMoveCamera) {
                    // With an empty point list, build throws here after the polyline was already
                    // added, and the method returns null.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), size20));
                } else {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), size20));
                }
            }
            return polyline;
        } catch (Exception e) {
            Timber.d("Exception: %s", e);
        }
        return null;
    }


    /**
     * Collects route ids from the selected themes, the shown POIs when enabled, and the broadcast,
     * then draws each route with an optional start marker. When all are drawn, it fits the camera
     * through callBuilder.
     */
    private void drawRoutes(final LatLngBounds.Builder builder, ArrayList<Integer> selectedPoiIds, ArrayList<Integer> selectedRouteIds) {
        Timber.d("drawRoutes");
        // The returned list is extended in place below; the contains checks keep each route id at
        // most once.
        ArrayList<Integer> selectedRouteIdsFiltered = RouteHandler.getRouteIdsByThemes(mSelectedThemes);
        if (mShowRoutesOnMapWhenPoiActive) {
            List<Integer> extraRouteIds = RouteHandler.getRouteIdsByPoiIds(selectedPoiIds);
            for (Integer routeId : extraRouteIds) {
                if (!selectedRouteIdsFiltered.contains(routeId)) {
                    selectedRouteIdsFiltered.add(routeId);
                }
            }
        }
        // Example: themes give [1, 4], POIs add [4, 6], explicit ids [2, 6]; the final list is [1,
        // 4, 6, 2].
        if (selectedRouteIds != null && selectedRouteIds.size() > 0) {
            for (Integer routeId : selectedRouteIds) {
                if (!selectedRouteIdsFiltered.contains(routeId)) {
                    selectedRouteIdsFiltered.add(routeId);
                }
            }
        }
        // Replaces the previous selection; drawSpecificRoute appends to this same list later.
        mSelectedRoutes = RouteHandler.getRoutesByIds(selectedRouteIdsFiltered);

        // Get back the mScreen density as float: 1.0, 1.5, 2.0
        float scale = getResources().getDisplayMetrics().density;
        final int widthPixels = (int) (getResources().getInteger(R.integer.route_line_thinkness) * scale + 0.5f);

        // Old route drawings are cleared through MapHelper before the new ones are added.
        mMapHelper.clearRoutes(mSelectedRoutes);
        Timber.d("Routes: " + mSelectedRoutes.size());
        getResources().getBoolean(R.bool.draw_routeelements_on_map);

        // When the show_route_start_when_loading_routes resource is true, each route gets a start
        // marker at its nearest start point.
        final boolean drawRouteStartpoint = getResources().getBoolean(R.bool.show_route_start_when_loading_routes);

        // With no routes, the else branch fits the camera at once, since no stream would reach
        // onCompleted.
        if (mSelectedRoutes.size() > 0) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            // Same threading as the POI load: emitted on computation, handled on the main thread,
            // dialog shown on the subscribing thread.
            Observable.from(mSelectedRoutes)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.computation())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            progressDialog.setMessage(getString(R.string.label_please_wait));
                            progressDialog.setCancelable(false);
                            progressDialog.setProgress(0);
                            progressDialog.setMax(mSelectedRoutes.size());
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.show();
                        }
                    })
                    .subscribe(new Observer<Route>() {
                        @Override
                        public void onCompleted() {
                            Log.d("onCompleted() drawRoutes");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Both completion and error end in callBuilder, so the camera fit
                            // happens whether or not every route drew.
                            callBuilder(builder);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("onError(" + e.getMessage() + ")");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBuilder(builder);
                        }

                        @Override
                        public void onNext(Route route) {

                            // The polyline call sits outside the try, so an exception from it is
                            // not swallowed by the catch below.
                            mMapHelper.addPolylineFromRoute(route, mGoogleMap, widthPixels);
                            try {
                                progressDialog.incrementProgressBy(1);

                                if (drawRouteStartpoint) {
                                    RouteStartPoints routeStartPoint = RouteHandler.getNearestStartpoint(route.getId());
                                    if (routeStartPoint != null) {
                                        String imagePath = null;
                                        // A route's own map marker image wins; otherwise the
                                        // hidden icon of its first theme is used, cached per route
                                        // id in mRouteThemeImages.
                                        if (route.getMapMarkerImageId() > 0) {
                                            imagePath = ContentHandler.getBinaryPathById(getActivity(), route.getMapMarkerImageId());
                                        } else {
                                            Integer routeIconId = route.getId();
                                            if (!mRouteThemeImages.containsKey(routeIconId)) {
                                                List<Theme> routeThemes = ThemeHandler.getThemesByRouteId(route.getId());
                                                if (routeThemes.size() > 0) {
                                                    imagePath = ContentHandler.getBinaryPathById(getActivity(), routeThemes.get(0).getHiddenIconImageId());
                                                }
                                                mRouteThemeImages.put(routeIconId, imagePath);
                                            } else {
                                                imagePath = mRouteThemeImages.get(routeIconId);
                                            }
                                        }

                                        // Routes with no resolvable image get no start marker, and
                                        // thus add nothing to the bounds.
                                        if (imagePath != null) {
                                            String title = "";
                                            // Type code 5 marks a route-start marker, which
                                            // onInfoWindowClick routes to the route detail screen.
                                            MapMarkerInformation markerInfo = mMapHelper.createMapMarkerInfo(route,
                                                    5,
                                                    routeStartPoint.getLatitude(),
                                                    routeStartPoint.getLongitude(),
                                                    imagePath,
                                                    title,
                                                    "",
                                                    0);
                                            if (markerInfo != null) {
                                                markerInfo.setNameTextId(route.getNameTextId());
                                                Marker marker = mMapHelper.addMarkerFromMapMarkerInfo(markerInfo, mGoogleMap,
                                                        getResources(), true);
                                                // Start markers join the POI and narrative
                                                // positions, so the final fit covers all of them.
                                                builder.include(marker.getPosition());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one route's start marker is printed and the stream
                                // continues.
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            callBuilder(builder);
        }
    }

    /**
     * Moves the camera to fit every position in the builder, padded by the map_marker_padding
     * dimension.
     */
    private void callBuilder(LatLngBounds.Builder builder) {
        if (builder != null) {
            try {
                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included; the catch below logs it and the camera stays where it was.
                LatLngBounds bounds = builder.build();
                if (bounds != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getResources().getDimensionPixelSize(R.dimen.map_marker_padding)));
                } else {
                    // Global bounds from MapHelper are used only when both corners are present.
                    bounds = mMapHelper.getGlobalBounds();
                    if (bounds != null && bounds.northeast != null && bounds.southwest != null) {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getResources().getDimensionPixelSize(R.dimen.map_marker_padding)));
                    }
                }
            } catch (IllegalStateException e) {
                Timber.e(e.getMessage());
            }
        }
    }

    /**
     * Draws one route and, if enabled, its start marker, without touching the camera or any
     * bounds.
     */
    private void drawSpecificRoute(Route route) {
        Timber.d("drawSpecificRoute");
        if (route != null) {
            // Creates the list when no drawRoutes has run yet, so the route can be appended.
            mSelectedRoutes = mSelectedRoutes != null ? mSelectedRoutes : new ArrayList<Route>();
            mSelectedRoutes.add(route);
            boolean drawRouteStartpoint = getResources().getBoolean(R.bool.show_route_start_when_loading_routes);

            mMapHelper.addPolylineFromRoute(route, mGoogleMap, true);

            if (drawRouteStartpoint) {
                try {
                    RouteStartPoints routeStartPoint = RouteHandler.getNearestStartpoint(route.getId());
                    if (routeStartPoint != null) {
                        String imagePath = null;
                        Integer routeIconId = route.getId();
                        // Unlike drawRoutes, the start icon here comes only from the route's first
                        // theme and ignores the route's own marker image.
                        if (!mRouteThemeImages.containsKey(routeIconId)) {
                            List<Theme> routeThemes = ThemeHandler.getThemesByRouteId(route.getId());
                            if (routeThemes.size() > 0) {
                                imagePath = ContentHandler.getBinaryPathById(getActivity(), routeThemes.get(0).getHiddenIconImageId());
                            }
                            mRouteThemeImages.put(routeIconId, imagePath);
                        } else {
                            imagePath = mRouteThemeImages.get(routeIconId);
                        }

                        if (imagePath != null) {
                            String title = "";
                            MapMarkerInformation markerInfo = mMapHelper.createMapMarkerInfo(route,
                                    5,
                                    routeStartPoint.getLatitude(),
                                    routeStartPoint.getLongitude(),
                                    imagePath,
                                    title,
                                    "",
                                    0);
                            // Uses type code 5, so clicking its info window opens the route
                            // details like other route starts.
                            markerInfo.setNameTextId(route.getNameTextId());
                            mMapHelper.addMarkerFromMapMarkerInfo(markerInfo, mGoogleMap,
                                    getResources(), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the map and sets listeners, info window adapter, UI controls, location display and
     * clustering; receivers waiting in isMapReady run once this has set mGoogleMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (mGoogleMap != null) {
            // Routing marker and info-window clicks to this fragment is what lets the type codes
            // set in this class open the detail screens.
            mGoogleMap.setOnInfoWindowClickListener(this);
            mGoogleMap.setOnMarkerClickListener(this);
            mGoogleMap.setInfoWindowAdapter(new DNatureInfoWindowAdapter(getActivity(), mMapHelper));
            UiSettings settings = mGoogleMap.getUiSettings();
            settings.setMapToolbarEnabled(false);
            settings.setMyLocationButtonEnabled(true);
            settings.setZoomControlsEnabled(false);
            mGoogleMap.setMyLocationEnabled(true);
            // The options helper needs the live map, so it is built here rather than in onCreate.
            mMapOptionsHelper = new MapOptionsHelper(getContext(), mGoogleMap);
            // Register listener for updating element on map
            // at the positioning of the user.
            mGoogleMap.setOnMyLocationChangeListener(DNature2Application.getInstance());

            // Clustering settings come from MapHelper; the show-marker receiver relies on
            // clustering when it asks for the unclustered zoom level.
            mGoogleMap.setClustering(MapHelper.createClusteringSettings(getContext()));
        }
    }

    /**
     * onCreateView has already set mMapFragment, so the async map request can be made here;
     * onMapReady receives the result.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timber.d("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mMapFragment.getExtendedMapAsync(this);
    }

    /**
     * Animates to the given point at a fixed zoom of 5; the map must already be ready.
     */
    public void navigateToLocation(double latitude, double longitude) {
        LatLng markerLocation = new LatLng(latitude, longitude);
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, 5));
    }

    /**
     * Cluster windows zoom in one step; other markers open the download manager for map
     * information or a detail screen chosen by marker type code.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.isCluster()) {
            // Example: at zoom 10 with a maximum of 21 the camera goes to 11; at the maximum it
            // stays at the same zoom and only recentres on the cluster.
            float currentZoom = mGoogleMap.getCameraPosition().zoom;
            float newZoom = currentZoom;
            if (mGoogleMap.getMaxZoomLevel() > currentZoom) {
                newZoom = newZoom + 1;
            }
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), newZoom), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Object data = marker.getData();
            // Markers carrying MapInformation go to the map downloader's download manager.
            if (data instanceof MapInformation) {
                MainActivity.sMapDownloader.OpenDownloadManagerWithMapInformation((MapInformation) data);
            } else {
                // Any other marker data is cast to MapMarkerInformation; type codes other than 1,
                // 2 and 5 do nothing.
                MapMarkerInformation mapMarkerInformation = (MapMarkerInformation) data;
                if (mapMarkerInformation.getMarkerType() == 1) {
                    Poi poi = (Poi) mapMarkerInformation.getObject();
                    ItemListActivity.openPoiDetails(getActivity(), mSelectedThemes, poi.getId());
                } else if (mapMarkerInformation.getMarkerType() == 2) {
                    Narrativ narrativ = (Narrativ) mapMarkerInformation.getObject();
                    ItemListActivity.openNarrativDetails(getActivity(), narrativ.getId());
                } else if (mapMarkerInformation.getMarkerType() == 5) {
                    Route route = (Route) mapMarkerInformation.getObject();
                    ItemListActivity.openRouteDetails(getActivity(), route.getId());
                }
            }
        }
    }

    /**
     * Sets a non-cluster marker's title to the localised name just before its info window opens;
     * returning false keeps the map's default click handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isCluster()) {
            return false;
        }
        Object data = marker.getData();
        if (data instanceof MapMarkerInformation) {
            MapMarkerInformation info = (MapMarkerInformation) data;
            // Titles are resolved at click time from the stored name text id, which is why POI and
            // route markers are created with empty titles.
            marker.setTitle(ContentHandler.getLanguageTextById(info.getNameTextId()));
        }
        return false;
    }
}
