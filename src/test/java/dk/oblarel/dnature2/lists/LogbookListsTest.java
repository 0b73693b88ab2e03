/*
 * Robolectric tests, run under the Danish locale, that seed user data through UserDataHandler and
 * then launch each logbook list screen. They check the rows its ListFragment adapter builds and
 * the intent a row click starts. The helpers listOf, row and click fetch the ListView from the
 * fragment, build a row with no recycled view, and click a row the way the list would before
 * reading the started activity. The quiz and game tests go on to open the result screen and wait
 * for highscore rows to arrive from the server. Every test starts from freshly installed content.
 */
package dk.oblarel.dnature2.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.handlers.rest.ServiceHandler;
import dk.oblarel.dnature2.models.json.QuizSubmit;
import dk.oblarel.dnature2.models.json.RootElement;
import dk.oblarel.dnature2.models.json.SubmitResult;
import dk.oblarel.dnature2.views.activities.CheckInListActivity;
import dk.oblarel.dnature2.views.activities.FavoritesListActivity;
import dk.oblarel.dnature2.views.activities.GameListActivity;
import dk.oblarel.dnature2.views.activities.GameResultActivity;
import dk.oblarel.dnature2.views.activities.HistoryPoiListActivity;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;
import dk.oblarel.dnature2.views.activities.Quiz2Activity;
import dk.oblarel.dnature2.views.activities.QuizListActivity;
import dk.oblarel.dnature2.views.activities.RouteDetailActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The logbook lists (favourites, check-ins, visit history, quiz and game logbook) over the user data the app
 * stores, each opened as the drawer (or, for the history, the host) starts it.
 */
@Config(qualifiers = "da")
public class LogbookListsTest extends AppTest {

    /**
     * Tests write to this handler before launching a screen, so the screen reads the data just
     * stored.
     */
    private UserDataHandler userData;

    @Before
    public void setUp() throws Exception {
        // Row names such as "Skovsøen" come from the installed content, so it must be in place
        // before any list is built.
        installContent();
        userData = UserDataHandler.getInstance();
    }

