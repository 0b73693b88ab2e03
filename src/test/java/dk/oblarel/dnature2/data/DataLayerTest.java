/*
 * Checks the data layer against the installed sample content and the user database the application
 * opens. Content tests call installContent first. They then read POI names through the static
 * handlers under the locale that each test's @Config qualifier selects. User-data tests go through
 * the UserDataHandler and UserData2Handler entry points. The namesOfThemePois helper returns names
 * as a sorted set, so the query's row order never affects a comparison.
 */
package dk.oblarel.dnature2.data;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.db.UserDatabaseHandler;
import dk.oblarel.dnature2.db.usermodels.CheckInPoi;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.BaseHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.handlers.UserData2Handler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.models.usermodels.Favorite;
import dk.oblarel.dnature2.models.Poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer the Application sets up: the served content DB through the handlers, and the user DB. */
public class DataLayerTest extends AppTest {

    /**
     * Collects into a TreeSet, so two POIs with the same name count once and the result order is
     * alphabetical.
     */
    private TreeSet<String> namesOfThemePois(int themeId) {
        // Sets the handlers' language id from the locale that the test's qualifier applied, before
        // any text is looked up.
        BaseHandler.initializeLanguageId(Locale.getDefault().getLanguage());
        TreeSet<String> names = new TreeSet<>();
        // The handler takes a list of theme ids, so the single id is wrapped in a one-element
        // list.
        for (Poi poi : PoiHandler.getPoisByThemeIds(new ArrayList<>(Arrays.asList(themeId)))) {
            names.add(ContentHandler.getLanguageTextById(poi.getNameTextId()));
        }
        return names;
    }

    @Test
    @Config(qualifiers = "en")
    public void theApplicationOpensTheContentDbAndNamesPoisInTheDeviceLanguage() throws Exception {
        // Confirms the test runs on the real application class that sets up the data layer.
        assertEquals(DNature2Application.class, app.getClass());
        installContent();
        assertTrue(BaseHandler.isDbValid());
        // Under the "en" qualifier the names come back as the English texts of theme 1's two POIs.
        assertEquals(new TreeSet<>(Arrays.asList("The Forest Lake", "The Lookout Tower")), namesOfThemePois(1));
    }

    @Test
    @Config(qualifiers = "de")
    public void aLanguageTheDbLacksFallsBackToTheDefaultLanguage() throws Exception {
        installContent();
        // With "de" selected, the same POIs come back with the Danish names the sample holds.
        assertEquals(new TreeSet<>(Arrays.asList("Skovsøen", "Udsigtstårnet")), namesOfThemePois(1));
    }

    @Test
    public void checkInsAndFavouritesAreStoredAndASecondCheckInKeepsTheFirstDate() throws Exception {
        UserDataHandler user = UserDataHandler.getInstance();
        user.poiCheckIn(1);
        String first = user.getCheckedInPois().get(0).getCheckInDate();
        // Waits more than a second, so a fresh timestamp at one-second resolution would differ
        // from the first; the equal date below then shows the first one was kept.
        Thread.sleep(1100);
        user.poiCheckIn(1);
        List<CheckInPoi> checkIns = user.getCheckedInPois();
        // The repeated check-in leaves one row, not two.
        assertEquals(1, checkIns.size());
        assertEquals(1, checkIns.get(0).getPoiId());
        assertEquals(first, checkIns.get(0).getCheckInDate());
        assertTrue(user.isCheckedIn(1));

        // favorite returns true when the favourite is stored.
        assertTrue(user.favorite(1, 1));
        List<Favorite> favorites = user.getFavorites();
        assertEquals(1, favorites.size());
        assertTrue(user.checkIsFavorite(1, 1));
        assertEquals(1, favorites.get(0).id);
    }

    @Test
    public void checkInsAreReadBackAsCheckInInfoAndPerPoi() {
        UserDataHandler user = UserDataHandler.getInstance();
        user.poiCheckIn(2);
        assertTrue(user.isCheckedInAtPoi(2));
        assertFalse(user.isCheckedInAtPoi(1));
        // getCheckInInfo exposes the checked-in POI ids as a list, here just POI 2.
        assertEquals(Arrays.asList(2), user.getCheckInInfo().poiIds);
    }

    @Test
    public void anEmptyUserDbIsValidAndOpensAgainAfterClosing() {
        assertTrue(UserData2Handler.isDbValid());
        // Closes the open user database, then builds a new handler on the same application to show
        // the database opens again.
        DNature2Application.getInstance().getUserDatabaseHandler().closeUserDatabase();
        new UserDatabaseHandler(app);
        // A quiz row written after reopening proves the reopened database accepts writes.
        UserData2Handler.quizLog(1, 2, 3);
        assertEquals(1, UserData2Handler.getQuizInfo().getQuizDatas().size());
        DNature2Application.getInstance().getUserDatabaseHandler().closeUserDatabase();
    }

    @Test
    public void aPoiIdWithoutThemeRowsHasNoFirstTheme() throws Exception {
        installContent();
        // POI 4 has no theme rows, so the lookup yields null rather than throwing.
        assertNull(ThemeHandler.getFirstThemeByPoiId(4));
    }
}
