/*
 * Static helpers that start, stop, bind and unbind SensorService and build the connection object
 * used to reach it. From API 26 on the service is started with startForegroundService, before that
 * with startService. bind starts the service itself before binding with flags 0, because without
 * BIND_AUTO_CREATE a bind alone would not create it.
 */
package dk.oblarel.dnature2.sensors;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Messenger;
import android.util.Log;

public abstract class SensorHelper {
    static final String TAG = "Nature/SensorHelper";

    /**
     * Each call returns a new connection; pass that same instance to bind and later to unBind,
     * since unbinding is matched by that object.
     */
    public static final SensorServiceConnection createGpsServiceConnection(
            final Messenger msgHandler,
            final SensorSelector selector)
    {
        return new SensorServiceConnection(msgHandler, selector);
    }

    /**
     * Only starts the service and does not bind; starting one that already runs does not create a
     * second instance.
     */
    public static void create(final Context context,
                              final ServiceConnection gpsServiceConnection)
    {
        final Intent iGpsService = new Intent(context, SensorService.class);
        // Create the service if it is not already created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(iGpsService);
        else
            context.startService(iGpsService);
    }

    /**
     * stopService ends the started state, but the service keeps running while any client is still
     * bound.
     */
    public static void destroy(final Context context,
                               final ServiceConnection gpsServiceConnection)
    {
        // Destroy the service.
        final Intent iGpsService = new Intent(context, SensorService.class);
        context.stopService(iGpsService);
    }

    /**
     * The result of bindService is only logged, so a failed bind reaches the caller as no
     * exception and no return value.
     */
    public static void bind(final Context context,
                            final ServiceConnection gpsServiceConnection)
    {
        // Make an intent to activate the SensorService.
        final Intent iGpsService = new Intent(context, SensorService.class);

        // Create the service if it is not already created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(iGpsService);
        else
            context.startService(iGpsService);

        // Attempt to bind this context to the Sensor Service.
        if (context.bindService(iGpsService, gpsServiceConnection, 0)) {
            Log.i(TAG, "Sensor service bound");
        } else {
            Log.e(TAG, "Sensor service not bound");
        }
    }

    public static void disconnect(final SensorServiceConnection gpsServiceConnection) {
        gpsServiceConnection.disconnect();
    }

    /**
     * unbindService throws IllegalArgumentException when this connection is not currently bound,
     * so call it only after a successful bind.
     */
    public static void unBind(final Context context,
                              final ServiceConnection gpsServiceConnection) {
        context.unbindService(gpsServiceConnection);
    }

}
