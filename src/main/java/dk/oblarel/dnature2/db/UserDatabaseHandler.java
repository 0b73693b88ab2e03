/*
 * Gives the rest of the app generic create, read, update, delete, count and table operations on
 * the user database, for any mapped class passed in as a Class token. Each operation gets the
 * ORMLite DAO or connection source from one static UserDatabaseHelper and makes a single call. Any
 * SQLException becomes a Timber error log plus a fallback result of false, 0 or null. Callers can
 * tell a failure from an empty result only by those fallbacks. Every method dereferences the
 * static helper, so a handler must be constructed after any closeUserDatabase before it is used.
 */
package dk.oblarel.dnature2.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import dk.oblarel.dnature2.db.usermodels.QuizData;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public class UserDatabaseHandler {

    /**
     * Static, so one helper is shared by every handler instance until closeUserDatabase. It is made
     * here, as OpenHelperManager holds one helper class per process: the content database's.
     */
    private static UserDatabaseHelper mDatabaseHelper;
    private Context mContext;

    public UserDatabaseHandler(Context context) {
        // Only the first construction makes the helper; later instances reuse the shared one and
        // leave mContext unset.
        if (mDatabaseHelper == null) {
            mContext = context;
            mDatabaseHelper = new UserDatabaseHelper(context);
            // The count itself is discarded; the call runs a query right away, which opens the
            // database and so creates or upgrades its tables at construction rather than on the
            // first real call.
            count(QuizData.class);
        }
    }

    /**
     * The static reference is cleared after closing, so the next handler constructed opens the
     * database again for every instance.
     */
    public void closeUserDatabase() {
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
    }

    /**
     * The generic return type is inferred from the caller's assignment and cast unchecked, so a
     * wrong DAO type only shows up where the DAO is used; null means the DAO could not be made.
     */
    public <D extends Dao<T, ?>, T> D getDao(Class<T> p_class) {
        try {
            return mDatabaseHelper.getDao(p_class);
        } catch (SQLException e) {
            Timber.e("Couldn't get DAO: " + p_class.getSimpleName(), e);
        }
        return null;
    }

    public <T> boolean create(T object, Class<T> p_class) {
        try {
            // Dao.create returns the number of rows inserted, so success is reported only when
            // exactly one row went in; zero rows returns false without an error log.
            if (mDatabaseHelper.getDao(p_class).create(object) == 1) {
                Timber.d("Scan completed, Booking is valid!");
                Timber.d("Object saved: " + p_class.getSimpleName());
                return true;
            }
        } catch (SQLException e) {
            Timber.e("Object NOT saved: " + p_class.getSimpleName(), e);
        }
        return false;
    }

    /**
     * Returns true whenever no exception is thrown, even if the object's id matched no row and
     * nothing changed.
     */
    public <T> boolean update(T object, Class<T> p_class) {
        try {
            mDatabaseHelper.getDao(p_class).update(object);
            return true;
        } catch (SQLException e) {
            Timber.e("Object NOT updated: " + p_class.getSimpleName(), e);
        }
        return false;
    }

    public <T> boolean createOrUpdate(T object, Class<T> p_class) {
        try {
            // The DAO's create-or-update status is ignored; true only says that no exception was
            // thrown.
            mDatabaseHelper.getDao(p_class).createOrUpdate(object);
            return true;
        } catch (SQLException e) {
            Timber.e("Object NOT updated or added: " + p_class.getSimpleName(), e);
        }
        return false;
    }

    public <T> boolean delete(T object, Class<T> p_class) {
        try {
            // Logged before the delete runs, so the message appears even when the delete then
            // fails or matches no row.
            Timber.i("Deleted object: " + p_class.getSimpleName());
            mDatabaseHelper.getDao(p_class).delete(object);
            return true;
        } catch (SQLException e) {
            Timber.e("Objects NOT deleted: " + p_class.getSimpleName(), e);
        }
        return false;
    }

    public <T> boolean deleteAll(Class<T> p_class) {
        try {
            Timber.i("Deleted ALL: " + p_class.getSimpleName());
            // A DeleteBuilder with no where clause removes every row of the class's table while
            // keeping the table itself.
            DeleteBuilder<T, ?> deleteBuilder = mDatabaseHelper.getDao(p_class).deleteBuilder();
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            Timber.e("Objects NOT deleted: " + p_class.getSimpleName(), e);
        }
        return false;
    }

    /**
     * A failed count also returns 0, the same value an empty table gives.
     */
    public <T> long count(Class<T> p_class) {
        try {
            Timber.i("Count object of: " + p_class.getSimpleName());
            return mDatabaseHelper.getDao(p_class).countOf();
        } catch (SQLException e) {
            Timber.e("No count of: " + p_class.getSimpleName(), e);
        }
        return 0;
    }

    public <T> long count(Class<T> p_class, String p_column, int p_id) {
        try {
            Timber.i("Count object of: " + p_class.getSimpleName());
            QueryBuilder<T, ?> queryBuilder = mDatabaseHelper.getDao(p_class).queryBuilder();
            // Counts rows whose column equals the id, e.g. count(QuizData.class, col, 3) counts
            // the rows whose col is 3.
            return queryBuilder.where().eq(p_column, p_id).countOf();
        } catch (SQLException e) {
            Timber.e("No count of: " + p_class.getSimpleName(), e);
        }
        return 0;
    }

    public <T> boolean dropTable(Class<T> p_class) {
        try {
            Timber.i("Dropping table: " + p_class.getSimpleName());
            // With the ignore-errors flag set to true, SQL errors from the drop statement are not
            // thrown; the result is true only when the returned count is positive.
            int tables = TableUtils.dropTable(mDatabaseHelper.getConnectionSource(), p_class, true);
            return tables > 0;
        } catch (SQLException e) {
            Timber.e("No count of: " + p_class.getSimpleName(), e);
        }
        return false;
    }

    public <T> boolean clearTable(Class<T> p_class) {
        try {
            Timber.i("Clearing table: " + p_class.getSimpleName());
            // Empties the table but keeps it; true means only that no exception was thrown.
            TableUtils.clearTable(mDatabaseHelper.getConnectionSource(), p_class);
            return true;
        } catch (SQLException e) {
            Timber.e("No count of: " + p_class.getSimpleName(), e);
        }
        return false;
    }

    public <T> boolean createTable(Class<T> p_class) {
        try {
            Timber.i("Creating table: " + p_class.getSimpleName());
            // True only when the returned count is positive; creating a table that already exists
            // ends in the catch and returns false.
            int tables = TableUtils.createTable(mDatabaseHelper.getConnectionSource(), p_class);
            return tables > 0;
        } catch (SQLException e) {
            Timber.e("No count of: " + p_class.getSimpleName(), e);
        }
        return false;
    }

    /**
     * Returns the first matching row in whatever order the database yields, or null both when
     * nothing matches and when the query fails.
     */
    public <T> T getById(String p_columnName, int p_id, Class<T> p_class) {
        try {
            QueryBuilder<T, ?> queryBuilder = mDatabaseHelper.getDao(p_class).queryBuilder();
            Where<T, ?> where = queryBuilder.where();
            where.eq(p_columnName, p_id);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + p_class.getSimpleName(), e);
        }
        return null;
    }

    /**
     * Same lookup as the int overload, for text-valued columns.
     */
    public <T> T getById(String p_columnName, String p_id, Class<T> p_class) {
        try {
            QueryBuilder<T, ?> queryBuilder = mDatabaseHelper.getDao(p_class).queryBuilder();
            Where<T, ?> where = queryBuilder.where();
            where.eq(p_columnName, p_id);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + p_class.getSimpleName(), e);
        }
        return null;
    }

    /**
     * An empty list means no row matched, while null means the query failed, so callers must check
     * for null before iterating.
     */
    public <T> List<T> getListById(String p_columnName, String p_id, Class<T> p_class) {
        try {
            Timber.i("Fetched objects of type: " + p_class.getSimpleName() + " matching " + p_columnName + " with value " + p_id);
            QueryBuilder<T, ?> queryBuilder = mDatabaseHelper.getDao(p_class).queryBuilder();
            Where<T, ?> where = queryBuilder.where();
            where.eq(p_columnName, p_id);
            return queryBuilder.query();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + p_class.getSimpleName(), e);

        }
        return null;
    }

    /**
     * Only an alias of the string getListById.
     */
    public <T> List<T> getAll(String p_columnName, String p_id, Class<T> p_class) {
        return getListById(p_columnName, p_id, p_class);
    }

    /**
     * No where clause, so every row of the table is loaded into memory at once.
     */
    public <T> List<T> getAll(Class<T> p_class) {
        try {
            Timber.i("Fetched objects of type: " + p_class.getSimpleName());
            QueryBuilder<T, ?> queryBuilder = mDatabaseHelper.getDao(p_class).queryBuilder();
            return queryBuilder.query();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + p_class.getSimpleName(), e);
        }
        return null;
    }

    /**
     * Int-valued twin of the string getListById, with the same empty-list and null results.
     */
    public <T> List<T> getListById(String p_columnName, int p_id, Class<T> p_class) {
        try {
            Timber.i("Fetched objects of type: " + p_class.getSimpleName() + " matching " + p_columnName + " with value " + p_id);
            QueryBuilder<T, ?> queryBuilder = mDatabaseHelper.getDao(p_class).queryBuilder();
            Where<T, ?> where = queryBuilder.where();
            where.eq(p_columnName, p_id);
            return queryBuilder.query();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + p_class.getSimpleName(), e);

        }
        return null;
    }

    public <T> List<T> getMatching(String p_columnName, String[] p_id, Class<T> p_class) {
        try {
            Timber.i("Fetched objects of type: " + p_class.getSimpleName() + " matching " + p_columnName + " with values");
            QueryBuilder<T, ?> queryBuilder = mDatabaseHelper.getDao(p_class).queryBuilder();
            // The array is passed to in() as Object[], so each element becomes one value of the
            // SQL IN list, e.g. {a, b} matches rows whose column is a or b.
            Where<T, ?> where = queryBuilder.where();
            where.in(p_columnName, (Object[]) p_id);
            return queryBuilder.query();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + p_class.getSimpleName(), e);
        }
        return null;
    }
}
