/*
 * Drives the app's start through SplashActivity, StartupActivity, MainActivity and IntroActivity
 * against the test server. It covers permission questions and restart, the version gate, content
 * checks and downloads with their failures, the GPS and exit dialogs, and the rate prompt.
 * HostRestart replaces ProcessPhoenix so a restart only records its intents; the test then calls
 * endProcess and launches the recorded intent itself. Server settings a test changes are reset in
 * finally blocks, so each test starts from the defaults. The helpers read the drawer's adapter,
 * the download progress text and shown alerts by their message.
 */
package dk.oblarel.dnature2.startup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.BinaryHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.models.json.LeftMenuItem;
import dk.oblarel.dnature2.views.activities.IntroActivity;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.dnature2.views.activities.SplashActivity;
import dk.oblarel.dnature2.views.activities.StartupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launcher, version gate, content check, first-run choices, content download with its
 * retry, app-ready routing with the drawer and the introduction, GPS reminder and exit, rate prompt.
 */
@org.robolectric.annotation.Config(shadows = StartupFlowTest.HostRestart.class)
public class StartupFlowTest extends AppTest {

    /** The host's part in a restart: it keeps the intents a new process starts with, where a device ends the process. */
    @Implements(ProcessPhoenix.class)
    public static class HostRestart {
        /**
         * Static and shared across tests, so tests that check it set it to null before launching;
         * otherwise a value from an earlier test could satisfy the wait.
         */
        static Intent[] nextIntents;

        @Implementation
        protected static void triggerRebirth(Context context, Intent... intents) {
            // Only records the intents instead of ending the process, so the test keeps running
            // and can launch them itself.
            nextIntents = intents;
        }
    }

