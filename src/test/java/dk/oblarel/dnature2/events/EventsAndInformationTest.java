/*
 * Drives the Danish event list, event detail and information screens against content installed
 * before each test and the test server's events feed. Event tests start EventListActivity, let its
 * 200 ms delay pass, then idle until the adapter is set or an error dialog appears. The failure
 * cases stop the server, make it return an error status, or hold a socket that accepts but never
 * answers. Information tests walk InformationActivity's fragment back stack in infoframe, idling
 * the main looper before each read so pending transactions have run.
 */
package dk.oblarel.dnature2.events;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.views.activities.EventDetailActivity;
import dk.oblarel.dnature2.views.activities.EventListActivity;
import dk.oblarel.dnature2.views.activities.InformationActivity;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;
import dk.oblarel.dnature2.views.fragments.InformationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event list and detail over the content server's events feed, and the information pages, each opened
 * as the drawer starts it.
 */
@Config(qualifiers = "da")
public class EventsAndInformationTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts with the sample content installed.
        installContent();
    }

    @Test
    public void eventListGroupsOngoingUnderTodayAndLaterUnderItsWeekdayAndHidesEnded() throws Exception {
        // Each row is built through the adapter; a row with eventSectionDayText counts as a
        // header, any other as an event title.
        ListView list = loadedEventList();

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.eventSectionDayText);
            rows.add(header != null ? header.getText().toString() : text(row, R.id.txtEventTitle));
        }
        // Headers interleave with titles, today's ongoing event under "I DAG" first; an ended
        // event produces no row.
        assertEquals("[I DAG, Guidet tur, Fredag, 01-06-2035, Fuglekoncert]", rows.toString());
    }

    @Test
    public void serverErrorShowsTheDialogAndCloses() throws Exception {
        stopServer();
        EventListActivity activity = launchEventList();
        // ProgressDialog is itself an AlertDialog, so the loading dialog is excluded while waiting
        // for the error dialog, for up to 10 seconds.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.event_no_connection_title), shadowOf(dialog).getTitle().toString());
        // The error dialog's positive button closes the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventRowOpensDetailWhoseLocationOpensThePoiAndPhoneTheDialer() throws Exception {
        ListView list = loadedEventList();
        // Position 1 is the first event, just below the "I DAG" header at position 0.
        list.getAdapter().getView(1, null, list).performClick();
        EventDetailActivity detail = launch(EventDetailActivity.class, startedActivity(EventDetailActivity.class));
        assertEquals("Guidet tur", text(detail, R.id.eventNameText));
        assertEquals("Ved Skovsøen", text(detail, R.id.eventLocationNameText));
        assertEquals("Gratis", text(detail, R.id.eventPriceText));
        shadowOf(detail).clickMenuItem(R.id.action_location);
        assertEquals(1, startedActivity(PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
        shadowOf(detail).clickMenuItem(R.id.action_phone);
        // Taking the next started intent after the detail screen's one yields the phone action's
        // intent.
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+45 12 34 56 78", dial.getDataString());
    }

    @Test
    public void informationListsCategoriesElementTextAndAppInfo() {
        InformationActivity activity = launch(InformationActivity.class, null);
        ListView categories = shownList(activity);
        // Item labels are the adapter items' toString values.
        assertEquals("[Om parken, Praktisk, Om appen]", items(categories).toString());

        click(categories, 0);
        ListView elements = shownList(activity);
        assertEquals("[Historie, Dyreliv]", items(elements).toString());
        click(elements, 0);
        View element = shown(activity).getView();
        assertEquals("Historie", text(element, R.id.information_header));
        assertEquals("Parken blev åbnet for offentligheden i 1920.", text(element, R.id.information_text).trim());

        // Two back steps lead from the element page to the element list, then to the categories.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Position 2 is the app-info category, which shows the about page with its version.
        click(shownList(activity), 2);
        assertEquals("Version 1.11.5974", text(shown(activity).getView(), R.id.aboutVersion));
    }

    private ListView loadedEventList() throws Exception {
        final EventListActivity activity = launchEventList();
        final ListView list = activity.findViewById(R.id.eventListView);
        // Polls for at most 10 seconds until the fetched events have been bound to the list.
        idleUntil(() -> list.getAdapter() != null, 10000);
        return list;
    }

    /** Starts the list as the drawer does and lets its 200 ms wait for the language id pass. */
    private EventListActivity launchEventList() {
        EventListActivity activity = launch(EventListActivity.class, null);
        // Advances the main looper clock by 200 ms, running the tasks delayed until then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static Fragment shown(InformationActivity activity) {
        // Idles first so a transaction queued by the last click is applied before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.infoframe);
    }

    private static ListView shownList(InformationActivity activity) {
        // Throws ClassCastException if the shown fragment is not a list fragment.
        return ((ListFragment) shown(activity)).getListView();
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Passes view, position and id the way a tap would, so the list's item-click handling
        // runs.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    @Test
    public void errorStatusShowsTheDialogToo() throws Exception {
        // The server answers with status 500, reset in finally so later tests see a normal server
        // even if this one fails.
        server.setErrorStatus(500);
        try {
            launchEventList();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
        } finally {
            server.setErrorStatus(0);
        }
        assertEquals(app.getString(R.string.event_no_connection_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void closingTheListWhileItLoadsEndsItsDialogAndDropsTheAnswer() throws Exception {
        stopServer();
        Dialog progress;
        // Takes the request and never answers, so it is still on its way when the list closes.
        try (ServerSocket silent = new ServerSocket(new URL(app.getString(R.string.dnature_server_url)).getPort(), 1,
                InetAddress.getLoopbackAddress())) {
            ActivityController<EventListActivity> controller = Robolectric.buildActivity(EventListActivity.class).setup();
            idleFor(300);
            // After 300 ms the latest dialog is the list's progress dialog.
            progress = ShadowDialog.getLatestDialog();
            // Destroying the list while its request is pending must dismiss the progress dialog.
            controller.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
        idleFor(500);
        // Once the socket closes and the request ends, no new dialog may appear: the latest is
        // still the progress dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recreatedInformationKeepsTheElementListAndItsBackStack() {
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class).setup();
        click(shownList(controller.get()), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation happens with the element list shown; afterwards that list and the back step
        // to the categories must both remain.
        controller.recreate();
        InformationActivity activity = controller.get();
        assertEquals("[Historie, Dyreliv]", items(shownList(activity)).toString());
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("[Om parken, Praktisk, Om appen]", items(shownList(activity)).toString());
    }

    @Test
    public void informationPagerShowsEachPagesTexts() {
        // The fragment is launched on its own and its first page's header and content are read.
        InformationFragment screen = launch(InformationFragment.class, null);
        assertEquals("Krigshistorie", text(screen, R.id.tvInfoHeader));
        assertEquals("bla bla bla bla bla", text(screen, R.id.tvInfoContent));
    }
}
