/*
 * Stand-in: the phone maker's permission provider, authority "com.oppo.providers.permissions".
 * Not part of the app. Table securitylist: one row per watched package ("package", "state" 1 when
 * the package is watched) with the "accept", "reject" and "prompt" bit masks, one bit per
 * permission; table intercept: the one row that holds whether permission interception is on
 * ("enabled", on at first). android.app.OppoActivityManager reads and writes both.
 */
package standin.provider;

import android.database.sqlite.SQLiteDatabase;

public class PermissionsProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "com.oppo.providers.permissions";

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE securitylist (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " package TEXT UNIQUE, state INTEGER NOT NULL DEFAULT 0,"
                + " accept INTEGER NOT NULL DEFAULT 0, reject INTEGER NOT NULL DEFAULT 0,"
                + " prompt INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE intercept (_id INTEGER PRIMARY KEY, enabled INTEGER NOT NULL)");
        db.execSQL("INSERT INTO intercept (_id, enabled) VALUES (1, 1)");
    }
}
