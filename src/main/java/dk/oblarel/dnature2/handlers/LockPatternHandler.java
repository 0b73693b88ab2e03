/*
 * Looks up lock patterns, their actions and their call actions in the local database, using DAOs
 * from the shared database handler that BaseHandler provides. Single rows come from getById on the
 * "Id" column. Lists come from ORMLite queries that filter on one column. The getFirst variants
 * build on the list queries and keep only element 0. Every list query catches SQLException, logs
 * it at debug level and returns null, so callers must tell a null failure apart from an empty
 * list.
 */
package dk.oblarel.dnature2.handlers;

import com.j256.ormlite.dao.Dao;

import dk.oblarel.dnature2.models.LockPattern;
import dk.oblarel.dnature2.models.LockPatternAction;
import dk.oblarel.dnature2.models.LockPatternCallAction;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public abstract class LockPatternHandler extends BaseHandler {

    private static final String TAG = "LockPatternHandler";

    // Handler for LockPattern
    public static LockPattern getLockPatternById(int id) {
        return getDbHandler().getById("Id", id, LockPattern.class);
    }

    public static List<LockPattern> getAllLockPattern() {
        try {
            Dao<LockPattern, Integer> dao = getDbHandler().getDao(LockPattern.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of LockPattern", ex);
            return null;
        }
    }

    /**
     * Matches the "Pattern" column exactly with eq, so every row sharing the pattern is returned.
     * The list is empty, not null, when nothing matches.
     */
    public static List<LockPattern> getLockPatternByPattern(String pattern) {
        try {
            Dao<LockPattern, Integer> dao = getDbHandler().getDao(LockPattern.class);
            return dao.queryBuilder()
                .where()
                .eq("Pattern", pattern)
                .query();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of LockPattern", ex);
            return null;
        }
    }

    /**
     * Returns first related element of type LockPattern having pattern = value of pattern.
     *
     * @param pattern LockPattern.pattern to find object on
     * @return first related element of type LockPattern having pattern = value of pattern.
     */
    public static LockPattern getFirstLockPatternByPattern(String pattern) {
        List<LockPattern> list = getLockPatternByPattern(pattern);
        // Null covers both a failed query and no match. When several rows match, the first row the
        // query returned is kept, and the query sets no order, so that choice is up to the
        // database.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    // Handler for LockPatternAction

    public static LockPatternAction getLockPatternActionById(int id) {
        return getDbHandler().getById("Id", id, LockPatternAction.class);
    }

    public static List<LockPatternAction> getAllLockPatternAction() {
        try {
            Dao<LockPatternAction, Integer> dao = getDbHandler().getDao(LockPatternAction.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of LockPatternAction", ex);
            return null;
        }
    }

    public static List<LockPatternAction> getLockPatternActionByLockPatternId(int LockPatternId) {
        try {
            Dao<LockPatternAction, Integer> dao = getDbHandler().getDao(LockPatternAction.class);
            // Filters on the "LockPatternId" column. A pattern with no actions yields an empty
            // list; only a SQLException yields null.
            return dao.queryBuilder().where().eq("LockPatternId", LockPatternId).query();
        } catch (SQLException ex) {
            Timber.d("Unable to receive collection of LockPatternAction by LockPatternId: " + LockPatternId, ex);
            return null;
        }
    }

    /**
     * Returns first related element of type LockPatternAction having LockPatternId = value of LockPatternId.
     *
     * @param LockPatternId LockPatternAction.LockPatternId to find object on
     * @return first related element of type LockPatternAction having LockPatternId = value of LockPatternId.
     */
    public static LockPatternAction getFirstLockPatternActionByLockPatternId(int LockPatternId) {
        List<LockPatternAction> list = getLockPatternActionByLockPatternId(LockPatternId);
        // As in getFirstLockPatternByPattern, null means either failure or no match, and with no
        // orderBy the chosen action is whichever row the database returns first.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static List<LockPatternAction> getLockPatternActionByLockPatternCallActionId(int LockPatternCallActionId) {
        try {
            Dao<LockPatternAction, Integer> dao = getDbHandler().getDao(LockPatternAction.class);
            // Same lookup keyed on "LockPatternCallActionId", so one call action can be linked to
            // many pattern actions, and all of them come back.
            return dao.queryBuilder().where().eq("LockPatternCallActionId", LockPatternCallActionId).query();
        } catch (SQLException ex) {
            Timber.d("Unable to receive collection of LockPatternAction by LockPatternCallActionId: " + LockPatternCallActionId,
                ex);
            return null;
        }
    }

    // Handler for LockPatternCallAction

    public static LockPatternCallAction getLockPatternCallActionById(int id) {
        return getDbHandler().getById("Id", id, LockPatternCallAction.class);
    }

    /**
     * Unlike the other getters, this is an instance method, so it is reached through an instance
     * of a subclass rather than statically. It returns every call action, or null on SQLException.
     */
    public List<LockPatternCallAction> getAllLockPatternCallAction() {
        try {
            Dao<LockPatternCallAction, Integer> dao = getDbHandler().getDao(LockPatternCallAction.class);
            return dao.queryForAll();
        } catch (SQLException ex) {
            Timber.d("Unable to receive all elements of LockPatternCallAction", ex);
            return null;
        }
    }
}
