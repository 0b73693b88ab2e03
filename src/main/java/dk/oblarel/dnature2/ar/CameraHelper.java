/*
 * Wraps the legacy android.hardware.Camera API for one preview surface. The constructor finds the
 * SurfaceView and records the display rotation. init registers the surface callback and opens the
 * back-facing camera with a matching display orientation. start picks a preview size for the
 * surface and begins the preview, and stop or destroy release the camera. mOpened and mStarted
 * record how far that sequence has gone; start does nothing unless init opened the camera.
 */
package dk.oblarel.dnature2.ar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import java.io.IOException;

public final class CameraHelper {
    private static final String TAG = "Nature/Camera";
    /**
     * Marks the preview size and the camera id as not yet set.
     */
    private static final int INVALIDSIZE = -1;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private int mDisplayRotation;

    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mCameraId;

    private boolean mOpened;
    private boolean mStarted;

    public CameraHelper(final Activity sourceActivity, final int surfaceViewId) {
        mSurfaceView = (SurfaceView) sourceActivity.findViewById(surfaceViewId);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Push buffers are needed for camera preview on older platform versions; newer versions
        // set this automatically.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The rotation is read once here, so a later screen rotation is not seen by this instance.
        mDisplayRotation = sourceActivity.getWindowManager().getDefaultDisplay().getRotation();

        mPreviewWidth = INVALIDSIZE;
        mPreviewHeight = INVALIDSIZE;
        mCameraId = INVALIDSIZE;
        mOpened = false;
        mStarted = false;
    }

    /**
     * Sets the preview's display orientation from the camera sensor orientation and the screen
     * rotation. Example: sensor orientation 90 with the screen at ROTATION_0 gives (90 - 0 + 360)
     * % 360 = 90; at ROTATION_90 it gives 0. Froyo and older have no CameraInfo, so 90 is used
     * there.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void rotatePreview() {
        final int rotation;

        switch (mDisplayRotation) {
        case Surface.ROTATION_90:
            rotation = 90;
            break;
        case Surface.ROTATION_180:
            rotation = 180;
            break;
        case Surface.ROTATION_270:
            rotation = 270;
            break;
        case Surface.ROTATION_0:
        default:
            rotation = 0;
        }
        int pRotation;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            pRotation = 90;
        } else {
            final CameraInfo c = new CameraInfo();
            Camera.getCameraInfo(mCameraId, c);
            
            // Adding 360 keeps the result non-negative before the modulo.
            pRotation = (c.orientation - rotation + 360) % 360;
        }
        mCamera.setDisplayOrientation(pRotation);
    }

    /**
     * Returns the first camera that reports CAMERA_FACING_BACK, or -1 if there is none. Before
     * Gingerbread there is no per-camera info, and id 0 is used.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int findBackFacingCameraId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return 0;
        }
        int cameraId = -1;
        // Search for the back facing camera
        final int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            final CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        Log.d(TAG, "Found front facing camera with ID " + cameraId);
        return cameraId;
    }

    /**
     * Registers the callback, releases any camera left from an earlier init, then opens and
     * orients the camera. If opening or orienting throws a RuntimeException, mOpened stays false
     * and start later does nothing.
     */
    @SuppressLint("NewApi")
    public void init(final Callback callback) {
        mSurfaceHolder.addCallback(callback);
        // Currently a single camera - get ID.
        mCameraId = findBackFacingCameraId();

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                mCamera = Camera.open();
            } else {
                mCamera = Camera.open(mCameraId);
            }
            rotatePreview();
            mOpened = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "Unable to open camera.", e);
            mOpened = false;
        }
    }

    /**
     * Acts only when the camera was opened. It then removes the callback, releases the camera if
     * stop has not already done so, and clears both flags.
     */
    public void destroy(final Callback callback) {
        if (mOpened) {
            mSurfaceHolder.removeCallback(callback);
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            // Releasing the camera also ends its preview.
            mStarted = false;
            mOpened = false;
        }
    }

    /**
     * Throws if already started. Does nothing if init could not open the camera. Failures of
     * setParameters and setPreviewDisplay are logged and rethrown as RuntimeException.
     */
    public void start(int width, int height) {
        if (mStarted) {
            throw new RuntimeException("Camera already started");
        }
        if (!mOpened) {
            return;
        }
        Log.d(TAG, "Starting camera");
        // The parameters are read, edited and written back. The preview size changes only if
        // setParameters succeeds.
        Camera.Parameters p = mCamera.getParameters();

        // Find suitable preview size.
        findOptimalSize(p, width, height);

        try {
            mCamera.setParameters(p);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to init camera (setParameters failed).", e);
            throw e;
        }

        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "Unable to open camera.", e);
            throw new RuntimeException("Unable to start camera");
        }
        // The preview starts only after the surface has been attached as its display.
        mCamera.startPreview();
        mStarted = true;
        Log.d(TAG, "Started camera");
    }

    public void reStart(int width, int height) {
        throw new RuntimeException("Not supported");
    }

    /**
     * Stops and releases the camera but leaves mOpened true. A later destroy still removes the
     * callback and finds mCamera already null.
     */
    public void stop() {
        if (!mStarted) {
            Log.e(TAG, "Camera not started.");
            return;
        }
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Picks the supported size whose width-to-height ratio is closest to the surface's while
     * fitting inside it in both dimensions. On a tie the first listed size wins, and null is
     * returned if none fits. Example: a 1920x1080 surface (ratio 1.78) prefers 1280x720
     * (difference 0) over 640x480 (ratio 1.33, difference 0.44), and rejects 2560x1440 as too
     * large.
     */
    Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Size result = null;
        float ratio = ((float)width) / ((float)height);
        float minRatioDiff = Float.MAX_VALUE;

        for (Size size : parameters.getSupportedPreviewSizes()) {
            float imageRatio = ((float)size.width) / ((float)size.height);
            float diff = imageRatio - ratio;
            if ((Math.abs(diff) < minRatioDiff) && size.width <= width && size.height <= height) {
                minRatioDiff = Math.abs(diff);
                result = size;
            }
        }
        return result;
    }

    private void findOptimalSize(final Camera.Parameters param, int width, int height) {
        Size bestSize = getBestPreviewSize(width, height, param);
        // If no size fits, the camera keeps its default preview size.
        if (bestSize != null) {
            param.setPreviewSize(bestSize.width, bestSize.height);
        }
    }
}
