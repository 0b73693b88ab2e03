/*
 * Extracts a tiles.zip archive from a given directory into a subfolder named after the map's ID,
 * working on an AsyncTask. It then sends its observers a MapDownloadResult and deletes the
 * archive. unzip() builds the archive path and starts UnZipTask; a dialog set with
 * setProgressDialog before that call gets its maximum set to the number of entries and advances
 * once per entry. An entry that fails stops the extraction and yields RESULT_FAILED.
 */
package dk.oblarel.mapdownloader.io;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import dk.oblarel.mapdownloader.MapInformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipper extends Observable {
    private static final String TAG = "UnZip";
    private String mFileName;
    private String mFilePath;
    private String mDestinationPath;
    private String mFullPathToArchive;
    private ProgressDialog mProgressDialog;
    private MapInformation mMapInfo;

    public UnZipper(MapInformation aMapInformation, String filePath) {
        mFileName = "tiles";
        mFilePath = filePath;
        mMapInfo = aMapInformation;
        // With filePath /files and map ID m1, entries land under /files/m1.
        mDestinationPath = filePath + "/" + aMapInformation.getMapId();
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return this.mFilePath;
    }

    public String getDestinationPath() {
        return this.mDestinationPath;
    }

    public void unzip() {
        // The fixed name "tiles" plus ".zip" matches the file DownloadTilesTask saves for maps
        // that are not .mbtiles.
        mFullPathToArchive = this.mFilePath + "/" + this.mFileName + ".zip";
        Log.d(TAG, "unzipping " + mFileName + " to " + mDestinationPath);
        new UnZipTask().execute(mFullPathToArchive, mDestinationPath);
    }

    public void setProgressDialog(ProgressDialog aProgressDialog) {
        mProgressDialog = aProgressDialog;
    }

    private class UnZipTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String filePath = params[0];
            String destinationPath = params[1];

            File archive = new File(filePath);
            try {
                ZipFile zipFile = new ZipFile(archive);
                Enumeration<?> e = zipFile.entries();
                // size() counts every entry, directories included, and each entry advances the
                // progress by one.
                int zipFileSize = zipFile.size();

                if (mProgressDialog != null) {
                    mProgressDialog.setMax(zipFileSize);
                }

                while (e.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    unzipEntry(zipFile, entry, destinationPath);
                }

            } catch (Exception e) {
                // Reached for any exception, including a refused entry path and a failed mkdirs.
                // Entries extracted before the failure stay on disk.
                Log.e(TAG, "Error while extracting file " + archive, e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Notify observers
            setChanged();
            MapDownloadResult mapDownloadResult;

            if (result) {
                mapDownloadResult = new MapDownloadResult(MapDownloadResult.RESULT_OK, mMapInfo);
            } else {
                mapDownloadResult = new MapDownloadResult(MapDownloadResult.RESULT_FAILED, mMapInfo);
            }

            // Observers are notified only because setChanged was called first.
            notifyObservers(mapDownloadResult);

            // The archive is deleted whether extraction succeeded or not, after the observers have
            // run.
            new File(mFullPathToArchive).delete();
        }

        private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

            if (mProgressDialog != null) {
                mProgressDialog.setProgress(mProgressDialog.getProgress() + 1);
            }

            // Refuse entries that would end up outside the output dir
            String outputDirPath = new File(outputDir).getCanonicalPath();
            String entryPath = new File(outputDir, entry.getName()).getCanonicalPath();
            // Comparing canonical paths catches "../" tricks: in /files/m1, "../x" resolves to
            // /files/x and is refused. The separator in the prefix test keeps /files/m10 from
            // passing as inside /files/m1.
            if (!entryPath.equals(outputDirPath) && !entryPath.startsWith(outputDirPath + File.separator)) {
                throw new IOException("Zip entry outside of target dir: " + entry.getName());
            }

            if (entry.isDirectory()) {
                createDir(new File(outputDir, entry.getName()));
                return;
            }

            File outputFile = new File(outputDir, entry.getName());
            // An archive can list files without separate directory entries, so the parent folders
            // are made here as needed.
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            // An IOException from opening or writing the output file, or from opening the entry,
            // propagates and fails the whole archive.
            try (BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry))) {

                try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
                    int b;
                    byte buffer[] = new byte[1024];

                    while ((b = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, b);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception is rethrown so one failed entry fails the whole archive.
                    throw e;
                }
            }
        }

        /**
         * A failed mkdirs throws an unchecked exception, which the catch in doInBackground turns
         * into false.
         */
        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }

            if (!dir.mkdirs())
                throw new RuntimeException("Can not create dir " + dir);
        }
    }


}
