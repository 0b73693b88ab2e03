/*
 * Builds and tracks the map layers: clustering settings, overlay setup through the map downloader,
 * POI markers with scaled and cached icons, route polylines read from the route tables, and the
 * bounds of all POIs. Each instance keeps two caches. Icon descriptors are keyed by image path
 * plus bearing, so a file is decoded once per bearing. Polylines are kept per route, so a route is
 * drawn only once and clearRoutes can later remove its lines from the map. The static methods need
 * no instance and share none of this state.
 */
package dk.oblarel.dnature2.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.db.models.RoutePart;
import dk.oblarel.dnature2.db.models.RoutePartElement;
import dk.oblarel.dnature2.handlers.ConfigHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.handlers.StrokeColorHandler;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.Map;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.mapdownloader.CultureRunClusterOptionsProvider;
import dk.oblarel.mapdownloader.MapDownloader;
import dk.oblarel.mapdownloader.MapInformation;
import dk.oblarel.toolbox.helpers.BitmapHelper;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

public class MapHelper {

	private static final int DEFAULT_POLYLINE_THIKNESS = 5;
	private static final int CLUSTER_GROUP_POI = 1;

	private Context mContext;
	/**
	 * Cache of marker icons, keyed by image path with the bearing appended, for example "/a/b.png"
	 * and 0f give "/a/b.png0.0".
	 */
	private Hashtable<String,BitmapDescriptor> mMarkerBitmaps = new Hashtable<String, BitmapDescriptor>();
	/**
	 * Polylines already added to the map for each route, keyed by the Route object itself, so
	 * lookups depend on Route's equals and hashCode.
	 */
	private Hashtable<Route,List<Polyline>> mRoutePolylineRelation = new Hashtable<Route, List<Polyline>>();

    public MapHelper(Context context) {
        mContext = context;
    }

    //cluster helpers

    public static String getClusterIconPath(Context context) {
        // Any failure while resolving the path is swallowed, so callers get null both when no icon
        // is configured and when the lookup throws.
        Binary clusterIcon  = ConfigHandler.getData("MAP_CLUSTER_ICON");
        String iconPath = null;
        if(clusterIcon != null) {
            try {
                iconPath = ContentHandler.getBinaryPathById(context,  clusterIcon.getId(), true , true);
            } catch (Exception e) {}
        }

        return iconPath;
    }

    public static ClusteringSettings createClusteringSettings(Context context) {
        // A null context yields null settings rather than an exception.
        if(context == null) {
            return null;
        } else {
            return new ClusteringSettings()
                    .enabled(context.getResources().getBoolean(R.bool.clustering_enabled))
                    .minMarkersCount(context.getResources().getInteger(R.integer.clustering_minMarkersCount))
                    .clusterSize(context.getResources().getDimension(R.dimen.ame_default_radius_size))
                    .addMarkersDynamically(true)
                    .clusterOptionsProvider(new CultureRunClusterOptionsProvider(context.getResources(), MapHelper.getClusterIconPath(context)));
        }
    }


    //static methods

