/*
 * Tests the main map's theme filter and profile chooser by starting MainActivity on installed
 * content and reading the markers and polylines on its GoogleMap. poiIds turns the markers into
 * sorted POI ids, routeColors lists polyline colours, and listOf searches a dialog's view tree for
 * the list whose first item has a given type. tapThemes drives the filter dialog from the
 * action_filter menu item. Each test waits for a known marker set before acting, because the map
 * fills in after launch. The profile test turns a server module on and turns it off again in
 * finally, so later tests see the default server.
 */
package dk.oblarel.dnature2.routes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.FilterHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.ProfileSelect;
import dk.oblarel.dnature2.models.Theme;
import dk.oblarel.dnature2.views.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme filter and the profile chooser, on the main map. */
public class ThemeFilterTest extends AppTest {

    @Before
    public void install() throws Exception {
        // Runs before every test; the profile test calls it a second time after switching its
        // module on.
        installContent();
    }

    private MainActivity start() {
        // The intent carries the server's current content date under ARG_DB_LATEST.
        Intent intent = new Intent(app, MainActivity.class).putExtra("ARG_DB_LATEST", server.getDbLatest());
        return launch(MainActivity.class, intent);
    }

    /**
     * Counts only markers whose data is a MapMarkerInformation wrapping a Poi, so route start and
     * narrative markers are skipped. Sorting makes the result independent of drawing order:
     * markers added for P2 then P1 still give [1, 2].
     */
    private static List<Integer> poiIds(GoogleMap map) {
        List<Integer> ids = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            Object info = marker.getData();
            // The check on getObject guards the Poi cast on the next line.
            if (info instanceof MapMarkerInformation && ((MapMarkerInformation<?>) info).getObject() instanceof Poi) {
                ids.add(((Poi) ((MapMarkerInformation<?>) info).getObject()).getId());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /** The list in a shown dialog whose rows hold items of the given type, or null. */
    private static ListView listOf(Dialog dialog, Class<?> itemType) {
        // The list is both queue and visited set: looping by index while children are appended
        // walks the tree breadth first from the decor view, so the shallowest matching list wins.
        List<View> views = new ArrayList<>(Collections.singletonList(dialog.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // The count is checked before getItem(0), so a list with a null or empty adapter is
            // passed over without throwing.
            if (view instanceof ListView && ((ListView) view).getAdapter() != null
                    && ((ListView) view).getAdapter().getCount() > 0
                    && itemType.isInstance(((ListView) view).getAdapter().getItem(0))) {
                return (ListView) view;
            }
            // Only ViewGroups have children to enqueue; leaf views end their branch.
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return null;
    }

    private static List<Integer> routeColors(GoogleMap map) {
        List<Integer> colors = new ArrayList<>();
        // Keeps duplicates in drawing order, so a route drawn twice shows up as two equal colours.
        for (Polyline polyline : map.getPolylines()) colors.add(polyline.getColor());
        return colors;
    }

    /** Opens the theme filter (it lists both themes), taps the themes at the positions and presses OK. */
    private static void tapThemes(MainActivity activity, int... positions) {
        // Opening the filter builds a new dialog, which getLatestAlertDialog then returns.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ListView themes = listOf(filter, Theme.class);
        // The installed content has two themes, so only positions 0 and 1 are valid.
        assertEquals(2, themes.getAdapter().getCount());
        for (int position : positions) {
            // Each tap toggles a theme, so tapping 1 then 0 turns theme 2 on and theme 1 off. A
            // row view is built from the adapter because performItemClick needs one.
            themes.performItemClick(themes.getAdapter().getView(position, null, themes), position, position);
        }
        // The filter is applied only when OK is pressed.
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void turningAThemeOffRemovesItsPoisAndTheChoiceSurvivesARestart() throws Exception {
        MainActivity activity = start();
        GoogleMap map = mapOf(activity);
        // Theme 1 (Natur) is selected by default: P1 and P2.
        idleUntil(() -> poiIds(map).equals(Arrays.asList(1, 2)), 20000);

        // Theme 2 on, theme 1 off.
        tapThemes(activity, 1, 0);

        // Theme 2 (Kultur): P1 and P3; P2 of theme 1 is gone.
        idleUntil(() -> poiIds(map).equals(Arrays.asList(1, 3)), 20000);

        // A new process builds its filter from the saved choice.
        List<Integer> selected = new ArrayList<>();
        // A FilterHandler built here reads the selection back from what was saved, not from the
        // running activity's state.
        for (Theme theme : new FilterHandler(app, null).getSelectedThemes()) selected.add(theme.getId());
        // A list holding only 2 proves theme 1 was also removed, not just theme 2 added.
        assertEquals(Collections.singletonList(2), selected);
    }

    @Test
    public void aRouteThatStaysSelectedIsDrawnOnce() throws Exception {
        MainActivity activity = start();
        GoogleMap map = mapOf(activity);
        idleUntil(() -> poiIds(map).equals(Arrays.asList(1, 2)), 20000);

        // Theme 2 on as well: route 1 of theme 1 stays.
        tapThemes(activity, 1);

        // [1, 2, 3] is the union of theme 1's P1, P2 and theme 2's P1, P3, with the shared P1
        // counted once.
        idleUntil(() -> poiIds(map).equals(Arrays.asList(1, 2, 3)), 20000);
        // The marker wait says nothing about polylines, so this pause gives a second drawing of
        // the route time to happen before the count.
        idleFor(1000);
        // Exactly one polyline in route 1's colour: a route kept across the filter change must not
        // be added again.
        assertEquals(1, Collections.frequency(routeColors(map), Color.parseColor("#C62828")));
    }

    @Test
    public void choosingAProfileShowsExactlyItsPoisAndRoutes() throws Exception {
        // Switched off again in finally, even when an assertion fails.
        server.setModuleEnabled("MODULE_PROFILESELECT", true);
        try {
            // Content is installed again after the module is switched on.
            installContent();
            MainActivity activity = start();
            GoogleMap map = mapOf(activity);
            idleUntil(() -> poiIds(map).equals(Arrays.asList(1, 2)), 20000);

            // App-ready with no profile saved offers the chooser.
            ListView profiles = null;
            // Several dialogs can be shown at startup; the first one holding a ProfileSelect list
            // is kept.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (profiles == null) profiles = listOf(dialog, ProfileSelect.class);
            }
            // Two profiles are offered, and position 0 is Familie.
            assertEquals(2, profiles.getAdapter().getCount());
            profiles.performItemClick(profiles.getAdapter().getView(0, null, profiles), 0, 0);

            // Profile 1 (Familie): its theme 2 gives P1 and P3, and its own route R1 is drawn.
            idleUntil(() -> poiIds(map).equals(Arrays.asList(1, 3)), 20000);
            // As in the route test, a pause after the markers settle before polylines are read.
            idleFor(1000);
            assertTrue(routeColors(map).contains(Color.parseColor("#C62828")));
            // The chosen profile id is stored as the string "1"; "0" is the default when nothing
            // is saved.
            assertEquals("1", Config.getConfiguration(app, "CONF_PROFILE_ID", "0"));
        } finally {
            server.setModuleEnabled("MODULE_PROFILESELECT", false);
        }
    }
}
