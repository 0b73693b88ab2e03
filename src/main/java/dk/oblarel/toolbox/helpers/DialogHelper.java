package dk.oblarel.toolbox.helpers;

import android.app.Dialog;

import timber.log.Timber;

/**
 * Dialog utilities.
 */
public class DialogHelper {

    /**
     * Dismisses a dialog if it is showing. A null dialog is ignored, and a dialog whose window is
     * already gone (its activity was destroyed) is only logged instead of failing.
     */
    public static void DismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Timber.w(e, "Dialog could not be dismissed; its window is gone.");
        }
    }
}