	public static void zoomToLocation(GoogleMap map, double latitude,
			double longitude, float zoomLevel) {
		// Errors from moving the camera, for example on a map that is not ready, are printed and
		// ignored.
		try
        {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					latitude, longitude), zoomLevel));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	public static float distFrom(double lat1, double lng1, double lat2,
			double lng2) {
		// distance in meters between the two points
		Location locA = new Location("N/A");
		Location locB = new Location("N/A");
		locA.setLatitude(lat1);
		locA.setLongitude(lng1);
		locB.setLatitude(lat2);
		locB.setLongitude(lng2);
		// Location.distanceTo gives the distance in meters as a float.
		return locA.distanceTo(locB);
	}

    /**
     * Does nothing without a downloader; otherwise it always sets overlays, using the configured
     * cluster icon path when it resolves and null when it is missing or the lookup throws.
     */
    public void handleMapOverlays(MapDownloader mapDownloader, GoogleMap map, Map prevMap) {
        if(mapDownloader != null) {
            boolean clusteringEnabled = mContext.getResources().getBoolean(R.bool.clustering_enabled);
            Binary clusterIcon = ConfigHandler.getData("MAP_CLUSTER_ICON");

            if (clusterIcon != null) {
                try {
                    String iconPath = ContentHandler.getBinaryPathById(mContext, clusterIcon.getId(), true, true);
                    Timber.d("Cluster icon path: " + iconPath);

                    // prevMap must be non-null here, because its map information is passed on in
                    // every branch.
                    mapDownloader.setMapOverlays(map, true, clusteringEnabled, iconPath, prevMap.getMapInformation());
                } catch (Exception e) {
                    e.printStackTrace();

                    mapDownloader.setMapOverlays(map, true, clusteringEnabled, null, prevMap.getMapInformation());
                }
            } else {
                mapDownloader.setMapOverlays(map, true, clusteringEnabled, null, prevMap.getMapInformation());
            }
        }
    }

	public synchronized <T> MapMarkerInformation<T> createMapMarkerInfo(T data, int type, double lat, double lon, String icon, String name, String description, int parentId) {
		return createMapMarkerInfo(data, 0, type, lat, lon, icon, name, description, parentId);
	}

	public synchronized <T> MapMarkerInformation<T> createMapMarkerInfo(T data, int index, int type, double lat, double lon, String icon, String name, String description, int parentId) {
		MapMarkerInformation<T> mapMarkerInfo = new MapMarkerInformation<>(data, type, parentId);
		mapMarkerInfo.setName(name);
		mapMarkerInfo.setDescription(description);
		mapMarkerInfo.setImagePath(icon);
		mapMarkerInfo.setLatitude(lat);
		mapMarkerInfo.setLongitude(lon);
		return mapMarkerInfo;
	}

	/**
	 * Callers must handle null, which comes back for the clustering placeholder whose data is a
	 * MapInformation.
	 */
	public synchronized MapMarkerInformation<?> getMapMarkerInformation(Marker marker) {
		//Hack - MapExtensions use one MarkerInformation as dummy when clustering
		if(marker.getData() instanceof MapInformation) {
			return null;
		}

		return (MapMarkerInformation<?>) marker.getData();
	}

	public Marker addMarkerFromMapMarkerInfo(
			final MapMarkerInformation<?> mapMarkerInfo, GoogleMap map,
			Resources resource) {
		return addMarkerFromMapMarkerInfo(mapMarkerInfo, map, resource, true);
	}

	public Marker addMarkerFromMapMarkerInfo(final MapMarkerInformation<?> mapMarkerInfo, GoogleMap map, Resources resources, boolean addToResource) {
		return addMarkerFromMapMarkerInfo(mapMarkerInfo, map, resources, addToResource, 0);
	}

	public synchronized Marker addMarkerFromMapMarkerInfo(final MapMarkerInformation<?> mapMarkerInfo, GoogleMap map, Resources resources, boolean addToResource, float bearing) {
		return addMarkerFromMapMarkerInfo(mapMarkerInfo, map, resources, addToResource, bearing, 0);
	}

	/**
	 * An icon file is decoded in two passes: the first reads only its dimensions, and the second
	 * decodes at a sample size that brings it near the marker size. Without an image path, the
	 * drawable resource resourceID is decoded instead. Any load failure is logged and the marker
	 * is still added with the default icon.
	 */
	public synchronized Marker addMarkerFromMapMarkerInfo(
			final MapMarkerInformation<?> mapMarkerInfo, GoogleMap map,
			Resources resources, boolean addToResource, float bearing,
			int resourceID) {

		BitmapDescriptor bitmapDescriptor = null;

		String bitmapKey = null;
		if (mapMarkerInfo.getImagePath() != null)
			bitmapKey = mapMarkerInfo.getImagePath() + bearing;

		try {
			final float scale = resources.getDisplayMetrics().density;
			// Target size is 60 by 40 density-independent pixels rounded to whole pixels, for
			// example 120 by 80 at density 2.0.
			int width = (int) (60 * scale + 0.5f);
			int height = (int) (40 * scale + 0.5f);


			if (bitmapKey != null && mMarkerBitmaps.containsKey(bitmapKey)) {
				bitmapDescriptor = mMarkerBitmaps.get(bitmapKey);
			} else {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
				// returns no bitmap, so the file is opened a second time for the real decode.
				o.inJustDecodeBounds = true;

				Bitmap bitmap = null;

				if (bitmapKey != null) {
					BitmapFactory.decodeStream(new FileInputStream(mapMarkerInfo.getImagePath()), null, o);

					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = BitmapHelper.getSampleSize(o.outHeight, o.outWidth, width, height);

					bitmap = BitmapFactory.decodeStream(new FileInputStream(mapMarkerInfo.getImagePath()), null, o2);
				} else {
					bitmap = BitmapFactory.decodeResource(resources, resourceID);
				}

				bitmap = BitmapHelper.adjustImage(bitmap, width, height);

				if (bitmap != null) {
					bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
					mMarkerBitmaps.put(bitmapKey, bitmapDescriptor);
				}
			}
		} catch (Exception e) {
			Log.d("Unable to load image: " + bitmapKey + "   -Exception:"+e.getMessage());
		}

		// Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate.
		Marker marker = map.addMarker(new MarkerOptions()
		.title(mapMarkerInfo.getName()).snippet(mapMarkerInfo.getDescription())
		.position(
				new LatLng(mapMarkerInfo.getLatitude(), mapMarkerInfo
						.getLongitude())).anchor(0.5f, 1f));

		if (bitmapDescriptor != null)
			marker.setIcon(bitmapDescriptor);

        // Type 1 markers share one cluster group. Any other marker is grouped by the hash of its
        // parent id as a string, for example parent 7 gives "7".hashCode() = 55, so only markers
        // with the same parent cluster together.
        if(mapMarkerInfo.getMarkerType() == 1) {
            marker.setClusterGroup(CLUSTER_GROUP_POI);
        } else {
            String hashno = "" + mapMarkerInfo.getParentId();
            marker.setClusterGroup(hashno.hashCode());
        }

		// Storing the info as marker data is what lets getMapMarkerInformation recover it later
		// from a tapped marker.
		marker.setData(mapMarkerInfo);

		return marker;
	}

	/**
	 * Produces one option set per route part, holding that part's elements as points in the order
	 * RouteHandler returns them. Any exception during the build makes the whole result null, which
	 * addPolylineFromRoute treats as nothing to draw.
	 */
	public List<PolylineOptions> generatePolyLineOptions(Route route, int thikness) {
		try {
			List<PolylineOptions> polylineOptions = new ArrayList<PolylineOptions>();
			StrokeColorHandler.refresh(route.getStrokeColor());
			for (RoutePart part : RouteHandler.getRoutePartsByRouteId(route.getId())) {
				// create a polyline
				PolylineOptions polylineOption = new PolylineOptions();
				// the z-index
				polylineOption.zIndex(200);
				// the width of the polyline
				polylineOption.width(thikness);
				// set the color of the polyline
				if(route.getStrokecolorId() > 0) {
                    // Only routes with a stroke colour id above 0 get an explicit colour; the
                    // others keep the library's default polyline colour.
                    polylineOption.color(Color.parseColor(route.getStrokeColor().getColorCode()));
                }

				for (RoutePartElement element : RouteHandler.getRouteElementsByPartsId(part.getId())) {
					// add each point to the poly line
					polylineOption.add(new LatLng(element.getLatitude(), element.getLongitude()));
				}

				polylineOptions.add(polylineOption);
			}
			return polylineOptions;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void addPolylinesFromRoutes(List<Route> routes, GoogleMap map) {
		for(Route route : routes) {
			addPolylineFromRoute(route, map);
		}
	}

	public List<Polyline> addPolylineFromRoute(Route route, GoogleMap map) {
		return addPolylineFromRoute(route, map, DEFAULT_POLYLINE_THIKNESS, false);
	}

	public List<Polyline> addPolylineFromRoute(Route route, GoogleMap map, boolean specificRoute) {
		return addPolylineFromRoute(route, map, DEFAULT_POLYLINE_THIKNESS, specificRoute);
	}

	public List<Polyline> addPolylineFromRoute(Route route, GoogleMap map, int thikness) {
		return addPolylineFromRoute(route, map, thikness, false);
	}

	/**
	 * A route that is already cached returns its existing polylines, and the thickness and
	 * specificRoute arguments are then ignored. The specific-route flag is set only when at least
	 * one part is drawn. Nothing is cached when map is null or the options could not be built.
	 */
	public List<Polyline> addPolylineFromRoute(Route route, GoogleMap map, int thikness, boolean specificRoute) {
		if(mRoutePolylineRelation.containsKey(route)) {
			return mRoutePolylineRelation.get(route);
		}

		List<PolylineOptions> polylineOptions = generatePolyLineOptions(route, thikness);
		if(map != null && polylineOptions != null) {
			List<Polyline> polylines = new ArrayList<Polyline>();
			for(PolylineOptions polylineOptions1 : polylineOptions) {
				Polyline p = map.addPolyline(polylineOptions1);
				route.setIsSpecificRoute(specificRoute);
				polylines.add(p);
			}

			mRoutePolylineRelation.put(route, polylines);

			return polylines;
		}

		return null;
	}

	public void addMarkerFromMapMarkerInfo(List<MapMarkerInformation<?>> mapMarkerInfoList, GoogleMap map, Resources resources) {
		addMarkerFromMapMarkerInfo(mapMarkerInfoList, map, resources, true, 0);
	}

	public void addMarkerFromMapMarkerInfo(List<MapMarkerInformation<?>> mapMarkerInfoList, GoogleMap map, Resources resources, boolean addToResource) {
		addMarkerFromMapMarkerInfo(mapMarkerInfoList, map, resources, addToResource, 0);
	}

	public void addMarkerFromMapMarkerInfo(List<MapMarkerInformation<?>> mapMarkerInfoList, GoogleMap map, Resources resources, boolean addToResource, float bearing) {
		for(MapMarkerInformation<?> mapMarkerInfo : mapMarkerInfoList) {
			addMarkerFromMapMarkerInfo(mapMarkerInfo, map, resources, addToResource, bearing);
		}
	}

    /**
     * Routes flagged as specific are never removed here. With an empty keep list every other
     * cached route loses its polylines; otherwise only routes missing from the list do. Removed
     * routes also leave the cache, so adding them again draws them anew.
     */
    public void clearRoutes(List<Route> routesToKeep) {
        Route route = null;

        if(routesToKeep.size() > 0) {
            Enumeration<Route> e = mRoutePolylineRelation.keys();
            while (e.hasMoreElements()) {
                route = e.nextElement();

                if(!route.isSpecificRoute() && !routesToKeep.contains(route)) {
                    for (Polyline polyline : mRoutePolylineRelation.get(route)) {
                        polyline.remove();
                    }

                    mRoutePolylineRelation.remove(route);
                }
            }
        } else {
            Enumeration<Route> e = mRoutePolylineRelation.keys();
            while (e.hasMoreElements()) {
                route = e.nextElement();

                if(!route.isSpecificRoute()) {
                    for (Polyline polyline : mRoutePolylineRelation.get(route)) {
                        polyline.remove();
                    }

                    mRoutePolylineRelation.remove(route);
                }
            }
        }
    }

	/**
	 * The bounds cover the filtered POI positions only; LatLngBounds.Builder.build throws
	 * IllegalStateException when no point was included.
	 */
	public LatLngBounds getGlobalBounds() {
		List<Poi> pois = PoiHandler.getAllPois();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();


		for (Poi poi : pois) {

            //HACK: Only include POIs with positions inside the expected area
			if (poi.getLatitude() > 40 && poi.getLongitude() > 5 && poi.getLongitude() < 40) {
		        builder.include(new LatLng(poi.getLatitude(), poi.getLongitude()));
            }
		}

		return builder.build();
	}

}
