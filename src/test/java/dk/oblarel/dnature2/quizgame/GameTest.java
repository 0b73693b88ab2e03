/*
 * Drives sample game 1 from start to result under Robolectric. startGame launches GameActivity,
 * taps start and launches the GameMapActivity that the start button asked for, and every test then
 * plays against that map. A question is reached in one of two ways: scan feeds a generated NV21
 * frame to the camera preview callback of GameQRActivity, or a map marker is tapped near a
 * location fix. answer then opens the GameQuestionActivity the map started and hands its result
 * back to the map by hand, because Robolectric only records started activities. After the last
 * answer the map starts GameResultActivity, which resultScreen launches.
 */
package dk.oblarel.dnature2.quizgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;
import com.androidmapsextensions.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import contentserver.ResultStore;
import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.helpers.GameHelper;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.models.GameQuestion;
import dk.oblarel.dnature2.views.activities.GameActivity;
import dk.oblarel.dnature2.views.activities.GameMapActivity;
import dk.oblarel.dnature2.views.activities.GameQRActivity;
import dk.oblarel.dnature2.views.activities.GameQuestionActivity;
import dk.oblarel.dnature2.views.activities.GameResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample game G1 (on P2, questions 1 and 2 with QR values GAME1-Q1/GAME1-Q2) started as
 * PoiDetailFragment's game button starts it, played on the map by QR scan or by marker taps, then its result
 * submitted and shared.
 */
public class GameTest extends AppTest {

    /**
     * The map screen of the running game; scan and answer deliver their screens' results to it,
     * and googleMap reads its markers.
     */
    private GameMapActivity map;

    @Before
    public void startGame() throws Exception {
        // Content must be installed before GameActivity reads game 1 from it.
        installContent();
        Intent intent = new Intent(app, GameActivity.class);
        intent.putExtra("ARG_GAME_ID", 1);
        GameActivity game = launch(GameActivity.class, intent);
        // The start button only records an intent for the map screen; the next step launches the
        // map from that intent.
        game.findViewById(R.id.buttonGameStart).performClick();
        map = launch(GameMapActivity.class, startedActivity(GameMapActivity.class));
        // Gives the map's setup work on the main looper time to finish before any test taps or
        // scans.
        idleFor(100);
    }

    /** Q1 answered with answer 1 (right), Q2 with answer 4 (wrong), each reached by scanning its QR code. */
    private void playByQr() throws Exception {
        // Registers a back-facing camera with id 0, so the scanner finds a back camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Scanning a question's code is what starts its question screen, so each scan must be
        // followed by answer.
        scan("GAME1-Q1");
        answer(1);
        scan("GAME1-Q2");
        answer(4);
    }

    @Test
    public void gamePlayedByQrScanEndsOnResultWithTheRightCount() throws Exception {
        playByQr();
        // One of two answers right shows as 50%, and the same count of 1 is stored in the user's
        // data for game 1.
        GameResultActivity result = resultScreen();
        assertEquals("50%", text(result, R.id.textViewGameResultCorrectAnswers));
        assertEquals(1, UserDataHandler.getInstance().getGameInfo(1).getGameDatas().get(0).correctAnswers);
    }

    @Test
    public void withQrDisabledATapInRangeActivatesAndOneOutOfRangeNothing() throws Exception {
        // R.bool.game_qr_disabled is false and has no resource variant: set the flag onCreate read from it.
        ReflectionHelpers.setField(map, "mQRDisabled", true);
        fix(56.1580, 10.2045); // at Q1, about 140 m from Q2 (range R.integer.game_question_active_distance = 50 m)
        idleFor(50);

        // Q2 is outside the active range from this fix, so its tap must start no question screen
        // and set no active question.
        googleMap().performMarkerClick(marker(2));
        assertNull(nextStartedActivity());
        assertNull(GameHelper.getActiveQuestion());

        // Q1 is at the fix, so its tap starts the question screen that answer handles.
        googleMap().performMarkerClick(marker(1));
        answer(1);
        // Moves the fix close to Q2, so that its marker tap now activates it.
        fix(56.1570, 10.2060);
        idleFor(50);
        googleMap().performMarkerClick(marker(2));
        // With Q1 answered right, the 100% result means answer 5 is Q2's right answer.
        answer(5);
        assertEquals("100%", text(resultScreen(), R.id.textViewGameResultCorrectAnswers));
    }

