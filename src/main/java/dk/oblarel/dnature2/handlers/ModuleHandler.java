/*
 * Reads feature switches stored as Module rows keyed by a string. getEnabled reports a module's
 * flag and treats a missing row or a failed query as disabled.
 */
package dk.oblarel.dnature2.handlers;

import com.j256.ormlite.dao.Dao;

import dk.oblarel.dnature2.models.Module;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public abstract class ModuleHandler extends BaseHandler {

    private static final String TAG = "ModuleHandler";

    /**
     * These keys are matched against the "ModuleKey" column. Each value equals its constant's
     * name, so stored keys must use exactly this spelling.
     */
    public abstract class ModuleKey {
        public static final String MODULE_GAME = "MODULE_GAME";
        public static final String MODULE_PUSH = "MODULE_PUSH";
        public static final String MODULE_IBEACON = "MODULE_IBEACON";
        public static final String MODULE_PROFILESELECT = "MODULE_PROFILESELECT";
        public static final String MODULE_LOCKPATTERN = "MODULE_LOCKPATTERN";
        public static final String MODULE_QUIZ = "MODULE_QUIZ";
        public static final String MODULE_TREASURE = "MODULE_TREASURE";
        public static final String MODULE_NARRATIVE = "MODULE_NARRATIVE";
        public static final String MODULE_EVENT = "MODULE_EVENT";
    }

    /**
     * Returns false both when no row has this key and when the lookup throws, because
     * getModuleByKey returns null in both cases.
     */
    public static boolean getEnabled(String moduleKey) {
        Module module = getModuleByKey(moduleKey);
        if (module != null) {
            return module.getEnabled();
        }

        return false;
    }

    public static Module getModuleByKey(String moduleKey) {
        try {
            Dao<Module, Integer> dao = getDbHandler().getDao(Module.class);
            // queryForFirst gives only the first match, or null when there is none, so duplicate
            // keys resolve to whichever row comes first.
            return dao.queryBuilder().where().eq("ModuleKey", moduleKey).queryForFirst();
        } catch (SQLException ex) {
            Timber.d("Unable to get Module by moduleKey: " + moduleKey, ex);
            return null;
        }
    }

    /**
     * Instance method, unlike the static lookups above. It returns every module row, or null on
     * SQLException.
     */
    public List<Module> getAllModules() {
        try {
            Dao<Module, Integer> dao = getDbHandler().getDao(Module.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of Module", ex);
            return null;
        }
    }
}
