/*
 * Builds a non-cancelable AlertDialog from a title, a message and an optional custom layout. It
 * always has a positive button, and a negative or neutral button only when asked for; each button
 * reports a fixed flag combination to an optional callback. Each constructor stores its arguments
 * in the fields and then calls callDialog, which reads them, so the fields must be set first.
 * Callers then call show, optionally after setButtonTextColor.
 */
package dk.oblarel.dnature2.views.customviews.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import dk.oblarel.dnature2.R;

public class CustomAlertDialog extends BaseDialog {
    protected String mMessage;
    /**
     * A value of 0, the default when a constructor takes no layout, means no custom view is
     * inflated.
     */
    private int mLayoutResource;
    private boolean mHasNegativeButton;
    private boolean mHasNeutralButton;

    /**
     * Only the positive button is built and the callback is null, so a click just closes the
     * dialog.
     */
    public CustomAlertDialog(Context context, String title, String message) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        mTitle = title;
        mMessage = message;

        callDialog(null);
    }

    public CustomAlertDialog(Context context, String title, String message, IContinueDialogResultCallback callback) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        mTitle = title;
        mMessage = message;
        callDialog(callback);

    }

    public CustomAlertDialog(Context context, String title, String message, IContinueDialogResultCallback callback, boolean hasNegativeButton) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        mTitle = title;
        mMessage = message;
        mHasNegativeButton = hasNegativeButton;
        callDialog(callback);
    }

    public CustomAlertDialog(Context context, String title, String message, IContinueDialogResultCallback callback, boolean hasNegativeButton, boolean hasNeutralButton) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        mTitle = title;
        mMessage = message;
        mHasNegativeButton = hasNegativeButton;
        mHasNeutralButton = hasNeutralButton;
        callDialog(callback);
    }

    /**
     * No button flags are set, so only the positive button appears with the inflated layout and
     * message.
     */
    public CustomAlertDialog(Context context, String title, String message, int layoutResource, IContinueDialogResultCallback callback) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        mTitle = title;
        mMessage = message;
        mLayoutResource = layoutResource;
        callDialog(callback);
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * Both arguments are color resource ids resolved through the context. They are applied in an
     * OnShowListener because AlertDialog buttons exist only once the dialog is shown, and setting
     * it replaces any earlier show listener. Returns this for chaining before show.
     */
    public CustomAlertDialog setButtonTextColor(final int negativeButtontextColor, final int positiveButtonTextColor) {
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                CustomAlertDialog.this.mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(CustomAlertDialog.this.mContext.getResources().getColor(negativeButtontextColor));
                CustomAlertDialog.this.mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(CustomAlertDialog.this.mContext.getResources().getColor(positiveButtonTextColor));
            }
        });
        return this;
    }

    private void callDialog(final IContinueDialogResultCallback callback) {
        // Every constructor comes here, so each dialog gets the default button labels.
        mPositiveButtonText = mContext.getString(R.string.button_yes);
        mNeutralButtonText = mContext.getString(R.string.button_cancel);
        mNegativeButtonText = mContext.getString(R.string.button_no);
        View inflatedView = null;
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        if (mLayoutResource > 0) {
            inflatedView = LayoutInflater.from(mContext).inflate(mLayoutResource, null);
            mDialog.setView(inflatedView);
        }

        mDialog.setTitle(mTitle);
        mDialog.setMessage(mMessage);
        // Back presses and outside taps don't close the dialog; only its buttons do.
        mDialog.setCancelable(false);

        // Positive reports (true, false, false), and AlertDialog closes itself after the click.
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, mPositiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.callback(true, false, false);
                }
            }
        });

        // Negative reports (false, false, true), then dismiss also clears the showing flag.
        if (mHasNegativeButton) {
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mNegativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.callback(false, false, true);
                    }
                    dismiss();
                }
            });
        }

        if (mHasNeutralButton) {
            // Neutral reports (false, true, true), differing from negative only in disableDialog.
            mDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mNeutralButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.callback(false, true, true);
                    }
                    dismiss();
                }
            });
        }
    }
}
