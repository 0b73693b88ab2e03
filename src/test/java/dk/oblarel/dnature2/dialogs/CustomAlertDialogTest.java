/*
 * Shows a CustomAlertDialog on a bare Activity, given a layout resource and a result callback. The
 * test checks that the layout is inflated into the dialog. It also checks that pressing the
 * positive button reports yes as true to the callback.
 */
package dk.oblarel.dnature2.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.views.customviews.dialogs.CustomAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's non-cancelable alert dialog with a result callback.
 */
public class CustomAlertDialogTest extends AppTest {

    @Test
    public void dialogWithALayoutAndCallbackShowsTheLayoutAndItsYesButtonAnswers() {
        // A one-element array lets the lambda record the answer, since the lambda can only capture
        // effectively final locals.
        final boolean[] answered = new boolean[1];
        Activity activity = launch(Activity.class, null);
        CustomAlertDialog dialog = new CustomAlertDialog(activity, "Titel", "Besked", R.layout.fragment_information_content,
                (yes, disable, isNew) -> answered[0] = yes);
        dialog.show();

        assertNotNull(dialog.getDialog().findViewById(R.id.tvInfoHeader));
        Button yes = dialog.getDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, yes.getVisibility());
        yes.performClick();
        // Runs pending main-looper work so the callback has fired before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
    }
}
