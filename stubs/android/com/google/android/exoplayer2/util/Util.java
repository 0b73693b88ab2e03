/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.util.Util (the served ExoPlayer versions
 * lack ExoPlayerFactory and ExtractorMediaSource that the app calls). Own code written from the
 * app's calls: only the user agent helper.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Miscellaneous helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * User agent for media requests, e.g. "MyApp/1.2 (Linux;Android 9)".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
