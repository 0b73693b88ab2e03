/*
 * Checks whether a newer Android version of this app has been published and tells the caller
 * through OnVersionReceived. checkVersion reads the installed versionName and asks ServiceHandler
 * for the published version asynchronously. When the response arrives, compare sets the padded
 * published and installed versions against each other. A strictly newer published version either
 * shows a blocking dialog (presentAlertDialog, then openGooglePlay) or calls onNeedUpdate
 * directly. A missing package, null body, bad JSON or network failure all end in onNoUpdate, so an
 * update is only reported when a newer version was actually read.
 */
package dk.oblarel.dnature2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.rest.ServiceHandler;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class VersionCheckHelper {

    private static final String HOSTNAME = "https://versions-service.example";
    private static final int REQUEST_RETRYS = 3;
    private static final int REQUEST_WAIT = 5000;
    private static final String TAG = VersionCheckHelper.class.getSimpleName();

    public static void checkVersion(final Activity context, final OnVersionReceived callback) {
        checkVersion(context, callback, true);
    }

    public static void checkVersion(final Activity context, final OnVersionReceived callback, final boolean presentGooglePlayAlertDialog) {
        // Dots become underscores to form the key sent to the service, e.g. "a.b.c" becomes
        // "a_b_c".
        final String appKey = context.getPackageName().replace(".", "_");
        try {
            // A NameNotFoundException here skips the request entirely and reports onNoUpdate from
            // the outer catch.
            final String appVersionTpCompareAgainst = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            final String url = String.format("https://versions-service.example/versions/android/%1$s.json", appKey); //hard coded container


            // The request is asynchronous, so checkVersion returns before either callback method
            // runs.
            ServiceHandler.getInstance(context).getAndroidVersion(appKey, new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    Log.d(TAG, "onResponse(JSONObject response)");
                    try {
                        // Retrofit leaves the body null for unsuccessful responses, which are
                        // reported as no update.
                        if (response.body() == null) {
                            callback.onNoUpdate();
                            return;
                        }

                        // Only a strictly greater published version counts as an update; getString
                        // throws JSONException when "version" is absent, which the catch below
                        // turns into onNoUpdate.
                        if (compare(response.body().getString("version").toString(), appVersionTpCompareAgainst) > 0) {
                            //version > packageversion

                            if (presentGooglePlayAlertDialog) {
                                // On this path onNeedUpdate is deferred until the user taps the
                                // dialog's positive button.
                                presentAlertDialog(context, callback);
                            } else {
                                callback.onNeedUpdate();
                            }

                        } else {
                            //version <= packageversion

                            callback.onNoUpdate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onNoUpdate();
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    Log.d(TAG, "onErrorResponse(VolleyError error): " + t.getMessage());
                    callback.onNoUpdate();
                }
            });



        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callback.onNoUpdate();
        }
    }

    /**
     * Returns the raw String.compareTo difference, so callers must test only its sign. Both
     * versions are padded per segment first. For "1.10" vs "1.9" this gives "    1   10" vs "    1
     * 9", where '1' beats ' ', so 1.10 > 1.9. A version with more segments compares greater when
     * the shared ones match, e.g. "1.0.0" > "1.0".
     */
    public static int compare(String str1, String str2) {
        String normalisedStr1 = normalisedVersion(str1);
        String normalisedStr2 = normalisedVersion(str2);
        int diff = normalisedStr1.compareTo(normalisedStr2);
        String ret;
        if (diff < 0) {
            ret = "<";
        } else if (diff > 0) {
            ret = ">";
        } else {
            ret = "==";
        }
        Log.d(TAG, String.format("'%s' %s '%s'%n", str1, ret, str2));
        return diff;
    }

    private static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 5);
    }

    /**
     * Pattern.LITERAL makes the separator match a literal dot rather than the regex wildcard.
     */
    private static String normalisedVersion(String version, String sep, int maxWidth) {
        Pattern p = Pattern.compile(sep, Pattern.LITERAL);
        String[] split = p.split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // "%5s" right-aligns each segment with leading spaces, so numeric segments of up to
            // five digits line up and sort correctly as text.
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    /**
     * If the activity is finishing, no dialog is shown and neither callback method is called. The
     * dialog cannot be cancelled and offers only the positive button. Any exception while building
     * or showing it falls back to onNoUpdate.
     */
    public static void presentAlertDialog(final Activity context, final OnVersionReceived callback) {

        try {
            if(!context.isFinishing()){
                //try to present if exist
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(R.string.label_app_update_title)
                        .setMessage(R.string.label_app_update)
                        .setPositiveButton(R.string.label_get_now, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The callback runs before the store is opened, so the caller is
                                // notified even if launching the store then throws.
                                callback.onNeedUpdate();
                                openGooglePlay(context);
                            }
                        }).show();
            }
        }
        catch (Exception e)
        {
            //callOnNoUpdate
            callback.onNoUpdate();
        }

    }

    public static void openGooglePlay(Context context) {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market: scheme opens the store app first; if no activity handles it, the https
            // store page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing VersionCheckHelper;
     * version is exposed through a getter only.
     */
    public class VersionInfo {

        private String version;

        public VersionInfo() {

        }

        public String getVersion() {

            return version;
        }

    }

    /**
     * For each checkVersion call, at most one of these methods is called.
     */
    public static interface OnVersionReceived {
        public void onNeedUpdate();

        public void onNoUpdate();
    }
}
