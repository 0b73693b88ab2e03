/*
 * Looks up Config rows by their Name column and converts the stored string value to a boolean,
 * integer, string or linked Binary. When the key is missing or the value does not parse, it falls
 * back to a default. Every typed getter goes through getConfigByKey, which runs one query per call
 * and logs whether the key was found.
 */
package dk.oblarel.dnature2.handlers;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.Config;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public abstract class ConfigHandler extends BaseHandler {
    private static final String TAG = "ConfigHandler";

    public static boolean getEnabled(String configKey) {
        return getEnabled(configKey, false);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case; any other value, null
     * included, yields false. defaultValue is used only when no row exists.
     */
    public static boolean getEnabled(String configKey, boolean defaultValue) {
        Config kioskConfig = getConfigByKey(configKey);
        if (kioskConfig != null) {
            return Boolean.parseBoolean(kioskConfig.getValue());
        }
        return defaultValue;
    }

    /**
     * Returns the linked Binary only when the config value parses as true and its binary id is
     * positive; otherwise it returns null.
     */
    public static Binary getData(String configKey) {
        Config kioskConfig = getConfigByKey(configKey);
        if (kioskConfig != null && Boolean.parseBoolean(kioskConfig.getValue())) {
            if (kioskConfig.getBinaryId() > 0)
                return BinaryHandler.getBinaryById(kioskConfig.getBinaryId());
        }

        return null;
    }

    public static boolean getValueAsBoolean(String configKey) {
        Config kioskConfig = getConfigByKey(configKey);
        if (kioskConfig != null) {
            try {
                return Boolean.parseBoolean(kioskConfig.getValue());
            } catch (RuntimeException ex) {
                return false;
            }
        }

        return false;
    }

    public static String getValueAsString(String configKey) {
        Config kioskConfig = getConfigByKey(configKey);
        if (kioskConfig != null) {
            return kioskConfig.getValue();
        }

        return null;
    }

    /**
     * A missing key and a non-numeric value both give 0, so callers cannot tell them apart from a
     * stored 0.
     */
    public static int getValueAsInteger(String configKey) {
        Config kioskConfig = getConfigByKey(configKey);
        if (kioskConfig != null) {
            try {
                return Integer.parseInt(kioskConfig.getValue());
            } catch (RuntimeException ex) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Uses the first row the query returns whose Name equals configKey, and returns null both when
     * no row matches and when the query fails.
     */
    public static Config getConfigByKey(String configKey) {
        try {
            Dao<Config, Integer> dao = getDbHandler().getDao(Config.class);
            QueryBuilder<Config, Integer> qb = dao.queryBuilder();
            Config config = qb.where().eq("Name", configKey).queryForFirst();
            if (config == null) {
                Timber.e("getConfigByKey(" + configKey + ") returned NULL");
            } else {
                Timber.d("getConfigByKey(" + configKey + ") Found: " + config.getValue());
            }
            return config;
        } catch (SQLException ex) {
            Timber.d(TAG, "Unable to get Config by configKey: " + configKey);
        }

        return null;
    }

    public List<Config> getAllConfigs() {
        try {
            return getDbHandler().getDao(Config.class).queryForAll();
        } catch (SQLException ex) {
            Timber.d(TAG, "Unable to receive all elements of Config", ex);
        }

        return null;
    }

    /**
     * Key strings matched against the Name column by getConfigByKey and the typed getters.
     */
    public abstract class ConfigKey {
        // Map configuration
        public static final String MAP_CLUSTER_ICON = "MAP_CLUSTER_ICON";
        public static final String MAP_NARRATIV_ICON = "MAP_NARRATIV_ICON";
        public static final String MAP_CHOOSER_ACTIVE = "MAP_CHOOSER_ACTIVE";

        public static final String SHOW_POI_LIST_ON_APP_START = "SHOW_POI_LIST_ON_APP_START";

        public static final String SHOW_EVENT_LIST_ON_APP_START = "SHOW_EVENT_LIST_ON_APP_START";

        // Route handling
        public static final String ROUTE_LOAD_WHEN_ATTACHED_POI_ACTIVE = "ROUTE_DEFAULT_ICON";
        public static final String ROUTE_DEFAULT_ICON = "ROUTE_DEFAULT_ICON"; // Default map icon
    }

    /**
     * Further key strings, read through the same getters as ConfigKey.
     */
    public abstract class AppSpecificConfigKey {
        public static final String APP_SPECIFIC_ALWAYS_DISPLAY_ROUTE = "APP_SPECIFIC_ALWAYS_DISPLAY_ROUTE";
    }
}
