package dk.oblarel.mapdownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.PolygonOptions;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.oblarel.mapdownloader.tileprovider.CombineTileProvider;
import dk.oblarel.mapdownloader.tileprovider.MbTilesProvider;
import dk.oblarel.mapdownloader.tileprovider.OnlineTileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

/**
 * Camera listener that tracks every tile overlay, polygon and marker it adds, so they can be shown
 * or hidden by zoom level and removed again per map area. Each tracked overlay carries its
 * MapInformation as data, and the casts in removeMapOverlays and onCameraChange rely on that.
 */
public class MapDownloader implements GoogleMap.OnCameraChangeListener {
	public static final int RESULT_DO_NOTHING = 200; 
	public static final int RESULT_MAP_REFRESH = 100; 
	public static final String BROADCAST_MAP_REFRESH = "BROADCAST_MAP_REFRESH";	
	private final ArrayList<MapInformation> mMaps;
	private final Activity mContext;
	private Set<String> mDownloadedMapIds;
	private Boolean mAllowOverrideOfDownload;
	private Boolean mOnlineContentEnabled;
	private Boolean mDownloadAllOffline;
	private final ArrayList<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();
	private final ArrayList<Polygon> mPolygonOverlays = new ArrayList<Polygon>();
	private final ArrayList<Marker> mMarkerOverlays = new ArrayList<Marker>();
	private final HashMap<Float, BitmapDescriptor> mMarkerIcons = new HashMap<Float, BitmapDescriptor>();
	private LatLngBounds mAllMapsLatLngBounds;
	private final LatLngBounds.Builder mAllMapsBoundsBuilder = new LatLngBounds.Builder();
	private Polygon mMapPolygon;			
	private GoogleMap mMap;
	public static final int MAP_DOWNLOADER_REQUESTCODE = 1467;
	private ClusteringSettings clusteringSettings;

	
	/**
	 * Creates the map downloader
	 * @param context the activity hosting the map
	 * @param mapsInformation list of maps available for download in the mapdownloader
	 */

	public MapDownloader(Activity context, ArrayList<MapInformation> mapsInformation) {
		this.mMaps = mapsInformation;
		this.mContext = context;
		this.mAllowOverrideOfDownload = false;
		this.mOnlineContentEnabled = false;
		this.mDownloadAllOffline = false;
		initalize();
	}
	
	/**
	 * Creates the map downloader
	 * @param context the activity hosting the map
	 * @param mapsInformation list of maps available for download in the mapdownloader
	 * @param onlineContentEnabled indicates whether or not online content can be streamed or needs to be downloaded
	 */
	public MapDownloader(Activity context, ArrayList<MapInformation> mapsInformation, boolean onlineContentEnabled) {
		this.mMaps = mapsInformation;
		this.mContext = context;
		this.mAllowOverrideOfDownload = false;
		this.mOnlineContentEnabled = onlineContentEnabled;
		this.mDownloadAllOffline = false;
		initalize();
	}
	
	/**
	 * Creates the map downloader
	 * @param context the activity hosting the map
	 * @param mapsInformation list of maps available for download in the mapdownloader
	 * @param onlineContentEnabled indicates whether or not online content can be streamed or needs to be downloaded
	 * @param downloadAllOffline indicates if not downloaded maps should be automatically downloaded
	 */
	public MapDownloader(Activity context, ArrayList<MapInformation> mapsInformation, boolean onlineContentEnabled, boolean downloadAllOffline) {
		this.mMaps = mapsInformation;
		this.mContext = context;
		this.mAllowOverrideOfDownload = true;
		this.mOnlineContentEnabled = onlineContentEnabled;
		this.mDownloadAllOffline = downloadAllOffline;
		initalize();
	}
	
