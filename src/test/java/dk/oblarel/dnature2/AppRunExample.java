package dk.oblarel.dnature2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import dk.oblarel.dnature2.views.activities.IntroActivity;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.dnature2.views.activities.SplashActivity;
import dk.oblarel.dnature2.views.activities.StartupActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app once from its launcher activity, as on a new device, against the content server stand-in, and
 * saves a PNG of each screen it reaches under target/screens/. Robolectric is the host: this class does what the
 * device and the user would do (it grants the permissions and gives a GPS fix, lets the loopers run, starts each
 * activity the app asks for, and answers the start-up and introduction pages) until the main map is ready.
 * Not a test (surefire's default pattern skips it): run it with
 * {@code mvn -B test -Dtest=AppRunExample}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunExample extends AppTest {

    private final File screens = new File("target/screens");
    private int screenCount;

    @Test
    public void runFromLauncherToMainMap() throws Exception {
        screens.mkdirs();
        // A GPS fix in the park, as the device would have.
        fix(56.1520, 10.1960);

        Activity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        save("splash", splash);

        // The splash checks the published version and starts the main activity.
        Intent intent = waitForStartedActivity(MainActivity.class);
        MainActivity main = launch(MainActivity.class, intent);
        save("main-checking-content", main);

        // A first start asks what to download.
        intent = waitForStartedActivity(StartupActivity.class);
        StartupActivity startup = launch(StartupActivity.class, intent);
        idleFor(300);
        save("startup-page1", startup);
        startup.findViewById(R.id.nextImageview).performClick();
        idleFor(1000);
        save("startup-page2", startup);
        ((CheckBox) startup.findViewById(R.id.startupBinaryCheckbox)).setChecked(true);
        save("startup-page2-images-chosen", startup);
        startup.findViewById(R.id.startupButton).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(startup).getResultCode(), shadowOf(startup).getResultIntent());

        // The download runs with its progress dialog; at its end the app is ready and opens the introduction.
        idleFor(500);
        saveDialog("download-progress", ShadowDialog.getLatestDialog());
        intent = waitForStartedActivity(IntroActivity.class);
        save("main-after-download", main);
        IntroActivity intro = launch(IntroActivity.class, intent);
        ViewPager pages = (ViewPager) intro.findViewById(R.id.pager);
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page);
            idleFor(1500);
            save("intro-page" + (page + 1), intro);
        }
        visibleChild(pages, R.id.introStartAppButton).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());

        // The main map with the selected themes' content, then the navigation drawer.
        idleFor(2000);
        save("main-map", main);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer_list);
        menu.expandGroup(2);
        idleFor(1000);
        save("main-drawer", main);
    }

    private void save(String name, Activity activity) throws Exception {
        save(name, activity.getWindow().getDecorView());
    }

    private void saveDialog(String name, Dialog dialog) throws Exception {
        if (dialog != null && dialog.isShowing()) save(name, dialog.getWindow().getDecorView());
    }

    private void save(String name, View root) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++screenCount, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