    @Test
    public void submittedResultIsStoredAndSharedWithGameIdAndUserKey() throws Exception {
        playByQr();
        GameResultActivity result = resultScreen();
        // Submit opens a dialog that asks for the name the result is sent under.
        result.findViewById(R.id.buttonGameResultSubmit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.submitResultUsername)).setText("Tester");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A stored user key for game 1 marks that the submit came back; the extra idle lets the
        // screen update its button and share intent.
        idleUntil(() -> UserDataHandler.getInstance().getGameUserKey(1).length() > 0, 10000);
        idleFor(200);

        // Ranked behind the seeded 2/2 results of Anna and Emma.
        List<ResultStore.Result> ranked = server.getGameResults(1);
        // Walks the ranked list to the submitted name; if the name were missing, get would throw
        // IndexOutOfBoundsException instead of looping forever.
        int place = 0;
        while (!"Tester".equals(ranked.get(place).username)) place++;
        // The two seeded results with both answers right must rank ahead of this 1-of-2 result.
        assertTrue(place >= 2);
        String userKey = ranked.get(place).userKey;
        // The key the app kept must be the key the server gave this result.
        assertEquals(userKey, UserDataHandler.getInstance().getGameUserKey(1));
        // A submitted result hides its submit button.
        assertEquals(View.GONE, result.findViewById(R.id.buttonGameResultSubmit).getVisibility());

