package dk.oblarel.dnature2.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import dk.oblarel.dnature2.db.DatabaseHelper;
import dk.oblarel.dnature2.general.Constants;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.BaseHandler;
import dk.oblarel.dnature2.models.Map;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local settings, kept in SharedPreferences (first run, download choices, profile, theme
 * filter, map type and overlays, user name and e-mail), and the location of the content database
 * file that db.DatabaseHelper opens. Not the same as models.Config, which holds the server's rows.
 */
public abstract class Config {

    private static final String MAP_OVERLAY_ENABLED_PREFIX = "MAP_OVERLAY_ENABLED_";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.SharedPrefs.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value of key, or defaultValue when nothing is stored.
     */
    public static String getConfiguration(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Returns the list of ints stored under key, or null when nothing is stored.
     */
    public static List<Integer> getConfiguration(Context context, String key) {
        String value = getPreferences(context).getString(key, null);
        if (value == null) {
            return null;
        }

        List<Integer> values = new ArrayList<>();
        if (value.length() > 0) {
            for (String item : value.split(",")) {
                values.add(Integer.valueOf(item));
            }
        }
        return values;
    }

    public static void setConfiguration(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stores the ints as one comma-separated string.
     */
    public static void setConfiguration(Context context, String key, List<Integer> values) {
        setConfiguration(context, key, TextUtils.join(",", values));
    }

    /**
     * Whether the map's overlay is switched on. Overlays are on until switched off in the map
     * options, which may be hidden (MAP_CHOOSER_ACTIVE).
     */
    public static boolean getMapOverlayEnabled(Context context, Map map) {
        return Boolean.parseBoolean(getConfiguration(context, MAP_OVERLAY_ENABLED_PREFIX + map.getId(), Boolean.toString(true)));
    }

    public static void setMapOverlayEnabled(Context context, Map map, boolean enabled) {
        setConfiguration(context, MAP_OVERLAY_ENABLED_PREFIX + map.getId(), Boolean.toString(enabled));
    }

    /**
     * Path of the content database file, as Context.getDatabasePath gives it.
     */
    public static String getContentDbPath() {
        return getContentDb().getPath();
    }

    public static File getContentDb() {
        return DNature2Application.getInstance().getDatabasePath(DatabaseHelper.DATABASE_NAME);
    }

    /**
     * Whether a downloaded content database is in place. Opening the database helper creates an empty file of
     * that name, so the file counts only when it holds content.
     */
    public static boolean dbFilePresentOnFs(Context context) {
        return context.getDatabasePath(DatabaseHelper.DATABASE_NAME).exists() && BaseHandler.isDbValid();
    }
}
