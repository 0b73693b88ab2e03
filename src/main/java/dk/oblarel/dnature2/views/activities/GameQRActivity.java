package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.helpers.GameHelper;
import dk.oblarel.dnature2.models.GameQuestion;

import timber.log.Timber;

/**
 * QR scanner of a game, started for result by GameMapActivity once the CAMERA permission is
 * granted. It shows the back camera's preview and decodes its frames with ZXing. When a decoded
 * text equals the QRValue of one of the active game's questions, it finishes with RESULT_OK and
 * the int extra "questionId" = that question's id. Back leaves with RESULT_CANCELED.
 */
public class GameQRActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder mSurfaceHolder;
    private boolean mHasSurface;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void sendToGoogleAnalytics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_qr);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceViewGameQR);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        // After a pause the surface may still exist, so surfaceCreated will not come again.
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * Decodes one preview frame (the default NV21 format, whose first width x height bytes are the
     * luminance plane) and hands the text, if any, on.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewSize == null) {
            return;
        }
        LuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        onDecodedText(decodeFrame(source));
    }

    /**
     * Decodes a QR code in one luminance frame.
     *
     * @return the code's text, or null when the frame holds no readable QR code
     */
    private String decodeFrame(LuminanceSource source) {
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    /**
     * Looks the text up among the active game's questions. On a match the scanner finishes with
     * RESULT_OK and "questionId"; any other text (or null) keeps it scanning.
     */
    private void onDecodedText(String text) {
        if (text == null) {
            return;
        }

        List<GameQuestion> questions = GameHelper.getActiveQuestions();
        for (GameQuestion question : questions) {
            if (text.equals(question.getQRValue())) {
                // No further frames once a question is found.
                releaseCamera();

                Intent intent = new Intent();
                intent.putExtra("questionId", question.getId());
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        }

        Timber.d("Scanned QR code matches no question of the game: %s", text);
    }

    private void openCamera() {
        int cameraId = findBackFacingCameraId();
        if (cameraId < 0) {
            Timber.e("No back-facing camera to scan with");
            finish();
            return;
        }

        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // Thrown when the camera is in use or not available.
            Timber.e(e, "Unable to open the camera");
            finish();
            return;
        }

        mCamera.setDisplayOrientation(getPreviewRotation(cameraId));

        mPreviewSize = mCamera.getParameters().getPreviewSize();
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }

        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Timber.e(e, "Unable to show the camera preview");
            return;
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private static int findBackFacingCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns the preview upright for the current display rotation, e.g. a sensor mounted at 90
     * degrees on a phone held upright gives 90.
     */
    private int getPreviewRotation(int cameraId) {
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                degrees = 0;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return (info.orientation - degrees + 360) % 360;
    }
}
