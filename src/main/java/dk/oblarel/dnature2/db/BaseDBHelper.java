/*
 * Base ORMLite open helper with the default cursor factory that switches SQLite write-ahead
 * logging off each time the database opens.
 */
package dk.oblarel.dnature2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public abstract class BaseDBHelper extends OrmLiteSqliteOpenHelper {

    public BaseDBHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);

        database.disableWriteAheadLogging();
    }

}
