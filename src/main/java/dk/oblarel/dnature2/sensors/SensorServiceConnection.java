package dk.oblarel.dnature2.sensors;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Use the connection callbacks to decide What your app should do when you establish a connection to the Service.
 *
 */
public class SensorServiceConnection implements ServiceConnection {
    private static final String TAG = "Nature/SensorServiceConnection";

    /**
     * Null until the service is bound, and again after a disconnect callback or a failed register.
     */
    private Messenger mServiceMessenger = null;
    private Messenger mIncomingMessenger = null;

    private SensorSelector mSensorSelector = null;
    private boolean mConnected = false;

    public SensorServiceConnection(Messenger incomingMessenger, SensorSelector sensorSelector) {
        mIncomingMessenger = incomingMessenger;
        mSensorSelector = sensorSelector;
        mConnected = false;
    }

    /**
     * Binding alone does not enable anything; the service starts GPS and compass from the selector
     * in the register message.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Called when the service is bound - register with it.
        Log.d(TAG, "Service: " + className + " connected");
        mServiceMessenger = new Messenger(service);
        try {
            // @fixme: ensure that the mIncomingHandler is valid.
            Message registerMessage = Message.obtain(null, SensorService.MSG_REGISTER);
            Bundle bundle = new Bundle();
            // The key must match the one SensorService.handleRegister reads. The service sets GPS
            // and compass from this selector.
            bundle.putParcelable("SENSORSELECTOR", mSensorSelector);
            registerMessage.setData(bundle);
            // The service sends updates to this messenger. On unregister it removes the same
            // messenger, so disconnect must pass the same instance.
            registerMessage.replyTo = mIncomingMessenger;
            mServiceMessenger.send(registerMessage);
            // Connected only counts once the register message has been sent.
            mConnected = true;
        } catch (RemoteException e) {
            mServiceMessenger = null;
            mConnected = false;
            Log.d(TAG, "Service: " + className + " not responding to messages.");
        }

        Log.d(TAG, "Connected to service.");
    }

    public void onServiceDisconnected(ComponentName className) {
        mServiceMessenger = null;
        mConnected = false;
        Log.d(TAG, "Service: " + className + " disconnected");
    }

    /**
     * Returns true if sessions is connected.
     *
     * @return A boolean where true means that the connection is open.
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * This only sends MSG_UNREGISTER and does not unbind. If the service was never bound, it
     * returns without doing anything.
     */
    public void disconnect() {
        if (mServiceMessenger == null) {
            return;
        }
        try {
            Message message = Message.obtain(null, SensorService.MSG_UNREGISTER);
            message.replyTo = mIncomingMessenger;
            // mServiceMessenger is kept, so calling again sends another unregister.
            mServiceMessenger.send(message);
            mConnected = false;
        } catch (RemoteException e) {
            Log.d(TAG, "Sensor service is not responding to messages.");
        }
    }
}
