// Stand-in for com.androidmapsextensions.GoogleMap (android-maps-extensions over the Google Maps
// Android API): the served versions are AndroidX-based and the map needs the Google Play services
// app, which does not run here (see the README's stand-in table).
package com.androidmapsextensions;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain map that keeps what the app puts on it (markers with their data, polylines, polygons,
 * tile overlays), its camera, map type and my-location layer, and calls the app's listeners. It
 * is drawn by the view of {@link SupportMapFragment} / {@link MapFragment}.
 * <p>
 * Behaviour: camera moves apply at once; camera change listeners and animation callbacks are
 * posted to the main looper, and the first camera change is reported once the map has been
 * handed to the app and its view laid out. With my location enabled, the map listens to
 * {@link LocationManager} fixes while its view exists. With clustering set, markers of one
 * cluster group in the same grid cell are shown as one cluster marker.
 * <p>
 * Stand-in hooks for tests (no counterpart in the real API): {@link #getPolylines()},
 * {@link #getPolygons()}, {@link #getTileOverlays()}, {@link #performMarkerClick(Marker)},
 * {@link #performInfoWindowClick(Marker)}.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Cluster group of markers that never cluster. */
    static final int NOT_CLUSTERED = -1;

    private static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private static final String TAG = "StandInMap";
    private static final long LOCATION_INTERVAL_MS = 1000L;

    public interface OnMarkerClickListener {
        /**
         * @return true when the click is handled; false lets the map centre on the marker and
         *         open its info window
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        /**
         * @return the whole info window, or null to use {@link #getInfoContents} in the default
         *         frame
         */
        View getInfoWindow(Marker marker);

        /**
         * @return the contents for the default frame, or null for the default contents (title
         *         and snippet)
         */
        View getInfoContents(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<>();
    private final List<MapShape> shapes = new ArrayList<>();

    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;

    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private View infoWindowView;
    private View infoContentsView;

    private ClusteringSettings clusteringSettings;
    private final List<Marker> displayedMarkers = new ArrayList<>();
    private Map<String, Marker> clusters = new HashMap<>();
    private boolean clustersDirty = true;
    private int clusteredLevel = Integer.MIN_VALUE;

    private Context context;
    private MapCanvasView view;
    private int viewWidth;
    private int viewHeight;
    private boolean handedOut;
    private boolean firstCameraChangeSent;
    private boolean cameraChangePending;

    private boolean myLocationEnabled;
    private Location myLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * A map with no view; the map fragments make one each.
     */
    GoogleMap() {
    }

    // ---- markers and shapes -------------------------------------------------------------

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        clustersDirty = true;
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        shapes.add(polyline);
        invalidate();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        shapes.add(polygon);
        invalidate();
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        shapes.add(overlay);
        invalidate();
        return overlay;
    }

    /**
     * Every marker the app added and has not removed (no cluster markers), in the order added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * The markers shown now: the visible markers the app added that are not inside a cluster,
     * and the cluster markers.
     */
    List<Marker> getDisplayedMarkers() {
        refreshClusters();
        return new ArrayList<>(displayedMarkers);
    }

    /** Stand-in hook: the polylines on the map, in the order added. */
    public List<Polyline> getPolylines() {
        return shapesOf(Polyline.class);
    }

    /** Stand-in hook: the polygons on the map, in the order added. */
    public List<Polygon> getPolygons() {
        return shapesOf(Polygon.class);
    }

    /** Stand-in hook: the tile overlays on the map, in the order added. */
    public List<TileOverlay> getTileOverlays() {
        return shapesOf(TileOverlay.class);
    }

    private <T extends MapShape> List<T> shapesOf(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (MapShape shape : shapes) {
            if (type.isInstance(shape)) {
                result.add(type.cast(shape));
            }
        }
        return result;
    }

    void removeMarker(Marker marker) {
        if (markers.remove(marker)) {
            if (infoWindowMarker == marker) {
                hideInfoWindow();
            }
            clustersDirty = true;
            invalidate();
        }
    }

    void removeShape(MapShape shape) {
        if (shapes.remove(shape)) {
            invalidate();
        }
    }

    void onMarkerChanged(Marker marker, boolean affectsClustering) {
        if (affectsClustering && !marker.isCluster()) {
            clustersDirty = true;
        }
        invalidate();
    }

    /** The shapes bottom to top: by z-index, ties in the order added. */
    List<MapShape> getShapesInDrawOrder() {
        List<MapShape> ordered = new ArrayList<>(shapes);
        Collections.sort(ordered, new Comparator<MapShape>() {
            @Override
            public int compare(MapShape a, MapShape b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return ordered;
    }

    // ---- camera -------------------------------------------------------------------------

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        applyCameraUpdate(update);
    }

    /**
     * Moves the camera at once (no animation frames).
     */
    public void animateCamera(CameraUpdate update) {
        applyCameraUpdate(update);
    }

    /**
     * Moves the camera at once; the callback's onFinish is posted to the main looper.
     */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        applyCameraUpdate(update);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private void applyCameraUpdate(CameraUpdate update) {
        LatLngBounds bounds = update.getBounds();
        if (bounds != null) {
            int width = update.getWidth();
            int height = update.getHeight();
            if (width <= 0 || height <= 0) {
                width = viewWidth;
                height = viewHeight;
            }
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size is 0: the map view has not been laid out yet");
            }
            fitBounds(bounds, width, height, update.getPadding());
        } else {
            LatLng newTarget = update.getTarget() != null ? update.getTarget() : target;
            float newZoom = Float.isNaN(update.getZoom()) ? zoom : update.getZoom();
            setCamera(newTarget, newZoom);
        }
    }

    /**
     * Centres the rectangle and takes the highest zoom at which it fits into the area less the
     * padding on every side.
     */
    private void fitBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = Mercator.x(bounds.southwest.longitude);
        double east = Mercator.x(bounds.northeast.longitude);
        double north = Mercator.y(bounds.northeast.latitude);
        double south = Mercator.y(bounds.southwest.latitude);
        LatLng center = Mercator.toLatLng((west + east) / 2.0, (north + south) / 2.0);

        double worldAtZoom0 = Mercator.worldSize(0, getDensity());
        double freeWidth = Math.max(1, width - 2 * padding);
        double freeHeight = Math.max(1, height - 2 * padding);
        double spanX = Math.abs(east - west) * worldAtZoom0;
        double spanY = Math.abs(south - north) * worldAtZoom0;
        double zoomX = spanX > 0 ? Math.log(freeWidth / spanX) / Math.log(2) : Double.POSITIVE_INFINITY;
        double zoomY = spanY > 0 ? Math.log(freeHeight / spanY) / Math.log(2) : Double.POSITIVE_INFINITY;
        setCamera(center, (float) Math.min(zoomX, zoomY));
    }

    private void setCamera(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        invalidate();
        postCameraChange();
    }

    /** Reports the camera once to the camera change listener, after the current work. */
    private void postCameraChange() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(getCameraPosition());
                }
            }
        });
    }

    // ---- map state ----------------------------------------------------------------------

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- my location --------------------------------------------------------------------

    /**
     * Turns the my-location layer on or off. While on and the map's view exists, the map takes
     * fixes from every enabled {@link LocationManager} provider (starting with the newest last
     * known fix) and reports each to the my-location change listener.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationUpdates();
        invalidate();
    }

    /**
     * The last fix of the my-location layer, or null when none has come in.
     */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    private void updateLocationUpdates() {
        if (myLocationEnabled && context != null && view != null) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        if (locationListener != null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        LocationListener listener = this::onMyLocationFix;
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                manager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, 0f, listener, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission: my-location layer gets no fixes", e);
            manager.removeUpdates(listener);
            return;
        }
        locationManager = manager;
        locationListener = listener;
        if (newest != null && myLocation == null) {
            final Location lastKnown = newest;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (myLocation == null && locationListener != null) {
                        onMyLocationFix(lastKnown);
                    }
                }
            });
        }
    }

    private void stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;
        locationListener = null;
    }

    private void onMyLocationFix(Location location) {
        myLocation = location;
        invalidate();
        OnMyLocationChangeListener listener = myLocationChangeListener;
        if (listener != null) {
            listener.onMyLocationChange(location);
        }
    }

    // ---- clicks and info windows --------------------------------------------------------

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * The marker whose info window is open, or null.
     */
    Marker getMarkerShowingInfoWindow() {
        return infoWindowMarker;
    }

    /**
     * Stand-in hook, also used for a tap on a marker in the map's view: tells the marker click
     * listener; unless it returns true, centres the camera on the marker and opens its info
     * window.
     *
     * @return what the listener returned (false without a listener)
     */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) {
            return true;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
        return false;
    }

    /**
     * Stand-in hook, also used for a tap on an open info window in the map's view: tells the info
     * window click listener.
     */
    public void performInfoWindowClick(Marker marker) {
        OnInfoWindowClickListener listener = infoWindowClickListener;
        if (listener != null) {
            listener.onInfoWindowClick(marker);
        }
    }

    /** A long press on the map's view: tells the map long click listener. */
    void performMapLongClick(LatLng point) {
        OnMapLongClickListener listener = mapLongClickListener;
        if (listener != null) {
            listener.onMapLongClick(point);
        }
    }

    /** A tap on the map away from markers and info windows closes the info window. */
    void onMapTapped() {
        hideInfoWindow();
    }

    void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowView = null;
        infoContentsView = null;
        InfoWindowAdapter adapter = infoWindowAdapter;
        if (adapter != null) {
            infoWindowView = adapter.getInfoWindow(marker);
            if (infoWindowView == null) {
                infoContentsView = adapter.getInfoContents(marker);
            }
        }
        invalidate();
    }

    void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
        infoContentsView = null;
        invalidate();
    }

    /** The adapter's whole info window for the open one, or null. */
    View getInfoWindowView() {
        return infoWindowView;
    }

    /** The adapter's contents for the open info window's default frame, or null. */
    View getInfoContentsView() {
        return infoContentsView;
    }

    // ---- clustering ---------------------------------------------------------------------

    /**
     * Sets how markers cluster; null or disabled settings show every visible marker.
     */
    public void setClustering(ClusteringSettings settings) {
        clusteringSettings = settings;
        clustersDirty = true;
        invalidate();
    }

    /**
     * The lowest whole zoom level at which the marker is shown on its own rather than inside a
     * cluster: 0 when it never clusters, infinity when it clusters at every level (markers at
     * the same spot). Camera moves clamp the zoom to the map's range.
     */
    public float getMinZoomLevelNotClustered(Marker marker) {
        ClusteringSettings settings = clusteringSettings;
        if (settings == null || !settings.isEnabled()) {
            return 0f;
        }
        for (int level = 0; level <= (int) MAX_ZOOM; level++) {
            String key = cellKey(marker, level, settings);
            if (key == null) {
                return level;
            }
            int count = 0;
            for (Marker other : markers) {
                if (key.equals(cellKey(other, level, settings))) {
                    count++;
                }
            }
            if (count < settings.getMinMarkersCount()) {
                return level;
            }
        }
        return Float.POSITIVE_INFINITY;
    }

    /** The grid cell of a marker that can cluster, or null for one that cannot. */
    private String cellKey(Marker marker, int level, ClusteringSettings settings) {
        if (!marker.isVisible() || marker.getClusterGroup() == NOT_CLUSTERED) {
            return null;
        }
        double cellSize = settings.getClusterSize();
        double world = Mercator.worldSize(level, getDensity());
        LatLng position = marker.getPosition();
        long cellX = (long) Math.floor(Mercator.x(position.longitude) * world / cellSize);
        long cellY = (long) Math.floor(Mercator.y(position.latitude) * world / cellSize);
        return marker.getClusterGroup() + ":" + cellX + ":" + cellY;
    }

    /**
     * Recomputes the shown markers after marker changes or a change of the whole zoom level.
     * A cluster marker is kept while its members stay the same; a new one gets its look from the
     * cluster options provider and sits at the mean position of its members.
     */
    private void refreshClusters() {
        int level = (int) Math.floor(zoom);
        if (!clustersDirty && level == clusteredLevel) {
            return;
        }
        clustersDirty = false;
        clusteredLevel = level;
        displayedMarkers.clear();

        ClusteringSettings settings = clusteringSettings;
        boolean clustering = settings != null && settings.isEnabled();
        Map<Marker, String> keys = new IdentityHashMap<>();
        Map<String, List<Marker>> cells = new HashMap<>();
        if (clustering) {
            for (Marker marker : markers) {
                String key = cellKey(marker, level, settings);
                if (key != null) {
                    keys.put(marker, key);
                    List<Marker> members = cells.get(key);
                    if (members == null) {
                        members = new ArrayList<>();
                        cells.put(key, members);
                    }
                    members.add(marker);
                }
            }
        }

        Map<String, Marker> previous = clusters;
        clusters = new HashMap<>();
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            String key = keys.get(marker);
            List<Marker> members = key != null ? cells.get(key) : null;
            if (members == null || members.size() < settings.getMinMarkersCount()) {
                displayedMarkers.add(marker);
            } else if (!clusters.containsKey(key)) {
                Marker cluster = previous.get(key);
                if (cluster == null || !cluster.hasSameMembers(members)) {
                    cluster = makeCluster(members, settings);
                }
                clusters.put(key, cluster);
                displayedMarkers.add(cluster);
            }
        }

        if (infoWindowMarker != null && infoWindowMarker.isCluster()
                && !clusters.containsValue(infoWindowMarker)) {
            hideInfoWindow();
        }
    }

    private Marker makeCluster(List<Marker> members, ClusteringSettings settings) {
        double latitude = 0;
        double longitude = 0;
        for (Marker member : members) {
            latitude += member.getPosition().latitude;
            longitude += member.getPosition().longitude;
        }
        LatLng position = new LatLng(latitude / members.size(), longitude / members.size());
        ClusterOptions options = settings.getClusterOptionsProvider().getClusterOptions(new ArrayList<>(members));
        return new Marker(this, members, position, options);
    }

    // ---- view ---------------------------------------------------------------------------

    void attach(Context context, MapCanvasView view) {
        this.context = context;
        this.view = view;
        updateLocationUpdates();
    }

    void detach(MapCanvasView view) {
        if (this.view == view) {
            this.view = null;
            viewWidth = 0;
            viewHeight = 0;
            updateLocationUpdates();
        }
    }

    void onViewSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        maybeSendFirstCameraChange();
    }

    /** Called once the map has been handed to the app (getExtendedMap or onMapReady). */
    void onHandedOut() {
        handedOut = true;
        maybeSendFirstCameraChange();
    }

    private void maybeSendFirstCameraChange() {
        if (!firstCameraChangeSent && handedOut && viewWidth > 0 && viewHeight > 0) {
            firstCameraChangeSent = true;
            postCameraChange();
        }
    }

    float getDensity() {
        return context != null ? context.getResources().getDisplayMetrics().density : 1f;
    }

    void invalidate() {
        MapCanvasView current = view;
        if (current != null) {
            current.postInvalidate();
        }
    }
}
