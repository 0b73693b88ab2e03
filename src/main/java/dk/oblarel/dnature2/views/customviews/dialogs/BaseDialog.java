/*
 * Holds the shared state of the app's alert dialogs: title, context, the wrapped AlertDialog, a
 * showing flag and three button labels that subclasses fill in before building buttons. show and
 * dismiss keep mIsShowing in step with the dialog, so a repeated show call does nothing.
 */
package dk.oblarel.dnature2.views.customviews.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public abstract class BaseDialog {
    protected String mTitle;
    protected Context mContext;
    protected AlertDialog mDialog;
    protected boolean mIsShowing;

    protected String mPositiveButtonText;
    protected String mNeutralButtonText;
    protected String mNegativeButtonText;


    protected void show() {
        if (!mIsShowing) {
            mDialog.show();
            mIsShowing = true;
        }
    }

    protected void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mIsShowing = false;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        mPositiveButtonText = positiveButtonText;
    }

    public void setNeutralButtonText(String neutralButtonText) {
        mNeutralButtonText = neutralButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        mNegativeButtonText = negativeButtonText;
    }

    public interface IContinueDialogResultCallback {
        /**
         * yes, disableDialog and isNew together tell which button was pressed; CustomAlertDialog
         * gives each of its buttons its own combination.
         */
        void callback(boolean yes, boolean disableDialog, boolean isNew);
    }
}
