/*
 * Downloads one map file over HTTP into the app's files directory. An .mbtiles file is reported
 * straight away, while other maps are saved as tiles.zip and handed to UnZipper, whose result
 * comes back through update(). A single-map task shows a progress dialog that can offer a cancel
 * button. The list constructor instead starts one child task per map on AsyncTask.SERIAL_EXECUTOR,
 * so the maps download one after another, and the children share a CountDownLatch that a watcher
 * task waits on. Results go to the given Observer as MapDownloadResult objects, and a child counts
 * the latch down after a failure, after an .mbtiles success, or once unzipping ends.
 */
package dk.oblarel.mapdownloader.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.PowerManager;

import dk.oblarel.mapdownloader.MapInformation;
import dk.oblarel.mapdownloader.R;
import dk.oblarel.toolbox.helpers.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

public class DownloadTilesTask extends AsyncTask<String, Integer, Boolean> implements Observer {

    /**
     * Used for dialogs, the power service, the files directory and resetting the screen
     * orientation.
     */
    private Activity context;
    /**
     * Receives every MapDownloadResult; for zip maps it is also registered on the UnZipper, so the
     * unzip result reaches it from there.
     */
    private Observer mObserver;
    /**
     * Created only when mCountDownLatch is null, so child tasks started by the list constructor
     * run without a dialog and their progress is not shown.
     */
    private ProgressDialog mTilesDownloadProgressDialog;
    /**
     * Decides the target file name and, through getMapId, the folder UnZipper extracts into; the
     * list constructor leaves it unset.
     */
    private MapInformation mMapInfo;
    /**
     * Shared by all child tasks of one list; a non-null latch also marks the task as a child,
     * which turns off the dialog.
     */
    private CountDownLatch mCountDownLatch;

    /**
     * Single-map form with its own dialog; the caller executes it with the download URL as the
     * first parameter.
     */
    public DownloadTilesTask(Activity context, Observer aObserver, MapInformation aMapInformation) {
        this.context = context;
        this.mObserver = aObserver;
        this.mMapInfo = aMapInformation;
    }

    /**
     * Child form used by the list constructor, with no dialog and the shared latch.
     */
    public DownloadTilesTask(Activity context, Observer aObserver, MapInformation aMapInformation, CountDownLatch aCountDownLatch) {
        this.context = context;
        this.mObserver = aObserver;
        this.mMapInfo = aMapInformation;
        this.mCountDownLatch = aCountDownLatch;
    }

