/*
 * Gives the app generic ORMLite access by entity class: create, update, delete, counts, creating,
 * clearing and dropping tables, and queries by column. All of it goes through one static
 * DatabaseHelper. The first constructed instance obtains it from OpenHelperManager and later
 * instances reuse it, so an instance must exist before getDatabaseHelper or any method is used.
 * Each method catches SQLException, logs it with Timber and returns false, 0 or null instead of
 * throwing.
 */
package dk.oblarel.dnature2.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import dk.oblarel.dnature2.db.models.Poi;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public class DatabaseHandler {

    private static DatabaseHelper mDatabaseHelper;
    /**
     * Set only on the instance that obtained the helper; later instances leave it null.
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param context
     */
    public DatabaseHandler(Context context) {
        // Only the first call stores the helper; contexts passed later are not used.
        if (mDatabaseHelper == null) {
            this.mContext = context;
            mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    /**
     * Null until the first DatabaseHandler has been constructed.
     */
    public static DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    public void setIndexes() {
        //Creates the table indexes with raw SQL; each failure is only logged
        try {
            // The Poi DAO only serves to run raw SQL; the statements name other tables.
            Dao<Poi, Integer> dao = mDatabaseHelper.getDao(Poi.class);

            if (dao != null) {

                String[] createIndexStrings = new String[]{
                        "CREATE INDEX index_mappolyline ON MapPolyline (MapLayerId);",
                        "CREATE INDEX index_routepart ON RoutePart (RouteId);",
                        "CREATE INDEX index_routepartelement ON RoutePartElement (RoutePartId);",
                        "CREATE INDEX index_textlanguage ON TextLanguage (TextId);",
                        "CREATE INDEX index_poitheme_poi ON PoiTheme (PoiId);",
                        "CREATE INDEX index_poitheme_theme ON PoiTheme (ThemeId);",
                        "CREATE INDEX index_routetheme_route ON RouteTheme (RouteId);",
                        "CREATE INDEX index_routetheme_theme ON RouteTheme (ThemeId);",
                        "CREATE INDEX index_poiroute ON PoiRoute (PoiId);"
                };

                // Each statement has its own try, so one failure, such as an index name that
                // already exists, does not stop the rest.
                for (String index : createIndexStrings) {
                    try {
                        int affectedRows = dao.executeRawNoArgs(index);
                        Timber.d(index + " " + (affectedRows > 0 ? "Created" : "Failed "));
                    } catch (SQLException e) {
                        Timber.d(index + " " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        } catch (SQLException e) {
            // Reached when the DAO cannot be obtained, and then no index is created.
            e.printStackTrace();
        }
    }


    // GENERAL METHODS

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        // Returns null when the DAO cannot be made; the caller's assignment fixes the type D,
        // which is not checked against clazz.
        D dao = null;
        try {
            dao = mDatabaseHelper.getDao(clazz);
        } catch (SQLException e) {
            Timber.e("Couldn't get DAO: " + clazz.getSimpleName() + e);
        }
        return dao;
    }

    public <T> boolean create(T object, Class<T> clazz) {
        try {
            int returnCode = mDatabaseHelper.getDao(clazz).create(object);
            // ORMLite create returns the number of rows inserted; only exactly 1 counts as saved,
            // and any other count returns false without a log line.
            if (returnCode == 1) {
                Timber.d("Scan completed, Booking is valid!");
                Timber.d("Object saved: " + clazz.getSimpleName());
                return true;
            }
        } catch (SQLException e) {
            Timber.e("Object NOT saved: " + clazz.getSimpleName(), e);
        }

        return false;
    }

    public <T> boolean update(T object, Class<T> clazz) {
        try {
            // The updated row count is ignored, so true also covers the case where no row matched.
            mDatabaseHelper.getDao(clazz).update(object);
            return true;
        } catch (SQLException e) {
            Timber.e("Object NOT updated: " + clazz.getSimpleName(), e);
        }
        return false;
    }

    public <T> boolean createOrUpdate(T object, Class<T> clazz) {
        try {
            mDatabaseHelper.getDao(clazz).createOrUpdate(object);
            return true;
        } catch (SQLException e) {
            Timber.e("Object NOT updated or added: " + clazz.getSimpleName(), e);
        }
        return false;
    }

    public <T> boolean delete(T object, Class<T> clazz) {
        try {
            Timber.i("Deleted object: " + clazz.getSimpleName());
            // As with update, the deleted row count is ignored.
            mDatabaseHelper.getDao(clazz).delete(object);
            return true;
        } catch (SQLException e) {
            Timber.e("Objects NOT deleted: " + clazz.getSimpleName(), e);
        }
        return false;
    }

    public <T> boolean deleteAll(Class<T> clazz) {
        try {
            Timber.i("Deleted ALL: " + clazz.getSimpleName());
            // A delete builder without a where clause removes every row of the table.
            mDatabaseHelper.getDao(clazz).deleteBuilder().delete();
            return true;
        } catch (SQLException e) {
            Timber.e("Objects NOT deleted: " + clazz.getSimpleName(), e);
            return false;
        }
    }

    public <T> long count(Class<T> clazz) {
        try {
            Timber.i("Count object of: " + clazz.getSimpleName());
            Dao<T, Integer> dao = mDatabaseHelper.getDao(clazz);
            // 0 is also returned on failure, so a failure can't be told apart from an empty table.
            return dao.countOf();
        } catch (SQLException e) {
            Timber.e("No count of: " + clazz.getSimpleName(), e);
        }
        return 0;
    }

    public <T> long count(Class<T> clazz, String column, int value) {
        try {
            Timber.i("Count object of: " + clazz.getSimpleName());
            Dao<T, Integer> dao = mDatabaseHelper.getDao(clazz);
            // Counts only rows where the column equals value.
            return dao.queryBuilder().where().eq(column, value).countOf();
        } catch (SQLException e) {
            Timber.e("No count of: " + clazz.getSimpleName(), e);
        }
        return 0;
    }

    public <T> boolean dropTable(Class<T> clazz) {
        boolean isSuccess = true;
        try {
            Timber.i("Dropping table: " + clazz.getSimpleName());
            // With ignoreErrors true, errors from the drop are not thrown; a result of 0 or less
            // returns false.
            int isDel = TableUtils.dropTable(mDatabaseHelper.getConnectionSource(), clazz, true);
            if (isDel <= 0) isSuccess = false;
            return isSuccess;
        } catch (SQLException e) {
            Timber.e("No count of: " + clazz.getSimpleName(), e);
            return false;
        }
    }

    public <T> boolean clearTable(Class<T> clazz) {
        boolean isSuccess = true;
        try {
            Timber.i("Clearing table: " + clazz.getSimpleName());
            // Deletes all rows but keeps the table; the row count is ignored.
            TableUtils.clearTable(mDatabaseHelper.getConnectionSource(), clazz);
            return isSuccess;
        } catch (SQLException e) {
            Timber.e("No count of: " + clazz.getSimpleName(), e);
            return false;
        }
    }

    public <T> boolean createTable(Class<T> clazz) {
        boolean isSuccess = true;
        try {
            Timber.i("Creating table: " + clazz.getSimpleName());
            // A result of 0 or less is reported as false even without an exception.
            int isDel = TableUtils.createTable(mDatabaseHelper.getConnectionSource(), clazz);
            if (isDel <= 0) isSuccess = false;
            return isSuccess;
        } catch (SQLException e) {
            Timber.e("No count of: " + clazz.getSimpleName(), e);
            return false;
        }
    }

    /**
     * Returns the first row whose column equals id, or null when none matches or the query fails.
     */
    public <T> T getById(String columnName, int id, Class<T> clazz) {
        T object = null;
        try {
            //Read object
            object = mDatabaseHelper.getDao(clazz).queryBuilder().where().eq(columnName, id).queryForFirst();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + clazz.getSimpleName(), e);
        }
        return object;
    }

    public <T> T getById(String columnName, String id, Class<T> clazz) {
        T object = null;
        try {
            //Read object
            object = mDatabaseHelper.getDao(clazz).queryBuilder().where().eq(columnName, id).queryForFirst();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + clazz.getSimpleName(), e);
        }
        return object;
    }


    /**
     * ORMLite returns an empty list when nothing matches, so null here means the query failed.
     */
    public <T> List<T> getListById(String columnName, String id, Class<T> clazz) {
        List<T> object = null;
        try {
            Timber.i("Fetched objects of type: " + clazz.getSimpleName() + " matching " + columnName + " with value " + id);
            //Read object
            object = mDatabaseHelper.getDao(clazz).queryBuilder().where().eq(columnName, id).query();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + clazz.getSimpleName(), e);
        }
        return object;
    }


    /**
     * Same as getListById with a string value.
     */
    public <T> List<T> getAll(String columnName, String id, Class<T> clazz) {
        return getListById(columnName, id, clazz);
    }

    /**
     * Every row of the table, or null on failure.
     */
    public <T> List<T> getAll(Class<T> clazz) {
        List<T> object = null;

        try {
            Timber.i("Fetched objects of type: " + clazz.getSimpleName());
            //Read object
            object = mDatabaseHelper.getDao(clazz).queryBuilder().query();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + clazz.getSimpleName(), e);
        }
        return object;
    }

    public <T> List<T> getListById(String columnName, int id, Class<T> clazz) {
        List<T> object = null;
        try {
            Timber.i("Fetched objects of type: " + clazz.getSimpleName() + " matching " + columnName + " with value " + id);
            //Read object
            object = mDatabaseHelper.getDao(clazz).queryBuilder().where().eq(columnName, id).query();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + clazz.getSimpleName(), e);
        }
        return object;
    }

    /**
     * Rows whose column equals any of the values; the Object[] cast passes the array as the
     * varargs list of IN values.
     */
    public <T> List<T> getMatching(String columnName, String[] values, Class<T> clazz) {
        List<T> object = null;
        try {
            Timber.i("Fetched objects of type: " + clazz.getSimpleName() + " matching " + columnName + " with values");
            //Read object
            object = mDatabaseHelper.getDao(clazz).queryBuilder().where().in(columnName, (Object[]) values).query();
        } catch (SQLException e) {
            Timber.e("Object NOT fetched: " + clazz.getSimpleName(), e);
        }
        return object;
    }

}