    @Test
    public void answeringThePermissionQuestionRestartsIntoTheSplashThatGoesOn() throws Exception {
        // Both location permissions and storage start out denied, so the question covers all
        // three.
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(asked);
        HostRestart.nextIntents = null;
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        DexterActivity question = launch(DexterActivity.class, waitForStartedActivity(DexterActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(question).getLastRequestedPermission();
        // Compared as sets, so the order of the request does not matter.
        assertEquals(new HashSet<>(Arrays.asList(asked)), new HashSet<>(Arrays.asList(request.requestedPermissions)));

        shadowOf(app).grantPermissions(asked);
        // new int[3] is all zeros, which is PERMISSION_GRANTED for each of the three permissions.
        question.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        // A recorded intent shows that answering the question asked for a restart.
        idleUntil(() -> HostRestart.nextIntents != null, 5000);
        Intent restart = HostRestart.nextIntents[0];
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // The process is ended before relaunching from the recorded intent.
        endProcess();
        shadowOf(app).clearNextStartedActivities(); // the system's permission request, started by the question
        launch(SplashActivity.class, restart);
        // With every permission granted, the relaunched splash goes on to MainActivity.
        waitForStartedActivity(MainActivity.class);
    }

    @Test
    public void firstStartDownloadsContentAndSecondStartDownloadsNothing() throws Exception {
        MainActivity main = startFromLauncher();
        // With no content installed, MainActivity starts StartupActivity.
        Intent startupIntent = waitForStartedActivity(StartupActivity.class);
        StartupActivity startup = launch(StartupActivity.class, startupIntent);
        idleFor(100);
        // The page is advanced first; ticking the binary checkbox chooses downloading files, and
        // startupButton confirms.
        startup.findViewById(R.id.nextImageview).performClick();
        ((CheckBox) startup.findViewById(R.id.startupBinaryCheckbox)).setChecked(true);
        startup.findViewById(R.id.startupButton).performClick();
        // Robolectric does not deliver activity results by itself, so StartupActivity's result
        // code and intent are handed to main by hand.
        shadowOf(main).receiveResult(startupIntent, shadowOf(startup).getResultCode(),
                shadowOf(startup).getResultIntent());

        Intent introIntent = waitForStartedActivity(IntroActivity.class);
        // The content request was made with the app's os and version parameters.
        assertTrue(server.getRequests().contains("GET /getdbnoimages.ashx?os=android&v=1.11.5974"));
        // A downloaded file is saved in the files directory as its id plus ".bin".
        assertTrue(new File(app.getFilesDir(), "10.bin").length() > 0);
        // The text is passed as the failure message, so a failing run shows what the progress
        // said.
        assertTrue(downloadProgressText(), downloadProgressText().startsWith("100 % - ("));
        // After a successful download, the saved content date equals the server's latest.
        assertEquals(server.getDbLatest(), Config.getConfiguration(app, "LAST_UPDATE_STRING", null));
        // Group -1 gives the top entries; groups 2 and 5 are the entries with sub-entries.
        assertEquals(Arrays.asList("Search", "Events", "Logbook", "Pattern lock", "Introduction", "Settings",
                "Information"), drawerNames(main, -1));
        assertEquals(Arrays.asList("Check-ins", "Favourites", "Quizzes", "Games"), drawerNames(main, 2));
        assertEquals(Arrays.asList("Maps", "Data"), drawerNames(main, 5));

        // The introduction's last page returns to the main screen.
        IntroActivity intro = launch(IntroActivity.class, introIntent);
        ViewPager pages = (ViewPager) intro.findViewById(R.id.pager);
        // Jumps straight to the last page without smooth scrolling.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        idleFor(100);
        // The button is looked up on the page currently visible.
        visibleChild(pages, R.id.introStartAppButton).performClick();
        assertTrue(intro.isFinishing());

        endProcess();
        // The count taken here limits the checks below to the second start's requests.
        int before = server.getRequests().size();
        MainActivity second = startFromLauncher();
        idleUntil(() -> drawerNames(second, -1) != null, 20000);
        List<String> later = server.getRequests().subList(before, server.getRequests().size());
        // Exactly two requests, the second a date check, so no content is downloaded again.
        assertEquals(later.toString(), 2, later.size());
        assertTrue(later.get(1).startsWith("GET /GetDbDate.ashx"));
        // Neither StartupActivity nor the introduction is started on the second run.
        assertNull(nextStartedActivity());
    }

    @Test
    public void newerPublishedVersionKeepsTheAppOnTheSplash() throws Exception {
        // A published version above the app's own triggers the update dialog.
        server.setPublishedAppVersion("1.12.0");
        try {
            Activity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
            AlertDialog dialog = waitForAlert(app.getString(R.string.label_app_update));
            // The dialog cannot be cancelled, so back cannot skip the update.
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(200);
            // The positive button opens the store page for this package, and nothing else is
            // started.
            assertEquals("market://details?id=" + app.getPackageName(), nextStartedActivity().getDataString());
            assertNull(nextStartedActivity());
            // The splash stays open and never hands on to the main screen.
            assertFalse(splash.isFinishing());
        } finally {
            server.setPublishedAppVersion(null);
        }
    }

    @Test
    public void unreachableServerWithoutContentOffersRetryOrClose() throws Exception {
        // The content-date request fails with 500.
        server.setDbDateError(500);
        try {
            launch(MainActivity.class, new Intent(app, MainActivity.class));
            AlertDialog dialog = waitForAlert(app.getString(R.string.no_db_dialog_message));
            // The error is cleared before Retry, so the retry can succeed.
            server.setDbDateError(0);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Retrying without content leads to StartupActivity.
            waitForStartedActivity(StartupActivity.class);
        } finally {
            server.setDbDateError(0);
        }
    }

    @Test
    public void unreachableServerWithContentGoesOnWithIt() throws Exception {
        installContent();
        // The date check fails, but the installed content lets the drawer be built anyway.
        server.setDbDateError(500);
        try {
            MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
            idleUntil(() -> drawerNames(main, -1) != null, 10000);
        } finally {
            server.setDbDateError(0);
        }
    }

    @Test
    public void changedContentIsOfferedAndAForcedUpdateCannotBeRefused() throws Exception {
        installContent();
        // The server now reports newer content than the installed copy.
        server.bumpDb();
        int before = server.getRequests().size();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        AlertDialog dialog = waitForAlert(app.getString(R.string.download_message_question));
        // Declining still leads to the drawer, and the later requests contain no content download.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> drawerNames(main, -1) != null, 10000);
        assertFalse(server.getRequests().subList(before, server.getRequests().size()).toString()
                .contains("getdbnoimages"));

        // Forced updates show the first-time message; the negative button is hidden, so the update
        // cannot be refused.
        server.setForceDbUpdate(true);
        try {
            // A new process runs the content check again.
            endProcess();
            launch(MainActivity.class, new Intent(app, MainActivity.class));
            dialog = waitForAlert(app.getString(R.string.download_message_firsttime));
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        } finally {
            server.setForceDbUpdate(false);
        }
    }

    @Test
    public void filesThatCannotBeSavedLeadToARetryPromptThatDownloadsThemAgain() throws Exception {
        // Clearing the log means the FileDownload count below covers only this test.
        ShadowLog.clear();
        installContent();
        // A stored date unlike the server's makes the app offer an update.
        Config.setConfiguration(app, "LAST_UPDATE_STRING", "an older content");
        // A directory where 1.bin is saved makes writing that file fail; its zero time marks it
        // older than the server's copy.
        File blocked = new File(app.getFilesDir(), "1.bin");
        blocked.mkdirs();
        blocked.setLastModified(0);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        waitForAlert(app.getString(R.string.download_message_question))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog retry = waitForAlert(app.getString(R.string.download_message_retry));
        // The drawer is read while the retry prompt shows, then compared after the retry.
        List<String> drawer = drawerNames(main, -1);
        // The failure flag is stored as the string "true" and later as "false".
        assertEquals("true", Config.getConfiguration(app, "LAST_UPDATE_FAILED", null));
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FileDownload")) errors.add(item.msg);
        // Four log entries are expected; the last reports the directory, and the first does not
        // mention GetBinary.
        assertEquals(4, errors.size());
        assertTrue(errors.get(3), errors.get(3).contains("Is a directory"));
        assertFalse(errors.get(0), errors.get(0).contains("GetBinary"));

        // With the directory gone, the retry can write the file.
        blocked.delete();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file, the cleared flag and the closed dialog each mark a finished retry.
        idleUntil(() -> blocked.isFile(), 60000);
        idleUntil(() -> "false".equals(Config.getConfiguration(app, "LAST_UPDATE_FAILED", null)), 10000);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        idleFor(100);
        // The drawer is the same before and after the retry.
        assertEquals(drawer, drawerNames(main, -1));
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettingsAndBackAsksBeforeQuitting() throws Exception {
        installContent();
        // The GPS provider is off, so the app shows its gps_disabled prompt.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        waitForAlert(app.getString(R.string.gps_disabled)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // Confirming opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedActivity().getAction());

        // Back on the main screen asks before quitting; confirming finishes the activity.
        main.onBackPressed();
        waitForAlert(app.getString(R.string.ExitConfirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSeventhLaunchAfterThreeDaysAsksForARating() throws Exception {
        installContent();
        // A count of 6 plus this launch makes the seventh, and a first launch 4 days back
        // (345,600,000 ms) is past three days. The L on 1000 makes the product a long.
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
                .commit();
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        // The rate message has the app name filled in.
        AlertDialog rate = waitForAlert(app.getString(R.string.apprater_message, app.getString(R.string.app_name)));
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals("market://details?id=" + app.getPackageName(), nextStartedActivity().getDataString());
    }

    @Test
    public void storageMissingBesideLocationIsAskedForAndADenialForGoodGoesOnWithoutARestart() throws Exception {
        // Only storage is denied and location is left granted, so only storage is asked for.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostRestart.nextIntents = null;
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        DexterActivity question = launch(DexterActivity.class, waitForStartedActivity(DexterActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(question).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // The system's permission screen is taken off the queue of started activities.
        nextStartedActivity();   // the system's permission screen

        // Denied with no rationale to show: the system will not ask again.
        question.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A lasting denial goes straight on to MainActivity with no restart recorded.
        waitForStartedActivity(MainActivity.class);
        assertNull(HostRestart.nextIntents);
    }

    @Test
    public void aFailedContentDownloadClosesItsProgressAndReleasesTheWakeLock() throws Exception {
        installContent();
        Config.setConfiguration(app, "LAST_UPDATE_STRING", "an older content");
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        AlertDialog question = waitForAlert(app.getString(R.string.download_message_question));
        // The server is stopped before confirming, so the download fails.
        stopServer();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForAlert(app.getString(R.string.download_error));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No dialog holding the progress text may still be showing.
            assertFalse(dialog.findViewById(R.id.download_progress_textview) != null && dialog.isShowing());
        }
        // The download's wake lock is released after the failure.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aLaterUpdateKeepsTheChoiceToDownloadImagesAndRenewsFilesChangedSinceTheirCopy() throws Exception {
        installContent();
        // The server's modification time for binary 1.
        long changed = BinaryHandler.getBinaryById(1).getModified().getTime();
        File copy = new File(app.getFilesDir(), "1.bin");
        // The local copy is one second older than the server's, so it counts as changed since it
        // was copied.
        assertTrue(copy.createNewFile() && copy.setLastModified(changed - 1000)); // a second older than the server's
        // The image choice is set before the update, so the update must keep it.
        Config.setConfiguration(app, "CONF_DOWNLOAD_IMAGES", "true");
        Config.setConfiguration(app, "LAST_UPDATE_STRING", "an older content");
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        waitForAlert(app.getString(R.string.download_message_question))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The update is finished when the stored content date matches the server's.
        idleUntil(() -> server.getDbLatest().equals(Config.getConfiguration(app, "LAST_UPDATE_STRING", null)), 60000);
        // A downloaded image shows the saved choice to download images was used.
        assertTrue(new File(app.getFilesDir(), "30.bin").isFile());   // an image not marked for forced download
        // The copy now carries the server's time, so it was downloaded again.
        assertEquals(changed, copy.lastModified());
    }

    @Test
    public void aClosedMainScreenTakesNoPartInTheNextStart() throws Exception {
        installContent();
        // setup runs create, start and resume.
        ActivityController<MainActivity> first =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idleUntil(() -> drawerNames(first.get(), -1) != null, 10000);
        // The first screen is taken through its whole shutdown before the second start.
        first.pause().stop().destroy();

        MainActivity second = launch(MainActivity.class, new Intent(app, MainActivity.class));
        idleUntil(() -> drawerNames(second, -1) != null, 10000);
        // Each start counts one launch, so 2 shows the destroyed screen did not react to the
        // second start.
        assertEquals(2, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
    }

    // ---- host support ----------------------------------------------------------------------------

    /** The launcher start: the splash checks the version and hands on to the main activity. */
    private MainActivity startFromLauncher() throws Exception {
        // The splash hands on by starting MainActivity, whose intent is then launched.
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        return launch(MainActivity.class, waitForStartedActivity(MainActivity.class));
    }

    /** The drawer's entries (group -1) or one entry's sub entries; null before the drawer is built. */
    private static List<String> drawerNames(MainActivity main, int group) {
        // Any negative group reads the top entries; null means the adapter is not set yet.
        ExpandableListAdapter adapter =
                ((ExpandableListView) main.findViewById(R.id.left_drawer_list)).getExpandableListAdapter();
        if (adapter == null) return null;
        List<String> names = new ArrayList<>();
        int count = group < 0 ? adapter.getGroupCount() : adapter.getChildrenCount(group);
        for (int i = 0; i < count; i++) {
            names.add(((LeftMenuItem) (group < 0 ? adapter.getGroup(i) : adapter.getChild(group, i))).getName());
        }
        return names;
    }

    private static String downloadProgressText() {
        // The first shown dialog holding the progress view is used, or null if there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView progress = (TextView) dialog.findViewById(R.id.download_progress_textview);
            if (progress != null) return progress.getText().toString();
        }
        return null;
    }

    /** Waits for a shown alert dialog with this message. */
    private static AlertDialog waitForAlert(String message) throws Exception {
        // A one-element array lets the lambda store its result, since captured locals must be
        // effectively final.
        final AlertDialog[] found = new AlertDialog[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs also lists dialogs shown earlier, so isShowing is checked;
                // String.valueOf turns a null message into "null" instead of throwing.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    // The last matching dialog in the list wins.
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }
}
