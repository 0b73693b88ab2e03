/*
 * Opens the POI detail screen for P1 of the installed sample content and checks what each control
 * does. Every screen is reached through the entry point the app uses:
 * ItemListActivity.openPoiDetails, a theme image tap for the gallery, the shop button, the contact
 * rows and the options menu. Steps across screens work on recorded intents: a click records the
 * started activity, launch creates it, and receiveResult returns a result by hand. The compass
 * tests bind the sensor service through SensorHelper and feed rotation vector events from the
 * shadow SensorManager. Visits, check-ins and favourites are read back through UserDataHandler.
 */
package dk.oblarel.dnature2.poi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.BinaryHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.db.usermodels.CheckInPoi;
import dk.oblarel.dnature2.db.usermodels.UserVisitedPoi;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.sensors.SensorHelper;
import dk.oblarel.dnature2.sensors.SensorSelector;
import dk.oblarel.dnature2.sensors.SensorService;
import dk.oblarel.dnature2.sensors.SensorServiceConnection;
import dk.oblarel.dnature2.views.activities.GalleryLoaderActivity;
import dk.oblarel.dnature2.views.activities.ItemListActivity;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;
import dk.oblarel.dnature2.views.activities.VideoActivity;
import dk.oblarel.dnature2.views.activities.WebViewActivity;
import dk.oblarel.dnature2.views.fragments.GalleryItemFragment;
import dk.oblarel.dnature2.views.fragments.ThemeDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The POI detail screen: theme pages, gallery, shop page, check-in, share, favourite and
 * the compass of the sensor service, each opened as the app opens it.
 */
public class PoiDetailTest extends AppTest {

    /** P1 Skovsøen, the sample POI with two themes, a gallery, a shop and contact details. */
    private static final int P1 = 1;
    /**
     * P1's position as doubles. The POI stores floats, which the navigation check allows for.
     */
    private static final double P1_LAT = 56.1530;
    private static final double P1_LNG = 10.1950;

    @Before
    public void setUpPoi() throws Exception {
        // Every test needs the content installed before its screens open.
        installContent();
    }

    /** Opens the POI page as the item list does, with theme T1 selected. */
    private PoiDetailActivity openPoi(int poiId) throws Exception {
        // A plain activity serves only as the context openPoiDetails starts from.
        Activity opener = launch(Activity.class, null);
        // Passes theme id 1 as the selected themes, as the item list does with T1 chosen.
        ItemListActivity.openPoiDetails(opener, new ArrayList<>(Arrays.asList(1)), poiId);
        PoiDetailActivity activity = launch(PoiDetailActivity.class, startedActivity(PoiDetailActivity.class));
        // The idle lets the pager and its theme fragments load before callers look them up.
        idleFor(300);
        return activity;
    }

