package dk.oblarel.dnature2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import dk.oblarel.dnature2.db.DatabaseHandler;
import dk.oblarel.dnature2.handlers.BaseHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.sensors.SensorService;
import dk.oblarel.dnature2.views.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: Robolectric hosts the app from its manifest, and the content server stand-in runs on the
 * port of R.string.dnature_server_url while a test class runs. It does the host's part that a device would do:
 * permissions granted, GPS on, a rotation vector sensor, the app's SensorService bound, activities that the app starts
 * are created on request, and the loopers run while background work (network, AsyncTask) finishes. Between tests it
 * clears the process-wide state that a device would lose with its process (the app keeps its database helpers in
 * static fields).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ContentServer server;

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    protected Application app;
    private SensorService sensors;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = ContentServer.start(new URL(app.getString(R.string.dnature_server_url)).getPort());
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A device creates the manifest's content providers when the process starts; Robolectric creates them only
        // when asked (Picasso's provider hands Picasso its context).
        Robolectric.setupContentProvider(PicassoProvider.class, "dk.oblarel.dnature2.com.squareup.picasso");
        Robolectric.setupContentProvider(FileProvider.class);
        // The device's compass sensor, there before the service looks for it.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // The system binds the app's own SensorService for the screens that ask for it (Robolectric binds none), and
        // keeps it while bound (its message handler holds it only weakly).
        sensors = Robolectric.setupService(SensorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorService.class),
                sensors.onBind(new Intent(app, SensorService.class)));
    }

    @After
    public void clearProcessState() throws Exception {
        OpenHelperManager.releaseHelper();
        setStatic(DatabaseHandler.class, "mDatabaseHelper", null);
        setStatic(UserDataHandler.class, "_instance", null);
        setStatic(BaseHandler.class, "_languageId", -1);
        endProcess();
    }

    /**
     * Drops what the app's screens leave in the process and a new start would not find: the local broadcast
     * manager with every receiver registered on it (by the screens a test leaves open), the map downloader,
     * Picasso's singleton with its first context, and the file provider's roots (under the test's own folders).
     */
    protected static void endProcess() throws Exception {
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(Picasso.class, "singleton", null);
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        MainActivity.sMapDownloader = null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Puts the content DB that the server serves where the app's download puts it, as after a first start. */
    protected void installContent() throws Exception {
        File db = Config.getContentDb();
        db.getParentFile().mkdirs();
        download("getdbnoimages.ashx?os=android", db);
        Config.setConfiguration(app, "LAST_UPDATE_STRING", server.getDbLatest());
        Config.setConfiguration(app, "FIRST_RUN", "false");
        BaseHandler.initializeLanguageId("da");
    }

    /** Saves what the content server answers to the path (relative to its base URL) in the file. */
    protected static void download(String path, File file) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    /**
     * Runs the main looper until the condition holds, while background threads do their work; the looper's clock
     * goes on as real time does, so delayed posts run too.
     */
    protected static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within " + timeoutMillis + " ms");
            Thread.sleep(20);
        }
    }

    /** Lets background work finish for a while, running the main looper and its clock meanwhile. */
    protected static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A GPS fix at the given place, a second after the one before (the location stand-ins ask for one a second,
     * and fixes that come sooner are dropped).
     */
    protected void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity the app asked to start, which must be of the given class. */
    protected Intent startedActivity(Class<? extends Activity> type) {
        Intent next = nextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the app to ask for its next activity, which must be of the given class. */
    protected Intent waitForStartedActivity(Class<? extends Activity> type) throws Exception {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 60000);
        return startedActivity(type);
    }

    /** Creates, starts and resumes an activity of the given intent, as the system would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The map of the map fragment (R.id.googleMapFragment) that the fragment holds, once it is ready. */
    protected static GoogleMap mapOf(Fragment parent) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) parent.getChildFragmentManager().findFragmentById(R.id.googleMapFragment))
                .getExtendedMapAsync(googleMap -> map[0] = googleMap);
        idleUntil(() -> map[0] != null, 20000);
        return map[0];
    }

    /** The main screen's map. */
    protected static GoogleMap mapOf(MainActivity main) throws Exception {
        return mapOf(main.getSupportFragmentManager().findFragmentById(R.id.main_map_fragment));
    }

    /** The text of the TextView of the id below the view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView of the id in the activity. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown view of the id on one of the pager's pages. */
    protected static View visibleChild(ViewPager pages, int id) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View view = pages.getChildAt(i).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) return view;
        }
        throw new AssertionError("no visible view " + id);
    }

    /** The intent the share menu item sends (ShareActionProvider keeps it in its chooser model). */
    protected Intent sharedIntent() throws Exception {
        Object chooser = ReflectionHelpers.callStaticMethod(
                Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                ReflectionHelpers.ClassParameter.from(Context.class, app),
                ReflectionHelpers.ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        return ReflectionHelpers.callInstanceMethod(chooser, "getIntent");
    }
}