    /**
     * Starts the downloads itself rather than when executed.
     */
    public DownloadTilesTask(Activity context, Observer aObserver, List<MapInformation> aMapsToDownload) {
        this.context = context;
        this.mObserver = aObserver;

        // Create a latch for the tasks
        mCountDownLatch = new CountDownLatch(aMapsToDownload.size());

        // Start watcher task
        DownloadMapTask downloadMapTask = new DownloadMapTask();
        // The watcher runs on the thread pool because its blocking await would otherwise occupy
        // the serial executor and the children queued behind it could never run.
        downloadMapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // For each map start a new download task
        for (MapInformation mapToDownload : aMapsToDownload) {
            DownloadTilesTask downloadTilesTask = new DownloadTilesTask(context, mObserver, mapToDownload, mCountDownLatch);
            // SERIAL_EXECUTOR runs the children in list order, one at a time.
            downloadTilesTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mapToDownload.getDownloadUrl());

            // Add to watcher
            downloadMapTask.addTaskToWatch(downloadTilesTask);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mCountDownLatch == null) {
            mTilesDownloadProgressDialog = new ProgressDialog(context);
            mTilesDownloadProgressDialog.setMessage(context.getText(R.string.fetching_mapdata));
            mTilesDownloadProgressDialog.setTitle(mMapInfo.getName());
            // Starting maximum taken from the map's declared size; doInBackground replaces it once
            // the server reports a length.
            mTilesDownloadProgressDialog.setMax(Integer.parseInt(mMapInfo.getSize()));
            mTilesDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mTilesDownloadProgressDialog.setCancelable(false);

            // The cancel button appears only when this resource flag is true; cancel(true) stops
            // the copy loop, and onCancelled then deletes the partial file.
            if (context.getResources().getBoolean(R.bool.map_download_cancelable)) {
                mTilesDownloadProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancel(true);
                            }
                        });
            }

            mTilesDownloadProgressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (mTilesDownloadProgressDialog != null) {
            // Progress arrives in bytes and is shown in units of 1,024,000 bytes, the same unit as
            // setMax, so 5,120,000 bytes shows as 5.
            mTilesDownloadProgressDialog.setProgress(values[0] / 1024000);
        }
    }

    @Override
    @SuppressLint("Wakelock")
    protected Boolean doInBackground(String... sUrl) {

        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. Each return inside the
        // try still passes through the finally block, and every path through that block releases
        // the lock once.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        HttpURLConnection connection = null;
        InputStream mapFileInputStream = null;
        OutputStream mapFileOutputStream = null;

        // Success/fail status
        boolean result = false;

        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return result;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            if (mTilesDownloadProgressDialog != null) {
                // A 10,240,000-byte file gives a maximum of 10; an unreported length of -1 divides
                // to 0.
                mTilesDownloadProgressDialog.setMax(fileLength / 1024000);
            }

            // download the file
            mapFileInputStream = connection.getInputStream();

            // download the file to internal storage
            File mapTarget = new File(context.getFilesDir(), mMapInfo.isMbTiles() ? mMapInfo.getMapId() + ".mbtiles" : "tiles.zip");
            mapFileOutputStream = new FileOutputStream(mapTarget);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Cancellation is checked once per chunk of up to 4096 bytes; the early return leaves
            // a partial file behind for onCancelled to remove.
            while ((count = mapFileInputStream.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    return false;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) {
                    // only if total length is known
                    publishProgress((int) total);
                }

                mapFileOutputStream.write(data, 0, count);
            }

            // Reached only after read has returned -1; an exception skips this line and leaves
            // result false.
            result = true;
        } catch (Exception ignored) {
        } finally {
            try {
                if (mapFileOutputStream != null) {
                    mapFileOutputStream.close();
                }

                if (mapFileInputStream != null) {
                    mapFileInputStream.close();
                }
            } catch (IOException e) {
                // A failed close counts as a failed download
                wakeLock.release();
                return false;
            }

            if (connection != null) {
                connection.disconnect();
            }

            wakeLock.release();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // There are three outcomes. A zip success starts unzipping and defers the latch and dialog
        // work to update(). An .mbtiles success is reported at once. A failure is reported, counts
        // the latch down and shows an alert.
        if (result) {
            if (!mMapInfo.isMbTiles()) {
                // Finished downloading, now start installing
                if (mTilesDownloadProgressDialog != null) {
                    // The same dialog is reused for installing; UnZipper sets its maximum to the
                    // archive's entry count.
                    mTilesDownloadProgressDialog.setMessage(context.getText(R.string.installing_mapdata));
                    mTilesDownloadProgressDialog.setProgress(0);
                }

                // Extract .zip file to the files dir named after the map's unique ID

                UnZipper unzipper = new UnZipper(mMapInfo, context.getFilesDir().getAbsolutePath());
                unzipper.setProgressDialog(mTilesDownloadProgressDialog);
                unzipper.addObserver(mObserver);
                // Registering this task makes update() run once UnZipTask finishes, which counts
                // the latch down and closes the dialog.
                unzipper.addObserver(this);
                unzipper.unzip();

            } else {
                MapDownloadResult mapDownloadResult;

                if (result) {
                    mapDownloadResult = new MapDownloadResult(MapDownloadResult.RESULT_OK, mMapInfo);
                } else {
                    mapDownloadResult = new MapDownloadResult(MapDownloadResult.RESULT_FAILED, mMapInfo);
                }

                // Passes null as the Observable, since this call does not come from an Observable.
                mObserver.update(null, mapDownloadResult);

                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }

                DialogHelper.DismissDialog(mTilesDownloadProgressDialog);
            }

        } else {
            mObserver.update(null, new MapDownloadResult(MapDownloadResult.RESULT_FAILED, mMapInfo));

            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }

            DialogHelper.DismissDialog(mTilesDownloadProgressDialog);

            // The alert is attached to the Activity, so it is skipped while that Activity is
            // finishing.
            if (!context.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Download");
                builder.setMessage(context.getText(R.string.error_downloading))
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }

    /**
     * A cancelled download skips onPostExecute, so the file cut short is deleted here.
     */
    @Override
    protected void onCancelled(Boolean result) {
        new File(context.getFilesDir(), mMapInfo.isMbTiles() ? mMapInfo.getMapId() + ".mbtiles" : "tiles.zip").delete();
    }

    /**
     * Called when UnZipper is done unzipping
     */
    @Override
    public void update(Observable observable, Object o) {
        // Runs after both success and failure, since UnZipTask notifies in both cases; mObserver
        // gets the result itself from the same UnZipper.
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
        DialogHelper.DismissDialog(mTilesDownloadProgressDialog);

        // Reset auto rotation
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Watcher for a list download: it blocks on the shared latch in the background, and its
     * onPostExecute has no body, so release only ends the task.
     */
    private class DownloadMapTask extends AsyncTask<Void, Void, Void> {
        List<DownloadTilesTask> tasksToWatch = new ArrayList<>();

        public DownloadMapTask() {

        }

        public void addTaskToWatch(DownloadTilesTask aDownloadTilesTask) {
            tasksToWatch.add(aDownloadTilesTask);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Returns once every child has counted down; if interrupted, it prints the trace
                // and the task ends.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

}
