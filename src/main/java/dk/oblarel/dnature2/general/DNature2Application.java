/*
 * Application singleton that sets up the app's shared services in onCreate: crash reporting,
 * analytics, the geofencing client, a proximity broadcast receiver, the image loader and the
 * databases. Other code reaches it through getInstance and asks it for the current location and
 * for handlers, some of which are created lazily on first request. Narratives with a nonzero
 * distance become circular geofences around their initial POI; the system reports transitions for
 * them through a cached PendingIntent that targets the geofence service. It also keeps a list of
 * current narrative ids without duplicates.
 */
package dk.oblarel.dnature2.general;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.androidmapsextensions.GoogleMap;
import com.crashlytics.android.Crashlytics;
import com.dopanic.panicarkit.lib.PARApplication;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.db.DatabaseHandler;
import dk.oblarel.dnature2.db.UserDatabaseHandler;
import dk.oblarel.dnature2.handlers.FilterHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.helpers.GeofenceRegistrationService;
import dk.oblarel.dnature2.helpers.ProximityAlertReciever;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.models.NarrativPoi;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DNature2Application extends PARApplication implements
        GoogleMap.OnMyLocationChangeListener {

	private static final String TAG = DNature2Application.class
			.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null before then; static helpers that call
     * getInstance depend on this order.
     */
    private static DNature2Application _instance;

	//// GEOFENCE ////
	private Location mCurrentLocation;
	/**
	 * Created in onCreate; startGeofencing and stopGeoFencing use it, so they must run after
	 * onCreate.
	 */
	private GeofencingClient geofencingClient;
	private GeofencingRequest geofencingRequest;
    /**
     * Cached so that registering and removing geofences use the same PendingIntent;
     * removeGeofences only removes the fences registered with a matching intent.
     */
    private PendingIntent pendingIntentGeo;

	// Message handler and listener
	Messenger mService = null;
	/**
	 * doUnbindService unbinds only while this is true, then clears it so a second call does
	 * nothing.
	 */
	boolean mIsBound;

	/**
	 * Narrative ids; addCurrentNarrative keeps each id at most once.
	 */
	private ArrayList<Integer> mCurrentNarratives = new ArrayList<>();

	// DATABASES
	private DatabaseHandler mDatabaseHandler;
	private UserDatabaseHandler mUserDatabaseHandler;
	private FilterHandler mFilterHandler;
	private GoogleAnalyticsHandler mGoogleAnalyticsHandler;

	/**
	 * mService holds a Messenger while the service is connected and is reset to null on
	 * disconnect. getFilterHandler passes whatever value it holds at the first call.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      mService = new Messenger(service);
    }

    public void onServiceDisconnected(ComponentName className) {
      mService = null;
    }
  };

    public static DNature2Application getInstance(){
        return _instance;
    }


	/**
	 * Returns the location last pushed by the map listener. If there is none yet, it queries the
	 * LocationManager once and caches the result. The result can be null when neither location
	 * permission is granted or the system has no last fix; a null result is retried on the next
	 * call.
	 */
	public Location getCurrentLocation() {
		if (mCurrentLocation != null) {
			return mCurrentLocation;
		} else {
			LocationManager locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria c = new Criteria();
			// With enabledOnly set to false, the best provider may be one that is currently
			// switched off, whose last known location can be stale or null.
			String provider = locationManager.getBestProvider(c, false);
			if (ContextCompat.checkSelfPermission(
					this, Manifest.permission.ACCESS_FINE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(
							this, Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
				mCurrentLocation = locationManager.getLastKnownLocation(provider);
			}
		}
		return mCurrentLocation;
	}


  void doUnbindService() {
    if (mIsBound) {
      // Detach our existing connection.
      unbindService(mConnection);
      mIsBound = false;
    }
  }

  @Override
	public String setApiKey() {
		return getString(R.string.panicar_api_key);
	}

	@Override
	public void onCreate() {
		// PARApplication's own setup runs first, before this class sets anything up.
		super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Set before the handlers below are built, so code that they run can already reach the
        // application through getInstance.
        _instance = this;

		mGoogleAnalyticsHandler =
				GoogleAnalyticsHandler.getInstance(this);

		geofencingClient = LocationServices.getGeofencingClient(this);

		// The receiver listens for the action string taken from resources; senders must broadcast
		// with that exact action.
		registerReceiver(new ProximityAlertReciever(), new IntentFilter(getString(R.string.proximity_intent_action)));
		Log.d(TAG, "Created and registered ProximityAlertReciever.");

		// Setup Image Loader
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.showImageOnFail(R.drawable.image_failed_placeholder)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		// Images are cached in memory, the target view is cleared before each load, failures show
		// a placeholder image, and loaded images fade in over 500 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.build();

		// ImageLoader must be initialised before any image is displayed through it.
		ImageLoader.getInstance().init(config);

		// SETUP DATABASK
		startDatabaseHandler();

		startUserDatabaseHandler();

	}

	/**
	 * Created eagerly from onCreate, so getDatabaseHandler returns null only before onCreate;
	 * calling this again replaces the handler.
	 */
	public void startDatabaseHandler() {
		mDatabaseHandler = new DatabaseHandler(this);
	}

	/**
	 * Initialises UserDataHandler; the UserDatabaseHandler returned by getUserDatabaseHandler is
	 * created separately and lazily.
	 */
	public void startUserDatabaseHandler() {
		UserDataHandler.initialize(this);
	}

	@Override
	public void onMyLocationChange(Location location) {
		mCurrentLocation = location;
	}

	public DatabaseHandler getDatabaseHandler() {
		return mDatabaseHandler;
	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public UserDatabaseHandler getUserDatabaseHandler() {
		if (mUserDatabaseHandler == null) {
			mUserDatabaseHandler = new UserDatabaseHandler(this);
		}

    return mUserDatabaseHandler;
  }

	/**
	 * Created on first request with the mService value at that moment, which is null if the
	 * service is not connected yet.
	 */
	public FilterHandler getFilterHandler() {
		if (mFilterHandler == null) {
			mFilterHandler = new FilterHandler(this, mService);
		}

		return mFilterHandler;
	}


	public void initialiseGeofences(List <Narrativ> narrativs) {
		startGeofencing(narrativs);
	}

	private void startGeofencing(List <Narrativ> narrativs){
		Timber.d("Start geofencing monitoring call");

        // The first call creates the PendingIntent; later calls get the cached one.
        pendingIntentGeo = getGeofencePendingIntent();

        // The fence list is built here for the emptiness check and again for the request. When no
        // narrative has a nonzero distance, nothing is sent to the client.
        if(getGeofence(narrativs).size() != 0) {

            // INITIAL_TRIGGER_ENTER makes the system report an enter transition at registration if
            // the device is already inside a fence.
            geofencingRequest = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(getGeofence(narrativs))
                    .build();

            // Only fine location permission is checked; without it the fences are skipped silently
            // and nothing is logged.
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {

                geofencingClient.addGeofences(geofencingRequest, pendingIntentGeo)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Timber.d("Successfully Geofencing Connected");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Timber.d("Failed to add Geofencing " + e.getStackTrace());
                            }
                        });
            }
        }
	}

	@NonNull
	private List<Geofence> getGeofence(List<Narrativ> narrativs) {
		List<Geofence> mGeofenceList = new ArrayList<>();

		for (Narrativ narrativ : narrativs) {
			if (narrativ.getDistance() != 0) {
				NarrativPoi initialNarrativPoi =
						narrativ.getInitialNarrativPoi();
				try {
					mGeofenceList.add(new Geofence.Builder()
							.setCircularRegion(
									initialNarrativPoi.getLatitude(),
									initialNarrativPoi.getLongitude(),
									narrativ.getDistance()
							)
							.setRequestId(String.valueOf(narrativ.getId()))
							.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
									Geofence.GEOFENCE_TRANSITION_DWELL |
									Geofence.GEOFENCE_TRANSITION_EXIT)
							.setExpirationDuration(Geofence.NEVER_EXPIRE)
							.setLoiteringDelay(30000)
							.build()
					);
				} catch (IllegalArgumentException e) {
					Timber.e(e.fillInStackTrace().toString());
				}
			}
		}

		return mGeofenceList;
	}

    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT, so repeated creation for the same service
     * intent yields the same PendingIntent with its extras refreshed. This method does not store
     * the result itself; its callers assign it to pendingIntentGeo.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (pendingIntentGeo != null) {
            return pendingIntentGeo;
        }
        Intent intent = new Intent(this, GeofenceRegistrationService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

    /**
     * Removes every fence registered with the cached PendingIntent; the success and failure
     * listeners only log.
     */
    private void stopGeoFencing(){
        pendingIntentGeo = getGeofencePendingIntent();

        geofencingClient.removeGeofences(pendingIntentGeo).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                    Timber.d("Stop geofencing");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Timber.d("Not stop geofencing");
            }
        });
    }


    public List<Integer> getCurrentNarratives(){
		return mCurrentNarratives;
	}

	/**
	 * The contains check keeps ids unique, so adding the same narrative twice leaves a single
	 * entry.
	 */
	public void addCurrentNarrative(Integer narrativId){
		if(!mCurrentNarratives.contains(narrativId)) {
			mCurrentNarratives.add(narrativId);
		}
	}

	/**
	 * Because the argument is an Integer, List.remove(Object) runs and removes by value: with [5,
	 * 2], removing 2 leaves [5] rather than removing index 2.
	 */
	public void removeCurrentNarrative(Integer narrativId){
		mCurrentNarratives.remove(narrativId);
	}

	@Override
	public void onTerminate() {
		Timber.d("onTerminate()");

		// Unbind from the service
		doUnbindService();

		super.onTerminate();
	}


}
