/*
 * Drives narrative N1 of the installed sample content through Robolectric: each test first calls
 * installContent, then launches the real activities, feeds location fixes with fix, and waits on
 * the main looper with idleFor or idleUntil before asserting. Geofence transitions are not
 * delivered on their own, so fixThroughGeofences picks the service intent the app started and runs
 * GeofenceRegistrationService with it. Tests that span screens launch the intent a click recorded
 * and hand a page's result back to the map with receiveResult. The set of current narratives lives
 * on DNature2Application, which is how the geofence, the map and the tests share it.
 */
package dk.oblarel.dnature2.narrative;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.Constants;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.NarrativHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.helpers.GeofenceRegistrationService;
import dk.oblarel.dnature2.models.ListItem;
import dk.oblarel.dnature2.views.activities.ItemListActivity;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.dnature2.views.activities.NarrativIntroActivity;
import dk.oblarel.dnature2.views.activities.NarrativMapActivity;
import dk.oblarel.dnature2.views.activities.NarrativePoiActivity;
import dk.oblarel.dnature2.views.activities.VideoActivity;
import dk.oblarel.dnature2.views.fragments.ItemListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Narrative N1 of the sample content (start NP1 at 56.1510,10.1900; choice 1 → NP2, choice 2 → NP3): the intro,
 * the geofence that makes it current, and the walk on its map.
 */
public class NarrativeTest extends AppTest {

