/*
 * Shows one route on a Google map: its polyline, circular start-point markers and POI markers. It
 * fits the camera to the route, optionally opens one POI's info window, and opens POI details when
 * an info window is tapped. onAttach keeps the host activity as listener. onViewCreated builds the
 * MapDownloader and MapHelper and requests the map asynchronously. When the map is ready, the
 * callback stores it, tells the host through onMapLoaded, and sets up the info window adapter, UI
 * settings and optional layer chooser. setRouteAndPoiId uses mGoogleMap and mapHelper, so the host
 * should call it only after onMapLoaded.
 */
package dk.oblarel.dnature2.views.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.db.models.RoutePart;
import dk.oblarel.dnature2.db.models.RoutePartElement;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.ConfigHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.MapHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.handlers.StrokeColorHandler;
import dk.oblarel.dnature2.helpers.MapHelper;
import dk.oblarel.dnature2.helpers.mapoverlay.MapOptionsHelper;
import dk.oblarel.dnature2.maps.DNatureInfoWindowAdapter;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.models.Map;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.models.RouteStartPoints;
import dk.oblarel.dnature2.views.activities.ItemListActivity;
import dk.oblarel.mapdownloader.MapDownloader;
import dk.oblarel.mapdownloader.MapInformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Registers itself as the map's info window click listener, so taps on any info window arrive in
 * onInfoWindowClick.
 */
public class ShowRouteFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener {

    /**
     * Marker size used for the first POI marker; every other POI marker is added with size 0.
     */
    private static final float HUGE_MARKER_SIZE = 1.5f;
    /**
     * Host activity cast in onAttach; it stays null when no activity is attached at that point.
     */
    private RouteFragmentInterface mListener;
    private SupportMapFragment mMapFragment;
    private GoogleMap mGoogleMap;

    private ImageButton mMapLayerTypeButton;

    /** Messenger for communicating with service. */
    Messenger mService = null;
    /** Flag indicating whether we have called bind on the service. */
    boolean mIsBound;

    protected MapDownloader mMapDownloader;

