/*
 * Sets the active network on Robolectric's ConnectivityManager shadow and sends the system
 * connectivity broadcast. It then reads NetworkReceiver's static connection state. Each change
 * needs its own broadcast and a short idle before the state is read.
 */
package dk.oblarel.dnature2.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.helpers.NetworkReceiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connectivity flag follows the network, told by the system's connectivity broadcast. */
public class ConnectivityTest extends AppTest {

    @Test
    public void connectivityReadsTrueWithANetworkAndFalseWithout() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi network whose isConnected flag is true.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles so the broadcast reaches the receiver before its state is read.
        idleFor(50);
        assertTrue(NetworkReceiver.getConnectionState());

        // No active network at all, as a null NetworkInfo, must read as disconnected.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(50);
        assertFalse(NetworkReceiver.getConnectionState());
    }
}
