/*
 * Exercises quiz 1 through a Quiz2Activity built by a Robolectric ActivityController, so that
 * tests can recreate, pause and destroy the same screen. The screen's pages are fragments, found
 * through the support fragment manager and one level of child managers. Answers are given by
 * ticking the checkbox of the option whose view id is the option id. frames then advances the
 * clock and draws, so the pager's page change finishes. The result page comes in two forms, told
 * apart by the visibility of the submit form, and submissions and highscores are checked against
 * the AppTest server's stored results and request log.
 */
package dk.oblarel.dnature2.quizgame;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import contentserver.ContentServer;
import contentserver.ResultStore;
import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.helpers.QuizHelper;
import dk.oblarel.dnature2.mvp.views.fragments.QuizStartFragment;
import dk.oblarel.dnature2.views.activities.Quiz2Activity;
import dk.oblarel.dnature2.views.fragments.QuizQuestionFragment;
import dk.oblarel.dnature2.views.fragments.QuizResultHighscoreFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample quiz Q1 (on P1) taken as PoiDetailFragment's quiz button starts it, then its result
 * submitted to the content server stand-in and shown among the highscores.
 */
public class QuizTest extends AppTest {

    /** The user key of Sofie's seeded result of quiz 1. */
    private static final String SOFIE = "5c1a6f0e-0003-4000-8000-000000000003";

    /**
     * Kept so tests can recreate or tear down the same screen; after each recreate, activity must
     * be read from it again.
     */
    private ActivityController<Quiz2Activity> controller;
    /**
     * The current activity instance; it goes stale after controller.recreate until it is
     * reassigned.
     */
    private Quiz2Activity activity;

    @Before
    public void startQuiz() throws Exception {
        installContent();
        // Every test begins with the quiz opened as from a POI page; tests that need another setup
        // open a second screen.
        open(false);
        idleFor(100);
    }

    /** Creates, starts and resumes the quiz screen of Q1, as the POI page or (fromLogbook) the logbook opens it. */
    private void open(boolean fromLogbook) {
        Intent intent = new Intent(app, Quiz2Activity.class);
        intent.putExtra("ARG_POI_ID", 1);
        intent.putExtra("ARG_QUIZ_ID", 1);
        intent.putExtra("ARG_FROM_LOGBOOK", fromLogbook);
        // setup runs create, start, postCreate, resume and visible, so the views exist when it
        // returns.
        controller = Robolectric.buildActivity(Quiz2Activity.class, intent).setup();
        activity = controller.get();
    }

    /** Answers questions 1-3 with options 1 (right), 4 (wrong) and 9 (right). */
    private void answerTwoOfThree() throws Exception {
        // Start turns the pager to the question page; frames lets that turn finish before the page
        // is used.
        fragment(QuizStartFragment.class).getView().findViewById(R.id.startQuizButton).performClick();
        frames();
        answerTwoOfThreeOnTheQuestionPage();
    }

    private void answerTwoOfThreeOnTheQuestionPage() throws Exception {
        View page = fragment(QuizQuestionFragment.class).getView();
        // Every option id is looked up on the same page view, so the options of later questions
        // must be in it by the time the previous one is answered.
        for (int option : new int[]{1, 4, 9}) {
            View item = page.findViewById(option);
            assertNotNull("answer option " + option + " shown", item);
            // Ticking the checkbox selects the option, and the answer button then submits it.
            item.findViewById(R.id.quiz_answer_checkbox).performClick();
            page.findViewById(R.id.answerQuizQuestionButton).performClick();
            idleFor(50);
        }
        // After the third answer the pager turns to the result pages.
        frames();
        idleFor(200);
    }

    @Test
    public void answeringTwoOfThreeShowsAndLogsTwoOfThree() throws Exception {
        answerTwoOfThree();

        // Options 1 and 9 were right, so the text starts with 2 of 3, and the data logged for quiz
        // 1 holds 2.
        String result = text(myResultPage(true).getView(), R.id.textViewQuizResultCorrectAnswerText);
        assertTrue(result, result.startsWith("You answered 2 of 3 "));
        assertEquals(2, UserDataHandler.getInstance().getQuizInfo(1).getQuizData(1, 1).correctAnswers);
    }

    @Test
    public void aQuizTurnedAfterItsStartGoesOnWithItsQuestionsAndTime() throws Exception {
        fragment(QuizStartFragment.class).getView().findViewById(R.id.startQuizButton).performClick();
        frames();
        // Recreating after start checks that the question page and its running time survive the
        // configuration change; the same three options must still be answerable.
        controller.recreate();
        // The controller now holds a new activity, and the old one must not be used.
        activity = controller.get();
        answerTwoOfThreeOnTheQuestionPage();

        String result = text(myResultPage(true).getView(), R.id.textViewQuizResultCorrectAnswerText);
        assertTrue(result, result.startsWith("You answered 2 of 3 "));
    }