    /** Delivers a location fix and hands the geofence transition it gives to the service, as the system would. */
    private void fixThroughGeofences(double latitude, double longitude) throws Exception {
        // The fix comes first so that a geofence transition exists before the loop below looks for
        // the service intent it starts.
        fix(latitude, longitude);
        // A one-element array because the lambda may only capture effectively final locals, yet it
        // must hand the found intent out.
        final Intent[] transition = new Intent[1];
        idleUntil(() -> {
            // getNextStartedService pops each intent, so intents for other services are consumed
            // and dropped. The loop stops at the first geofence intent or when the queue is empty,
            // and idleUntil repeats it until the 5000 limit.
            for (Intent started; transition[0] == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(GeofenceRegistrationService.class.getName())) {
                    transition[0] = started;
                }
            }
            return transition[0] != null;
        }, 5000);
        // create must run before startCommand. Together they run the service on the captured
        // intent, as the system would deliver the transition.
        Robolectric.buildService(GeofenceRegistrationService.class, transition[0]).create().startCommand(0, 1);
    }

    @Test
    public void introFromTheItemListShowsTheNarrativeAndStartsItsMap() throws Exception {
        installContent();
        ListView list = launch(ItemListActivity.class, new Intent(app, ItemListActivity.class)
                .putParcelableArrayListExtra("ARG_SELECTED_THEMES", new ArrayList<>(ThemeHandler.getAll())))
                .findViewById(android.R.id.list);
        // Clicks every narrative row instead of assuming a position, since the row order depends
        // on the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).getType() == ListItem.TYPE_NARRATIV) {
                list.performItemClick(null, i, 0);
            }
        }
        // The click only records a started intent. Launching that intent is what creates the intro
        // screen.
        NarrativIntroActivity intro = launch(NarrativIntroActivity.class, startedActivity(NarrativIntroActivity.class));

        assertEquals("Skovens fortælling", text(intro, R.id.tvTitle));
        assertEquals("Følg ugleen gennem skoven og vælg din egen vej.", text(intro, R.id.tvDescription));
        assertEquals("400 m", text(intro, R.id.tvDistance));
        // The duration joins the content's estimate with the localized minutes string, so the
        // expectation is built with getString.
        assertEquals("Ca. 30 " + intro.getString(R.string.minutes), text(intro, R.id.tvDuration));
        // The blurred background is NP1's background image.
        idleUntil(() -> server.getRequests().toString().contains("binaryId=62"), 5000);

        intro.findViewById(R.id.btnStart).performClick();
        // 0 is the default of getIntExtra, so a missing id extra would fail this check.
        assertEquals(1, startedActivity(NarrativMapActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void enteringTheCircleMakesTheNarrativeCurrentAndNotifiesLeavingEndsIt() throws Exception {
        installContent();
        final DNature2Application application = (DNature2Application) app;
        launch(MainActivity.class, new Intent(app, MainActivity.class)); // its map registers the geofences
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        fixThroughGeofences(56.1520, 10.1930); // about 220 m from NP1
        // Both must hold: narrative 1 in the application's current set and a notification under
        // the geofence id. Either one alone keeps the wait going.
        idleUntil(() -> application.getCurrentNarratives().contains(1)
                && shadowOf(notifications).getNotification(Constants.Notification.GEOFENCE_ID) != null, 5000);

        fixThroughGeofences(56.1560, 10.1900); // about 560 m north of NP1
        // 220 m counted as inside and 560 m as outside, so the fence radius lies between the two.
        idleUntil(() -> !application.getCurrentNarratives().contains(1), 5000);
    }

    @Test
    public void arrivingOpensThePoiPageAndTheChosenPoiBecomesTheNextTarget() throws Exception {
        installContent();
        Intent start = new Intent(app, NarrativMapActivity.class).putExtra("id", 1);
        NarrativMapActivity mapActivity = launch(NarrativMapActivity.class, start);
        GoogleMap map = ((MapFragment) mapActivity.getFragmentManager().findFragmentById(R.id.googleMapFragment))
                .getExtendedMap();

        fix(56.1510, 10.1900); // at NP1, but the narrative is not current (no geofence entered)
        idleFor(50);
        // No POI page may start, because arrival only counts for a current narrative.
        assertNull(nextStartedActivity());
        ((DNature2Application) app).addCurrentNarrative(1);
        fix(56.1520, 10.1900); // current, but about 110 m from NP1
        idleFor(50);
        // 110 m is still too far, so arrival needs a closer fix than that.
        assertNull(nextStartedActivity());

        // This is the exact NP1 position, now with the narrative current, so the POI page for id 1
        // starts.
        fix(56.1510, 10.1900);
        idleFor(50);
        Intent poiIntent = startedActivity(NarrativePoiActivity.class);
        assertEquals(1, poiIntent.getIntExtra("id", 0));
        NarrativePoiActivity page = launch(NarrativePoiActivity.class, poiIntent);
        assertEquals("Ved skovens kant", text(page, R.id.tvTitle));
        page.findViewById(R.id.imagePlay).performClick();
        // the Danish video
        assertTrue(startedActivity(VideoActivity.class).getStringExtra("path").endsWith("binaryId=64"));
        LinearLayout buttons = page.findViewById(R.id.buttonsContainer);
        // Two choice buttons. Child 1 carries the text of the choice that leads to NP3.
        assertEquals(2, buttons.getChildCount());
        assertEquals("Gå mod engen", ((Button) buttons.getChildAt(1)).getText().toString());

        buttons.getChildAt(1).performClick();
        // Robolectric does not pass a launched activity's result to another one, so the map
        // receives the page's result explicitly, with the page's intent as the request.
        shadowOf(mapActivity).receiveResult(poiIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // OR-accumulates over all markers so their order does not matter. Only a visible marker
        // titled with NP3's name counts.
        boolean np3Marked = false;
        for (Marker marker : map.getMarkers()) {
            np3Marked |= marker.isVisible() && "På engen".equals(marker.getTitle());
        }
        assertTrue(np3Marked);
        List<Polyline> paths = map.getPolylines();
        assertEquals(1, paths.size());
        assertEquals(3, paths.get(0).getPoints().size()); // choice 2's route elements
        // The float literals widen to the same doubles that float-stored coordinates give, which
        // exact LatLng equality needs.
        assertEquals(new LatLng(56.1495f, 10.1950f), paths.get(0).getPoints().get(2));

        fix(56.1495, 10.1950); // at NP3, the end of the walk
        idleFor(50);
        poiIntent = startedActivity(NarrativePoiActivity.class);
        assertEquals(3, poiIntent.getIntExtra("id", 0));
        page = launch(NarrativePoiActivity.class, poiIntent);
        buttons = page.findViewById(R.id.buttonsContainer);
        assertEquals(1, buttons.getChildCount()); // close
        buttons.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The close result carries no choice extra, which sets the end of the walk apart from a
        // choice. The map then finishes.
        assertFalse(shadowOf(page).getResultIntent().hasExtra("narrativ_poi_choice_id"));
        shadowOf(mapActivity).receiveResult(poiIntent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertTrue(mapActivity.isFinishing());
    }

    @Test
    public void aNarrativeListItemIsTitledWithItsName() throws Exception {
        installContent();
        // Only the handler's title is checked here; no list row is built.
        assertEquals("Skovens fortælling", NarrativHandler.getNarrativ(1).getTitle());
    }

    @Test
    public void aMissingOrEmptyNarrativeClosesItsMap() throws Exception {
        installContent();
        // Writes straight into the installed content database and adds narrative 2 with
        // NarrativPoiId 0, a narrative that exists but has no start POI.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Config.getContentDb().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO Narrativ (Id, NameTextId, DescriptionTextId, NarrativPoiId, IconImageId, Distance, EstimatedTime)"
                + " VALUES (2, 80, 81, 0, 0, 0, 0)");
        db.close();
        // Id 99 is absent from the content. The idle after both launches lets their loading run
        // before the checks.
        NarrativMapActivity missing = launch(NarrativMapActivity.class, new Intent(app, NarrativMapActivity.class).putExtra("id", 99));
        NarrativMapActivity empty = launch(NarrativMapActivity.class, new Intent(app, NarrativMapActivity.class).putExtra("id", 2));
        idleFor(100);
        assertTrue(missing.isFinishing());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void backBeforeTheMapIsReadyAsksToLeave() throws Exception {
        installContent();
        // Created only: the map's ready callback, which loads the narrative, has not run yet.
        NarrativMapActivity activity = Robolectric.buildActivity(NarrativMapActivity.class,
                new Intent(app, NarrativMapActivity.class).putExtra("id", 1)).create().get();
        // Pressed before any narrative is loaded, back still has to ask for confirmation rather
        // than finish.
        activity.onBackPressed();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFixWhileTheMapIsHiddenLeavesTheScreenOpen() throws Exception {
        installContent();
        NarrativMapActivity activity = launch(NarrativMapActivity.class, new Intent(app, NarrativMapActivity.class).putExtra("id", 1));
        idleFor(50);
        // Hides the map fragment's view after it has loaded. The 800 idle gives any delayed work
        // from the fix time to run before the check.
        activity.getFragmentManager().findFragmentById(R.id.googleMapFragment).getView().setVisibility(View.GONE);
        fix(56.1510, 10.1900);
        idleFor(800);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theLocationTimerEndsOnceTheMapZoomsAndWhenTheMapCloses() throws Exception {
        installContent();
        // Timer threads are found by the Timer- prefix that java.util.Timer gives its unnamed
        // threads. The set taken before launching is subtracted, so only the two maps' timers
        // remain.
        Set<Thread> timers = timerThreads();
        Intent start = new Intent(app, NarrativMapActivity.class).putExtra("id", 1);
        launch(NarrativMapActivity.class, start);
        // The second map is built through its controller so its lifecycle can be driven to destroy
        // on its own.
        ActivityController<NarrativMapActivity> closed = Robolectric.buildActivity(NarrativMapActivity.class, start).setup();
        idleFor(50);
        Set<Thread> started = timerThreads();
        started.removeAll(timers);
        assertEquals(2, started.size());

        // One map closes before any fix, the other zooms on the fix.
        closed.pause().stop().destroy();
        fix(56.1510, 10.1900);
        idleFor(800);
        for (Thread timer : started) {
            // join waits up to 1000 ms for each timer. A timer still alive means it was never
            // cancelled.
            timer.join(1000);
            assertFalse(timer.isAlive());
        }
    }

    /**
     * A snapshot of the live threads named Timer-…; getAllStackTraces only reports threads alive
     * at the call.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h250dp") // room for two rows
    public void preselectedNarrativeMovesTheListOnlyTheFirstTimeItsRowIsShown() throws Exception {
        installContent();
        fix(56.1530, 10.1950); // at P1: the route and P1 come before the narrative
        ItemListActivity activity = launch(ItemListActivity.class, new Intent(app, ItemListActivity.class)
                .putParcelableArrayListExtra("ARG_SELECTED_THEMES", new ArrayList<>(ThemeHandler.getAll())));
        ItemListFragment fragment = (ItemListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.item_list);
        ListView list = fragment.getListView();
        // Preselects id 1 while its row is still off screen, so the list should move only when
        // that row first comes into view.
        fragment.setSelectedPoiId(1);
        list.scrollListBy(150); // the narrative's row comes into view
        idleFor(1000);
        // After the move, position 2 is first: the narrative's row, after the route and P1.
        assertEquals(2, list.getFirstVisiblePosition());

        list.setSelection(0);
        // Runs the pending layout of setSelection before the next scroll.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollListBy(60); // and again, while scrolling down from the top
        idleFor(1000);
        // The list stays at the top, because the preselection moved it only the first time.
        assertEquals(0, list.getFirstVisiblePosition());
    }
}
