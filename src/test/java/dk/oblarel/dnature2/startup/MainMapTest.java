/*
 * Checks what MapFragment draws on the GoogleMap once the app is ready. The first test runs it
 * inside MainActivity. The second runs it in a bare FragmentActivity that receives the local
 * broadcasts directly, before its map can be ready. markers filters markers by their
 * MapMarkerInformation type and maps each to its Poi, Route or Narrativ id. ends reduces a
 * polyline to its first and last points and its point count, so lines can be compared as strings.
 * Both tests wait on a marker condition first, because drawing happens after launch.
 */
package dk.oblarel.dnature2.startup;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.dnature2.views.fragments.MapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main map: once the app is ready, MapFragment in R.layout.main draws the default-selected theme's
 * POIs, its route with its start point, the narrative start, the map layer and the map area.
 */
public class MainMapTest extends AppTest {

    @Test
    public void mapShowsTheDefaultThemesPoisRouteLayerAndArea() throws Exception {
        installContent();
        fix(56.1520, 10.1960);

        GoogleMap map = mapOf(launch(MainActivity.class, new Intent(app, MainActivity.class)));
        // A type-5 marker, route 1's start point, is taken as the sign that the map has been
        // drawn.
        idleUntil(() -> markers(map, 5).size() > 0, 20000);

        assertEquals("[1, 2]", markers(map, 1).toString());   // P1, P2 of theme 1; P3 is of theme 2 only
        assertEquals("[1]", markers(map, 2).toString());      // narrative 1
        assertEquals("[1]", markers(map, 5).toString());      // route 1's start point
        // Map layers and routes are both polylines with no fixed order, so each is identified by
        // its ends and length.
        List<String> lines = new ArrayList<>();
        for (Polyline line : map.getPolylines()) lines.add(ends(line.getPoints()));
        // Exactly one map layer and one route, so nothing else is drawn as a line.
        assertEquals(2, lines.size());
        assertTrue(lines.toString(), lines.contains("56.1480,10.1850-56.1490,10.1980 (3)"));   // map layer 1
        assertTrue(lines.toString(), lines.contains("56.1530,10.1950-56.1570,10.2090 (5)"));   // route 1
        // The area is read from the first polygon, so at least one must exist.
        assertEquals(4, map.getPolygons().get(0).getPoints().size()); // map area 1
    }

    @Test
    public void broadcastsBeforeTheMapIsReadyAreHandledOnceItIs() throws Exception {
        installContent();
        // A plain FragmentActivity with no intent, so only the fragment itself reacts to the
        // broadcasts.
        FragmentActivity host = launch(FragmentActivity.class, null);
        MapFragment fragment = new MapFragment();
        // commitNow runs the transaction at once, so the fragment is in place before the first
        // broadcast is sent.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // sendBroadcastSync delivers to registered receivers before returning, so all three arrive
        // before the test asks for the map.
        broadcasts.sendBroadcastSync(new Intent("APP_IS_READY"));
        // The selection holds theme 1 as ThemeHandler returns it, wrapped in an ArrayList for the
        // parcelable extra.
        broadcasts.sendBroadcastSync(new Intent("SELECTED_THEMES_UPDATED").putParcelableArrayListExtra(
                "SELECTED_THEMES_EXTRA", new ArrayList<>(Arrays.asList(ThemeHandler.getTheme(1)))));
        broadcasts.sendBroadcastSync(new Intent("SHOW_MARKER_BROADCAST_INTENT").putExtra("SHOW_MARKER_EXTRA", 1));
        // The map is fetched only after the broadcasts, so the drawing below must come from their
        // delayed handling.
        GoogleMap map = mapOf(fragment);
        // Two POI markers, P1 and P2 of theme 1, mean the queued theme update was applied.
        idleUntil(() -> markers(map, 1).size() == 2, 20000);
        assertEquals("[1, 2]", markers(map, 1).toString());
        assertEquals(4, map.getPolygons().get(0).getPoints().size()); // map area 1
    }

    /** The ids of the objects of the markers of one type, in the order added. */
    private static List<Integer> markers(GoogleMap map, int type) {
        // Kept in the order the map returns markers, so the string comparisons depend on drawing
        // order.
        List<Integer> ids = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getData() instanceof MapMarkerInformation
                    && ((MapMarkerInformation) marker.getData()).getMarkerType() == type) {
                Object object = ((MapMarkerInformation) marker.getData()).getObject();
                // Any object that is neither a Poi nor a Route is cast to Narrativ.
                ids.add(object instanceof Poi ? ((Poi) object).getId()
                        : object instanceof Route ? ((Route) object).getId()
                        : ((Narrativ) object).getId());
            }
        }
        return ids;
    }

    private static String ends(List<LatLng> points) {
        LatLng first = points.get(0);
        LatLng last = points.get(points.size() - 1);
        // Locale.ROOT keeps a dot as the decimal sign. For example, a line from (56.148, 10.185)
        // to (56.149, 10.198) with 3 points gives "56.1480,10.1850-56.1490,10.1980 (3)". The list
        // needs at least one point.
        return String.format(java.util.Locale.ROOT, "%.4f,%.4f-%.4f,%.4f (%d)", first.latitude, first.longitude,
                last.latitude, last.longitude, points.size());
    }
}
