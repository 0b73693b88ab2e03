/*
 * Drives start-up and the main screen. It learns the newest content database version, either from
 * the launching intent or from a server call, and decides whether to prompt for a download.
 * DownloadTask then replaces the database file and fetches binary files a few at a time. Start-up
 * paths that carry on end in appIsReady, which broadcasts APP_IS_READY locally;
 * mAppIsReadyReceiver then builds the drawer, applies the profile or theme filter, opens the
 * introduction or a start list, creates the shared MapDownloader and, when enabled, sets up beacon
 * monitoring. Download choices and progress markers persist between runs as strings in Config, and
 * onActivityResult dispatches the results of the startup, introduction, lock pattern, Bluetooth
 * and map screens.
 */
package dk.oblarel.dnature2.views.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.BaseHandler;
import dk.oblarel.dnature2.handlers.BinaryHandler;
import dk.oblarel.dnature2.handlers.ConfigHandler;
import dk.oblarel.dnature2.handlers.GameHandler;
import dk.oblarel.dnature2.handlers.IBeaconHandler;
import dk.oblarel.dnature2.handlers.IntroElementHandler;
import dk.oblarel.dnature2.handlers.LockPatternHandler;
import dk.oblarel.dnature2.handlers.MapHandler;
import dk.oblarel.dnature2.handlers.ModuleHandler;
import dk.oblarel.dnature2.handlers.QuizHandler;
import dk.oblarel.dnature2.handlers.rest.ServiceHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.helpers.ProfileSelectHelper;
import dk.oblarel.dnature2.helpers.PushNotificationHelper;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.IBeacon;
import dk.oblarel.dnature2.models.IBeaconAction;
import dk.oblarel.dnature2.models.IBeaconCallAction;
import dk.oblarel.dnature2.models.LockPattern;
import dk.oblarel.dnature2.models.LockPatternAction;
import dk.oblarel.dnature2.models.LockPatternCallAction;
import dk.oblarel.dnature2.models.Map;
import dk.oblarel.dnature2.models.Theme;
import dk.oblarel.dnature2.models.json.DBResponse;
import dk.oblarel.dnature2.models.json.LeftMenuItem;
import dk.oblarel.mapdownloader.MapDownloader;
import dk.oblarel.mapdownloader.MapInformation;
import dk.oblarel.toolbox.helpers.AppRater;
import dk.oblarel.toolbox.helpers.DialogHelper;
import dk.oblarel.toolbox.helpers.IOHelper;
import dk.oblarel.toolbox.io.FileDownloaderTask;

import bratania.android.lockpattern.LockPatternActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The main page activity of the D!Nature2 application.
 *
 */
public class MainActivity extends BaseActivity implements BootstrapNotifier, RangeNotifier {
    /**
     * Id of the beacon call action that opens point details; reactToBeacon acts only on call
     * actions whose id equals this value.
     */
    private static final int BEACON_CALLACTION_OPEN_POI_DETAILS = 1;
    /**
     * Request codes told apart in the switch of onActivityResult, together with
     * MapDownloader.MAP_DOWNLOADER_REQUESTCODE; all of them must differ, since duplicate case
     * labels do not compile.
     */
    private static final int INTRO_ELEMENTS_REQUESTCODE = 8765;
    private static final int STARTUP_DOWNLOAD_TYPE = 8766;
    private static final int REQUEST_ENABLE_BT = 1123;
    private static final int REQUEST_FINGERSCANNER = 1126;

    /**
     * Language code of the default locale, lower-cased and read once in onCreate;
     * updateDbFromNetwork compares it with LAST_DOWNLOADED_LANGUAGE, so a changed device language
     * requires a new database.
     */
    public String mCurrentLanguage;
    boolean mUseBeacons ;
    /**
     * Read from FIRST_RUN once in onCreate; the receiver stores false after opening the
     * introduction, but this field keeps its value for the rest of the activity's life.
     */
    boolean mFirstRun;
    /**
     * When false, DownloadTask queues every current-language audio binary, not only the forced
     * ones; onActivityResult sets it to the opposite of the image choice.
     */
    boolean mOnlineContentEnabled;
    boolean mDownloadImagesEnabled;
    boolean mDownloadAllMapsEnabled;
    /**
     * Set from the startup screen's result; when true, DownloadTask prunes unneeded .bin files and
     * closeAndLoad does not call appIsReady.
     */
    boolean mDownloadIsFromSettings;

    /**
     * Package version name; it is sent as v in the database URL and in the version check, and
     * shown in the drawer.
     */
    private String versionName;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ExpandableListView mDrawerList;
    private RelativeLayout mDrawerRelativeLayout;
    /**
     * Top-level drawer entries; createNavigationDrawer only appends to this list and nothing in
     * the class clears it, so the drawer is built once per activity.
     */
    private ArrayList<LeftMenuItem> mLeftMenuItems = new ArrayList<>();

    /**
     * Newest database version, from the launch intent or the server reply; static so DownloadTask
     * and the retry prompt read the same value. closeAndLoad stores it as LAST_UPDATE_STRING.
     */
    private static String currentUpdateString;
    /**
     * True when the server requires this version; updateDbFromNetwork then shows the update prompt
     * without a No button.
     */
    private static boolean forceDBupdate;
    /**
     * Created in callMapDialog once the app is ready; the map settings entries and the map
     * downloader result both call it, so they rely on callMapDialog having run first.
     */
    public static MapDownloader sMapDownloader;

    private BluetoothAdapter mBluetoothAdapter;
    private BackgroundPowerSaver mBackgroundPowerSaver;
    /**
     * Region built with null identifiers, which the beacon library treats as matching any value;
     * it is used to monitor, to range and to stop both on exit.
     */
    private Region mAllBeaconsRegion;
    /**
     * Beacons stored in the database; didRangeBeaconsInRegion compares each ranged beacon with
     * every entry of this list.
     */
    private List<IBeacon> mIBeacons;
    private RegionBootstrap mRegionBootstrap;
    private BeaconManager mBeaconManager;
    /**
     * Beacons that already triggered an action and have not left range since; reactToBeacon uses
     * it so one stay in range fires only once.
     */
    private ArrayList<IBeacon> mSeenBeacons = new ArrayList<>();
    /**
     * Distance bounds read from integer resources and compared with Beacon.getDistance: immediate
     * is below the first bound, near lies between the two, far is above the second.
     */
    private double mBeaconImmediateDistance;
    private double mBeaconNearDistance;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Timber.d( "onCreate()");

        getSupportActionBar().setDisplayShowHomeEnabled(false);

        Intent intent = getIntent();
        // A launcher that already asked the server passes the version here; when it is non-empty,
        // checkForDBUpdate skips its own request.
        currentUpdateString = intent.getStringExtra("ARG_DB_LATEST");
        forceDBupdate= intent.getBooleanExtra("ARG_DB_FORCE_UPDATE", false);

