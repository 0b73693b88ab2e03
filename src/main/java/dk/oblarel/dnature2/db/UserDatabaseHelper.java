/*
 * Defines the on-device user database file and its schema of four user tables. The tables are
 * created on first open and rebuilt from scratch on any version change. onUpgrade drops every
 * table and then calls onCreate, so an upgrade deletes all stored user rows.
 */
package dk.oblarel.dnature2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import dk.oblarel.dnature2.db.usermodels.CheckInPoi;
import dk.oblarel.dnature2.db.usermodels.GameData;
import dk.oblarel.dnature2.db.usermodels.QuizData;
import dk.oblarel.dnature2.db.usermodels.UserVisitedPoi;

import java.sql.SQLException;

public class UserDatabaseHelper extends BaseDBHelper {

    private static final String DATABASE_NAME = "UserDNature.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops and recreates all four
     * tables.
     */
    private static final int DATABASE_VERSION = 1;

    public UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void close() {
        // Only delegates; UserDatabaseHandler calls this when closing and then drops its static
        // reference.
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource source) {
        try {
            Log.i(UserDatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, QuizData.class);
            TableUtils.createTable(connectionSource, GameData.class);
            TableUtils.createTable(connectionSource, CheckInPoi.class);
            TableUtils.createTable(connectionSource, UserVisitedPoi.class);
        } catch (SQLException e) {
            Log.e(UserDatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked so opening the database fails instead of carrying on without the
            // tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource source, int oldVersion, int newVersion) {
        try {
            Log.i(UserDatabaseHelper.class.getName(), "onUpgrade");
            // The true flag ignores errors from each drop, so a table missing from the older
            // schema does not stop the rebuild before onCreate runs.
            TableUtils.dropTable(connectionSource, QuizData.class, true);
            TableUtils.dropTable(connectionSource, GameData.class, true);
            TableUtils.dropTable(connectionSource, CheckInPoi.class, true);
            TableUtils.dropTable(connectionSource, UserVisitedPoi.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(UserDatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }
}
