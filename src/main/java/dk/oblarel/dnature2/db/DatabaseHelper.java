/*
 * Names the database file DNature.db at version 1; onCreate and onUpgrade are empty, so this
 * helper creates and migrates no tables itself.
 */
package dk.oblarel.dnature2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

public class DatabaseHelper extends BaseDBHelper {

    public static final String DATABASE_NAME = "DNature.db";
    /**
     * Raising it makes Android call onUpgrade on existing databases, which does nothing here.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        super.close();
    }
}