    @Test
    public void submittedResultIsRankedAndShownWithItsStoredUserKey() throws Exception {
        answerTwoOfThree();
        View page = myResultPage(false).getView();
        // An empty name is refused: nothing is sent and the form stays.
        page.findViewById(R.id.submitQuizResultButton).performClick();
        idleFor(200);
        // No request path containing SubmitQuizResult may have reached the server.
        assertTrue(server.getRequests().stream().noneMatch(r -> r.contains("SubmitQuizResult")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayoutSubmit).getVisibility());

        ((EditText) page.findViewById(R.id.editViewQuizUserName)).setText("Tester");
        page.findViewById(R.id.submitQuizResultButton).performClick();
        // Highscore rows appear only after a successful submit, so the wait ends there.
        idleUntil(() -> ((ViewGroup) page.findViewById(R.id.linearLayoutQuizHighscore)).getChildCount() > 0, 10000);

        // Ranked behind the seeded 3/3 results of Mette and Jonas.
        List<ResultStore.Result> ranked = server.getQuizResults(1);
        int place = 0;
        while (!"Tester".equals(ranked.get(place).username)) place++;
        // The two seeded 3-of-3 results must rank above this 2-of-3 one.
        assertTrue(place >= 2);
        String userKey = UserDataHandler.getInstance().getQuizUserKey(1);
        assertEquals(ranked.get(place).userKey, userKey);

        ViewGroup top = page.findViewById(R.id.linearLayoutQuizHighscore);
        View row = top.getChildAt(place);
        // Each highscore row's view id is the server's result id, and the rows follow the ranking,
        // so the row at the same index is this result.
        assertEquals(ranked.get(place).id, row.getId());
        // Places are numbered from 1, so index 2 shows as "3: Tester".
        assertEquals((place + 1) + ": Tester", text(row, R.id.textViewGameResultHighscoreName));
        ViewGroup user = page.findViewById(R.id.linearLayoutUserQuizHighscore);
        assertTrue(user.getChildCount() > 0);
        // Highscores are requested with both the quiz id and the stored key, which is how the
        // user's own list gets filled.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("GetQuizResults.ashx?quizId=1") && r.contains("userKey=" + userKey)));
    }