    @Test
    public void favouritePoiAndRouteAreListedAndOpenTheirDetails() {
        // The first argument picks the kind. Here (0, 1) lists as a POI row that opens POI 1, and
        // (1, 1) lists as a route row that opens route 1.
        userData.favorite(0, 1);
        userData.favorite(1, 1);
        FavoritesListActivity activity = launch(FavoritesListActivity.class, null);
        ListView list = listOf(activity, R.id.favorites_list);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Skovsøen", text(row(list, 0), R.id.favorites_name));
        // getIntExtra defaults to 0, so a click that sends no id fails the check instead of
        // passing by chance.
        assertEquals(1, click(list, 0, PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
        assertEquals(1, click(list, 1, RouteDetailActivity.class).getIntExtra("ARG_ROUTE_ID", 0));
    }

    @Test
    public void checkInsAreListedNewestFirst() {
        // POI 1 is checked in before POI 2, so newest first puts POI 2 (Udsigtstårnet) in row 0
        // and POI 1 in row 1.
        userData.poiCheckIn(1);
        userData.poiCheckIn(2);
        ListView list = listOf(launch(CheckInListActivity.class, null), R.id.checkin_list);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Udsigtstårnet", text(row(list, 0), R.id.checkin_poi_name));
        assertEquals("Skovsøen", text(row(list, 1), R.id.checkin_poi_name));
        assertEquals(2, click(list, 0, PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
    }

    @Test
    public void poiVisitedThreeDaysAgoShowsThreeDays() {
        userData.poiVisited(1);
        // The user database is opened directly so the visit date can be moved back.
        SQLiteDatabase db = app.openOrCreateDatabase("DNature2UserDatabase", Context.MODE_PRIVATE, null);
        // SQLite's date('now', '-3 days') stores a date three days before today, which the row
        // should render as "3 dage".
        db.execSQL("UPDATE UserVisitedPoi SET VisitedDate = date('now', ?) WHERE PoiId = ?", new Object[]{"-3 days", 1});
        db.close();
        // Unlike the drawer lists, which are launched with a null intent, the history screen gets
        // an explicit intent naming its class.
        Intent intent = new Intent().setClassName(app, HistoryPoiListActivity.class.getName());
        ListView list = listOf(launch(HistoryPoiListActivity.class, intent), R.id.historypoi_list);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sidst besøgt for 3 dage siden", text(row(list, 0), R.id.history_poi_lastvisited));
        assertEquals(1, click(list, 0, PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
    }

    @Test
    public void storedQuizResultIsListedAndItsResultPageShowsTheScore() throws Exception {
        // Quiz 2 (on POI 3) keeps its result under (poiId, quizId) = (3, 2), so a swapped lookup finds nothing.
        userData.quizLog(3, 2, 1);
        // The key the server returns for the submitted result is stored under quiz 2, so the
        // result page can find this user's own highscore.
        userData.addQuizUserKey(2, submitQuizResult(2, "quiz2-token"));
        ListView list = listOf(launch(QuizListActivity.class, null), R.id.quiz_list);

        assertEquals(1, list.getAdapter().getCount());
        // The third argument to quizLog (1) becomes the "1 rigtige svar" on the row.
        assertEquals("1 rigtige svar", text(row(list, 0), R.id.quiz_results));
        Intent intent = click(list, 0, Quiz2Activity.class);
        assertTrue(intent.getBooleanExtra("ARG_FROM_LOGBOOK", false));
        final Quiz2Activity quiz = launch(Quiz2Activity.class, intent);
        // Highscore rows are added asynchronously, so the test waits, with a limit of 10000, until
        // the layout has at least one child.
        idleUntil(() -> ((LinearLayout) quiz.findViewById(R.id.linearLayoutUserQuizHighscore)).getChildCount() > 0, 10000);

        // The header must show the date stored with the first quiz entry.
        String date = userData.getQuizInfo().getQuizDatas().get(0).date;
        assertEquals(date, text(quiz, R.id.textViewQuizResultDateHeader));
        View mine = ((LinearLayout) quiz.findViewById(R.id.linearLayoutUserQuizHighscore)).getChildAt(0);
        // The name is the one sent in submitQuizResult, and 100% matches its full score.
        assertEquals("1: Ida", text(mine, R.id.textViewGameResultHighscoreName));
        assertEquals("100%", text(mine, R.id.textViewGameResultHighscoreScore));
    }

    @Test
    public void storedGameResultIsListedAndOpensItsHighscores() throws Exception {
        // From the checks below, the arguments are POI 2 (row name Udsigtstårnet), game 1
        // (ARG_GAME_ID) and 2 correct answers.
        userData.gameLog(2, 1, 2);
        ListView list = listOf(launch(GameListActivity.class, null), R.id.game_list);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Udsigtstårnet", text(row(list, 0), R.id.game_poi_name));
        assertEquals("2 rigtige svar", text(row(list, 0), R.id.game_results));
        Intent intent = click(list, 0, GameResultActivity.class);
        assertEquals(1, intent.getIntExtra("ARG_GAME_ID", 0));
        assertTrue(intent.getBooleanExtra("ARG_FROM_LOGBOOK", false));
        final GameResultActivity result = launch(GameResultActivity.class, intent);
        idleUntil(() -> ((LinearLayout) result.findViewById(R.id.linearLayoutGameHighscore)).getChildCount() > 0, 10000);
        View best = ((LinearLayout) result.findViewById(R.id.linearLayoutGameHighscore)).getChildAt(0);
        assertEquals("1: Anna", text(best, R.id.textViewGameResultHighscoreName));
    }

    @Test
    public void emptyLogbookShowsEmptyLists() {
        // All four screens are started with no stored user data.
        FragmentActivity[] screens = {launch(FavoritesListActivity.class, null), launch(CheckInListActivity.class, null),
                launch(QuizListActivity.class, null), launch(GameListActivity.class, null)};
        int[] lists = {R.id.favorites_list, R.id.checkin_list, R.id.quiz_list, R.id.game_list};
        for (int i = 0; i < screens.length; i++) {
            // An empty logbook must still open the screen rather than finish it.
            assertFalse(screens[i].isFinishing());
            assertEquals(0, listOf(screens[i], lists[i]).getAdapter().getCount());
        }
    }

    /** Submits a full-score result as the quiz result page does, and returns the user key the server gave it. */
    private String submitQuizResult(int quizId, String token) throws Exception {
        // A one-element array lets the anonymous callback hand back the body, because Java lambdas
        // and inner classes can only capture effectively final locals.
        final SubmitResult[] submitted = new SubmitResult[1];
        // The date uses the "/Date(millis+0000)/" form, built from the current time.
        RootElement root = new RootElement(1, 1, "/Date(" + System.currentTimeMillis() + "+0000)/", 30000L,
                "ida@example.org", 0, quizId, "", "Ida");
        ServiceHandler.getInstance(app).putQuizResults(quizId, token, new QuizSubmit(root), new Callback<SubmitResult>() {
            @Override
            public void onResponse(Call<SubmitResult> call, Response<SubmitResult> response) {
                // If the server returns no body, the slot stays null and the wait below runs out.
                submitted[0] = response.body();
            }

            @Override
            public void onFailure(Call<SubmitResult> call, Throwable t) {
            }
        });
        idleUntil(() -> submitted[0] != null, 10000);
        return submitted[0].getUserKey();
    }

    private static ListView listOf(FragmentActivity activity, int fragmentId) {
        // The id given is a fragment id, and that fragment must be a ListFragment or the cast
        // throws.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so nothing carries over from an
        // earlier row.
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks a row as the list does and returns the activity the click started, which must be of the class. */
    private Intent click(ListView list, int position, Class<? extends Activity> type) {
        // The row view, position and adapter item id are the same values a real tap passes to the
        // list's click listener.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        return startedActivity(type);
    }

    @Test
    public void favouriteOfAGoneItemGetsNoRowAndARecycledRowLosesTheOldDescription() {
        // The content database is opened writable so route 1 can be given DescriptionTextId 0
        // before the list reads it.
        SQLiteDatabase content = SQLiteDatabase.openDatabase(dk.oblarel.dnature2.helpers.Config.getContentDb().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        content.execSQL("UPDATE Route SET DescriptionTextId = 0 WHERE Id = 1");
        content.close();
        userData.favorite(0, 1);
        // With three favourites stored but POI 99 missing from the content, only two rows are
        // expected.
        userData.favorite(0, 99); // no such POI in the content
        userData.favorite(1, 1);
        ListView list = listOf(launch(FavoritesListActivity.class, null), R.id.favorites_list);

        assertEquals(2, list.getAdapter().getCount());
        View poiRow = row(list, 0);
        assertFalse(text(poiRow, R.id.favorites_description).isEmpty());
        // Row 1 (the route) is built by recycling the POI row, so its description must be reset to
        // "" rather than keep the POI's text.
        assertEquals("", text(list.getAdapter().getView(1, poiRow, list), R.id.favorites_description));
    }
}