        mCurrentLanguage = Locale.getDefault().getLanguage().toLowerCase();
        // Config stores strings, so each default is turned into a string and parsed back; a
        // missing FIRST_RUN counts as a first run.
        mFirstRun = Boolean.valueOf(Config.getConfiguration(this, "FIRST_RUN", Boolean.toString(true)));
        // The default comes from a boolean resource, so a fresh install follows the build's
        // setting until the user makes a choice on the startup screen.
        mOnlineContentEnabled = Boolean.valueOf(Config.getConfiguration(this, "ONLINE_CONTENT_ENABLED",Boolean.toString(getResources().getBoolean(R.bool.content_is_online))));
        mDownloadImagesEnabled = Boolean.valueOf(Config.getConfiguration(this, "CONF_DOWNLOAD_IMAGES", Boolean.toString(false)));
        // Integer resources widened to double for comparison with the measured beacon distances.
        mBeaconNearDistance = getResources().getInteger(R.integer.beaconNearDistance);
        mBeaconImmediateDistance = getResources().getInteger(R.integer.beaconImmediateDistance);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer_list);
        mDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.left_drawer);

        TextView appVersion = (TextView)mDrawerRelativeLayout.findViewById(R.id.app_version);
        try {
            // Reads the app's own package info; on failure the error text is shown in the drawer
            // and also sent wherever versionName goes into a URL.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "Error getting version name.";
        }
        appVersion.setText("Version: " + versionName);

        // The toggle ties the action bar home button to the drawer; onPostCreate,
        // onConfigurationChanged and onOptionsItemSelected forward to it.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.dnature_app_name,  /* "open drawer" description for accessibility */
                R.string.dnature_app_name  /* "close drawer" description for accessibility */
        );

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Registered before checkForDBUpdate runs, so an APP_IS_READY sent on any path that call
        // takes finds this receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mAppIsReadyReceiver, new IntentFilter("APP_IS_READY"));


        Timber.d("onCreate()");
        // Starts the version check, which leads to a download, a prompt, or straight to
        // appIsReady.
        checkForDBUpdate();
    }


    @Override
    protected void onNewIntent (Intent intent){

        // Reached when showPoiOnMap delivers its intent to this instance; the id is passed on as a
        // local broadcast to any registered listener. A missing int value falls back to 0.
        if (intent.hasExtra("SHOW_MARKER_EXTRA")){
            int poiId = intent.getIntExtra("SHOW_MARKER_EXTRA", 0);

            Intent showIntent = new Intent ("SHOW_MARKER_BROADCAST_INTENT");
            showIntent.putExtra("SHOW_MARKER_EXTRA", poiId);

            LocalBroadcastManager.getInstance(this).sendBroadcast(showIntent);
        }
    }

    /**
     * Opens this activity with CLEAR_TOP and the point id; onCreate does not read
     * SHOW_MARKER_EXTRA, so only onNewIntent acts on the id.
     */
    public static void showPoiOnMap(Context context, int poiId){
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SHOW_MARKER_EXTRA", poiId);
        context.startActivity(intent);
    }

    @Override
    public void onStart(){
        super.onStart();
        Timber.d("onStart()");
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // Checked on every start, so the prompt appears again each time the activity comes back
        // while GPS is off.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * Yes opens the system location settings; No only cancels the dialog, and the activity carries
     * on without GPS.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_disabled)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");
    }

    @Override
    protected void onStop(){
        Timber.d( "onStop()");

        super.onStop();
    }

    @Override
    protected void onDestroy(){
        // Pairs with the registration in onCreate so the local broadcast manager no longer holds
        // this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppIsReadyReceiver);
        super.onDestroy();
    }

    private void openGooglePlay() {
        String packageName = getPackageName();
        try {
            // Tries the market: scheme first, which only a store app handles.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ex) {
            // no market app installed, fall back to the web store
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Downloads the content database and then the binary files it lists. doInBackground replaces
     * the database, queues FileDownloaderTasks, starts the first few and returns, so onPostExecute
     * may run while files are still loading. Each file callback becomes a progress update on the
     * main thread, which starts the next queued file and, once every expected event has arrived,
     * calls closeAndLoad.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements FileDownloaderTask.FileDownloaderCallback {
        /**
         * Progress codes for onProgressUpdate: one event per finished or failed file, or a single
         * event when nothing needs loading.
         */
        private static final int PROGRESS_TYPE_IMAGE_DOWNLOADED = 0;
        private static final int PROGRESS_TYPE_NO_IMAGES = -1;

        /**
         * Queue of file downloads not yet started; tasks are taken from the front, and failed ones
         * are put back at the end for another try.
         */
        ArrayList<FileDownloaderTask> mFileDownloaderTasks = new ArrayList<FileDownloaderTask>();
        private Context context;
        private String currentVersionString;
        /**
         * Number of progress events expected before closeAndLoad; it grows by one for every retry.
         */
        private int binaryCount;
        private int downloadedImages;
        private AlertDialog mAlertDialog;
        private TextView mProgressTextView;
        /**
         * Acquired in onPreExecute and released in closeAndLoad, in onPostExecute on failure, or
         * in the catch of doInBackground; each release first checks isHeld.
         */
        private PowerManager.WakeLock wakeLock;

        public DownloadTask(Context context, String currentVersionString) {
            this.context = context;
            this.currentVersionString = currentVersionString;
            Timber.d( "DownloadTask");
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // Cleared at the start; onPostExecute and fileNotDownloaded set it again, and the
            // receiver reads it to offer a retry.
            Config.setConfiguration(MainActivity.this, "LAST_UPDATE_FAILED", Boolean.toString(false));

            // Not cancelable, so the user cannot dismiss the progress dialog while files load.
            mAlertDialog= new AlertDialog.Builder(MainActivity.this).setCancelable(false).create();
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_download, null);
            mProgressTextView = (TextView) view.findViewById(R.id.download_progress_textview);

            View spinImage = view.findViewById(R.id.download_spinner);

            // The spinner animation runs with a linear interpolator over one second per cycle.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.download_image_progress);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
            spinImage.startAnimation(anim);

            mAlertDialog.setView(view);
            // The dialog is shown only while the activity is not finishing.
            if(!MainActivity.this.isFinishing()){
                mAlertDialog.show();
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,    getClass().getName());
            // A partial wake lock keeps the CPU running while files load with the screen off. It
            // is released in closeAndLoad, or in onPostExecute when the task fails.
            wakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
            // values[0] holds one of the two progress codes; other values are ignored.
            switch (values[0]) {
                case PROGRESS_TYPE_IMAGE_DOWNLOADED:
                    downloadedImages++;
                    // Example: 3 of 8 done gives 300 / 8 = 37 in integer division, shown as "37 %
                    // - (3/8)". Retries raise binaryCount, so the total can grow during the run.
                    int percent = (downloadedImages * 100) / binaryCount;
                    mProgressTextView.setText(percent + " % - (" + downloadedImages + "/" + binaryCount + ")");

                    // start next download task if any
                    if (mFileDownloaderTasks.size() > 0) {
                        FileDownloaderTask downloadTask = mFileDownloaderTasks.remove(0);
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (downloadedImages >= binaryCount){
                        closeAndLoad();
                    }
                    break;

                case PROGRESS_TYPE_NO_IMAGES:
                    closeAndLoad();
                    break;
            }
        }

        /**
         * Runs only after the file downloads; storing LAST_UPDATE_STRING here means a run that
         * stops before the files finish keeps the old version string, so the next start sees
         * different versions and prompts again.
         */
        private void closeAndLoad(){
            Config.setConfiguration(MainActivity.this, "LAST_UPDATE_STRING", currentVersionString);
            DialogHelper.DismissDialog(mAlertDialog);
            if (wakeLock.isHeld()) { wakeLock.release();}

            // A download started from the settings screen or the retry prompt runs while the app
            // is already set up, with its drawer built. Sending APP_IS_READY again would repeat
            // the start-up flow.
            if (!mDownloadIsFromSettings && mDrawerList.getExpandableListAdapter() == null){
                appIsReady();
            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            Config.setConfiguration(MainActivity.this, "LAST_DOWNLOADED_LANGUAGE", mCurrentLanguage);
            // Stores true on failure; after a success here, a later fileNotDownloaded can still
            // set it to true.
            Config.setConfiguration(MainActivity.this, "LAST_UPDATE_FAILED", Boolean.toString(!result));
            if (!result){
                DialogHelper.DismissDialog(mAlertDialog);
                if (wakeLock.isHeld()) { wakeLock.release();}
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.dnature_app_name)
                        .setMessage(R.string.download_error)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.finish();
                            }
                        })
                        .show();
            }
        }

        /**
         * Copies the response to a .download file in 1024-byte blocks until read returns no more
         * bytes; an IOException while reading or writing propagates before the DB file is touched.
         */
        private void importDatabase(InputStream databaseInputStream) throws IOException {
            // Open a file beside the DB file as the output stream, so that a connection that drops
            // partway leaves the DB as it was
            String outFileName = Config.getContentDbPath() + ".download";
            OutputStream databaseOutputStream = new FileOutputStream(outFileName);
            //copy the input file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = databaseInputStream.read(buffer)) > 0) {
                databaseOutputStream.write(buffer, 0, length);
            }
            //Close the streams
            databaseOutputStream.flush();
            databaseOutputStream.close();
            databaseInputStream.close();
            // Only a whole download is copied over the DB file (copied, not renamed: an open
            // connection would go on reading the old file)
            IOHelper.copyFile(new File(outFileName), new File(Config.getContentDbPath()));
            // The temporary file is deleted once its contents are copied.
            new File(outFileName).delete();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection connection = null;
            InputStream downloadedInputStream = null;
            try {
                try {
                    String correctDBurl;
                    // The database is requested without images, with the app version attached as
                    // v.
                    correctDBurl = getString(R.string.dnature_server_url) + "/getdbnoimages.ashx?os=android&v=" + versionName;
                    URL dbUrl = new URL(correctDBurl);
                    connection = (HttpURLConnection) dbUrl.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
                        return false;
                    }
                    // The finally block below closes this stream and disconnects whatever happened
                    // in the block.
                    downloadedInputStream = connection.getInputStream();

                    // download the file
                    Config.getContentDb().getParentFile().mkdirs();
                    importDatabase(downloadedInputStream);
                } catch (Exception ex){
                    return false;
                } finally {
                    try {
                        if (downloadedInputStream != null) {
                            downloadedInputStream.close();
                        }
                    } catch (IOException ex) {
                        Timber.e( ex.getMessage());
                    }
                    if (connection != null) connection.disconnect();
                }

                // These steps follow the database copy, so the language id and indexes are set on
                // the new file.
                BaseHandler.initializeLanguageId(mCurrentLanguage);

                Timber.d( "OnlineContentEnabled = " + mOnlineContentEnabled);
                DNature2Application.getInstance().getDatabaseHandler().setIndexes();

                // For each map with a change date and the force flag, a local .mbtiles file older
                // than that date is deleted. Example: a file modified at 100 with a change date of
                // 200 is removed; one modified at 300 stays.
                for (Map map: MapHandler.getAllMap()){
                    // check if new MBTiles file exist and delete map if it does
                    java.util.Date changeDate = map.getChangeDate();
                    if (changeDate != null && map.getForceDownload()){
                        File mapFile = new File(getFilesDir(), map.getId() + ".mbtiles");
                        if (mapFile.exists()){
                            Timber.d( "file.lastModified() " + mapFile.lastModified() + " <  map.getChangeDate() " + (map.getChangeDate()!= null ? map.getChangeDate().getTime() : "") );
                            if (mapFile.lastModified() < changeDate.getTime()){
                                mapFile.delete();
                            }
                        }
                    }
                }

                java.util.Map<Integer, Binary> allFilesToBeDownloaded;

                // With images on, every binary is a candidate; otherwise only those marked for
                // forced download. The map's keys are used below to decide which local files to
                // keep.
                if (mDownloadImagesEnabled){
                    allFilesToBeDownloaded = BinaryHandler.GetAllBinaries();
                }
                else {
                    allFilesToBeDownloaded = BinaryHandler.getAllForceDownloadBinaries();
                }


                // Only a download started from settings prunes files: with images off, each .bin
                // file whose number is not a key of the candidate map is deleted, e.g. 42.bin is
                // removed when 42 is absent. A name that is not a number makes parseInt throw and
                // the task fail.
                if (mDownloadIsFromSettings){
                    File deleteFolder = new File(getFilesDir().getAbsolutePath());     // Target directory from which files are to be deleted

                    if (!mDownloadImagesEnabled) {
                        File[] fileList = deleteFolder.listFiles(new FileFilter() {
                            public boolean accept(File file) {
                                return file.getName().endsWith(".bin");
                            }
                        });
                        // delete all nonspecial images if images are turned down
                        if (fileList != null && fileList.length > 0) {
                            for (File file : fileList) {
                                if (!allFilesToBeDownloaded.containsKey(Integer.parseInt(file.getName().replace(".bin","")))) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }

                // Reset here because onProgressUpdate counts against these two fields.
                binaryCount = 0;
                downloadedImages = 0;

                // find out what size to download
                Display display = getWindowManager().getDefaultDisplay();
                // getSize overwrites the default point; width and height then go into each image
                // URL.
                Point size = new Point(1920, 1080); // default resolution
                display.getSize(size);

                // add all the binaries to download tasks that aren't already downloaded
                List<Binary> allAudioBinaries = BinaryHandler.getAllBinariesByBinaryLanguage();

                for(Binary b : allFilesToBeDownloaded.values()){
                    long remoteModified = b.getModified().getTime();
                    File savePath = new File(getFilesDir(), b.getFilename());

                    // File.lastModified returns 0 for a missing file, so an absent file is fetched
                    // whenever the remote stamp is positive, and a local file at least as new is
                    // skipped. Example: remote 500 with local 500 is skipped; remote 600 is
                    // fetched.
                    if (Long.compare(remoteModified, savePath.lastModified()) <= 0) continue;

                    // Non-video files are requested at screen size; videos are requested raw,
                    // unless they are in the language binary list.
                    if (!b.isVideo()) {
                        String urlString = String.format("%sGetBinary.ashx?width=%d&height=%d&binaryId=%d",
                                getString(R.string.dnature_server_url),
                                size.x,
                                size.y,
                                b.getId());
                        // The task reports back through fileDownloaded or fileNotDownloaded on
                        // this object and is given the remote modified time.
                        FileDownloaderTask fileDownloaderTask = new FileDownloaderTask(this, urlString, savePath, remoteModified);
                        mFileDownloaderTasks.add(fileDownloaderTask);
                    } else {
                        if (!allAudioBinaries.contains(b)){
                            String urlString = String.format("%sGetBinary.ashx?rawType=true&binaryId=%d", getString(R.string.dnature_server_url), b.getId());
                            FileDownloaderTask fileDownloaderTask = new FileDownloaderTask(this, urlString, savePath, remoteModified);
                            mFileDownloaderTasks.add(fileDownloaderTask);
                        }
                    }
                }

                // add all audio files on chosen language
                List<Binary> allAudioBinariesByAudio = BinaryHandler.getAllBinariesByCurrentLanguage();

                if (allAudioBinariesByAudio != null){
                    for (Binary b : allAudioBinariesByAudio){
                        if(!mOnlineContentEnabled || b.isForcedDownload()){
                            long remoteModified = b.getModified().getTime();
                            File savePath = new File(getFilesDir(), b.getFilename());

                            if (Long.compare(remoteModified, savePath.lastModified()) <= 0) continue;

                            String urlString = String.format("%sGetBinary.ashx?rawType=true&binaryId=%d", getString(R.string.dnature_server_url), b.getId());
                            FileDownloaderTask fileDownloaderTask = new FileDownloaderTask(this, urlString, savePath, remoteModified);
                            mFileDownloaderTasks.add(fileDownloaderTask);
                        }
                    }
                }

                // With nothing queued, PROGRESS_TYPE_NO_IMAGES makes onProgressUpdate call
                // closeAndLoad at once.
                if (mFileDownloaderTasks.size() <= 0) {
                    // we didn't add any images for download
                    publishProgress(PROGRESS_TYPE_NO_IMAGES);
                    return true;
                }
                // execute the downloads in parallel on the thread pool
                int initialDownloadTasks = 4;

                // only one initial download on Samsung devices
                String manufacturer = Build.MANUFACTURER;
                // For the one manufacturer named here, compared without regard to case, only a
                // single download runs at a time.
                if (manufacturer.equalsIgnoreCase("samsung")) {
                    initialDownloadTasks = 1;
                }
                Timber.d("Setting initialDownloadTasks to (" + manufacturer + "): " + initialDownloadTasks);

                // Set before the initial tasks leave the queue, so the count covers every queued
                // file.
                binaryCount = mFileDownloaderTasks.size();
                // No more tasks start than are queued; e.g. 2 queued files start 2 tasks, not 4.
                if (mFileDownloaderTasks.size() < initialDownloadTasks) {
                    initialDownloadTasks = mFileDownloaderTasks.size();
                }
                for (int i = 0; i < initialDownloadTasks; i++) {
                    final FileDownloaderTask task = mFileDownloaderTasks.remove(0);
                    // An AsyncTask must be started on the main thread, so each start is posted
                    // there from this background thread.
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                      }
                                  }
                    );
                }
                return true;
            } catch (Exception ex){
                // Reached when a step after the database download throws; the wake lock is
                // released here and onPostExecute sees false.
                if (wakeLock.isHeld()) { wakeLock.release();}
                Timber.e( "Error in downloading images: " + ex.getMessage());
                return false;
            }
        }

        @Override
        public void fileDownloaded(File file) {
            publishProgress(PROGRESS_TYPE_IMAGE_DOWNLOADED);
        }

        @Override
        public void fileNotDownloaded(String message, File file, final FileDownloaderTask fileDownloaderTask, String url) {
            if (fileDownloaderTask != null){
                Log.e("FileDownload", "Download failed. " + message + " Trying again. Retry count: " + fileDownloaderTask.getRetryCount());
                mFileDownloaderTasks.add(fileDownloaderTask);
                binaryCount++;
            }
            else{
                Log.e("FileDownload", "Max retry count reached. Download failed with error: "  + message);
                Config.setConfiguration(MainActivity.this, "LAST_UPDATE_FAILED", Boolean.toString(true));
            }
            publishProgress(PROGRESS_TYPE_IMAGE_DOWNLOADED);
        }
    }

    /**
     * Empty override of the BaseActivity hook; nothing is sent from this activity.
     */
    @SuppressWarnings({"unused", "ConstantConditions"})
    @Override
    protected void sendToGoogleAnalytics() {
    }

    /**
     * A version from the launching intent is used directly; otherwise the server is asked through
     * ServiceHandler, and its reply fills the static version fields before updateDbFromNetwork.
     * The Try again button calls this method again, so it may run several times.
     */
    private void checkForDBUpdate(){
        Timber.d( "checkForDBUpdate");
        if (currentUpdateString!=null && currentUpdateString.length() > 0){
            updateDbFromNetwork();
        }
        else {

            Timber.i( "Checking for new database at: %s", "/GetDbDate.ashx?json=true&os=android&v=" + versionName);

            ServiceHandler.getInstance(this).getDatabase(versionName, new retrofit2.Callback<DBResponse>() {
                @Override
                public void onResponse(Call<DBResponse> call, Response<DBResponse> dbResponse) {
                    // A missing body or status makes this block throw, and the exception is then
                    // handled like a network failure.
                    try {
                        DBResponse updatestatus = dbResponse.body();
                        currentUpdateString = updatestatus.getUpdatestatus().getDblatest();
                        forceDBupdate = updatestatus.getUpdatestatus().getDbforceupdate();
                        updateDbFromNetwork();
                    } catch (Exception ex){
                        ex.printStackTrace();
                        onFailure(call, ex);
                    }
                }

                @Override
                public void onFailure(Call<DBResponse> call, Throwable t) {
                    Timber.e( t.getMessage());

                    // Without a server answer, an existing database lets the app start on its
                    // current content; with none there is nothing to show, so the user can only
                    // retry or leave.
                    if (Config.dbFilePresentOnFs(MainActivity.this)) {
                        appIsReady();
                    } else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.dnature_app_name)
                                .setCancelable(false)
                                .setMessage(R.string.no_db_dialog_message)
                                .setPositiveButton(getString(R.string.btn_try_again), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkForDBUpdate();
                                    }
                                })
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainActivity.this.finish();
                                    }
                                })
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Builds one MapInformation per stored map and replaces the shared sMapDownloader. Only when
     * question_content_is_online is set does the download-all-maps choice from the startup screen
     * go along.
     */
    private void callMapDialog(){
        Timber.d("callMapDialog");
        ArrayList<MapInformation> mapInformationArrayList = new ArrayList<MapInformation>();

        List<Map> maps = MapHandler.getAllMap();

        if (maps!=null){
            for (Map map : maps){
                mapInformationArrayList.add(map.getMapInformation());
            }
        }

        // The boolean resources are passed as read; mDownloadAllMapsEnabled stays false unless the
        // startup screen returned true in this activity's life.
        if (getResources().getBoolean(R.bool.question_content_is_online)) {
            sMapDownloader = new MapDownloader(this, mapInformationArrayList, getResources().getBoolean(R.bool.content_is_online),mDownloadAllMapsEnabled);
        }
        else {
            sMapDownloader = new MapDownloader(this, mapInformationArrayList, getResources().getBoolean(R.bool.content_is_online));
        }
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("DefaultLocale")
    private void appIsReady(){
        Timber.d("appIsReady");
        BaseHandler.initializeLanguageId(Locale.getDefault().getLanguage().toLowerCase());

        PushNotificationHelper.subscribe(this);

        // now wake up all "main" activities
        Intent intent = new Intent("APP_IS_READY");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs the rest of start-up on the main thread once content is in place. The drawer is built
     * first; callMapDialog runs in the same try block as the start-screen choice and after it.
     */
    private BroadcastReceiver mAppIsReadyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Timber.d("AppIsREADY");
            createNavigationDrawer();


        // With profile selection on, a stored profile above 0 is applied directly; otherwise the
        // chooser appears unless the user turned it off, and the selected themes are applied
        // meanwhile.
        if (ModuleHandler.getEnabled("MODULE_PROFILESELECT")){
            int profileId = Integer.parseInt(Config.getConfiguration(MainActivity.this,"CONF_PROFILE_ID","0"));
            // if we already have a profile saved
            if (profileId > 0) {

                DNature2Application.getInstance().getFilterHandler().selectedProfileUpdated(profileId);
            } else {
                // The chooser is not presented while the activity is finishing.
                if (!Boolean.parseBoolean(Config.getConfiguration(MainActivity.this,"CONF_DONTSHOW_PROFILE","false"))  && !isFinishing()){
                    ProfileSelectHelper.getInstance().presentRoleChooser(MainActivity.this, true, new ProfileSelectHelper.OnProfileSelectChangedListener() {
                        @Override
                        public void onSelected(int profileId) {
                            DNature2Application.getInstance().getFilterHandler().selectedProfileUpdated(profileId);
                        }
                    });
                }

                DNature2Application.getInstance().getFilterHandler().selectedThemesUpdated();
            }
        } else {
            DNature2Application.getInstance().getFilterHandler().selectedThemesUpdated();
        }

        try {
            // A first run opens the introduction, when it has elements, and stores FIRST_RUN as
            // false; the introduction's result then picks the start list in onActivityResult.
            // Later runs pick it here: the event list when the module and flag allow, else the
            // item list when its flag is set.
            if (mFirstRun) {
                openIntroduction();
                Config.setConfiguration(MainActivity.this, "FIRST_RUN", Boolean.toString(false));
            } else {
                if (ModuleHandler.getEnabled("MODULE_EVENT") &&
                        ConfigHandler.getEnabled("SHOW_EVENT_LIST_ON_APP_START")) {
                    Timber.d( "Use SHOW_X_LIST_ON_APP_START");
                    Intent i = new Intent(MainActivity.this, EventListActivity.class);

                    i.putExtra("AUTOCLOSE_IF_NONE", true);

                    startDelayedActivity(MainActivity.this, i);
                } else if (ConfigHandler.getEnabled("SHOW_POI_LIST_ON_APP_START")) {
                    Timber.d( "Use SHOW_POI_LIST_ON_APP_START");

                    openItemList();
                }
            }

            // Must follow createNavigationDrawer's callers' setup, since the map settings entries
            // call sMapDownloader only when clicked.
            callMapDialog();
        } catch (Exception ex) {
            Timber.e( ex.getMessage());

        }

        // True after a download means a step failed; the user may start a new DownloadTask for the
        // same version.
        String currentLastDownloadFailed = Config.getConfiguration(MainActivity.this, "LAST_UPDATE_FAILED", Boolean.toString(false));
        boolean lastFailed = Boolean.parseBoolean(currentLastDownloadFailed);

        Timber.d( "LastFailed: " + lastFailed);

        AppRater.app_launched(MainActivity.this);
        // Checked only when a version string is known, since DownloadTask needs one to store on
        // success.
        if (lastFailed && currentUpdateString != null) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.dnature_app_name)
                    .setMessage(R.string.download_message_retry)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadTask downloadTask = new DownloadTask(MainActivity.this, currentUpdateString);
                            downloadTask.execute();
                        }
                    })
                    .show();
        }
        try {
            if(ModuleHandler.getEnabled("MODULE_IBEACON")) {
                //Bluetooth LE needs at least JELLYBEAN MR2 (4.3)
                if( Build.VERSION.SDK_INT >= 18){
                    mIBeacons= IBeaconHandler.getAllIBeacon();
                    // Beacons are used only when the database holds at least one.
                    mUseBeacons = (mIBeacons != null && !mIBeacons.isEmpty())? true : false;

                    Timber.d( "Use Beacons: " + mUseBeacons);

                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // The user is asked to turn on Bluetooth; onActivityResult only logs the
                    // answer, and monitoring is set up either way.
                    if (mUseBeacons && !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }

                    if (mUseBeacons) {
                        // RegionBootstrap reports to this activity through didEnterRegion once a
                        // beacon of the region is seen.
                        mBackgroundPowerSaver= new BackgroundPowerSaver(getApplicationContext());
                        mAllBeaconsRegion = new Region("iBeacons", null, null, null );
                        mBeaconManager = BeaconManager.getInstanceForApplication(MainActivity.this);
                        mRegionBootstrap = new RegionBootstrap(MainActivity.this, mAllBeaconsRegion);
                        // The manager reports only beacons whose advertisement matches a
                        // registered parser layout, so this layout decides which beacons reach
                        // didRangeBeaconsInRegion.
                        mBeaconManager.getBeaconParsers().add(new BeaconParser()
                                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
                    }
                }
                else{
                    Timber.d( "The Android version on this device is too old! (min. Android 4.3)");
                }
            }
            else{
                Timber.d( "Beacons not enabled.");
            }
        } catch (Exception ex) {
            Timber.e( "Error in initializing beacon subsystem. Beacon notifications may not be working!" + ex.getLocalizedMessage());
        }


        }
    };

    /**
     * Does nothing when there are no introduction elements; on a first run with none, no start
     * list opens either, since onActivityResult is never called.
     */
    private void openIntroduction() {
        if (IntroElementHandler.hasAny()){
            Intent introductionIntent = new Intent(getApplicationContext(), IntroActivity.class);
            startActivityForResult(introductionIntent, INTRO_ELEMENTS_REQUESTCODE);
        }
    }

    private void openSearch(){
        Intent searchIntent = new Intent(getApplicationContext(), SearchResultsActivity.class);
        startActivity(searchIntent);
    }

    private void openStartup() {
        openStartup(false);
    }

    /**
     * Passes the stored image and map choices to StartupActivity as defaults; an OK result comes
     * back to onActivityResult with the user's choices and starts the download.
     */
    private void openStartup(boolean isFromSettings) {
        Timber.d( "openStartup");

        boolean downloadImages = Boolean.parseBoolean(Config.getConfiguration(this, "CONF_DOWNLOAD_IMAGES","false"));
        boolean downloadMaps = Boolean.parseBoolean(Config.getConfiguration(this, "CONF_DOWNLOAD_MAPS","false"));

        Intent startupIntent = new Intent(getApplicationContext(), StartupActivity.class);
        startupIntent.putExtra("ARG_STARTUP_IS_FROM_SETTINGS", isFromSettings);
        startupIntent.putExtra("ARG_STARTUP_DOWNLOAD_IMAGES", downloadImages);
        startupIntent.putExtra("ARG_STARTUP_DOWNLOAD_MAPS", downloadMaps);
        startActivityForResult(startupIntent, STARTUP_DOWNLOAD_TYPE);
    }

    /**
     * A saved profile above 0 filters the list by profile; otherwise it is filtered by the
     * currently selected themes.
     */
    private void openItemList(){
        int profileId = Integer.parseInt(Config.getConfiguration(MainActivity.this,"CONF_PROFILE_ID","0"));

        if (profileId > 0){
            ItemListActivity.showListByProfileSelect(MainActivity.this, profileId);
        }
        else {
            ItemListActivity.showListByTheme(MainActivity.this, DNature2Application.getInstance().getFilterHandler().getSelectedThemes());
        }
    }

	/*
	 * side menu
	 */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Back asks before leaving; on yes, ranging and monitoring of the region stop and background
     * mode is turned off before finishing. Errors from the beacon manager are printed and ignored
     * so the activity still finishes.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dnature_app_name)
                .setMessage(R.string.ExitConfirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            if (mBeaconManager != null){
                                mBeaconManager.stopRangingBeaconsInRegion(mAllBeaconsRegion);
                                mBeaconManager.stopMonitoringBeaconsInRegion(mAllBeaconsRegion);
                                mBeaconManager.setBackgroundMode(false);
                            }
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }

                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Walks the title and identifier arrays in step, so both must list the same entries in the
     * same order. Each identifier picks a branch that decides whether the entry or its sub-entries
     * appear; entries are appended to mLeftMenuItems in array order, and groups left with no
     * sub-items are dropped.
     */
    private void createNavigationDrawer(){
        Timber.d("createNavigationDrawer");


        String[] menuItems = this.getResources().getStringArray(R.array.menu_item_titles);
        int[] menuItemIdentifiers = this.getResources().getIntArray(R.array.menu_item_identifiers);

        boolean logbookQuizHasAny = ModuleHandler.getEnabled("MODULE_QUIZ") && QuizHandler.hasAnyQuizzes();
        boolean logbookGameHasAny = ModuleHandler.getEnabled("MODULE_GAME") && GameHandler.hasAnyGames();
        boolean logbookMissionsEnabled = ModuleHandler.getEnabled("MODULE_TREASURE");
        // The logbook group needs quizzes or games with content, or the missions module, and also
        // the resource flag.
        boolean showLogbook = (logbookQuizHasAny || logbookMissionsEnabled ||logbookGameHasAny) && this.getResources().getBoolean(R.bool.menu_enable_logbook);

        boolean showIntro = this.getResources().getBoolean(R.bool.menu_enable_intro);
        boolean hideBottomPanel = this.getResources().getBoolean(R.bool.hide_bottom_panel);
        boolean showSettings = this.getResources().getBoolean(R.bool.menu_enable_settings);
        boolean showFavorites = this.getResources().getBoolean(R.bool.enable_favorites);

        for (int i = 0; i < menuItems.length; i++){
            LeftMenuItem leftMenuItem = new LeftMenuItem();
            leftMenuItem.setName(menuItems[i]);
            leftMenuItem.setMenuIdentifier(menuItemIdentifiers[i]);
            // Each entry starts with the logbook icon; branches replace it, and an identifier with
            // no branch keeps it and gets no click listener.
            leftMenuItem.setIconResourceId(R.drawable.ic_logbook);

            if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuLogbook)){
                // The logbook group is left out when the bottom panel is hidden.
                if (showLogbook && !hideBottomPanel) {
                    String[] menuLogbookItems = this.getResources().getStringArray(R.array.menu_item_logbook);
                    int[] menuLogbookItemIdentifiers = this.getResources().getIntArray(R.array.menu_item_logbook_identifiers);

                    for (int j = 0; j < menuLogbookItems.length; j++){
                        LeftMenuItem leftMenuSubItem = new LeftMenuItem();
                        leftMenuSubItem.setName(menuLogbookItems[j]);
                        leftMenuSubItem.setMenuIdentifier(menuLogbookItemIdentifiers[j]);

                        if (menuLogbookItemIdentifiers[j] == this.getResources().getInteger(R.integer.kMenuCheckIn)){
                            leftMenuSubItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                                @Override
                                public void onClick() {
                                    mDrawerLayout.closeDrawers();

                                    Intent CheckInIntent = new Intent (MainActivity.this, CheckInListActivity.class);
                                    startActivity(CheckInIntent);
                                }
                            });

                            leftMenuItem.addSubItem(leftMenuSubItem);
                        }
                        else if (menuLogbookItemIdentifiers[j] == this.getResources().getInteger(R.integer.kMenuFavorites)) {
                            // Favorites appear under the logbook only when enabled; quiz and game
                            // entries need content, as computed above.
                            if (showFavorites){
                                leftMenuSubItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        mDrawerLayout.closeDrawers();

                                        Intent favoritesIntent = new Intent (MainActivity.this, FavoritesListActivity.class);
                                        startActivity(favoritesIntent);
                                    }
                                });

                                leftMenuItem.addSubItem(leftMenuSubItem);
                            }
                        }
                        else if (menuLogbookItemIdentifiers[j] == this.getResources().getInteger(R.integer.kMenuLogbookQuiz)){
                            if (logbookQuizHasAny){
                                leftMenuSubItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        mDrawerLayout.closeDrawers();

                                        Intent quizIntent = new Intent (MainActivity.this, QuizListActivity.class);
                                        startActivity(quizIntent);
                                    }
                                });

                                leftMenuItem.addSubItem(leftMenuSubItem);
                            }
                        }
                        else if (menuLogbookItemIdentifiers[j] == this.getResources().getInteger(R.integer.kMenuLogbookGame)){
                            if (logbookGameHasAny){
                                leftMenuSubItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        mDrawerLayout.closeDrawers();

                                        Intent gameIntent = new Intent (MainActivity.this, GameListActivity.class);
                                        startActivity(gameIntent);
                                    }
                                });

                                leftMenuItem.addSubItem(leftMenuSubItem);
                            }
                        }
                    }

                    // A logbook group is added only if at least one sub-entry passed its filter.
                    if (leftMenuItem.hasSubItems()){
                        mLeftMenuItems.add(leftMenuItem);
                    }
                }
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuSettings)){
                // The settings group holds map settings when content can be online or any map is
                // optional, and data settings when online content is a choice.
                if (showSettings){
                    String[] menuSettingsItems = this.getResources().getStringArray(R.array.menu_item_settings);
                    int[] menuSettingsItemIdentifiers = this.getResources().getIntArray(R.array.menu_item_settings_identifiers);

                    leftMenuItem.setIconResourceId(R.drawable.ic_indstillinger);

                    for (int j = 0; j < menuSettingsItems.length; j++){
                        LeftMenuItem leftMenuSubItem = new LeftMenuItem();
                        leftMenuSubItem.setName(menuSettingsItems[j]);
                        leftMenuSubItem.setMenuIdentifier(menuSettingsItemIdentifiers[j]);

                        if (menuSettingsItemIdentifiers[j] == this.getResources().getInteger(R.integer.kMenuMapSettings)) {
                            if (getResources().getBoolean(R.bool.question_content_is_online) || MapHandler.hasAnyNonForceDownload()) {
                                leftMenuSubItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        mDrawerLayout.closeDrawers();
                                        // Opens the map download manager; its result returns to
                                        // onActivityResult under MAP_DOWNLOADER_REQUESTCODE.
                                        MainActivity.sMapDownloader.OpenDownloadManager();
                                    }
                                });
                                leftMenuItem.addSubItem(leftMenuSubItem);
                            }
                        }
                        else if (menuSettingsItemIdentifiers[j] == this.getResources().getInteger(R.integer.kMenuDataSettings)){
                            if (getResources().getBoolean(R.bool.question_content_is_online)){
                                leftMenuSubItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        mDrawerLayout.closeDrawers();
                                        // Reopens the startup screen with isFromSettings true,
                                        // which later makes the download prune files and skip
                                        // appIsReady.
                                        openStartup(true);
                                    }
                                });
                                leftMenuItem.addSubItem(leftMenuSubItem);
                            }
                        }
                    }

                    if (leftMenuItem.hasSubItems()){
                        mLeftMenuItems.add(leftMenuItem);
                    }
                }
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuCheckIn)){
                // Top-level check-in and favorites appear only when the logbook group is absent,
                // since it holds them otherwise; check-in also needs the bottom panel.
                if (!hideBottomPanel && !showLogbook) {
                    leftMenuItem.setIconResourceId(R.drawable.ic_menu_checkin);
                    leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            mDrawerLayout.closeDrawers();

                            Intent CheckInIntent = new Intent(MainActivity.this, CheckInListActivity.class);
                            startActivity(CheckInIntent);
                        }
                    });

                    mLeftMenuItems.add(leftMenuItem);
                }
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuFavorites)){
                if (!showLogbook) {
                    leftMenuItem.setIconResourceId(R.drawable.ic_favorite_unfilled);
                    leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            mDrawerLayout.closeDrawers();

                            Intent favoritesIntent = new Intent (MainActivity.this, FavoritesListActivity.class);
                            startActivity(favoritesIntent);
                        }
                    });

                    mLeftMenuItems.add(leftMenuItem);
                }
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuEvent)) {
                if (ModuleHandler.getEnabled("MODULE_EVENT")) {
                    leftMenuItem.setIconResourceId(R.drawable.ic_menu_icon_event);
                    leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            mDrawerLayout.closeDrawers();

                            Intent eventIntent = new Intent(MainActivity.this, EventListActivity.class);
                            startActivity(eventIntent);
                        }
                    });

                    mLeftMenuItems.add(leftMenuItem);
                }
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuMapSettings) ) {
                // Top-level map settings appear only when the settings group is off, under the
                // same content condition used inside that group.
                if(!showSettings && (getResources().getBoolean(R.bool.question_content_is_online) || MapHandler.hasAnyNonForceDownload())) {
                    leftMenuItem.setIconResourceId(R.drawable.ic_map_settings);
                    leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            mDrawerLayout.closeDrawers();
                            MainActivity.sMapDownloader.OpenDownloadManager();
                        }
                    });
                    mLeftMenuItems.add(leftMenuItem);
                }
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuInformation)){
                // The information entry is added whenever its identifier is in the array.
                leftMenuItem.setIconResourceId(R.drawable.ic_off_canvas_icon_info);
                leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        mDrawerLayout.closeDrawers();

                        Intent informationIntent = new Intent (MainActivity.this, InformationActivity.class);
                        startActivity(informationIntent);
                    }
                });

                mLeftMenuItems.add(leftMenuItem);
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuFingerScanner)){
                // When the override resource is set, it replaces the module flag entirely; e.g.
                // override on with enable_finger_pattern off hides the entry even with the module
                // on.
                boolean moduleLockpattern = ModuleHandler.getEnabled("MODULE_LOCKPATTERN");

                if (getResources().getBoolean(R.bool.enable_override_finger_pattern))
                {
                    moduleLockpattern = getResources().getBoolean(R.bool.enable_finger_pattern);
                }

                if (moduleLockpattern) {
                    leftMenuItem.setIconResourceId(R.drawable.ic_menu_icon_lockpattern);
                    leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            mDrawerLayout.closeDrawers();
                            // All stored patterns are handed to the comparator screen; the pattern
                            // it returns is looked up again in onActivityResult under
                            // REQUEST_FINGERSCANNER.
                            List<LockPattern> lockPatterns = LockPatternHandler.getAllLockPattern();

                            ArrayList<String> lockPatternsAsStringList = new ArrayList<String>();

                            for (LockPattern lockPattern : lockPatterns) {
                                lockPatternsAsStringList.add(lockPattern.getPattern());
                            }

                            Intent intent = LockPatternActivity.IntentBuilder
                                    .newPatternComparatorClear(MainActivity.this, lockPatternsAsStringList)
                                    .build();
                            startActivityForResult(intent, REQUEST_FINGERSCANNER);
                        }
                    });

                    mLeftMenuItems.add(leftMenuItem);
                }
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuIntro)){
                // The introduction entry needs both the resource flag and at least one
                // introduction element.
                if (showIntro && IntroElementHandler.hasAny()) {
                    leftMenuItem.setIconResourceId(R.drawable.ic_action_help);
                    leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            mDrawerLayout.closeDrawers();

                            openIntroduction();
                        }
                    });

                    mLeftMenuItems.add(leftMenuItem);
                }
            }
            else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuProfileSelect)) {
                if (ModuleHandler.getEnabled("MODULE_PROFILESELECT")){
                    leftMenuItem.setIconResourceId(R.drawable.ic_profilvaelger);
                    leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            mDrawerLayout.closeDrawers();

                            ProfileSelectHelper.getInstance().presentRoleChooser(MainActivity.this, false, new ProfileSelectHelper.OnProfileSelectChangedListener() {
                                @Override
                                public void onSelected(int profileId) {
                                    DNature2Application.getInstance().getFilterHandler().selectedProfileUpdated(profileId);
                                }
                            });
                        }
                    });

                    mLeftMenuItems.add(leftMenuItem);
                }
            } else if (menuItemIdentifiers[i] == this.getResources().getInteger(R.integer.kMenuSearch)) {
                // The search entry is added whenever its identifier is in the array.
                leftMenuItem.setIconResourceId(R.drawable.ic_cr_soeg);
                leftMenuItem.setOnClickListener(new LeftMenuItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        mDrawerLayout.closeDrawers();

                        openSearch();
                    }
                });

                mLeftMenuItems.add(leftMenuItem);
            } else {
                mLeftMenuItems.add(leftMenuItem);
            }
        }

        // Child clicks run the sub-item's listener; a group click runs the item's own listener
        // only when it has no sub-items, and otherwise returns false so the list expands the
        // group.
        mDrawerList.setAdapter(new LeftMenuAdapter(this, mLeftMenuItems));

        mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Timber.d( "mDrawerList.setOnChildClickListener");

                ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();
                // The adapter's children are LeftMenuItem objects, so the cast holds for this
                // adapter.
                LeftMenuItem leftMenuItem = (LeftMenuItem)listAdapter.getChild(groupPosition, childPosition);
                leftMenuItem.onClick();
                return true;
            }
        });

        mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Timber.d( "mDrawerList.setOnGroupExpandListener");

                ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();
                LeftMenuItem leftMenuItem = (LeftMenuItem)listAdapter.getGroup(groupPosition);

                // Returning true consumes the click so a childless group does not try to expand.
                if (!leftMenuItem.hasSubItems()){
                    leftMenuItem.onClick();
                    return true;
                }
                return false;
            }
        });

        // Expanding a group only logs.
        mDrawerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Timber.d( "mDrawerList.setOnGroupExpandListener");
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the user clicks the device's Menu button the first time for
     * this Activity. Android passes in a Menu object that is populated with
     * items.
     * <p>
     * Builds the menus items and returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        // Hides the filter action when the build turns it off.
        if (this.getResources().getBoolean(R.bool.hide_filter_button)){
            MenuItem item = menu.findItem(R.id.action_filter);
            item.setVisible(false);
        }

        return true;
    }

    /**
     * Handles a click on a menu item.
     * <p>
     *
     * @param item the menu item that was clicked
     * @return true if the click was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns true, then it
        // has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Search is consumed here without further action.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }

        if (item.getItemId() == R.id.action_filter) {
            DNature2Application.getInstance().getFilterHandler().showFilter(this);
        } else if (item.getItemId() == R.id.action_showAsList) {
            openItemList();
        }

        // Filter and list actions still fall through to the superclass after running.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares the stored version and language with the current ones. A match on both goes
     * straight to appIsReady; otherwise a prompt offers the download, with a No button only when
     * no invalid database, language change or force flag requires it. Example: stored "A", server
     * "B", valid DB, same language and no force gives OK and No; after a language change only OK.
     */
    private void updateDbFromNetwork() {
        Timber.d( "updateDbFromNetwork");

        String lastUpdateString = Config.getConfiguration(this, "LAST_UPDATE_STRING", "").trim();
        String currentLastDownloadFailed = Config.getConfiguration(this, "LAST_UPDATE_FAILED", Boolean.toString(false));
        // The default is the current language, so with no language stored yet it counts as
        // unchanged.
        String lastDownloadedLanguage = Config.getConfiguration(this, "LAST_DOWNLOADED_LANGUAGE", mCurrentLanguage);


        Timber.d( "lastUpdateString in config: " + lastUpdateString + " currentUpdateString from server: " + currentUpdateString + " forceUpdateDatabase: " + forceDBupdate);

        boolean languageChanged = !mCurrentLanguage.equalsIgnoreCase(lastDownloadedLanguage);

        // contentEquals compares the exact characters; the stored value was trimmed, the server
        // value was not.
        if (lastUpdateString.contentEquals(currentUpdateString) && !languageChanged) {
            // no update needed :)
            appIsReady();
        } else {
            Resources res = getResources();
            String message;

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.dnature_app_name);
            boolean updateRequired = !BaseHandler.isDbValid() || languageChanged || forceDBupdate;

            if (!updateRequired) {
                message = res.getString(R.string.download_message_question);

                alert.setMessage(message).setCancelable(false);

                alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // carry on without updating
                        appIsReady();
                    }
                });
            } else {
                message = res.getString(R.string.download_message_firsttime);

                alert.setMessage(message).setCancelable(false);
            }

            // On a first run where online content is both the default and a choice, the startup
            // screen collects the choices instead of this prompt.
            if (mFirstRun && getResources().getBoolean(R.bool.content_is_online) && getResources().getBoolean(R.bool.question_content_is_online)){
                openStartup();
            }
            else {
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Download the package with text and photos

                        DownloadTask downloadTask = new DownloadTask(MainActivity.this, currentUpdateString);

                        downloadTask.execute();
                    }
                });

                alert.create().show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Check which request we're responding to
        switch (requestCode) {
            // The startup screen's choices: images on means online content off, and both are
            // stored before the download starts. Any other result code does nothing.
            case STARTUP_DOWNLOAD_TYPE:
                if (resultCode == RESULT_OK) {
                    mDownloadImagesEnabled = intent.getBooleanExtra("DOWNLOAD_IMAGES", false);
                    mDownloadAllMapsEnabled = intent.getBooleanExtra("DOWNLOAD_MAP", false);
                    mDownloadIsFromSettings = intent.getBooleanExtra("DOWNLOAD_IS_FROM_SETTINGS", false);
                    mOnlineContentEnabled = !mDownloadImagesEnabled;

                    Config.setConfiguration(this, "CONF_DOWNLOAD_IMAGES", Boolean.toString(mDownloadImagesEnabled));
                    Config.setConfiguration(this, "ONLINE_CONTENT_ENABLED", Boolean.toString(mOnlineContentEnabled));

                    DownloadTask downloadTask= new DownloadTask(MainActivity.this, currentUpdateString);

                    downloadTask.execute();
                }
                break;
            // After the introduction closes, the same start-list rule as in the receiver applies;
            // the result code is not checked.
            case INTRO_ELEMENTS_REQUESTCODE:
                if (ModuleHandler.getEnabled("MODULE_EVENT") &&
                        ConfigHandler.getEnabled("SHOW_EVENT_LIST_ON_APP_START")) {
                    Timber.d( "Use SHOW_X_LIST_ON_APP_START");
                    startDelayedActivity(this, EventListActivity.class);
                } else if (ConfigHandler.getEnabled("SHOW_POI_LIST_ON_APP_START")) {
                    Timber.d( "Use SHOW_POI_LIST_ON_APP_START");

                    openItemList();
                }
                break;
            case REQUEST_FINGERSCANNER:
                // The pattern leads to its first action and that action's call action; the call
                // action's name picks a screen and the action's source, parsed as an int, is the
                // id. Unknown names leave actionType at -1 and nothing opens. Example: OPEN_ROUTE
                // with source "12" opens RouteDetailActivity with ARG_ROUTE_ID 12.
                if (resultCode == RESULT_OK) {
                    String pattern = intent.getStringExtra(LockPatternActivity.EXTRA_PATTERN_CLEAR);
                    if (pattern != null) {
                        int actionType = -1;
                        LockPattern lockPattern = LockPatternHandler.getFirstLockPatternByPattern(pattern);
                        // Ids of 0 or less count as not found, like null.
                        if (lockPattern != null && lockPattern.getId() > 0) {
                            LockPatternAction lockPatternAction = LockPatternHandler.getFirstLockPatternActionByLockPatternId(lockPattern.getId());
                            if (lockPatternAction != null && lockPatternAction.getId() > 0) {
                                LockPatternCallAction lockPatternCallAction = LockPatternHandler.getLockPatternCallActionById(lockPatternAction.getLockPatternCallActionId());
                                if (lockPatternCallAction != null) {
                                    switch (lockPatternCallAction.getName()) {
                                        case "OPEN_POI":
                                            actionType = 0;
                                            break;
                                        case "OPEN_ROUTE":
                                            actionType = 1;
                                            break;
                                        case "OPEN_NARRATIVE":
                                            actionType = 2;
                                            break;
                                        case "OPEN_GAME":
                                            actionType = 3;
                                            break;
                                        case "OPEN_QUIZ":
                                            actionType = 4;
                                            break;
                                    }
                                    switch (actionType) {
                                        case 0:
                                            Intent poiIntent = new Intent(this, PoiDetailActivity.class);
                                            poiIntent.putExtra("ARG_POI_ID", Integer.parseInt(lockPatternAction.getSource()));
                                            // The point detail screen also gets the ids of the
                                            // currently selected themes.
                                            ArrayList<Integer> themeIds = new ArrayList<>();
                                            for (Theme theme : DNature2Application.getInstance().getFilterHandler().getSelectedThemes()) {
                                                themeIds.add(theme.getId());
                                            }
                                            poiIntent.putExtra("ARG_SELECTEDTHEMES", themeIds);
                                            startActivity(poiIntent);
                                            break;
                                        case 1:
                                            Intent routeIntent = new Intent(this, RouteDetailActivity.class);
                                            routeIntent.putExtra("ARG_ROUTE_ID", Integer.parseInt(lockPatternAction.getSource()));
                                            startActivity(routeIntent);
                                            break;
                                        case 2:
                                            Intent narrativeIntent = new Intent(this, NarrativIntroActivity.class);
                                            narrativeIntent.putExtra("ARG_NARRATIV_ID", Integer.parseInt(lockPatternAction.getSource()));
                                            startActivity(narrativeIntent);
                                            break;
                                        case 3:
                                            Intent gameIntent = new Intent(this, GameActivity.class);
                                            gameIntent.putExtra("ARG_GAME_ID", Integer.parseInt(lockPatternAction.getSource()));
                                            startActivity(gameIntent);
                                            break;
                                        case 4:
                                            Intent quizIntent = new Intent(this, Quiz2Activity.class);
                                            quizIntent.putExtra("ARG_QUIZ_ID", Integer.parseInt(lockPatternAction.getSource()));
                                            startActivity(quizIntent);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    // Bluetooth was enabled
                    Timber.d("Bluetooth got enabled!");
                } else {
                    Timber.d("Bluetooth is not enabled!");
                }
                break;
            case MapDownloader.MAP_DOWNLOADER_REQUESTCODE:
                // After a map change, the shared downloader refreshes its maps and a local
                // broadcast tells listeners to refresh.
                if (resultCode == MapDownloader.RESULT_MAP_REFRESH) {
                    sMapDownloader.refreshDownloadedMaps();
                    // now wake up all "main" activities
                    Intent downloadMapIntent = new Intent("BROADCAST_MAP_REFRESH");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(downloadMapIntent);
                }
                break;
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        try {
            Timber.d("entered region.  starting ranging");
            mBeaconManager.startRangingBeaconsInRegion(mAllBeaconsRegion);
            mBeaconManager.setRangeNotifier(this);
        } catch (RemoteException e) {
            Timber.e( "Cannot start ranging");
        }
    }

    @Override
    public void didExitRegion(Region region) {
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        for (Beacon b : beacons){
            Timber.d("Looking for iBeacons...");
            for (IBeacon iBeacon : mIBeacons){
                if(b.getId1().compareTo(Identifier.parse(iBeacon.getUUID().toString())) == 0
                        && b.getId2().compareTo(Identifier.fromInt(iBeacon.getMajor())) == 0
                        && b.getId3().compareTo(Identifier.fromInt(iBeacon.getMinor())) == 0) {
                    List<IBeaconAction> iBeaconActions = IBeaconHandler.getIBeaconActionByIBeaconId(iBeacon.getId());

                    double distance = b.getDistance();
                    Timber.d("Found iBeacon with UUID: " + b.getId1() + "  Distance: " + distance);

                    // Each action looks up its call action first, which reactToBeacon needs for
                    // its id.
                    for (IBeaconAction iBeaconAction : iBeaconActions) {
                        IBeaconCallAction iBeaconCallAction = IBeaconHandler.getIBeaconCallActionById(iBeaconAction.getIBeaconCallActionId());

                        switch (iBeaconAction.getActionType()) {
                            case 1: // immediate
                                if (distance < mBeaconImmediateDistance) {
                                    reactToBeacon(iBeacon, iBeaconAction, iBeaconCallAction);
                                } else {
                                    removeBeaconFromSeen(iBeacon);
                                }
                                break;
                            case 2: // near
                                if (distance < mBeaconNearDistance && distance > mBeaconImmediateDistance) {
                                    reactToBeacon(iBeacon, iBeaconAction, iBeaconCallAction);
                                } else {
                                    removeBeaconFromSeen(iBeacon);
                                }
                                break;
                            case 3: // far
                                if (distance > mBeaconNearDistance) {
                                    reactToBeacon(iBeacon, iBeaconAction, iBeaconCallAction);
                                } else {
                                    removeBeaconFromSeen(iBeacon);
                                }
                                break;
                            default:
                        }
                    }
                }
            }
        }
    }
    /**
     * Once removed, the beacon can trigger again on a later pass when it is back in range for an
     * action.
     */
    private void removeBeaconFromSeen(IBeacon bacon){
        if (mSeenBeacons.contains(bacon) ) {
            mSeenBeacons.remove(bacon);
        }
    }

    /**
     * Fires once per stay in range: a beacon already in mSeenBeacons returns early. Only call
     * action id 1 is acted on, with a system-wide broadcast whose action is a string resource and
     * whose extra is the action's source parsed as an int. The seen list holds beacons, not
     * actions, so all actions of one beacon share one entry.
     */
    public void reactToBeacon(IBeacon bacon, IBeaconAction action, IBeaconCallAction callAction){
        Timber.d("reactToBeacon");
        if (mSeenBeacons.contains(bacon) ){
            Timber.d("Beacon already seen, bailing out...");
            return;
        }

        mSeenBeacons.add(bacon);

        if (callAction.getId() == BEACON_CALLACTION_OPEN_POI_DETAILS){
            Intent showIntent = new Intent (getString(R.string.proximity_intent_action));
            showIntent.putExtra("PRESELECTED_POI_ID", Integer.parseInt(action.getSource()));
            this.sendBroadcast(showIntent);
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }

    /**
     * Shows mLeftMenuItems as groups and their sub-items as children, with one text view per row
     * carrying name and icon. Ids are positions and hasStableIds returns false.
     */
    public class LeftMenuAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private List<LeftMenuItem> mData;

        public LeftMenuAdapter(Context context, List<LeftMenuItem> data) {
            this.mContext = context;
            this.mData = data;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Children are the group's sub-items, by index.
            return this.mData.get(groupPosition).getSubItems().get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LeftMenuItem childObject = (LeftMenuItem) getChild(groupPosition, childPosition);

            // A recycled convertView is reused, so each call only sets the text, icon, color and
            // font.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.main_left_drawer_item, null);
            }

            // GET AND SET TEXTVIEW
            TextView tv = (TextView)convertView.findViewById(R.id.lblListItem);

            setIcon(childObject, tv);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group with no sub-items has 0 children and cannot expand.
            return this.mData.get(groupPosition).getSubItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.mData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.mData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LeftMenuItem groupObject = (LeftMenuItem)getGroup(groupPosition);

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.main_left_drawer_list_group, null);
            }

            // GET AND SET TEXTVIEW
            TextView tv = (TextView)convertView.findViewById(R.id.lblListHeader);

            setIcon(groupObject, tv);

            return convertView;
        }

        /**
         * For an icon id above 0, the drawables are cleared first, then the padding and the left
         * icon are set.
         */
        public void setIcon(LeftMenuItem leftMenuItem, TextView textView){
            int leftPadding = getResources().getDimensionPixelSize(R.dimen.ThemeListDrawablePadding);
            if (leftMenuItem.getIconResourceId() > 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                textView.setCompoundDrawablePadding(leftPadding);
                textView.setCompoundDrawablesWithIntrinsicBounds(leftMenuItem.getIconResourceId(), 0, 0, 0);
            }

            // Color and font are set on every bind, so recycled rows look the same.
            textView.setTextColor(getResources().getColor(R.color.menu_items_text_color));
            textView.setText(leftMenuItem.getName());

            CustomTypefaces.setTypeFace(textView, R.string.themeChooserFont);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener in createNavigationDrawer
            // to be called.
            return true;
        }
    }
}
