/*
 * Opens the pattern lock from MainActivity's drawer and drives it with simulated touches. The test
 * takes the started-for-result intent from the drawer click, launches LockPatternActivity with it
 * and draws two patterns. For the right one, it hands the lock's result back to MainActivity
 * itself. The detail screen that MainActivity then starts shows which POI the pattern leads to.
 */
package dk.oblarel.dnature2.device;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import bratania.android.lockpattern.LockPatternActivity;
import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.models.json.LeftMenuItem;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's pattern lock. Sample: pattern 14789 opens POI 1. */
public class LockPatternTest extends AppTest {

    @Test
    public void drawnSamplePatternOpensItsPoiAndAWrongOneNothing() throws Exception {
        installContent();
        MainActivity main = launch(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ARG_DB_LATEST", server.getDbLatest()));
        idleFor(300); // APP_IS_READY builds the drawer
        // Drops activities started during startup, so later reads see only what the drawer click
        // starts.
        shadowOf(app).clearNextStartedActivities();
        clickDrawerItem(main, R.integer.kMenuFingerScanner);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        nextStartedActivity(); // the same request
        LockPatternActivity lock = launch(LockPatternActivity.class, request.intent);

        // A wrong pattern keeps the lock open, starts nothing and shows the wrong-pattern message.
        draw(lock, 1, 2, 3);
        assertFalse(lock.isFinishing());
        assertNull(nextStartedActivity());
        assertEquals(app.getString(R.string.lockpattern_wrong), text(lock, R.id.lockpattern_message));

        draw(lock, 1, 4, 7, 8, 9);
        // The correct pattern finishes the lock with RESULT_OK.
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Delivers the lock's result to MainActivity under the original request intent, as the
        // system would on return.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        assertEquals(1, startedActivity(PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
    }

    /**
     * Maps an identifier resource to its drawer title through two parallel arrays, then clicks the
     * group whose LeftMenuItem name equals that title. An identifier with no match leaves title
     * null, and the equals call throws NullPointerException. A title with no group raises
     * AssertionError.
     */
    private static void clickDrawerItem(MainActivity main, int identifierRes) {
        int[] identifiers = main.getResources().getIntArray(R.array.menu_item_identifiers);
        String title = null;
        // Index i of menu_item_identifiers pairs with index i of menu_item_titles; if an
        // identifier appears twice, the last match wins.
        for (int i = 0; i < identifiers.length; i++) {
            if (identifiers[i] == main.getResources().getInteger(identifierRes)) {
                title = main.getResources().getStringArray(R.array.menu_item_titles)[i];
            }
        }
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer_list);
        for (int group = 0; group < drawer.getExpandableListAdapter().getGroupCount(); group++) {
            if (title.equals(((LeftMenuItem) drawer.getExpandableListAdapter().getGroup(group)).getName())) {
                // Clicks the group, passing its index as both position and id; only top-level
                // groups are searched, never child items.
                drawer.performItemClick(null, group, group);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Draws through the centres of the 3x3 grid's cells (numbered 1..9 row by row) with one finger. */
    private static void draw(Activity lock, int... cells) {
        View grid = lock.findViewById(R.id.lockpattern_view);
        // The grid is treated as a square of the shorter side, split into three cells from the
        // top-left. Cell 3 gives x = (2 % 3 + 0.5) * cell = 2.5 cells and y = (2 / 3 + 0.5) * cell
        // = 0.5 cells, the top-right centre. Cell 4 gives 0.5 and 1.5 cells, the centre of the
        // middle row's left cell.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first point presses down and the rest move, each event one millisecond after the
            // previous.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = ((cells[i] - 1) % 3 + 0.5f) * cell;
            float y = ((cells[i] - 1) / 3 + 0.5f) * cell;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            // Lifts the finger at the last cell's centre, which ends the gesture.
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