        Intent share = sharedIntent();
        assertNotNull("share intent set", share);
        // The share text must carry a result link built from the game id and the stored key.
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("GameResult.ashx?gameId=1&userKey=" + userKey));

        // With the key stored, the game's start screen shows the user's results.
        GameActivity game = launch(GameActivity.class, new Intent(app, GameActivity.class).putExtra("ARG_GAME_ID", 1));
        // Passes only once the start screen, which now has a stored key, adds at least one result
        // row.
        idleUntil(() -> ((ViewGroup) game.findViewById(R.id.linearLayoutGameResult)).getChildCount() > 0, 10000);
    }

    /** Taps the scan button, lets the permission check pass, and shows the camera a frame with the code. */
    private void scan(String code) throws Exception {
        // The scan button first checks the camera permission, which can start DexterActivity
        // before the scanner.
        map.findViewById(R.id.imageButtonScan).performClick();
        // Dexter checks the permission from its own activity when it has none open yet.
        if (shadowOf(app).peekNextStartedActivity().getComponent().getClassName().equals(DexterActivity.class.getName())) {
            // Running Dexter's activity lets the permission check complete, so the scanner
            // activity gets started.
            launch(DexterActivity.class, nextStartedActivity());
            idleFor(50);
        }
        Intent next = startedActivity(GameQRActivity.class);
        GameQRActivity scanner = launch(GameQRActivity.class, next);
        SurfaceView surface = scanner.findViewById(R.id.surfaceViewGameQR);
        SurfaceHolder holder = surface.getHolder();
        // The fake surface fires no callbacks by itself; calling surfaceCreated on each one is
        // what makes the scanner open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera that surfaceCreated opened; its preview size sets the dimensions of the
        // frame.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One frame showing the code must be enough for the scanner to decode it and finish with a
        // result.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        assertTrue("scanner finished", scanner.isFinishing());
        // Hands the scanner's result to the map, as the system would when the scanner returns.
        shadowOf(map).receiveResult(next, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idleFor(50);
    }

    /** An NV21 preview frame showing the QR code of the text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is drawn as a square with the side of the shorter frame edge, in the top left
        // corner; for example, a 640x480 preview gets a 480x480 code.
        int side = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at quarter size,
        // so it needs width*height*3/2 bytes; 640x480 needs 460800.
        byte[] data = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the chroma bytes stay grey; the loop below overwrites only the
        // luminance plane.
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luminance is 0 for dark modules and 255 for light ones and for everything
                // outside the code; matrix.get takes x before y.
                data[y * width + x] = x < side && y < side && matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    /** The question screen the map started: taps the given answer and hands the result back. */
    private void answer(int answerId) throws Exception {
        // The map started the question screen after a scan or a marker tap, and launching it from
        // that intent gives it its question.
        Intent next = startedActivity(GameQuestionActivity.class);
        GameQuestionActivity question = launch(GameQuestionActivity.class, next);
        ViewGroup answers = question.findViewById(R.id.linearLayoutGameAnswerList);
        // Answer rows are tagged with their answer id, so findViewWithTag picks an option by its
        // id and not by its position.
        answers.findViewWithTag(answerId).findViewById(R.id.buttonGameQuestion).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
        // The map moves on to the next question or to the result screen only after it receives
        // this result.
        shadowOf(map).receiveResult(next, Activity.RESULT_OK, shadowOf(question).getResultIntent());
        idleFor(50);
    }

    private GameResultActivity resultScreen() throws Exception {
        // The map started the result screen after the last answer; the idle lets the screen fill
        // in its counts.
        GameResultActivity result = launch(GameResultActivity.class, startedActivity(GameResultActivity.class));
        idleFor(200);
        return result;
    }

    private GoogleMap googleMap() {
        // The androidmapsextensions fragment supplies the extended map, whose markers carry data
        // objects.
        return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.googleMapGameFragment)).getExtendedMap();
    }

    private Marker marker(int questionId) {
        for (Marker marker : googleMap().getMarkers()) {
            // Each marker's data wraps the GameQuestion it shows; a marker with any other data
            // would fail the cast.
            Object data = ((MapMarkerInformation<?>) marker.getData()).getObject();
            if (((GameQuestion) data).getId() == questionId) return marker;
        }
        throw new AssertionError("no marker of question " + questionId);
    }

    @Test
    public void anErrorStatusForTheHighscoresLeavesTheStartScreenOpen() throws Exception {
        // A stored user key makes the start screen ask for this user's results, and the server
        // answers with HTTP 500.
        UserDataHandler.getInstance().addGameUserKey(1, "player-key");
        server.setErrorStatus(500);
        try {
            GameActivity game = launch(GameActivity.class, new Intent(app, GameActivity.class).putExtra("ARG_GAME_ID", 1));
            // Waits until the highscore request is made, then gives the error response time to be
            // handled.
            idleUntil(() -> server.getRequests().toString().contains("GetGameResults.ashx"), 5000);
            idleFor(200);
            // No result rows are added when the request fails.
            assertEquals(0, ((ViewGroup) game.findViewById(R.id.linearLayoutGameResult)).getChildCount());
        } finally {
            // Reset in finally, so later tests get normal responses even when an assertion fails.
            server.setErrorStatus(0);
        }
    }

    @Test
    public void aGameOfQuestionsWithoutPlacesListsThemWithoutALocation() throws Exception {
        // Edits the installed content database directly, so both questions of game 1 get
        // coordinates 0,0.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Config.getContentDb().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE GameQuestion SET Latitude = 0, Longitude = 0");
        db.close();
        GameActivity game = launch(GameActivity.class, new Intent(app, GameActivity.class).putExtra("ARG_GAME_ID", 1));
        game.findViewById(R.id.buttonGameStart).performClick();
        GameMapActivity qrOnly = launch(GameMapActivity.class, startedActivity(GameMapActivity.class));
        // A longer idle than the other tests use, to let the map build its question list.
        idleFor(600);
        // Both questions are still listed, although neither has a place on the map.
        assertEquals(2, ((ViewGroup) qrOnly.findViewById(R.id.linearLayoutGameQuestionList)).getChildCount());
    }
}