    /** The view of the theme page showing the given description text id. */
    private static View themePage(PoiDetailActivity activity, int descriptionTextId) {
        // Theme pages are child fragments of the detail container's fragment. A page is matched by
        // the description text id in its arguments, and null comes back when no such page is
        // attached.
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container)
                .getChildFragmentManager().getFragments()) {
            if (fragment instanceof ThemeDetailFragment
                    && fragment.getArguments().getInt("ARG_DESCRIPTION_TEXTID") == descriptionTextId) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown, so a missing dialog fails the equality check
        // instead of throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void poiPageShowsBothThemeTabsWithTextsAndLogsTheVisit() throws Exception {
        PoiDetailActivity activity = openPoi(P1);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("NATUR", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("KULTUR", pager.getAdapter().getPageTitle(1).toString());
        // The first text is HTML, shown without its tags.
        assertEquals("Søen ligger midt i skoven. Se efter isfugle ved broen.",
                text(themePage(activity, 13), R.id.theme_text).trim());
        assertEquals("Søen blev gravet i 1800-tallet og gav vand til møllen.",
                text(themePage(activity, 14), R.id.theme_text));

        List<Integer> visited = new ArrayList<>();
        // Collects the ids of all visit records. A list holding P1 exactly once shows that opening
        // the page logs one visit.
        for (UserVisitedPoi visit : UserDataHandler.getInstance().getVisitedPois()) visited.add(visit.getPoiId());
        assertEquals(Arrays.asList(P1), visited);
    }

    @Test
    public void checkInNeedsAFixWithinRangeAndListsThePoiOnce() throws Exception {
        PoiDetailActivity activity = openPoi(P1);
        View checkIn = activity.findViewById(R.id.button_poi_checkin);
        TextView distance = activity.findViewById(R.id.poi_distanceLabel);

        // about 5 km north of the POI
        fix(P1_LAT + 0.045, P1_LNG);
        idleFor(100);
        // 0.045° of latitude is about 5 km (one degree is about 111 km), shown with a decimal
        // comma as 5,0KM.
        assertEquals("5,0KM", distance.getText().toString());
        checkIn.performClick();
        assertEquals(activity.getString(R.string.poi_details_action_too_far_away_text), latestDialogMessage());
        // Too far: the dialog says so and nothing is checked in.
        assertFalse(UserDataHandler.getInstance().isCheckedIn(P1));

        // about 20 m north of the POI
        fix(P1_LAT + 0.00018, P1_LNG);
        idleFor(100);
        // 0.00018° is about 20 m. That is within check-in range, and the label switches to metres.
        assertEquals("20m.", distance.getText().toString());
        checkIn.performClick();
        assertEquals(activity.getString(R.string.poi_details_checkin_ok), latestDialogMessage());
        // A second tap gives the already-checked-in message and adds no record.
        checkIn.performClick();
        assertEquals(activity.getString(R.string.poi_details_checkin_already_checkedin), latestDialogMessage());

        List<CheckInPoi> checkIns = UserDataHandler.getInstance().getCheckedInPois();
        assertEquals(1, checkIns.size());
        assertEquals(P1, checkIns.get(0).getPoiId());
    }

    @Test
    public void galleryShowsImageGifAndAudioAndStartsTheVideo() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media player gets a duration of 1000, so preparing succeeds. Each created shadow
        // is collected so the audio page's player can be inspected.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        PoiDetailActivity poiActivity = openPoi(P1);
        // A tap on the first theme's image opens the gallery.
        themePage(poiActivity, 13).findViewById(R.id.theme_image).performClick();
        GalleryLoaderActivity gallery = launch(GalleryLoaderActivity.class, startedActivity(GalleryLoaderActivity.class));
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        // 1/4: the image (binary 44) with its caption in the image's vibrant colour
        View image = galleryPage(gallery, pager, 0, 44);
        final ImageView imageView = image.findViewById(R.id.gallery_image_thumb);
        // Waits for the decoded bitmap, which is 800 wide, rather than an earlier drawable, before
        // its palette is computed.
        idleUntil(() -> imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth() == 800, 10000);
        TextView caption = image.findViewById(R.id.txtShowInfo);
        assertEquals("Søen om sommeren", caption.getText().toString());
        // The expected colour comes from Palette on the same bitmap, so the check does not depend
        // on the image's pixels.
        Palette.Swatch vibrant = Palette.from(((BitmapDrawable) imageView.getDrawable()).getBitmap())
                .generate().getVibrantSwatch();
        assertEquals(vibrant.getRgb(), ((ColorDrawable) caption.getBackground()).getColor());

        // 2/4: the video (binary 45) opens VideoActivity with its path
        View video = galleryPage(gallery, pager, 1, 45);
        video.performClick();
        Intent videoIntent = startedActivity(VideoActivity.class);
        // The expected path is whatever ContentHandler resolves for binary 45 at this moment.
        String videoPath = ContentHandler.getBinaryPathById(app, 45);
        assertEquals(videoPath, videoIntent.getStringExtra("path"));
        VideoActivity videoActivity = launch(VideoActivity.class, videoIntent);
        assertEquals(videoPath, shadowOf((VideoView) videoActivity.findViewById(R.id.videoView)).getVideoURIString());

        // 3/4: the audio of the Danish language (binary 47) plays on a tap
        View audio = galleryPage(gallery, pager, 2, 47);
        PlayerView playerView = audio.findViewById(R.id.exoplayer);
        idleFor(100);
        // The player is created when the audio page is shown. Exactly one must exist, with binary
        // 47's path as its data source.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(ContentHandler.getBinaryPathById(app, 47)), players.get(0).getDataSource());
        // The PlayerView's first child takes the tap that starts playback.
        playerView.getChildAt(0).performClick();
        idleFor(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // 4/4: the GIF (binary 49) through Glide
        final View gif = galleryPage(gallery, pager, 3, 49);
        // Glide decodes the GIF asynchronously, so the test polls with a 10000 limit until a
        // GifDrawable appears.
        idleUntil(() -> ((ImageView) gif.findViewById(R.id.gallery_image_thumb)).getDrawable() instanceof GifDrawable, 10000);

        // paging far from the audio page releases its player
        galleryPage(gallery, pager, 0, 44);
        // END means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /** Shows the gallery page at the position and returns the view of its item of the binary. */
    private static View galleryPage(GalleryLoaderActivity gallery, ViewPager pager, int position, int binaryId)
            throws Exception {
        // Without smooth scrolling the page is current at once. The idle lets the pager create its
        // fragments.
        pager.setCurrentItem(position, false);
        idleFor(100);
        // Page titles count from 1 out of four.
        assertEquals((position + 1) + "/4", pager.getAdapter().getPageTitle(position).toString());
        for (Fragment fragment : gallery.getSupportFragmentManager().findFragmentById(R.id.galleryfragment_container)
                .getChildFragmentManager().getFragments()) {
            // Only fragments that have a view can be returned, so those without one are skipped.
            if (fragment instanceof GalleryItemFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("ARG_BINARY_ID") == binaryId) {
                return fragment.getView();
            }
        }
        // Fails the test here instead of returning null, so callers never hit a
        // NullPointerException.
        throw new AssertionError("no gallery page of binary " + binaryId);
    }

    @Test
    public void shopButtonOpensTheShopPage() throws Exception {
        PoiDetailActivity activity = openPoi(P1);
        // Only theme page 13 has a shop; page 14 hides the button.
        assertEquals(View.GONE, themePage(activity, 14).findViewById(R.id.button_shop).getVisibility());

        Button shop = themePage(activity, 13).findViewById(R.id.button_shop);
        assertEquals("Køb billet", shop.getText().toString());
        shop.performClick();
        WebViewActivity shopPage = launch(WebViewActivity.class, startedActivity(WebViewActivity.class));
        // The shop page loads the shop's address in its WebView and titles its action bar with the
        // shop's name.
        assertEquals("https://example.org/shop",
                shadowOf((WebView) shopPage.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Naturbutikken", shopPage.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void contactButtonsFacilitiesAndPhoto() throws Exception {
        PoiDetailActivity activity = openPoi(P1);

        // phone, address (navigation to the POI), homepage and mail, in that order
        ViewGroup contacts = activity.findViewById(R.id.contactLayout);
        assertEquals(4, contacts.getChildCount());
        List<String> started = new ArrayList<>();
        // Clicks each row and records the started intent as action plus URI. A chooser is
        // unwrapped to its inner intent so all rows compare the same way.
        for (int i = 0; i < contacts.getChildCount(); i++) {
            contacts.getChildAt(i).performClick();
            Intent intent = nextStartedActivity();
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            started.add(intent.getAction() + " " + intent.getData().getScheme() + ":"
                    + intent.getData().getSchemeSpecificPart());
        }
        assertEquals(Arrays.asList(Intent.ACTION_DIAL + " tel:+45 12 34 56 78",
                // the POI keeps its coordinates as floats
                Intent.ACTION_VIEW + " google.navigation:q=" + (double) (float) P1_LAT + "," + (double) (float) P1_LNG,
                Intent.ACTION_VIEW + " https://example.org/skovsoen",
                Intent.ACTION_SENDTO + " mailto:info@example.org"), started);

        activity.findViewById(R.id.button_poi_facilities).performClick();
        // The facilities appear as a list dialog with two entries, Toilet first.
        ListView facilities = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, facilities.getAdapter().getCount());
        assertEquals("Toilet", ((TextView) facilities.getAdapter().getView(0, null, facilities)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a camera app takes the photo and returns it as a small bitmap; the page puts it in the
        // gallery and says so, and says nothing for a result without the photo
        ResolveInfo camera = new ResolveInfo();
        // Registers an activity for ACTION_IMAGE_CAPTURE so the page finds a camera app to start.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Clears earlier dialogs, so the null check below only sees what the photo results show.
        ShadowAlertDialog.reset();
        takePhoto(activity, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A 160×120 bitmap under the data extra, the form in which a camera returns a small photo.
        takePhoto(activity, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        assertEquals(activity.getString(R.string.btn_poi_details_picture_saved_in_gallery), latestDialogMessage());
        // The photo goes into the external images store.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    /** Taps the camera button and returns the camera app's result. */
    private void takePhoto(PoiDetailActivity activity, Intent result) throws Exception {
        activity.findViewById(R.id.button_poi_camera).performClick();
        idleFor(100);
        // The capture intent has to be the next started activity. Its RESULT_OK result, null or
        // holding a bitmap, goes back to the page.
        Intent capture = nextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, result);
    }

    @Test
    public void shareSendsTheThemeImage() throws Exception {
        // The first visit loads the theme image (binary 40) from the server and keeps it, stamped
        // with the binary's modified time once written.
        openPoi(P1);
        // The kept copy is named after binary 40 in the app's files.
        final File kept = new File(app.getFilesDir(), "40.bin");
        // 86400000 ms is one day. The file only passes once its time lies more than a day back,
        // which a plain write time would not.
        idleUntil(() -> kept.exists() && kept.lastModified() < System.currentTimeMillis() - 86400000L, 10000);

        // The second opening finds the kept file and offers it for sharing.
        openPoi(P1);
        Intent share = sharedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // a copy in the app's own files that the receiving app may read through the file provider
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared copy, read through the content resolver, has the kept file's size.
        assertEquals(kept.length(), app.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
        // No text goes with the image.
        assertNull(share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteToggleAddsAndRemovesThePoi() throws Exception {
        PoiDetailActivity activity = openPoi(P1);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu);
        assertTrue(menu.findItem(R.id.action_favorite_off).isVisible());
        assertFalse(menu.findItem(R.id.action_favorite_on).isVisible());

        // The item is dispatched through onMenuItemSelected, as a tap on it would be.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_favorite_off));
        assertTrue(UserDataHandler.getInstance().checkIsFavorite(0, P1));
        // Each toggle swaps which of the two items is visible.
        assertTrue(menu.findItem(R.id.action_favorite_on).isVisible());
        assertFalse(menu.findItem(R.id.action_favorite_off).isVisible());

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_favorite_on));
        assertFalse(UserDataHandler.getInstance().checkIsFavorite(0, P1));
        assertTrue(menu.findItem(R.id.action_favorite_off).isVisible());
    }

    @Test
    public void compassAverageOf350And10PointsNorthNotSouth() throws Exception {
        final List<Integer> azimuths = new ArrayList<>();
        // Records the azimuth of each update message, handled on the main looper.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SensorService.MSG_CLIENT_COM_UPDATE) {
                    azimuths.add(msg.getData().getInt(SensorService.ClientData.DIRECTION_AZIMUTH));
                }
            }
        });
        SensorHelper.bind(app, SensorHelper.createGpsServiceConnection(client,
                new SensorSelector(false, true, SensorSelector.CompassType.COMPASS_2D)));
        // The idle lets the binding connect before any events are sent.
        idleFor(100);

        // The device lies flat, turned to 350° and 10° in turn: the average points north.
        turnDevice(350, 10);
        assertFalse(azimuths.isEmpty());
        // 1° either way. A plain mean of 350 and 10 would be 180, so values near 0 show the angles
        // are averaged around the circle.
        for (int azimuth : azimuths) assertTrue("azimuth " + azimuth, Math.abs(azimuth) <= 1);

        // Turned to 170° and 190° in turn (the sensor gives 190° as -170°): the average points south.
        azimuths.clear();
        turnDevice(170, 190);
        int last = azimuths.get(azimuths.size() - 1);
        // For 170 and -170 a plain mean would be 0. The last azimuth must instead lie within 1° of
        // ±180.
        assertTrue("azimuth " + last, Math.abs(last) >= 179);
    }

    /** Sends eight rotation vector readings of a device lying flat, turned to the two azimuths in turn. */
    private void turnDevice(int azimuth1, int azimuth2) throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        for (int i = 0; i < 8; i++) {
            // Even readings use the first azimuth and odd ones the second, four of each.
            double half = Math.toRadians(i % 2 == 0 ? azimuth1 : azimuth2) / 2;
            // A unit quaternion x, y, z, w for a turn about the z axis only, so the device stays
            // flat. The negative z component turns it clockwise, the direction azimuths are
            // measured in.
            float[] vector = {0, 0, (float) -Math.sin(half), (float) Math.cos(half)};
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(rotation).setValues(vector).build());
        }
        idleFor(100);
    }

    @Test
    public void aSavedImageOlderThanItsBinaryIsLoadedFromTheServerAgain() throws Exception {
        Binary binary = BinaryHandler.getBinaryById(44);
        // An empty file with binary 44's filename. Only its modification time matters here.
        File saved = new File(app.getFilesDir(), binary.getFilename());
        assertTrue(saved.createNewFile());
        saved.setLastModified(binary.getModified().getTime() - 86400000L);
        // Dated a day before the binary's modified time, the file counts as stale and the server
        // address is returned.
        assertTrue(ContentHandler.getBinaryPathById(app, 44, false).endsWith("GetBinary.ashx?rawType=true&binaryId=44"));
        saved.setLastModified(binary.getModified().getTime());
        // Dated exactly at the modified time, the file is used, as a file URI.
        assertEquals("file://" + saved.getAbsolutePath(), ContentHandler.getBinaryPathById(app, 44, false));
    }

    @Test
    public void headingArrowTurnsTheCompassHeadingToTrueNorthByTheDeclination() throws Exception {
        PoiDetailActivity activity = openPoi(P1);
        fix(P1_LAT + 0.01, P1_LNG); // 1.1 km north of P1: the POI lies due south
        idleFor(100);
        turnDevice(0, 0); // the device faces magnetic north
        float[] values = new float[9];
        ((ImageView) activity.findViewById(R.id.poiHeading)).getImageMatrix().getValues(values);
        // Reads the arrow's angle from the image matrix. For a matrix that only rotates, atan2 of
        // the skew-y and scale-x entries is the angle.
        double rotation = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        // The declination comes from GeomagneticField at the fix position, at altitude 0 and the
        // current time.
        float declination = new GeomagneticField((float) (P1_LAT + 0.01), (float) P1_LNG, 0,
                System.currentTimeMillis()).getDeclination();
        // The POI lies at 180° true. The device faces magnetic north, which is declination degrees
        // east of true north, so the arrow turns 180 − declination. Adding 360 and taking the
        // remainder maps atan2's −180..180 onto 0..360, and 1° of error is allowed.
        assertEquals(180 - declination, (rotation + 360) % 360, 1);
    }

    @Test
    public void compassTurnsTheArrowAgainAfterTheServiceStoppedItselfWhileBound() throws Exception {
        // A first client binds the service and is disconnected before the POI page binds its own.
        SensorServiceConnection other = SensorHelper.createGpsServiceConnection(new Messenger(new Handler(
                Looper.getMainLooper())), new SensorSelector(false, true, SensorSelector.CompassType.COMPASS_2D));
        SensorHelper.bind(app, other);
        idleFor(100);
        SensorHelper.disconnect(other); // it unregisters but stays bound, and the service stops itself meanwhile
        idleFor(100);

        PoiDetailActivity activity = openPoi(P1);
        turnDevice(90, 90);
        // Any turn leaves the identity matrix, so a non-identity matrix shows the arrow answered
        // the 90° readings.
        assertFalse(((ImageView) activity.findViewById(R.id.poiHeading)).getImageMatrix().isIdentity());
    }

    @Test
    public void sensorServiceStartedTwiceHoldsNoWakeLockOnceDestroyed() {
        // Starts the service twice, with start ids 1 and 2, then destroys it.
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
        // The latest wake lock right after the first start is the one that start took, and it must
        // be released by the end.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2).destroy();
        assertFalse(first.isHeld());
    }
}
