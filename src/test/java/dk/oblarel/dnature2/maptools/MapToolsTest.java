/*
 * Robolectric tests that start MainActivity through startMain, wait for the app-ready flow, and
 * then drive the map through marker and info-window clicks, dialog buttons and menu items. They
 * check the map type, the tile overlays and their providers, the activities started, the requests
 * the test server receives, and the .mbtiles file on disk. Download flows go through runManager,
 * which launches MapsListActivity from main's pending request for a result. They then go through
 * returnResult, which hands that activity's result back to main. The mainController field holds
 * the activity that startMain built, so a test can tear it down for a restart or deliver a new
 * intent to it.
 */
package dk.oblarel.dnature2.maptools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.TileOverlay;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.MapHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.models.ListItem;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.views.activities.ItemListActivity;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;
import dk.oblarel.dnature2.views.activities.StartupActivity;
import dk.oblarel.dnature2.views.fragments.ItemListFragment;
import dk.oblarel.mapdownloader.MapDownloader;
import dk.oblarel.mapdownloader.MapInformation;
import dk.oblarel.mapdownloader.MapsListActivity;
import dk.oblarel.mapdownloader.tileprovider.MbTilesProvider;
import dk.oblarel.mapdownloader.tileprovider.OnlineTileProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Map tools: the map type and overlay chooser, marker and info-window taps, the item
 * list, show-on-map, the map download manager and the tile overlays, each driven from the main
 * map after the app-ready flow has run.
 */
public class MapToolsTest extends AppTest {

    /** XYZ tile of zoom 13 inside the sample map "Aarhus" (56.14..56.17, 10.18..10.23). */
    private static final int TILE_X = 4328;
    /**
     * Together with TILE_ZOOM, these form the request path /tiles/1/13/4328/2545.png that the
     * online overlay test looks for, in zoom/x/y order.
     */
    private static final int TILE_Y = 2545;
    private static final int TILE_ZOOM = 13;

    /**
     * Set on each startMain call. The restart test destroys through it, and show-on-map delivers a
     * new intent through it.
     */
    private ActivityController<MainActivity> mainController;

