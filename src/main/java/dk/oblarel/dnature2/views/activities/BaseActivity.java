package dk.oblarel.dnature2.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.answers.Answers;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.helpers.Log;
import dk.oblarel.dnature2.helpers.NetworkReceiver;
import dk.oblarel.dnature2.util.NetworkUtil;

import io.fabric.sdk.android.Fabric;

/**
 * Holds common methods used by multiple Activities
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final static String TAG = "BaseActivity";

    /**
     * Scales each RGB channel by fraction and keeps alpha, so 0.8 turns a channel of 200 into 160.
     * Only the lower bound is clamped, so fraction is expected to lie between 0 and 1.
     */
    private static int darken(final int color, final float fraction) {
        int red = Color.red(color);
        int alpha = Color.alpha(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = (int) Math.max(red * fraction, 0);
        green = (int) Math.max(green * fraction, 0);
        blue = (int) Math.max(blue * fraction, 0);
        return Color.argb(alpha, red, green, blue);
    }

    protected abstract void sendToGoogleAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Answers());
        // Records the connectivity state each time any activity is created, so every screen starts
        // with the current state.
        NetworkReceiver.setConnectionState(NetworkUtil.getConnectivityStatus(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int actionbarColor = getResources().getColor(R.color.actionbarTintColor);
            int actionbarColorDark = getResources().getColor(R.color.actionBarTintColorDark);
            // The status bar is tinted only when the two colour resources are equal. It gets the
            // action bar colour darkened to 80%, e.g. a channel of 100 becomes 80.
            if (actionbarColor == actionbarColorDark) {
                try {
                    Window window = getWindow();
                    // The status bar colour only takes effect while the window draws the system
                    // bar backgrounds.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(darken(actionbarColor, 0.8f));
                } catch (Exception ex) {
                    // A failure here is only logged, so the activity still opens with the default
                    // status bar.
                    Log.e(TAG, "Exception in setting dark color.", ex);
                }
            }
        }
        // Subclasses call setContentView after this. setActionBarTitle skips the title when there
        // is no support action bar.
        setActionBarTitle(getTitle());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass onCreate has finished, so subclasses can report fields set
        // there.
        sendToGoogleAnalytics();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the ActionBars title to a custom font
     *
     * @param title The title to set on the ActionBar
     */
    protected void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(CustomTypefaces.setTextTypeface(title, getString(R.string.actionbar_font)));
        }
    }

    /**
     * Helper-method for starting a delayed Activity
     *
     * @param context Current Activity
     * @param cls     Class of the Activity to start
     */
    protected void startDelayedActivity(final Activity context, final Class<?> cls) {
        startDelayedActivity(context, cls, false);
    }

    /**
     * Helper-method for starting a delayed Activity
     *
     * @param context    Current Activity
     * @param cls        Class of the Activity to start
     * @param tryPopStop Whether to finish the current Activity
     */
    protected void startDelayedActivity(final Activity context, final Class<?> cls, final boolean tryPopStop) {
        // The Handler posts to the calling thread's looper. The 10 ms delay defers the start to a
        // later pass of the message loop. With tryPopStop, the current activity is finished before
        // the new one starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, cls);
                if (tryPopStop) {
                    context.finish();
                }
                context.startActivity(intent);
            }
        }, 10);
    }

    /**
     * Helper-method for starting a delayed Activity
     *
     * @param context Current Activity
     * @param intent  The intent of the Activity to start
     */
    protected void startDelayedActivity(final Activity context, final Intent intent) {
        startDelayedActivity(context, intent, false);
    }

    /**
     * Helper-method for starting a delayed Activity
     *
     * @param context    Current Activity
     * @param intent     The intent of the Activity to start
     * @param tryPopStop Whether to finish the current Activity
     */
    protected void startDelayedActivity(final Activity context, final Intent intent, final boolean tryPopStop) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tryPopStop) {
                    context.finish();
                }
                context.startActivity(intent);
            }
        }, 10);
    }

    /**
     * Shows an Activity as a Dialog
     *
     * @param layout The layout-id of the layout to show in the Dialog
     */
    public void showAsPopup(int layout) {
        // requestWindowFeature must run before any content is set. This method therefore has to be
        // called in place of setContentView, never after it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fixed window size of 850 by 850 pixels, whatever the screen density.
        params.height = 850;
        params.width = 850;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);

        setContentView(layout);
    }

    public void showKeyboard(View view, boolean show) {
        // Passing false does nothing; hiding is done through hideKeyboard.
        if (show && view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        // Only hide if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
