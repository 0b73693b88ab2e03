/*
 * Opens POI 1's detail screen and inspects the Firebase events the app logs, once with analytics
 * on and once switched off. The event log is cleared after installContent, so only events from the
 * screen launch are counted. setAnalyticsEnabled changes the private flag on the singleton that
 * GoogleAnalyticsHandler.getInstance returns. That change must come before the launch to take
 * effect.
 */
package dk.oblarel.dnature2.device;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Screens report to Firebase analytics. */
public class AnalyticsTest extends AppTest {

    @Test
    public void openingAPoiLogsItsSelectContentEvent() throws Exception {
        installContent();
        // Clearing after installContent keeps any events logged during setup out of the count.
        FirebaseAnalytics.clearLoggedEvents();

        launch(PoiDetailActivity.class, new Intent(app, PoiDetailActivity.class).putExtra("ARG_POI_ID", 1));

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        // Opening one POI produces exactly one event.
        assertEquals(1, events.size());
        Bundle params = events.get(0).params;
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, events.get(0).name);
        assertEquals("1", params.getString(FirebaseAnalytics.Param.ITEM_ID));
        // The item name is the POI's Danish text under the default locale.
        assertEquals("Skovsøen", params.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("POI", params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
    }

    @Test
    public void withAnalyticsDisabledOpeningAPoiLogsNothing() throws Exception {
        installContent();
        // The flag is flipped before the screen starts, so the launch runs with analytics off.
        setAnalyticsEnabled(false);
        FirebaseAnalytics.clearLoggedEvents();

        launch(PoiDetailActivity.class, new Intent(app, PoiDetailActivity.class).putExtra("ARG_POI_ID", 1));

        assertTrue(FirebaseAnalytics.getLoggedEvents().isEmpty());
    }

    /** Sets the google_analytics_enabled value the app's analytics handler read at its start. */
    private void setAnalyticsEnabled(boolean enabled) throws Exception {
        // Reflection on the private field mEnabled; renaming that field makes getDeclaredField
        // throw NoSuchFieldException.
        Field field = GoogleAnalyticsHandler.class.getDeclaredField("mEnabled");
        field.setAccessible(true);
        field.set(GoogleAnalyticsHandler.getInstance(app), enabled);
    }
}