    /** Lets the pager's page change animate as the screen's frames would: clock ticks and draws. */
    private void frames() {
        View decor = activity.getWindow().getDecorView();
        // Drawing needs a canvas as large as the decor view; the bitmap only serves as its drawing
        // target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms move the main looper's clock on by 960 ms, with a draw after each
        // step, as real frames would do.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Checks top-level fragments and their direct children, so pages held in a fragment's
        // child manager are found too.
        for (Fragment f : all()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The result page of the given kind: "my result" (true) or the highscore page with the submit form. */
    private QuizResultHighscoreFragment myResultPage(boolean myResult) throws Exception {
        for (Fragment f : all()) {
            // A page counts only once its view exists; the submit form shows on the highscore page
            // and is hidden on my-result, so comparing against myResult picks the kind.
            if (f instanceof QuizResultHighscoreFragment && f.getView() != null
                    && (f.getView().findViewById(R.id.linearLayoutSubmit).getVisibility() == View.VISIBLE) != myResult) {
                return (QuizResultHighscoreFragment) f;
            }
        }
        throw new AssertionError("no result page");
    }

    private List<Fragment> all() {
        List<Fragment> result = new ArrayList<>();
        // Gathers only one level of children; fragments nested deeper are not searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            result.add(f);
            result.addAll(f.getChildFragmentManager().getFragments());
        }
        return result;
    }

    @Test
    public void aMissingQuizClosesAndOneWithoutImageOrPoiOpens() throws Exception {
        // Quiz 99 is not in the content, so the screen finishes at once.
        assertTrue(launch(Quiz2Activity.class, new Intent(app, Quiz2Activity.class).putExtra("ARG_QUIZ_ID", 99)).isFinishing());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(Config.getContentDb().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Quiz 2 loses its image and points to POI 99, which does not exist; it must still open.
        db.execSQL("UPDATE Quiz SET BinaryId = 0, PoiId = 99 WHERE Id = 2");
        db.close();
        assertFalse(launch(Quiz2Activity.class, new Intent(app, Quiz2Activity.class).putExtra("ARG_QUIZ_ID", 2)).isFinishing());
    }

    @Test
    public void recreatedQuizKeepsItsPagesAndUserKey() throws Exception {
        // Storing the seeded result's key makes the start page load this user's highscores.
        UserDataHandler.getInstance().addQuizUserKey(1, SOFIE);
        // Opens a second screen, which sees the stored key; the screen from startQuiz is left as
        // it is.
        open(false);
        controller.recreate();
        activity = controller.get();
        idleUntil(() -> ((ViewGroup) fragment(QuizStartFragment.class).getView()
                .findViewById(R.id.linearLayoutUserQuizHighscore)).getChildCount() > 0, 10000);
        // After recreate the question page still holds option 1, so the pages were rebuilt with
        // their content.
        assertNotNull(fragment(QuizQuestionFragment.class).getView().findViewById(1));
    }

    @Test
    public void recreatedLogbookResultKeepsItsHighscores() throws Exception {
        // Logs a result for quiz 1, so the screen opened from the logbook has a result to show.
        UserDataHandler.getInstance().quizLog(1, 1, 2);
        open(true);
        // Opened from the logbook, the screen reaches its result page without the quiz being
        // played.
        idleUntil(() -> fragment(QuizResultHighscoreFragment.class).getView() != null, 10000);
        controller.recreate();
        activity = controller.get();
        // After recreation the new page must load its highscore rows again.
        idleUntil(() -> ((ViewGroup) fragment(QuizResultHighscoreFragment.class).getView()
                .findViewById(R.id.linearLayoutQuizHighscore)).getChildCount() > 0, 10000);
    }

    @Test
    public void leavingTheStartedQuizStopsItsTimer() throws Exception {
        fragment(QuizStartFragment.class).getView().findViewById(R.id.startQuizButton).performClick();
        // The time label on the question page, which the quiz timer updates once the quiz has
        // started.
        TextView time = fragment(QuizQuestionFragment.class).getView().findViewById(R.id.textViewAccumilatedQuizTime);
        controller.pause().stop().destroy();
        // A marker text: if the timer were still running, its next tick would overwrite it during
        // the idle second.
        time.setText("left");
        idleFor(1000);
        assertEquals("left", time.getText().toString());
    }

    @Test
    public void leavingTheResultPageBeforeItsHighscoresArriveIsQuiet() throws Exception {
        answerTwoOfThree();
        View page = myResultPage(false).getView();
        ((EditText) page.findViewById(R.id.editViewQuizUserName)).setText("Tester");
        page.findViewById(R.id.submitQuizResultButton).performClick();
        // Waits until the app records the submit as done, before it handles the highscore
        // response.
        idleUntil(() -> QuizHelper.getInstance().getIsResultSubmitted(), 10000);
        // Left while the highscores that the submit asked for are on their way.
        controller.pause().stop().destroy();
        // The pending response arrives at a destroyed screen; the test passes as long as nothing
        // throws.
        idleFor(500);
        stopServer(); // after a submit: the next test gets a new server with only the seeded results
    }

    @Test
    public void failedSubmitShowsTheFormAgainToSendOnceMore() throws Exception {
        answerTwoOfThree();
        View page = myResultPage(false).getView();
        ((EditText) page.findViewById(R.id.editViewQuizUserName)).setText("Tester");
        // With the server stopped, the submit cannot succeed.
        server.stop(); // offline
        page.findViewById(R.id.submitQuizResultButton).performClick();
        // A failed submit shows the form again, along with a toast carrying the failure label.
        idleUntil(() -> page.findViewById(R.id.linearLayoutSubmit).getVisibility() == View.VISIBLE, 10000);
        assertEquals(app.getString(R.string.label_quiz_submit_failed), ShadowToast.getTextOfLatestToast());

        // Sent again, and the screen left before the answer.
        server = ContentServer.start(new URL(app.getString(R.string.dnature_server_url)).getPort());
        page.findViewById(R.id.submitQuizResultButton).performClick();
        // Destroying the screen right after the second submit checks that the request still
        // reaches the server.
        controller.pause().stop().destroy();
        idleUntil(() -> server.getQuizResults(1).stream().anyMatch(r -> "Tester".equals(r.username)), 10000);
        // Gives the response time to arrive after the screen is gone.
        idleFor(300);
        stopServer(); // after a submit: the next test gets a new server with only the seeded results
    }

    @Test
    public void elapsedTimeIsMinutesAndSecondsInAHalfHourZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is offset by five and a half hours, so an offset mixed into the formatted
        // time would change the minutes shown.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            open(false);
            answerTwoOfThree();
            String time = text(fragment(QuizQuestionFragment.class).getView(), R.id.textViewAccumilatedQuizTime);
            // A quiz answered within seconds must read 0:0 followed by the seconds, with no offset
            // added.
            assertTrue(time, time.startsWith("0:0"));
            String result = text(myResultPage(true).getView(), R.id.textViewQuizResultCorrectAnswerText);
            assertTrue(result, result.contains(" in 0:0"));
        } finally {
            // Restores the default zone for later tests, even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
