package dk.oblarel.dnature2.device;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.util.List;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J54: screens report to Firebase analytics; crash reports and usage statistics start with the app. */
public class AnalyticsTest extends AppTest {

    @Test
    public void openingAPoiLogsItsSelectContentEvent() throws Exception {
        installContent();
        FirebaseAnalytics.clearLoggedEvents();

        launch(PoiDetailActivity.class, new Intent(app, PoiDetailActivity.class).putExtra("ARG_POI_ID", 1));

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        assertEquals(1, events.size());
        Bundle params = events.get(0).params;
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, events.get(0).name);
        assertEquals("1", params.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("Skovsøen", params.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("POI", params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        assertNotNull(Fabric.getKit(Crashlytics.class));
        assertNotNull(Fabric.getKit(Answers.class));
    }
}
