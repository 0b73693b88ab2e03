package dk.oblarel.dnature2.sensors;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import dk.oblarel.dnature2.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal sensor service.
 *
 * @todo: support GPS update intervals/preferences (e.g. to reduce power consumption)
 */
public final class SensorService extends Service implements ISensorMsg, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Upper bound for the sensor sample counters before they are wrapped.
     */
    private static final int MAXSAMPLECOUNTER = 65536;
    /**
     * Message to client carrying a compass update.
     */
    public final static int MSG_CLIENT_COM_UPDATE = 2;
    /**
     * Message to client carrying a location update.
     */
    public final static int MSG_CLIENT_LOC_UPDATE = 1;
    /**
     * Stops logging and the service if asked + no clients attached.
     */
    public final static int MSG_KILLSELF = 3;
    /**
     * Message from client asking to be registered.
     */
    public final static int MSG_REGISTER = 1;
    /**
     * Message from client asking to be unregistered.
     */
    public final static int MSG_UNREGISTER = 2;
    final static String TAG = "Nature/SensorService";
    protected SensorSelector.CompassType mCompassType;
    /**
     * The handler receives incoming messages from clients.
     */
    private Handler mHandler;
    /**
     * Messenger handed to clients when they bind; delivers their messages to {@code mHandler}.
     */
    private Messenger mIncomingMessenger;
    /**
     * List of connected clients.
     */
    private ArrayList<Messenger> mClients;
    /**
     * Keeps the CPU awake while the service is active.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Used by the fused location provider API to provide location updates.
     */
    private LocationListener mFusedLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged");
            // mClients is only null before onCreate has run; events that early are dropped, and
            // the missing client is logged at most once per registration.
            if (mClients == null) {
                warnAboutMissingClient("onLocationChanged");
                return;
            }
            // The last fix is kept so that a client registering later gets a position at once (see
            // handleRegister), without waiting for the next update.
            mCurrentLocation = location;
            sendLocationToClient(mCurrentLocation);
            // @fixme we need to add more events here, e.g.
            //  * bearing
            //  * status (what is that?)
        }
    };
    /**
     * Needed for the Google api.
     */
    private GoogleApiClient apiClient;
    /**
     * Set when a client registers; cleared after warning once about a missing client.
     */
    private boolean mWarnAboutNoClient;
    /**
     * Used to send updates to client.
     */
    private Location mCurrentLocation;
    /**
     * {@code true} while GPS updates are enabled.
     */
    protected boolean mGpsActive;
    /**
     * {@code true} while compass sensors are enabled.
     */
    protected boolean mCompassActive;
    /**
     * Provides information about what to enable/disable (compass and/or GPS).
     */
    private SensorSelector mSensorSelector;
    /**
     * The delay (in milliseconds) this service waits before shutting down after a client unregisters.
     */
    private long mShutdownDelay;
    /**
     * Set if the hardware seems to support a rotation vector sensor.
     */
    protected boolean mHasRotationVectorSensor;

    /**
     * Callback for sensor listeners.
     */
    private SensorEventListener mSensorEventListener = null;

    /**
     * The sampling period passed when registering the movement sensors.
     */
    protected int mMovementUpdateFreq;

    /**
     * The number of milliseconds between GPS updates.
     */
    protected int mGpsUpdateFreqInMs;

    /**
     * Minium distance in meters between GPS position updates.
     */
    protected int mMinDistanceInM;

    /**
     * Set if we are forcing the use of fallback (ancient) sensors - useful for debugging.
     */
    protected boolean mForceFallbackSensors;

    /**
     * Remap direction or orientation coordinates, this method is to be used in the
     * sensor event callback methods.
     *
     * @param inMatrix  The orientation or direction inMatrix that needs to be remapped.
     * @param outMatrix The remapped outMatrix.
     */
    private void remapCoordinatesAccordingToCompassMode(float[] inMatrix, float[] outMatrix) {
        // mCompassType is read on every sensor event, so a change made in handleRegister takes
        // effect on the next reading. For NONE, outMatrix is left as it was. outMatrix must be at
        // least as long as inMatrix.
        switch (mCompassType) {
            case COMPASS_2D: {
                // Copy the input inMatrix to the output.
                System.arraycopy(inMatrix, 0, outMatrix, 0, inMatrix.length);
                break;
            }
            case COMPASS_3D: {
                // Remap any axis:
                // @fixme: batter support of more complex roll and pitch movements.
                SensorManager.remapCoordinateSystem(inMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, outMatrix);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Send the compass azimuth to the client.
     *
     * @param azimuth The azimuth (direction = degree) to send.
     */
    private void sendCompassToClient(int azimuth) {
        // Is this ok design? It is pretty inefficient to traverse the entire
        // client list on ALL updates. On the other hand, the list will often be
        // empty or have one client item. I think it is safe to assume that the
        // number of clients is NEVER above 5 or so (in this type of application
        // ). This is really a question about what is most efficient, using one
        // timer (per client) or just one timer.
        // Iterate the client list.
        for (int clientToSendIndex = mClients.size() - 1; clientToSendIndex >= 0; clientToSendIndex--) {
            // Send data as an Integer.
            try {
                // Each client gets its own Message and Bundle. arg1 and arg2 are always 0; clients
                // must read the azimuth from the bundle.
                Message message = Message.obtain(null, MSG_CLIENT_COM_UPDATE, 0, 0);
                Bundle bundle = new Bundle();

                bundle.putInt(SensorService.ClientData.DIRECTION_AZIMUTH, azimuth);
                message.setData(bundle);

                // RemoteException means the client's process is gone. Removing it at the current
                // index is fine because the loop runs from the end.
                mClients.get(clientToSendIndex).send(message);
            } catch (RemoteException e) {
                // If we get here, the client is dead, and we should remove it
                // from the list.
                mClients.remove(clientToSendIndex);
            }
        }
    }

    private synchronized void sendLocationToClient(Location location) {
        // The loop runs from the last index down, so removing a dead client does not shift the
        // clients still to be visited.
        for (int clientToSendIndex = mClients.size() - 1; clientToSendIndex >= 0; clientToSendIndex--) {
            try {
                // The client is created when connected (see handleRegister).
                Message message = Message.obtain(null, MSG_CLIENT_LOC_UPDATE, 0, 0);
                Bundle bundle = new Bundle();

                // The Location goes in as a Parcelable under ClientData.LOCATION. It may cross a
                // process boundary, so clients receive their own instance.
                bundle.putParcelable(SensorService.ClientData.LOCATION, location);
                message.setData(bundle);

                mClients.get(clientToSendIndex).send(message);
            } catch (RemoteException e) {
                // If e.g. the UI is not connected.
                mClients.remove(clientToSendIndex);
                Log.d(TAG, "GPS position update not sent to client.", e);
            }
        }
    }

    @Override
    public void handleRegister(Message inMsg) {
        // This re-arms the one-time warning in warnAboutMissingClient.
        mWarnAboutNoClient = true;
        // replyTo is the only handle on the client. Updates go to it, and handleUnRegister removes
        // by it. Registering the same messenger twice adds it twice, and one unregister removes
        // only the first entry.
        mClients.add(inMsg.replyTo); // Add client to list of users.
        Log.d(TAG, "mClientCount = " + mClients.size());

        // Should we enable GPS provider?
        mSensorSelector = (SensorSelector) inMsg.getData().getParcelable("SENSORSELECTOR");
        // mGpsActive stops a second client from connecting the API client again.
        if (mSensorSelector.supportsGps() && !mGpsActive) {
            setupGps();
        }
        if (mSensorSelector.supportsCompass()) {
            // Check if the user has changed compass type, if so, warn about it.
            // This is a bit clumsy, since the sensor selector is used both for
            // selecting compass and GPS modes.
            if (mCompassType != mSensorSelector.getCompassType()) {
                Log.d(TAG, "Changing compass mode from " + mCompassType.toString() + " to " + mSensorSelector.getCompassType().toString());
            }
            // All clients share one compass type, so the latest registration decides it for
            // everyone.
            mCompassType = mSensorSelector.getCompassType();
            if (mCompassType == SensorSelector.CompassType.NONE) {
                // This is thrown on the handler thread after the client has already been added to
                // mClients.
                throw new UnsupportedOperationException("Compass is enabled, but CompassType.NONE is used as compass type. This is unsupported behaviour.");
            }
            // Should we enable compass sensor(s)?
            if (!mCompassActive) {
                // If the compass is already running, the existing listener is kept. Only
                // mCompassType changes, and it is picked up on the next event.
                setupCompass();
            }
        }
        Log.d(TAG, "Registered client (GPS=" + mSensorSelector.supportsGps() + ", compass=" + mSensorSelector.supportsCompass() + " type = " + mCompassType.toString() + ")");
        // Send the current location to the client.
        Location location = mCurrentLocation;
        // Clients that register before any fix arrives get nothing here; they receive the first
        // update from the listener.
        if (location != null) {
            Log.d(TAG, "Sending location to client..");
            sendLocationToClient(location);
        }
    }

    @Override
    public synchronized void handleUnRegister(Message inMsg) {
        Log.d(TAG, "Unregister client: " + inMsg.replyTo.toString());
        mClients.remove(inMsg.replyTo);
        Log.d(TAG, "Unregister - mClientCount = " + mClients.size());

        // We might want to close down, i.e. if there are no more registered UI components
        Message killSelfMsg = Message.obtain(null, SensorService.MSG_KILLSELF);
        // replyTo is null because this message comes from the service itself, not from a client.
        killSelfMsg.replyTo = null;
        // Shut down after a short delay; a client registering in the meantime
        // keeps the service running.
        mHandler.sendMessageDelayed(killSelfMsg, mShutdownDelay);
    }

    @Override
    public synchronized void handleKillSelf(Message inMsg) {
        Log.d(TAG, "Kill self (timeout).");
        // The handler already checked isClientAttached; this check holds for direct callers too.
        // If a client is attached, this request is dropped, and the next unregister schedules a
        // new one.
        if (mClients.size() == 0) {
            Log.d(TAG, "Asked to shutdown.");
            disconnectGps();
            disconnectCompass();
            // onDestroy follows and calls both disconnect methods again. disconnectGps returns
            // early by then because mGpsActive is already false.
            stopSelf();
        } else {
            // @fixme: do we need to handle that case?
            Log.d(TAG, "Asked to shutdown, but client is attached. Abort.");
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so sensor and location
        // callbacks keep arriving while the service is started. Later starts keep the one lock
        // that onDestroy releases.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "logging service lock");
            wakeLock.acquire();
            Log.d(TAG, "Acquired WakeLock");
        }
        // We want this service to continue running until it is explicitly stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O, a service started with startForegroundService must call startForeground
        // soon after. The notification needs a channel, which is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getString(R.string.notification_channel_id);
            String channelName = getString(R.string.notification_channel_name);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setContentTitle("").setContentText("").build();
            // The notification id passed to startForeground must not be 0.
            startForeground(1, notification);
        }

        // Create API client for fused location provider.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // Initialize default values.
        mGpsActive = false;
        mCompassActive = false;
        // NONE until a client registers with compass support; handleRegister sets the actual type.
        mCompassType = SensorSelector.CompassType.NONE;
        mHasRotationVectorSensor = false;
        // FIXME: Should be read from settings / preferences.
        mShutdownDelay = 5;
        mGpsUpdateFreqInMs = 1000;
        // With a smallest displacement of 1 m, the provider suppresses updates for movement under
        // 1 m, even when the 1000 ms interval has passed.
        mMinDistanceInM = 1;
        // This is passed to registerListener as the sampling period. Values 0 to 3 are read as the
        // SENSOR_DELAY_* constants, so 100 is a period of 100 microseconds, which is only a hint
        // to the framework.
        mMovementUpdateFreq = 100;
        // Force use of fallback sensors for compass? Settings store is adequate?
        mForceFallbackSensors = false;

        // Detect what we have/can do here.
        if (mForceFallbackSensors == false) {
            // Then try to detect sensors.
            detectSensors((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        } else {
            Log.d(TAG, "Notice: forcing the use of fallback sensors.");
        }
        // Setup our client list.
        mClients = new ArrayList<>();
        mCurrentLocation = null;
        // Created in onCreate on the main thread, so client messages are handled one at a time on
        // the main looper.
        mHandler = new SensorService.IncomingHandler(this);
        // onBind returns this messenger's binder, so it must exist before the first bind.
        mIncomingMessenger = new Messenger(mHandler);
    }

    void reconfigure() {
        Log.d(TAG, "Reconfiguring service.");
        // @fixme: implement this, it is quite necessary.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // wakeLock is null when the service was only bound and never started.
        if (wakeLock != null) {
            wakeLock.release();
            Log.d(TAG, "Released WakeLock");
        }

        disconnectGps();
        disconnectCompass();
        Log.d(TAG, "GPS service shutdown.");
    }

    private void detectSensors(SensorManager sensorManager) {
        // Check for rotation vector sensor.
        List<Sensor> rotationSensors = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);
        // Any rotation vector sensor is enough to prefer it over the accelerometer and magnetic
        // pair.
        if (rotationSensors.size() > 0) {
            mHasRotationVectorSensor = true;
        }

        Log.d(TAG, "Has rotation sensor: " + mHasRotationVectorSensor);
    }

    private void setupFallbackSensors(SensorManager sensorManager) {
        // The field is replaced, and disconnectCompass unregisters only the listener currently
        // stored here.
        mSensorEventListener = new FallbackSensorEventListener();
        // Setup the fall back sensors.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // A sensor the device lacks comes back as null from getDefaultSensor; registerListener
        // then returns false and registers nothing.
        sensorManager.registerListener(mSensorEventListener, accelerometerSensor, mMovementUpdateFreq);
        sensorManager.registerListener(mSensorEventListener, magneticSensor, mMovementUpdateFreq);
        Log.d(TAG, "SetupFallbackSensors done");
    }

    private void setupRotationVectorSensor(SensorManager sensorManager) {
        mSensorEventListener = new RotationVectorSensorEventListner();
        // Setup the modern rotation vector sensor.
        Sensor rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        sensorManager.registerListener(mSensorEventListener, rotationSensor, mMovementUpdateFreq);
    }

    /**
     * Setup compass stuff, i.e. magnetic field and accelerometer or rotation vector sensor.
     */
    private void setupCompass() {
        Log.d(TAG, "setupCompass");

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Log.d(TAG, "setupGps");
        // Only one listener type is ever registered at a time, chosen from
        // mHasRotationVectorSensor.
        if (mHasRotationVectorSensor) {
            setupRotationVectorSensor(sensorManager);
        } else {
            setupFallbackSensors(sensorManager);
        }
        mCompassActive = true;
    }

    private void disconnectCompass() {
        Log.d(TAG, "disconnectCompass");
        if (mCompassActive == false) {
            return;
        }
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(mSensorEventListener);
        mCompassActive = false;
    }

    private void setupGps() {
        Log.d(TAG, "setupGps");

        // Connect to fused API.
        apiClient.connect();

        // This is set as soon as connecting starts. Location updates are only requested later, in
        // onConnected.
        mGpsActive = true;
    }

    private void disconnectGps() {
        Log.d(TAG, "disconnectGps");

        if (mGpsActive == false) {
            return;
        }
        // disconnect is only called when connected. Location updates end with the disconnect.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        mGpsActive = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All clients share this one messenger. Their messages arrive at IncomingHandler.
        return mIncomingMessenger.getBinder();
    }

    private void warnAboutMissingClient(String description) {
        // The flag is set in handleRegister and cleared here, so the message appears once per
        // registration.
        if (mWarnAboutNoClient) {
            Log.d(TAG, "**********");
            Log.d(TAG, "onSensorChanged, client not connected.");
            Log.d(TAG, "**********");
            mWarnAboutNoClient = false;
        }
    }

    @Override
    public boolean isClientAttached() {
        if (mClients.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest locationRequest = new LocationRequest();
        // Balanced power accuracy may use network sources instead of GPS.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(mGpsUpdateFreqInMs);
        locationRequest.setSmallestDisplacement(mMinDistanceInM);

        // Either fine or coarse location permission is enough. With neither, no updates are
        // requested and nothing is reported.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, mFusedLocationListener);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Static public classes helps structure the public API of this service.
     */
    public static final class ClientData {
        public final static String LOCATION = "LOCATION";
        public final static String DIRECTION_AZIMUTH = "DIRECTION-AZIMUTH";
        public final static String DIRECTION_PITCH = "DIRECTION-PITCH";
        public final static String DIRECTION_ROLL = "DIRECTION-ROLL";
    }

    /**
     * This handler processes incoming messages from clients, typically the UI components,
     * i.e. register, unregister and shutdown requests.
     */
    static class IncomingHandler extends Handler {
        /**
         * A weak reference lets a message still queued, such as a delayed MSG_KILLSELF, not keep a
         * destroyed service alive. Messages delivered after the service is gone are dropped.
         */
        private final WeakReference<ISensorMsg> mService;

        /**
         * The constructor.
         */
        IncomingHandler(ISensorMsg service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            ISensorMsg service = mService.get();

            // Only client-to-service codes are handled here. MSG_REGISTER shares its value with
            // MSG_CLIENT_LOC_UPDATE, which only travels the other way.
            switch (msg.what) {
                case MSG_REGISTER: {
                    if (service != null) {
                        service.handleRegister(msg);
                    }
                    break;
                }
                case MSG_UNREGISTER: {
                    if (service != null) {
                        service.handleUnRegister(msg);
                    }
                    break;
                }
                case MSG_KILLSELF: {
                    if (service != null) {
                        // handleKillSelf checks for clients as well.
                        if (!service.isClientAttached()) {
                            Log.d(TAG, "Client not attached. Killing self.");
                            service.handleKillSelf(msg);

                        } else {
                            // @fixme: is there anything else we could/should do here?
                            Log.d(TAG, "Client attached. Not killing self.");
                        }
                    }
                    break;
                }
                default: {
                    // Unknown codes are logged in hex and passed on to Handler's default handling.
                    Log.d(TAG, "Warning: Incoming message: 0x" + Integer.toHexString(msg.what));
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Implements the callback function we need for processing rotation vector sensor results.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private class RotationVectorSensorEventListner implements SensorEventListener {
        /**
         * 9 floats form a 3x3 rotation matrix. getOrientation fills 3 values: azimuth, pitch and
         * roll in radians.
         */
        private static final int MATRIXSIZE = 9;
        private static final int MATRIXVALUESSIZE = 3;
        private static final int MOVINGAVERAGESIZE = 4;
        private final float[] matrixValues = new float[MATRIXVALUESSIZE];
        private int mSensorCounter;
        private float[] mRotationVectorValues;
        private float[] mRotationMatrixIn = new float[MATRIXSIZE];
        private float[] mRotationMatrixOut = new float[MATRIXSIZE];
        private MovingAverage mMovingAverage = new MovingAverage(MOVINGAVERAGESIZE);

        public RotationVectorSensorEventListner() {
            mSensorCounter = 0;
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (mClients == null) {
                warnAboutMissingClient("onSensorChanged");
                return;
            }

            // We would not need this check if we only had one sensor!
            if (sensorEvent.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
                Log.e(TAG, "Reading from unexpected sensor " + sensorEvent.sensor.getType());
                return;
            }

            // Copy the values (no idea about any threading issues otherwise).
            // We must cloe the value for the threading is "whatever" statement to
            // be at all meaningful.
            mRotationVectorValues = sensorEvent.values.clone();
            try {
                // Some devices report more values than this call accepts, and it throws. The retry
                // uses only x, y and z, from which the scalar part is derived. If the first call
                // fails on three or fewer values, the matrix keeps the previous event's contents.
                SensorManager.getRotationMatrixFromVector(mRotationMatrixIn, mRotationVectorValues);
            } catch (Exception e) {
                if (mRotationVectorValues.length > 3) {
                    // Retry with only the first three values of the rotation vector.
                    float[] vector = new float[3];
                    System.arraycopy(mRotationVectorValues, 0, vector, 0, vector.length);
                    SensorManager.getRotationMatrixFromVector(mRotationMatrixIn, vector);
                }
            }
            // Remap it to the compass mode we want.
            remapCoordinatesAccordingToCompassMode(mRotationMatrixIn, mRotationMatrixOut);
            // Get the orientation values in the current inMatrix mode.
            SensorManager.getOrientation(mRotationMatrixOut, matrixValues);
            // Convert the azimuth from radians to degrees.
            double azimuth = Math.toDegrees(matrixValues[0]);
            // Every reading enters the average, but the first MOVINGAVERAGESIZE readings are not
            // sent. Counter values 0 to 3 return, so the fifth reading is the first sent.
            mMovingAverage.pushValue(azimuth);

            // @fixme: is this really needed?
            if (mSensorCounter++ < MOVINGAVERAGESIZE) {
                // Skip this reading.
                return;
            } else if (mSensorCounter > MAXSAMPLECOUNTER) {
                // The counter is reset to MOVINGAVERAGESIZE + 1 instead of 0. It stays far from
                // int overflow without reopening the skip window.
                mSensorCounter = MOVINGAVERAGESIZE + 1;
            }
            double moving_avg_azimuth = mMovingAverage.getValue();
            // Clients receive whole degrees; for example, 45.5 rounds to 46.
            int azi = (int) Math.round(moving_avg_azimuth);

            // Send this value to client(s).
            sendCompassToClient(azi);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // @fixme: handle case of having really bad accuracy.
        }
    }

    /**
     * Implements the callback functions we need for processing accelerometer and magnetic field
     * sensor results, used when no rotation vector sensor is available.
     */
    private class FallbackSensorEventListener implements SensorEventListener {
        private static final int MATRIXINPUTSIZE = 9;
        private static final int INPUTNUMVALUES = 3;
        private static final int MATRIXVALUESSIZE = 3;
        private static final int MOVINGAVERAGESIZE = 16;

        /**
         * These keep the last reading of each sensor, and every event recomputes from both. Until
         * both sensors have reported, one array is all zeros, getRotationMatrix returns false, and
         * nothing is sent.
         */
        private float[] mAccelerometerValues = new float[INPUTNUMVALUES];
        private float[] mMagneticFieldValues = new float[INPUTNUMVALUES];
        private MovingAverage mMovingAverage = new MovingAverage(MOVINGAVERAGESIZE);
        private boolean mAccelAccucacy = false;
        private boolean mMagneticAccucacy = false;
        private int mSensorCounter = 0;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.d(TAG, "onSensorChanged");
            if (mClients == null) {
                warnAboutMissingClient("onSensorChanged");
                return;
            }
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER: {
                    // @fixme: there is probably no need to do this, BUT in order to support
                    // multi threading at this point we need to copy the values ASAP.
                    for (int valueIndex = 0; valueIndex < INPUTNUMVALUES; valueIndex++) {
                        // Only x, y and z are copied; sensorEvent.values may be reused once the
                        // callback returns.
                        mAccelerometerValues[valueIndex] = sensorEvent.values[valueIndex];
                    }
                    break;
                }
                case Sensor.TYPE_MAGNETIC_FIELD: {
                    for (int x = 0; x < INPUTNUMVALUES; x++) {
                        mMagneticFieldValues[x] = sensorEvent.values[x];
                    }
                    break;
                }
                default:
                    Log.d(TAG, "Uhandled sensor: " + sensorEvent.sensor.getType());
                    return;
            }

            float[] inMatrix = new float[MATRIXINPUTSIZE];
            float[] rotationMatrix = new float[MATRIXINPUTSIZE];
            float[] matrixValues = new float[MATRIXVALUESSIZE];
            float[] outMatrix = new float[MATRIXINPUTSIZE];

            boolean status = false;
            // inMatrix receives the inclination matrix. getRotationMatrix returns false when the
            // readings cannot give an orientation, and such an event sends nothing.
            status = SensorManager.getRotationMatrix(rotationMatrix, inMatrix, mAccelerometerValues, mMagneticFieldValues);
            Log.i(TAG, "getRotationMatrix success = " + status);
            if (status) {
                // Remap it to the compass mode we want.
                remapCoordinatesAccordingToCompassMode(rotationMatrix, outMatrix);

                // Get the orientation values
                android.hardware.SensorManager.getOrientation(outMatrix, matrixValues);

                // Convert the azimuth from radians to degrees.
                double azimuth = Math.toDegrees(matrixValues[0]);
                // As with the rotation vector listener, the first 16 readings only fill the
                // average. The 17th is the first sent.
                mMovingAverage.pushValue(azimuth);

                // Call to send compass direction to client.
                if (mSensorCounter++ < MOVINGAVERAGESIZE) {
                    // Skip this reading.
                    return;
                } else if (mSensorCounter > MAXSAMPLECOUNTER) {
                    // The counter is reset above the skip window, not to 0, so output does not
                    // pause again after 65536 samples.
                    mSensorCounter = MOVINGAVERAGESIZE + 1;
                }
                double moving_avg_azimuth = mMovingAverage.getValue();
                int azi = (int) Math.round(moving_avg_azimuth);

                sendCompassToClient(azi);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    if (accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                        mAccelAccucacy = true;
                    } else {
                        mAccelAccucacy = false;
                    }
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    if (accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                        mMagneticAccucacy = true;
                    } else {
                        mMagneticAccucacy = false;
                    }
                    break;
            }
            // Any accuracy change withholds output for the next 16 readings. The average itself is
            // not cleared.
            mSensorCounter = 0;
            Log.d(TAG, "Sensor accuracy: accel = " + mAccelAccucacy + ", magnetic = " + mMagneticAccucacy);
        }
    }
}