	/**
	 * initalize and starts the mapdownloader.
	 */
	private void initalize() {
		if(IsMinSDKValid()) {
			mDownloadedMapIds = MapsListActivity.readSharedPreferences(mContext);			
			Log.d("MapDownloader", "mAllowOverrideOfDownload: " + mAllowOverrideOfDownload + " mOnlineContentEnabled: " + mOnlineContentEnabled + " mDownloadAllOffline: " + mDownloadAllOffline);
			// Only the four-argument constructor sets this flag. When it is set, the per-map
			// forced-download checks below never run, and only the download of all maps can start,
			// and only when mDownloadAllOffline is true.
			if(mAllowOverrideOfDownload) {
				// Automatic start of download of all not downloaded offline maps
				if(mDownloadAllOffline) {
					OpenDownloadManagerWithMapInformation(mMaps, true);
				}			
			} else {
				for (final MapInformation mapInformation : mMaps) {
					File fileToCheck = new File(mContext.getFilesDir(), mapInformation.getMapId() + ".mbtiles");
					long changeDate = 0;
					try {
						// Locale.ENGLISH lets day and month names parse whatever the device
						// language is. If parsing fails, changeDate stays 0, so the age check
						// never fires and only a missing file forces a download.
						SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
						changeDate = formatter.parse(mapInformation.getChangeDate()).getTime();
					} catch (ParseException e) {
						Timber.e(e.getMessage());
					}
					boolean forceDownload = mapInformation.getForceDownload();
					// A map counts as downloaded only when its id is in the shared-preferences
					// set. Whether the file exists is checked separately.
					boolean mapIdExists = mDownloadedMapIds.contains(mapInformation.getMapId());
					boolean fileExists = fileToCheck.exists();
					
					// force a download when the map is flagged and not downloaded yet,
					// or when the downloaded file is missing or older than the change date
					if((forceDownload && !mapIdExists) || 
						(mapIdExists && ((!fileExists) || (fileToCheck.lastModified() < changeDate) ))) {
						// Neither a dialog nor an activity start is attempted once the hosting
						// activity is finishing.
						if(!mContext.isFinishing()) {
							if(mOnlineContentEnabled) {
								OpenDownloadManagerWithMapInformation(mapInformation, true);
							} else {
								// The dialog cannot be cancelled, so the only way out is OK, which
								// opens the downloader on this map.
								new AlertDialog.Builder(mContext).setTitle(mapInformation.getName()).setCancelable(false).setMessage(R.string.forcedownload_description).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int whichButton) {
								    	OpenDownloadManagerWithMapInformation(mapInformation, true);
								    }}).show();
							}
						}
					}
				}
			}

		}
		
	}
	
	/**
	 * Checks if the current SDK version is supported
	 * @return boolean true if supported, false if not supported.
	 */
	public static boolean IsMinSDKValid() {
		// On API levels below 14, initalize and setMapOverlays do nothing. In that case
		// mDownloadedMapIds is only filled by refreshDownloadedMaps or setMapOverlays.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * Returns the bounds of all the combined downloadable maps included in the mapdownloader as one LatLngBounds
	 * @return LatLngBounds the bounds of the combined maps
	 */
	public LatLngBounds getMapBounds() {
		return mAllMapsLatLngBounds;
	}
	
	/**
	 * Returns the map information
	 * @param mapId the map id of the map which should be returned
	 */

	public MapInformation getMapInformation(String mapId) {
		MapInformation map = null;
		// mapId and every stored id must parse as int, or a NumberFormatException is thrown. Ids
		// are compared as numbers, so "07" matches "7". The first match wins, and null is returned
		// when nothing matches.
		int id = Integer.parseInt(mapId);
		for (int i=0; i<mMaps.size(); i++) {
			MapInformation current = mMaps.get(i);
			if (Integer.parseInt(current.getMapId()) == id) {
				map = current;
				break;
			}
		}
		return map;
	}
	
	public Marker getNearestMarkerOverlay(double latitude, double longitude) {
		Marker nearestMarker = null;
		// The starting limit is 1e9 meters, and the result is null when there are no markers.
		float shortest = 1000000000;
		for (Marker marker : mMarkerOverlays) {
			float distance = distFrom(marker.getPosition().latitude, marker.getPosition().longitude, latitude, longitude);
			if (distance < shortest){
				nearestMarker = marker;
				shortest = distance;
			}
		}
		return nearestMarker;
	}
	
	/**
	 * Haversine distance using the earth radius in miles, converted at 1609 m per mile. For
	 * example, 1 degree of latitude apart gives c ≈ 0.017453, about 69.09 miles, about 111,170 m.
	 */
	public static float distFrom(double lat11, double lng1, double lat22, double lng2) {
		  double earthRadius = 3958.75;
		  double dLat = Math.toRadians(lat22 - lat11);
		  double dLng = Math.toRadians(lng2 - lng1);
		  double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0) +          
		          Math.cos(Math.toRadians(lat11)) * Math.cos(Math.toRadians(lat22)) *          
		          Math.sin(dLng / 2.0) * Math.sin(dLng / 2.0)
		          ;          
		  double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));            
		  double dist = earthRadius * c;
		  
		  int meterConversion = 1609;
		  
		  return Double.valueOf(dist * meterConversion).floatValue();
	}	
		
	/**
	 * Opens the mapdownloader with information about which map should gain focus.
	 * @param map the map which should be focused in the mapdownloader
	 * @param forceDownload
	 */
	public void OpenDownloadManagerWithMapInformation(MapInformation map, Boolean forceDownload) {
		// With an empty map list a toast is shown instead. With a null map, neither a selection
		// nor a FORCEDOWNLOAD_EXTRA is sent.
		if(!mMaps.isEmpty()) {
			Intent downloadMaps = new Intent(mContext, MapsListActivity.class);
		    downloadMaps.putParcelableArrayListExtra("MAPS_INFORMATION_EXTRA", mMaps);
			if(map != null) {
				downloadMaps.putExtra("SELECTEDMAP_INFORMATION_EXTRA", map);
				downloadMaps.putExtra("FORCEDOWNLOAD_EXTRA", forceDownload);
			}
			mContext.startActivityForResult(downloadMaps, MAP_DOWNLOADER_REQUESTCODE);
		} else {
			Toast.makeText(mContext, R.string.no_maps_available, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the mapdownloader to download all maps.
	 * @param maps the maps
	 * @param forceDownload
	 */
	public void OpenDownloadManagerWithMapInformation(List<MapInformation> maps, Boolean forceDownload) {
		// The intent always carries the full mMaps list together with the DOWNLOADED_ALL_MAPS
		// flag.
		if(!mMaps.isEmpty()) {
			Intent downloadMaps = new Intent(mContext, MapsListActivity.class);
		    downloadMaps.putParcelableArrayListExtra("MAPS_INFORMATION_EXTRA", mMaps);
			
			downloadMaps.putExtra("DOWNLOADED_ALL_MAPS", true);
			downloadMaps.putExtra("FORCEDOWNLOAD_EXTRA", forceDownload);
			mContext.startActivityForResult(downloadMaps, MAP_DOWNLOADER_REQUESTCODE);
		} else {
			Toast.makeText(mContext, R.string.no_maps_available, Toast.LENGTH_SHORT).show();
		}
	}	
	
	/**
	 *Used to refresh the list of downloaded maps if a new download have been performed
	 */
	public void refreshDownloadedMaps() {
		mDownloadedMapIds = MapsListActivity.readSharedPreferences(mContext);		
	}
	
	/**
	 * Opens the mapdownloader
	 */
	public void OpenDownloadManagerWithMapInformation(MapInformation map) {
		OpenDownloadManagerWithMapInformation(map, false);
	}
	
	/**
	 * Opens the mapdownloader
	 */
	public void OpenDownloadManager() {
		OpenDownloadManagerWithMapInformation(null);
	}
	
	/**
	 * Sets up the map overlays
	 * @param map GoogleMap map
	 * @param showDownloadableMapAreas boolean indicating if the downloadable map areas should be drawn on the map (only applicable if map is offline)
	 * @param clusterEnabled boolean indicating if markers overlay should be clustered
	 * @param clusterLabel String to prepend cluster count
	 * @param mapInformation MapInformation to setup
	 */	
	public void setMapOverlays(GoogleMap map, boolean showDownloadableMapAreas, boolean clusterEnabled, String clusterLabel, MapInformation mapInformation) {
		if(map != null && mapInformation != null) {
			// Old overlays for this area are removed first, so repeated calls do not stack
			// duplicates. Preferences are then re-read, so a download that just finished is drawn
			// as downloaded.
			removeMapOverlays(mapInformation);
			mDownloadedMapIds = MapsListActivity.readSharedPreferences(mContext);									
			
			mMap = map;
			setupMapMarkerClustering(clusterEnabled, clusterLabel);					
			// This replaces any camera change listener set earlier on the map.
			mMap.setOnCameraChangeListener(this);

			if(IsMinSDKValid()) {
				TileOverlay tileOverlay;
				
				// Bounds of all map areas drawn
				LatLngBounds.Builder all = mAllMapsBoundsBuilder;
				
				// Draw the online map if the map is online
				if(mapInformation.isOnline() && !mDownloadedMapIds.contains(mapInformation.getMapId())) {
					TileOverlayOptions opts = new TileOverlayOptions();
					opts.data(mapInformation);
					opts.fadeIn(true);
					
					opts.tileProvider(new OnlineTileProvider(mapInformation.getOnlineUrl())).zIndex(1.0f);
					tileOverlay = map.addTileOverlay(opts);
					mTileOverlays.add(tileOverlay);
				}

				// Draw the downloadable map areas
				if (mapInformation.isDownloadable() && !mDownloadedMapIds.contains(mapInformation.getMapId()) && showDownloadableMapAreas && mapInformation.getAreaPoints() != null && !mapInformation.getAreaPoints().isEmpty()) {
					Polygon polygon = map.addPolygon(new PolygonOptions().addAll(mapInformation.getAreaPoints()).zIndex(100).strokeColor(mContext.getResources().getColor(R.color.map_polygon_stroke_color)).strokeWidth(mContext.getResources().getInteger(R.integer.map_polygon_border_stroke_width)).fillColor(mContext.getResources().getColor(R.color.map_not_downloaded_polygon_fill_color)));					
					polygon.setData(mapInformation);
					mPolygonOverlays.add(polygon);		
					
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (LatLng coordinate : mapInformation.getAreaPoints()) {
						builder.include(coordinate);
						all.include(coordinate);
					}					
					LatLngBounds mPolygonBounds = builder.build();
								
					// draw a marker in the center of the polygon
					LatLng polyCenter = mPolygonBounds.getCenter();
					
					// cluster group -1 keeps the marker out of clustering
				    Marker downloadMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_download)).position(polyCenter).clusterGroup(-1).flat(true).data(mapInformation).anchor(0.5f, 0.5f).title(String.format(mContext.getResources().getString(R.string.map_download_text), mapInformation.getName())).snippet(mapInformation.getSize() + " MB"));								
					downloadMarker.setData(mapInformation);				
					mMarkerOverlays.add(downloadMarker);
				}
									
				// Draw the downloaded map if present
				if(mDownloadedMapIds.contains(mapInformation.getMapId())) {
					mMapPolygon = map.addPolygon(new PolygonOptions().addAll(mapInformation.getAreaPoints()).strokeColor(mContext.getResources().getColor(R.color.map_polygon_stroke_color)).strokeWidth(mContext.getResources().getInteger(R.integer.map_polygon_border_stroke_width)).fillColor(mContext.getResources().getColor(R.color.map_downloaded_polygon_fill_color)));
					mMapPolygon.setData(mapInformation);
					
					mPolygonOverlays.add(mMapPolygon);
					
					TileOverlayOptions opts = new TileOverlayOptions();
					opts.data(mapInformation);
					boolean visibleAddDone = false;
					// If the MbTilesProvider constructor throws, visibleAddDone stays false and
					// the CombineTileProvider is used instead.
					if(mapInformation.isMbTiles()) {
						File mbtiles = new File(mContext.getFilesDir(), mapInformation.getMapId()  + ".mbtiles");
						try {
							opts.tileProvider(new MbTilesProvider(mbtiles)).zIndex(100);
							visibleAddDone = true;
						} catch(Exception e) {
							// falls back to the CombineTileProvider below
						}
					}
					if(!visibleAddDone) {
						opts.fadeIn(true);
						opts.tileProvider(new CombineTileProvider(mapInformation, mContext)).zIndex(100);
					}
					for (LatLng coordinate : mapInformation.getAreaPoints()) {
						all.include(coordinate);
					}
					tileOverlay = map.addTileOverlay(opts);
					mTileOverlays.add(tileOverlay);
				}
				try {
					// The builder keeps the areas of every map set up so far, so the bounds cover
					// them all. build throws while no point was included, and the bounds then
					// collapse to a single point at 0,0.
					mAllMapsLatLngBounds = all.build();
				} catch(Exception e) {
					LatLng zero = new LatLng(0d, 0d);
					mAllMapsLatLngBounds = new LatLngBounds(zero, zero);
				}
			}
		}
	}

	private void setupMapMarkerClustering(boolean clusterEnabled, String clusterLabel) {		
		if (clusterEnabled){
			int minMarkers = mContext.getResources().getInteger(R.integer.clustering_minMarkersCount);
			clusteringSettings = new ClusteringSettings().enabled(clusterEnabled).minMarkersCount(minMarkers).clusterSize(mContext.getResources().getDimension(R.dimen.ame_default_radius_size)).addMarkersDynamically(true).clusterOptionsProvider(new CultureRunClusterOptionsProvider(mContext.getResources(),clusterLabel));		
			mMap.setClustering(clusteringSettings);
		}							
	}

	/**
	 * Points are compared exactly and in order, so the same area listed in another order or from
	 * another start point counts as different. A null list never matches.
	 */
	private static boolean areLatLngListsEqual(List<LatLng> firstList, List<LatLng> secondList) {
	  if ((firstList == null) || (secondList == null)) {
	     return false;
	  }
	  if (firstList.size() != secondList.size()) {
	     return false;
	  }

	  // Check each element
	  for (int index = 0; index < firstList.size(); index++) {
	     LatLng firstLatlng = firstList.get(index);
	     LatLng secondLatlng = secondList.get(index);
	     if (firstLatlng.latitude != secondLatlng.latitude || firstLatlng.longitude != secondLatlng.longitude) {
	    	 return false;
	      }
	  }

	  return true;
	}
	
	/**
	 * Removes the overlays from the map view
	 */	
	public void removeMapOverlays(MapInformation mapInformation) {
		List<Polygon> removePolygonList = new ArrayList<Polygon>();
		for (Polygon currentPolygon : mPolygonOverlays) {
			MapInformation data = (MapInformation) currentPolygon.getData();
			if (areLatLngListsEqual(mapInformation.getAreaPoints(), data.getAreaPoints())) {
				currentPolygon.remove();
				removePolygonList.add(currentPolygon);
			}
		}
		
		mPolygonOverlays.removeAll(removePolygonList);
	
		List<TileOverlay> removeTileList = new ArrayList<TileOverlay>();
		for (TileOverlay tileOverlay : mTileOverlays) {
			MapInformation data = (MapInformation) tileOverlay.getData();
			if (areLatLngListsEqual(mapInformation.getAreaPoints(), data.getAreaPoints())) {
				tileOverlay.remove();
				removeTileList.add(tileOverlay);
			}
		}
		
		mTileOverlays.removeAll(removeTileList);
		
		List<Marker> removeMarkerList = new ArrayList<Marker>();
		for (Marker marker : mMarkerOverlays) {
			MapInformation data = (MapInformation) marker.getData();
			if (areLatLngListsEqual(mapInformation.getAreaPoints(), data.getAreaPoints())) {
				marker.remove();
				removeMarkerList.add(marker);
			}
		}
		
		mMarkerOverlays.removeAll(removeMarkerList);
	}	
	
	/**
	 * 
	 * Retrieves the downloadable MapInformation for the maps overlay clicked
	 */
	public MapInformation getNotDownloadedMapInformationThatIncludesLatLng(LatLng latLng){
		// The test uses the rectangular bounds of the area points, not the polygon itself, so a
		// point in a corner of the box also matches. The first map in mMaps order wins. build
		// throws for a map with no area points.
		for (MapInformation currentMapInfo : mMaps) {		
			if(!mDownloadedMapIds.contains(currentMapInfo.getMapId())) {
				LatLngBounds.Builder builder = LatLngBounds.builder();
				List<LatLng> areaPoints = currentMapInfo.getAreaPoints();
				for (LatLng point : areaPoints) {
					builder.include(point);
				}
				LatLngBounds mPolygonBounds = builder.build();
				if(mPolygonBounds.contains(latLng)) {
					return currentMapInfo;
				}
			}
		}
		return null;
	}	
	
	/**
	 * Decodes the drawable resource and scales it by the factor for the given zoom level.
	 */
	public Bitmap scaleImageByScaleFactor(int res, float zoomLevel) {
		// If scaling throws, the unscaled bitmap is returned. For example, a 100 px icon at zoom
		// 13.2 gets factor 1.6 and becomes 160 px.
		double factor = getScaleFactor(zoomLevel);		
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), res);
		
		try {
			bm = Bitmap.createScaledBitmap(bm, (int)((bm.getWidth()*factor)), (int)(bm.getHeight()*factor), true);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return bm;
	}
	
	/**
	 * Gets called when the camera view is changed. The method is responsible for hiding the overlays when zooming out and showing markers at the
	 * correct zoom levels.
	 */
	@Override
	public void onCameraChange(CameraPosition pos) {
		int minZoomMarkers = mContext.getResources().getInteger(R.integer.min_zoom_marker_level);
		boolean resizeMarkerIcons = mContext.getResources().getBoolean(R.bool.resize_MarkerIcons_by_zoom);
		// A resource value of 0 or less turns this zoom rule off.
		if(minZoomMarkers > 0) {
			// Icons are cached per whole zoom level but scaled by the exact zoom of the first
			// visit. Zoom 10.0 gives factor 1 and 10.5 gives 1.4, so the icon cached for level 10
			// depends on which of them came first.
			float floor = (float)Math.floor(pos.zoom);
			if(resizeMarkerIcons && !mMarkerIcons.containsKey(floor)) {
				BitmapDescriptor scaledIcon = BitmapDescriptorFactory.fromBitmap(scaleImageByScaleFactor(R.drawable.ic_download, pos.zoom));
				mMarkerIcons.put(floor, scaledIcon);
			}		
			
			for (Marker marker : mMarkerOverlays) {
				MapInformation data = (MapInformation) marker.getData();
				if(data.isOnline()) {
					// Markers of online maps show only between the minimum zoom and 12, both
					// exclusive.
					marker.setVisible(pos.zoom > minZoomMarkers && pos.zoom  < 12);	
				} else {
					marker.setVisible(pos.zoom > minZoomMarkers);
				}
				
				if(resizeMarkerIcons) {
					// The info window state is read before the icon swap and the window is shown
					// again after it, so an open window stays open.
					boolean isInfoWindowVisible = marker.isInfoWindowShown();
					marker.setIcon(mMarkerIcons.get(floor));
					if (isInfoWindowVisible){
						marker.showInfoWindow();
					}
				}				
			}
		}
		int minZoomTileOverlays = mContext.getResources().getInteger(R.integer.min_zoom_tileoverlay_level);
		if(minZoomTileOverlays > 0) {
			for (TileOverlay tileOverlay : mTileOverlays) {
				tileOverlay.setVisible(pos.zoom > minZoomTileOverlays);
			}
		}
		int minZoomPolygon = mContext.getResources().getInteger(R.integer.min_zoom_polygon_level);
		if(minZoomPolygon > 0) {
			for (Polygon polygon : mPolygonOverlays) {
				polygon.setVisible(pos.zoom > minZoomPolygon);
			}
		}

		int maxZoom = mContext.getResources().getInteger(R.integer.max_zoom_level);
		// With max 16, zoom 17.0 triggers and animates to 16.6, while 16.9 does not trigger. 16.6
		// floors to 16, so the animation does not trigger this branch again.
		if (maxZoom > 0 && Math.floor(pos.zoom) > maxZoom) {
			// move back to just above the max zoom level
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos.target, maxZoom + 0.6f));
		}
		
		int minZoom = mContext.getResources().getInteger(R.integer.min_zoom_level);
		// With min 5, zoom 4.9 animates to 5.6. 5.6 floors to 5, which is not below 5, so it does
		// not retrigger.
		if (minZoom > 0 && Math.floor(pos.zoom) < minZoom) { 
			// move back to just above the min zoom level
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos.target, minZoom + 0.6f)); 
		}
		
		if (mMapPolygon != null) {
			int fillTreshold = mContext.getResources().getInteger(R.integer.map_polygon_fill_color_treshold);
		
			if (Math.floor(pos.zoom) < fillTreshold) {
				// Below the threshold the fill is the bitwise AND of the two color ints, channel
				// by channel, alpha included.
				mMapPolygon.setFillColor(mContext.getResources().getColor(R.color.map_polygon_color_below_max) & mContext.getResources().getColor(R.color.map_polygon_color));
			} else  {
				mMapPolygon.setFillColor(mContext.getResources().getColor(R.color.map_polygon_color));
			}				
		}		
	}
	/**
	 * All thresholds are strict. Zoom exactly 10 returns 1, 10.01 returns 1.4, and any zoom of 6
	 * or below returns 0.2.
	 */
	public static double getScaleFactor(float zoomLevel) {
		if(zoomLevel > 14) {			
			return 1.8;
		} else if(zoomLevel > 12) {			
			return 1.6;
		} else if(zoomLevel > 11) {			
			return 1.5;
		} else if(zoomLevel > 10) {			
			return 1.4;
		} else if(zoomLevel > 9) {			
			return 1;
		} else if(zoomLevel > 8) {			
			return 0.9;
		} else if(zoomLevel > 7) {			
			return 0.5;
		} else if(zoomLevel > 6) {			
			return 0.3;
		}
		return 0.2;
	}
}
