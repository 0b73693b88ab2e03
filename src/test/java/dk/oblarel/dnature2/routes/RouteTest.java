/*
 * Opens the detail page of route 1 after a location fix at P2, then checks the POI list, the route
 * texts and the route map that a row's start-here button opens. The fragment in the page's detail
 * container supplies the list adapter, whose rows the tests build on demand with getView. The map
 * is read through AppTest's mapOf. A separate test checks how PoiHandler reads database times.
 */
package dk.oblarel.dnature2.routes;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.models.ListItem;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;
import dk.oblarel.dnature2.views.activities.RouteDetailActivity;
import dk.oblarel.dnature2.views.activities.ShowRouteActivity;
import dk.oblarel.dnature2.views.fragments.RouteDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The route page and the route map, as the route page opens them. */
public class RouteTest extends AppTest {

    /**
     * Set in openRoutePage before each test, together with routeFragment.
     */
    private RouteDetailActivity routePage;
    private RouteDetailFragment routeFragment;

    @Before
    public void openRoutePage() throws Exception {
        installContent();
        // A fix at P2, so an order by distance alone would put P2 before P1.
        fix(56.1575, 10.2050);

        routePage = launch(RouteDetailActivity.class,
                new Intent(app, RouteDetailActivity.class).putExtra("ARG_ROUTE_ID", 1));
        idleFor(100);
        // The fragment in the page's detail container that holds the route's POI list.
        routeFragment = (RouteDetailFragment) routePage.getSupportFragmentManager()
                .findFragmentById(R.id.item_detail_container);
    }

    @Test
    public void routePageListsItsPoisInSortIndexOrder() {
        ListAdapter adapter = routeFragment.getListAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((ListItem) adapter.getItem(i)).getId());
        // P1 comes first even though the fix is at P2, so the order follows the sort index and not
        // the distance.
        assertEquals(Arrays.asList(1, 2), ids);
        // The fix was applied: P1 lies some way from it (and P2 at it).
        View p1Row = adapter.getView(0, null, routeFragment.getListView());
        assertNotEquals("0 m", text(p1Row, R.id.route_poi_list_poi_distance));

        // The title, description and time come from route 1 in the installed content.
        assertEquals("Søruten", routePage.getSupportActionBar().getTitle().toString());
        View page = routeFragment.getView();
        assertEquals("En rute fra søen op til udsigtstårnet.", text(page, R.id.route_description_textview));
        assertEquals("Ca. 45 min", text(page, R.id.route_time_textview));
    }

    @Test
    public void startHereShowsTheRoutePolylineAndOpensThatPoi() throws Exception {
        // The "start here" button of the second row (P2).
        View row = routeFragment.getListAdapter().getView(1, null, routeFragment.getListView());
        // Starting from a row passes that POI's id to the route map as its start POI.
        row.findViewById(R.id.route_start_from_here_button).performClick();
        Intent intent = startedActivity(ShowRouteActivity.class);
        assertEquals(2, intent.getIntExtra("ARG_STARTPOI_ID", 0));

        ShowRouteActivity routeMap = launch(ShowRouteActivity.class, intent);
        GoogleMap map = mapOf(routeMap.getSupportFragmentManager().findFragmentById(R.id.fragment_showroute));
        // The polyline is added after the map is ready, so the test waits up to 5 s for it.
        idleUntil(() -> map.getPolylines().size() > 0, 5000);

        List<Polyline> polylines = map.getPolylines();
        assertEquals(1, polylines.size());
        assertEquals(Color.parseColor("#C62828"), polylines.get(0).getColor());
        // RoutePartElement keeps float coordinates.
        double[][] path = {{56.1530, 10.1950}, {56.1545, 10.1985}, {56.1560, 10.2015}, {56.1575, 10.2050},
                {56.1570, 10.2090}};
        List<LatLng> points = polylines.get(0).getPoints();
        assertEquals(path.length, points.size());
        for (int i = 0; i < path.length; i++) {
            // A tolerance of 1e-5 degrees absorbs the float rounding of the stored coordinates.
            assertEquals(path[i][0], points.get(i).latitude, 1e-5);
            assertEquals(path[i][1], points.get(i).longitude, 1e-5);
        }

        // POI markers only (a chosen start POI hides the start points), P2's info window open.
        List<Integer> poiIds = new ArrayList<>();
        Marker p2 = null;
        for (Marker marker : map.getMarkers()) {
            Poi poi = (Poi) ((MapMarkerInformation<?>) marker.getData()).getObject();
            poiIds.add(poi.getId());
            // Only the start POI's marker has its info window open.
            assertEquals(poi.getId() == 2, marker.isInfoWindowShown());
            if (poi.getId() == 2) p2 = marker;
        }
        // The markers are exactly P1 and P2 in route order, with no start-point markers.
        assertEquals(Arrays.asList(1, 2), poiIds);
        assertEquals("Søruten", routeMap.getTitle().toString());

        // Its info window opens the POI.
        map.performInfoWindowClick(p2);
        // Clicking the info window opens the POI page for the marker's POI id.
        assertEquals(2, startedActivity(PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
    }

    /** The valid periods that keep POIs on the route are 24-hour database times. */
    @Test
    public void validPeriodsReadTwentyFourHourTimes() {
        Calendar time = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so a value of 12 means the time was read as noon.
        time.setTime(PoiHandler.getConvertedDate("2030-06-01 12:30:00"));
        assertEquals(12, time.get(Calendar.HOUR_OF_DAY));
    }
}