    @Test
    public void mapTypeAndOverlayChoiceChangeTheMapAndSurviveARestart() throws Exception {
        installContent();
        // Disabling the first map's overlay makes the test start with no tile overlay, which the
        // next assertion confirms.
        Config.setMapOverlayEnabled(app, MapHandler.getAllMap().get(0), false);
        MainActivity main = startMain();
        GoogleMap map = mapOf(main);
        assertTrue(map.getTileOverlays().isEmpty());

        main.findViewById(R.id.mapLayerTypeButton).performClick();
        // This short idle lets the chooser fragment attach before it is looked up by its tag.
        idleFor(100);
        View chooser = ((Fragment) main.getSupportFragmentManager().findFragmentByTag("MapOptionsHelper")).getView();
        chooser.findViewById(R.id.radioMapLayerTypeSatellite).performClick();
        ((ViewGroup) chooser.findViewById(R.id.dialog_maplayer_scrollview_container)).getChildAt(0)
                .findViewById(R.id.cell_mapoverlay_extramap_checkbox).performClick();
        // The choices take effect only when OK is pressed, and the two assertions check them at
        // that point.
        chooser.findViewById(R.id.dialog_maplayer_ok_container).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(1, map.getTileOverlays().size());

        // The activity is fully torn down and the process ended, so the restarted map can only get
        // satellite and the overlay from stored settings.
        mainController.pause().stop().destroy();
        endProcess();
        GoogleMap restarted = mapOf(startMain());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, restarted.getMapType());
        assertEquals(1, restarted.getTileOverlays().size());
    }

    @Test
    public void poiInfoWindowTapOpensThatPoi() throws Exception {
        installContent();
        GoogleMap map = mapOf(startMain());
        // POI 2's marker is found by its data, not its position, and a click on its info window
        // must open that POI.
        map.performInfoWindowClick(poiMarker(map, 2));
        assertEquals(2, startedActivity(PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
    }

    @Test
    public void narrativeMarkerTapShowsItsName() throws Exception {
        installContent();
        GoogleMap map = mapOf(startMain());
        Marker narrative = null;
        for (Marker marker : map.getMarkers()) {
            // Marker type 2 marks the narrative. If several match, the last one wins.
            if (marker.getData() instanceof MapMarkerInformation
                    && ((MapMarkerInformation) marker.getData()).getMarkerType() == 2) narrative = marker;
        }
        map.performMarkerClick(narrative);
        assertTrue(narrative.isInfoWindowShown());
        assertEquals("The Tale of the Forest", narrative.getTitle());
    }

    @Test
    public void showOnMapZoomsToTheMarkerAndOpensItsInfoWindow() throws Exception {
        installContent();
        GoogleMap map = mapOf(startMain());
        Marker marker = poiMarker(map, 2);
        map.performInfoWindowClick(marker);
        PoiDetailActivity detail = launch(PoiDetailActivity.class, startedActivity(PoiDetailActivity.class));
        detail.findViewById(R.id.button_poi_showOnMap).performClick();
        // The intent that show-on-map started is delivered to the existing main activity through
        // newIntent, rather than building a new activity.
        mainController.newIntent(startedActivity(MainActivity.class));
        // Waits 300 ms so the camera move can finish before its target and zoom are read.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        // The zoom must equal the lowest level at which the marker is no longer clustered, within
        // 0.001.
        assertEquals(map.getMinZoomLevelNotClustered(marker), map.getCameraPosition().zoom, 0.001f);
        assertTrue(marker.isInfoWindowShown());
    }

    @Test
    public void itemListSortsThePoisByDistanceFromTheFix() throws Exception {
        installContent();
        fix(56.1574, 10.2049); // next to P2 Udsigtstårnet, 0.7 km from P1 Skovsøen
        MainActivity main = startMain();

        // Opening the list view through the menu starts ItemListActivity, which is then launched
        // from that intent.
        shadowOf(main).clickMenuItem(R.id.action_showAsList);
        ItemListActivity list = launch(ItemListActivity.class, startedActivity(ItemListActivity.class));
        ListAdapter adapter = ((ItemListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.item_list)).getListAdapter();
        List<Integer> poiIds = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            // Only POI items are collected. Items of other types in the same list are skipped.
            if (item.getType() == ListItem.TYPE_POI) poiIds.add(item.getId());
        }
        // From the fix beside POI 2, POI 2 is nearer than POI 1, so the distance order is 2 then
        // 1.
        assertEquals(Arrays.asList(2, 1), poiIds);
    }

    @Test
    public void onlineOverlayRequestsTilesFromTheTemplate() throws Exception {
        installContent();
        // After a normal start with content, the first overlay fetches online tiles.
        TileOverlay overlay = mapOf(startMain()).getTileOverlays().get(0);
        assertTrue(overlay.getTileProvider() instanceof OnlineTileProvider);

        Tile tile = overlay.getTileProvider().getTile(TILE_X, TILE_Y, TILE_ZOOM);
        // The list of recorded requests doubles as the failure message, so a wrong path shows what
        // was asked for instead.
        assertTrue(server.getRequests().toString(),
                server.getRequests().toString().contains("/tiles/1/13/4328/2545.png"));
        assertTrue(tile.data.length > 0);
    }

    @Test
    public void downloadedMapServesItsTilesAndDeletingItRemovesTheFile() throws Exception {
        installContent();
        MainActivity main = startMain();
        GoogleMap map = mapOf(main);
        Marker downloadMarker = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.getData() instanceof MapInformation) downloadMarker = marker;
        }
        // Tapping the download marker's info window asks main to start the download manager for a
        // result.
        map.performInfoWindowClick(downloadMarker);
        MapsListActivity manager = runManager(main);
        File mbtiles = new File(app.getFilesDir(), "1.mbtiles");
        // The wait ends only when the file exists and an alert is showing, and that alert is then
        // confirmed.
        idleUntil(() -> mbtiles.isFile() && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(main, manager);

        TileOverlay overlay = map.getTileOverlays().get(0);
        assertTrue(overlay.getTileProvider() instanceof MbTilesProvider);
        // The request count is taken before the tile is read, so an equal count afterwards shows
        // the tile came from the file and not the server.
        int requests = server.getRequests().size();
        Tile tile = overlay.getTileProvider().getTile(TILE_X, TILE_Y, TILE_ZOOM);
        assertTrue(tile != TileProvider.NO_TILE && tile.data.length > 0);
        assertEquals(requests, server.getRequests().size());

        // Reopens the manager with no map selected, so runManager returns without confirming a
        // dialog.
        MainActivity.sMapDownloader.OpenDownloadManager();
        manager = runManager(main);
        // Clicking the first entry asks to delete that map, and the positive button confirms it.
        shadowOf(manager.getListView()).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !mbtiles.exists(), 5000);
        returnResult(main, manager);
        // Once the file is gone and the result is handed back, the overlay goes back to online
        // tiles.
        assertTrue(map.getTileOverlays().get(0).getTileProvider() instanceof OnlineTileProvider);
    }

    @Test
    public void choosingMapsAtTheFirstStartDownloadsEveryMap() throws Exception {
        // no content yet: the first start asks what to download (StartupActivity)
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowActivity.IntentForResult startup = nextStartedForResult(main);
        assertEquals(StartupActivity.class.getName(), startup.intent.getComponent().getClassName());
        // Replies as the startup screen would when the user asks to download maps.
        shadowOf(main).receiveResult(startup.intent, Activity.RESULT_OK, new Intent().putExtra("DOWNLOAD_MAP", true));

        ShadowActivity.IntentForResult request = nextStartedForResult(main);
        // Other screens may be requested for a result first, so requests are skipped until one
        // names MapsListActivity.
        while (!request.intent.getComponent().getClassName().equals(MapsListActivity.class.getName())) {
            request = nextStartedForResult(main);
        }
        MapsListActivity manager = launch(MapsListActivity.class, request.intent);
        // The manager finishes by itself once every download is done, and its result code asks
        // main to refresh its maps.
        idleUntil(manager::isFinishing, 20000);
        assertEquals(MapDownloader.RESULT_MAP_REFRESH, shadowOf(manager).getResultCode());
        assertTrue(new File(app.getFilesDir(), "1.mbtiles").length() > 0);
    }

    @Test
    public void aMapDownloadThatFailsIsReportedToTheDownloadManager() throws Exception {
        installContent();
        // A directory at the map's file path means the download cannot be written as a file there.
        new File(app.getFilesDir(), "1.mbtiles").mkdirs(); // the map's file cannot be saved
        MainActivity main = startMain();
        GoogleMap map = mapOf(main);
        map.performInfoWindowClick(downloadMarker(map));
        runManager(main);
        String message = app.getString(R.string.an_error_occurred_while_installing_the_map_please_try_again);
        // Every shown dialog is scanned, because the error alert need not be the latest one, and
        // its message must match the string resource.
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) return true;
            }
            return false;
        }, 20000);
    }

    @Test
    public void cancellingAMapDownloadLeavesNoMapFile() throws Exception {
        installContent();
        MainActivity main = startMain();
        GoogleMap map = mapOf(main);
        // A paused executor holds AsyncTask background work until runAll, so the cancel tap is
        // processed while the download is still pending.
        PausedExecutorService downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        map.performInfoWindowClick(downloadMarker(map));
        runManager(main);
        // Idling the main looper lets the progress dialog appear before its negative button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        downloads.runAll(); // the download goes on until the tap on cancel is handled
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(app.getFilesDir(), "1.mbtiles").exists());
    }

    private ShadowActivity.IntentForResult nextStartedForResult(MainActivity main) throws Exception {
        // peek leaves the request queued, and the get on the next line is what consumes it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 20000);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Runs the download manager the app asked for and confirms its first dialog. */
    private MapsListActivity runManager(MainActivity main) throws Exception {
        // This expects main's request to be queued already and does not wait for it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MapsListActivity.class.getName(), request.intent.getComponent().getClassName());
        MapsListActivity manager = launch(MapsListActivity.class, request.intent);
        // A request with no selected map opens the manager's list directly, and there is no
        // confirmation dialog to press.
        if (!request.intent.hasExtra("SELECTEDMAP_INFORMATION_EXTRA")) return manager;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return manager;
    }

    /** Hands the download manager's result back to the main screen, as the system does when it closes. */
    private void returnResult(MainActivity main, MapsListActivity manager) throws Exception {
        ShadowActivity shadow = shadowOf(manager);
        // The result is delivered against the manager's own starting intent, with the code and
        // data the manager set.
        shadowOf(main).receiveResult(manager.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // A short idle lets main apply the result, for example swapping the overlay's tile
        // provider.
        idleFor(300);
    }

    /** Starts the main screen as the app does after a finished download and waits for the app-ready flow. */
    private MainActivity startMain() throws Exception {
        // setup() runs the activity through create, start and resume, so the map exists when mapOf
        // is called.
        mainController = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity main = mainController.setup().get();
        GoogleMap map = mapOf(main);
        // Ready means the static downloader is set, the layer button is visible, and POI 1's
        // marker is on the map, with a limit of 20000.
        idleUntil(() -> MainActivity.sMapDownloader != null
                && main.findViewById(R.id.mapLayerTypeButton).getVisibility() == View.VISIBLE
                && poiMarker(map, 1) != null, 20000);
        idleFor(200);
        shadowOf(app).clearNextStartedActivities(); // start-up may open other screens; the tests look at their own
        return main;
    }

    /**
     * Returns the first marker that carries MapInformation, or null if there is none.
     */
    private static Marker downloadMarker(GoogleMap map) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getData() instanceof MapInformation) return marker;
        }
        return null;
    }

    /**
     * Marker type 1 marks a POI, whose object is a Poi. The method returns null while no marker
     * matches, which the wait in startMain relies on.
     */
    private static Marker poiMarker(GoogleMap map, int poiId) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getData() instanceof MapMarkerInformation) {
                MapMarkerInformation info = (MapMarkerInformation) marker.getData();
                if (info.getMarkerType() == 1 && ((Poi) info.getObject()).getId() == poiId) return marker;
            }
        }
        return null;
    }
}
