package dk.oblarel.dnature2.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.ar.ArActivity;
import dk.oblarel.dnature2.ar.panicar.CameraActivity;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.BinaryHandler;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR views of a POI's related POIs (sample: P1 is related to P2 "Udsigtstårnet" at 56.1575, 10.2050).
 */
public class ArTest extends AppTest {

    private static final String P2_NAME = "Udsigtstårnet";

    /**
     * R.bool.panicar_enabled is false and no resource-free way flips it, so the PanicAR screen is started directly
     * with the extra that PoiDetailFragment.openAr sends.
     */
    @Test
    public void panicArLabelsRelatedPoiWithinRangeOnlyAndATapOpensIt() throws Exception {
        installContent();
        Intent intent = new Intent(app, CameraActivity.class).putExtra("ARG_POI_RELATION_ID", 1);
        standAt(56.1475, 10.2050); // 1.1 km south of P2, facing north (the heading before any compass reading)
        CameraActivity near = launch(CameraActivity.class, intent);
        View label = (View) findText(near.getWindow().getDecorView(), P2_NAME).getParent();
        assertEquals(View.VISIBLE, label.getVisibility());

        label.performClick();
        assertEquals(2, startedActivity(PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));

        standAt(56.1375, 10.2050); // 2.2 km from P2: beyond R.integer.maxDistanceToPoi
        CameraActivity far = launch(CameraActivity.class, intent);
        assertNull(findText(far.getWindow().getDecorView(), P2_NAME));
        assertEquals(app.getString(R.string.poi_details_action_too_far_away_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The app's own path: POI details, related POIs, "AR" → ArActivity, which draws P2 straight ahead. */
    @Test
    public void arButtonOpensArViewThatShowsTheRelatedPoiAtHandAndATapOpensIt() throws Exception {
        installContent();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a path that names no image file decodes to nothing
        // P2's icon (theme T1's hidden icon), as a download with images stores it
        download("GetBinary.ashx?rawType=true&binaryId=14",
                new File(app.getFilesDir(), BinaryHandler.getBinaryById(14).getFilename()));
        standAt(56.15745, 10.2050); // 5 m south of P2: within R.integer.minDistanceToPoi

        PoiDetailActivity details = launch(PoiDetailActivity.class,
                new Intent(app, PoiDetailActivity.class).putExtra("ARG_POI_ID", 1));
        details.findViewById(R.id.button_poi_ar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ArActivity ar = launch(ArActivity.class, waitForStartedActivity(ArActivity.class));
        View arView = ((ViewGroup) ar.findViewById(R.id.canvasLayout)).getChildAt(0);
        arView.draw(new Canvas(Bitmap.createBitmap(arView.getWidth(), arView.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(P2_NAME, text(ar, R.id.currentPoiText));
        assertNotNull(((BitmapDrawable) ((ImageView) ar.findViewById(R.id.currentPoiImageView)).getDrawable()).getBitmap());

        // The POI straight ahead is drawn from the centre column, its top at the centre less the bottom bar.
        float x = arView.getWidth() / 2f + 2;
        float y = arView.getHeight() / 2f - ar.findViewById(R.id.BottomLayout).getMeasuredHeight() + 2;
        long now = SystemClock.uptimeMillis();
        arView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        arView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2, startedActivity(PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
    }

    @Test
    public void cameraPreviewStartsOnASurfaceSmallerThanEveryPreviewSize() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ArActivity ar = launch(ArActivity.class, new Intent(app, ArActivity.class));
        // The camera's smallest preview size is 320 x 240.
        shadowOf((SurfaceView) ar.findViewById(R.id.surface_camera)).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBA_8888, 300, 200);
    }

    /** The device's last fix and the location the map hands the application. */
    private void standAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        ((DNature2Application) app).onMyLocationChange(location);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
