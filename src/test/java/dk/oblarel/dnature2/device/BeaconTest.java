package dk.oblarel.dnature2.device;

import android.content.Intent;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.junit.After;
import org.junit.Test;

import java.util.Collections;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Beacons reach MainActivity as AltBeacon's ranging delivers them (there is no radio here). Sample: beacon minor 1
 * has an "immediate" (below R.integer.beaconImmediateDistance) action that opens P1.
 */
public class BeaconTest extends AppTest {

    @After
    public void moduleOff() throws Exception {
        server.setModuleEnabled("MODULE_IBEACON", false);
        Beacon.setDistanceCalculator(null);
    }

    @Test
    public void rangedBeaconOpensItsPoiOnlyWithinTheActionsDistance() throws Exception {
        server.setModuleEnabled("MODULE_IBEACON", true);
        installContent();
        MainActivity main = launch(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ARG_DB_LATEST", server.getDbLatest()));
        idleFor(300); // APP_IS_READY sets the beacons up
        shadowOf(app).clearNextStartedActivities(); // e.g. the request to switch Bluetooth on
        // What the library's scanning sets before it ranges: distances from RSSI and the beacon's calibrated power.
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(app, null));

        main.didRangeBeaconsInRegion(Collections.singletonList(beacon(-75)), new Region("iBeacons", null, null, null));
        idleFor(100);
        assertNull(nextStartedActivity()); // about 3 m: "near", not "immediate"

        main.didRangeBeaconsInRegion(Collections.singletonList(beacon(-50)), new Region("iBeacons", null, null, null));
        idleFor(100);
        assertEquals(1, startedActivity(PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
    }

    /** The sample's beacon at P1, heard at the given signal strength (calibrated power -59 dBm at 1 m). */
    private static Beacon beacon(int rssi) {
        return new Beacon.Builder().setId1("0d1e2f30-4a5b-4c6d-8e7f-90a1b2c3d4e5").setId2("100").setId3("1")
                .setTxPower(-59).setRssi(rssi).build();
    }
}
