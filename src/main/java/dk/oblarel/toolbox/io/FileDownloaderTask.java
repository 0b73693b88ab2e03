package dk.oblarel.toolbox.io;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on a background thread. A null result means success or that no
 * download was needed; any other result is an error message passed to the callback.
 */
public class FileDownloaderTask extends AsyncTask<Void, Void, String> {

    private String mUrl;
    private final File mFile;
    private FileDownloaderCallback mCallback;
    private long mTimeStamp = 0;
    private int mRetryCount = 0;
    public static final int MAX_RETRY_COUNT = 3;

    public FileDownloaderTask(FileDownloaderCallback callback, String url, File fileToSave, long timeStamp) {
        mUrl = url;
        mFile = fileToSave;
        mCallback = callback;
        mTimeStamp = timeStamp;
        mRetryCount = 0;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    @Override
    protected String doInBackground(Void... params) {
        // A missing file reports a last-modified time of 0, so any positive time stamp forces a
        // download.
        if (mTimeStamp <= mFile.lastModified()) {
            // No need to download the file again
            return null;
        }

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-null result marks a failure, which lets onPostExecute offer a retry.
                return "Server NOT returning 200. Instead got: " + connection.getResponseCode();
            }

            // download the file
            input = connection.getInputStream();
            // Opening the stream truncates any existing file before data arrives.
            output = new FileOutputStream(mFile);

            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    return "Got cancelled!";
                }
                output.write(data, 0, count);
            }

            // If got to this point, lets mark the file with the right time stamp
            mFile.setLastModified(mTimeStamp);
            return null;

        } catch (Exception e) {
            // A file cut short is deleted, so that neither the retry nor a later start takes it
            // for downloaded.
            if (output != null)
                mFile.delete();
            // The exception, with its message, becomes the failure result, never null.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mCallback != null) {
            // Check if there was an error
            if (null == result)
                mCallback.fileDownloaded(mFile);
            else {
                FileDownloaderTask retry = null;

                // Offer a retry while the retry limit is not reached
                if (mRetryCount < MAX_RETRY_COUNT)
                {
                    retry = new FileDownloaderTask(mCallback, mUrl, mFile, mTimeStamp);
                    // Both this task and the retry get the incremented count. Counts run 0, 1, 2,
                    // 3, so one task plus up to three retries can run.
                    retry.mRetryCount = ++mRetryCount;
                }

                // retry is null once the limit is reached. Whether the retry runs is left to the
                // callback.
                mCallback.fileNotDownloaded(result, mFile, retry, mUrl);
            }

        }
    }

    public interface FileDownloaderCallback {
        void fileDownloaded(File file);

        void fileNotDownloaded(String message, File file, FileDownloaderTask retry, String url);
    }
}