    private MapOptionsHelper mMapOptionsHelper;
    private MapHelper mapHelper;
    /**
     * Gets the id of each POI whose marker was added without an exception; every call to
     * setRouteAndPoiId appends to it.
     */
    private ArrayList<Integer> mPoiIds = new ArrayList<Integer>();
    /**
     * Stays -1 until the chooser reports a type; it is passed back to the chooser as the current
     * selection.
     */
    private int mSelectedMapType = -1;


    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            mService = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mService = null;
        }
    };

    public ShowRouteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens only if doUnbindService finds mIsBound set.
        doUnbindService();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Throws ClassCastException if the host activity does not implement
            // RouteFragmentInterface.
            mListener = (RouteFragmentInterface) activity;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_showroute, container, false);

        // The map fragment sits inside this fragment's layout, so it is found through the child
        // fragment manager rather than the activity's.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMapFragment);
        mMapLayerTypeButton = (ImageButton) rootView.findViewById(R.id.mapLayerTypeButton);

        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Collects the MapInformation of each stored map for the downloader; a null result from
        // getAllMap gives an empty list.
        ArrayList<MapInformation> mapInfoList = new ArrayList<MapInformation>();
        List<Map> allMaps = MapHandler.getAllMap();
        if (allMaps != null) {
            for (Map map : allMaps) {
                mapInfoList.add(map.getMapInformation());
            }
        }
        mMapDownloader = new MapDownloader(getActivity(), mapInfoList, getResources().getBoolean(R.bool.content_is_online));
        mapHelper = new MapHelper(getContext());
        // The map loads asynchronously, so all setup that needs mGoogleMap happens in this
        // callback.
        mMapFragment.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // The host is notified before the chooser, UI settings and mMapOptionsHelper below
                // are set up.
                mListener.onMapLoaded();

                // The layer button is wired and made visible only when this config flag is on,
                // with true as the default; otherwise it keeps its visibility from the layout.
                if (ConfigHandler.getEnabled("MAP_CHOOSER_ACTIVE", true)) {
                    mMapLayerTypeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMapOptionsHelper.showChooser(getFragmentManager(), mSelectedMapType, new MapOptionsHelper.MapOverlayCallback() {
                                @Override
                                public void onSetType(int mapType) {
                                    // Remembered so the next time the chooser opens, it preselects
                                    // this type.
                                    mSelectedMapType = mapType;
                                }

                                @Override
                                public void onSetOverlayEnabled(Map map, boolean enabled) {
                                    if (mMapDownloader != null) {
                                        // Disabling removes that map's overlays through the
                                        // downloader; enabling hands the map, downloader and
                                        // GoogleMap to MapHelper.
                                        if (!enabled) {
                                            mMapDownloader.removeMapOverlays(map.getMapInformation());
                                        } else {
                                            mapHelper.handleMapOverlays(mMapDownloader, mGoogleMap, map);
                                        }
                                    }
                                }
                            });
                        }
                    });
                    mMapLayerTypeButton.setVisibility(View.VISIBLE);
                }

                if (mGoogleMap != null) {
                    mGoogleMap.setOnInfoWindowClickListener(ShowRouteFragment.this);
                    mGoogleMap.setInfoWindowAdapter(new DNatureInfoWindowAdapter(getActivity(), mapHelper));

                    UiSettings uiSettings = mGoogleMap.getUiSettings();
                    uiSettings.setMapToolbarEnabled(false);
                    uiSettings.setMyLocationButtonEnabled(true);
                    uiSettings.setZoomControlsEnabled(false);
                    mGoogleMap.setMyLocationEnabled(true);

                    mMapOptionsHelper = new MapOptionsHelper(getContext(), mGoogleMap);

                    // Location updates from the map go to the application singleton.
                    mGoogleMap.setOnMyLocationChangeListener(DNature2Application.getInstance());
                }
            }
        });
    }

    /**
     * Draws the route with id routeId. If infoWindowPoiId is positive, it opens that POI's info
     * window, centres on it and skips the start markers. Needs mGoogleMap and mapHelper from
     * onViewCreated and the map callback.
     */
    public void setRouteAndPoiId(int routeId, int infoWindowPoiId) {
        if (!isDetached()) {
            final Route route = RouteHandler.getRouteById(routeId);
            StrokeColorHandler.refresh(route.getStrokeColor());

            getActivity().setTitle(ContentHandler.getLanguageTextById(route.getNameTextId()));


            float density = getResources().getDisplayMetrics().density;
            // Converts the dp line width to pixels and rounds to nearest; for example, 4 at
            // density 2.625 gives 10.5 + 0.5 = 11.0, so 11 px.
            int mThickness = (int)((getResources().getInteger(R.integer.route_line_thinkness) * density) + 0.5f);
            mapHelper.addPolylineFromRoute(route, mGoogleMap, mThickness);

            int color = getRouteColor(getContext(), route);
            int whiteColor = Color.parseColor("#FFFFFF");
            // Draws a 50×50 oval with a white fill and a 10 px border in the route colour into a
            // bitmap; that bitmap is the icon for every start point.
            SomeDrawable draw = new SomeDrawable(50, 50, whiteColor, whiteColor, whiteColor, 10, color);
            Canvas canvas = new Canvas();
            Bitmap b = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(b);
            draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
            draw.draw(canvas);

            BitmapDescriptor bmpStart = BitmapDescriptorFactory.fromBitmap(b);

            // Start points are drawn only when no POI is targeted.
            if (infoWindowPoiId <= 0) {
                List<RouteStartPoints> startPoints = RouteHandler.getRouteStartPointsByRouteId(routeId);
                if (startPoints != null) {
                    for (RouteStartPoints startPoint : startPoints) {
                        addIcon(bmpStart, startPoint.getLatitude(), startPoint.getLongitude());
                    }
                }
            }

            int index = 0;
            List<Poi> pois = PoiHandler.getPoisByRouteId(routeId, false);

            Poi poiToShowInfo = null;

            for (Poi poi : pois) {

                // Only the first POI gets the huge marker. index grows only after a marker is
                // added without an exception, so if the first POI fails, the next one becomes the
                // huge marker.
                boolean isEndPoint = index == 0;
                try {

                    Marker marker = addMarkerPoi(poi, isEndPoint);
                    // The matching POI's info window is opened, and the POI is kept so the camera
                    // can later centre on it.
                    if (infoWindowPoiId > 0 && infoWindowPoiId == poi.getId()) {
                        marker.showInfoWindow();
                        poiToShowInfo = poi;
                    }
                    mPoiIds.add(poi.getId());
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // set route map area and view
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The bounds cover every element of every route part, which are the line points and
            // not the POIs. LatLngBounds.Builder.build throws IllegalStateException if no point
            // was included.
            for (RoutePart routePart : RouteHandler.getRoutePartsByRouteId(routeId)) {
                List<RoutePartElement> routePartElements = RouteHandler.getRouteElementsByPartsId(routePart.getId());
                for (RoutePartElement routePartElement : routePartElements) {
                    builder.include(new LatLng(routePartElement.getLatitude(), routePartElement.getLongitude()));
                }
            }


            final LatLngBounds bounds = builder.build();
            final Poi setPoi = poiToShowInfo;
            // Both camera moves wait for the first camera change, because newLatLngBounds with
            // padding needs the map to be laid out. The listener then removes itself, so this runs
            // only once.
            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getActivity().getResources().getDimensionPixelSize(R.dimen.map_marker_padding)));
                    if (setPoi != null) {
                        // Re-centres on the chosen POI and keeps the zoom that the bounds fit just
                        // produced.
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(setPoi.getLatitude(), setPoi.getLongitude()), mGoogleMap.getCameraPosition().zoom));
                    }
                    mGoogleMap.setOnCameraChangeListener(null);
                }
            });

        }
    }

    @ColorRes
    private static int getRouteColor(Context c, Route route) {
        // With a positive stroke colour id, the route's colour code is parsed (for example
        // "#FF0000" gives red); otherwise the result is Color.BLACK. An unparseable code throws
        // IllegalArgumentException.
        return route.getStrokecolorId() > 0 ? (route.getStrokecolorId() > 0 ? Color.parseColor(route.getStrokeColor().getColorCode()) : Color.parseColor(c.getString(R.string.polylinecolor))) : Color.BLACK;
    }

    /**
     * All three gradient stops are passed the same colour here, which gives a solid fill. Note
     * that height comes before width in the parameters, while setSize takes width first.
     */
    public class SomeDrawable extends GradientDrawable {
        public SomeDrawable(int height, int width, int color1, int color2, int color3, int strokeWidth, int strokeColor) {
            super(Orientation.BOTTOM_TOP, new int[]{color1, color2, color3});
            this.setStroke(strokeWidth, strokeColor);
            setSize(width, height);
            setShape(OVAL);
        }
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap at the drawable's intrinsic size.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private Marker addIcon(BitmapDescriptor iconStart, double latitude, double longtitude) {
        return addIcon(iconStart, new LatLng(latitude, longtitude));
    }

    private Marker addIcon(BitmapDescriptor icon, LatLng position) {
        MarkerOptions marker = new MarkerOptions().icon(icon).position(position);
        Marker gmsMarker = null;
        try {
            // If adding the marker throws, the exception is logged and null is returned instead of
            // a marker.
            gmsMarker = mGoogleMap.addMarker(marker);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gmsMarker;
    }

    /**
     * Builds POI marker info (type 1) with the POI's icon path, localized name, an empty string
     * and 0, then adds the marker through MapHelper.
     */
    private Marker addMarkerPoi(Poi poi, boolean isEndPoint) {
        // get binary
        String iconPath = ContentHandler.getBinaryPathById(getActivity(), poi.getIconImageId(getActivity()));
        // map marker information object (marker type 1 = poi)
        MapMarkerInformation mapMarkerInformation = mapHelper.createMapMarkerInfo(poi, 1, poi.getLatitude(), poi.getLongitude(), iconPath, ContentHandler.getLanguageTextById(poi.getNameTextId()), "", 0);
        // isEndPoint selects HUGE_MARKER_SIZE. Otherwise 0 is passed as the size.
        return mapHelper.addMarkerFromMapMarkerInfo(mapMarkerInformation, mGoogleMap, getResources(), true, isEndPoint ? HUGE_MARKER_SIZE : 0);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Looks up the info MapHelper keeps for this marker; only type 1 (POI) markers open
        // details, and other types are ignored.
        MapMarkerInformation<?> mapMarkerInformation = mapHelper.getMapMarkerInformation(marker);
        if (mapMarkerInformation.getMarkerType() == 1) {
            Poi poi = (Poi) mapMarkerInformation.getObject();
            // Opens the details of this POI, passing an empty id list.
            ItemListActivity.openPoiDetails(getActivity(), new ArrayList<Integer>(), poi.getId());
        }
    }

    void doUnbindService() {
        Timber.d("doUnbindService");
            // The mIsBound guard matters because unbinding a connection that is not bound throws
            // IllegalArgumentException; clearing it afterwards makes a repeat call do nothing.
            if (mIsBound) {
                // If we have received the service, and hence registered with it, then now is the time to unregister.
                getActivity().getApplicationContext().unbindService(mConnection);
                mIsBound = false;
            }
    }

    /**
     * Implemented by the host activity; onMapLoaded fires once the map has been delivered.
     */
    public interface RouteFragmentInterface {
        public void onMapLoaded();
    }
}
