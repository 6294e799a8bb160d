/*
 * Stand-in: the phone's call log provider, authority "call_log". Not part of the app. One table,
 * calls (_id, number, date, duration, type), reached as content://call_log/calls.
 */
package standin.provider;

import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

public class CallLogProvider extends SqliteStubProvider {

    public static final String AUTHORITY = CallLog.AUTHORITY;

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        // Five columns only; the platform call log also has name, new and others.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER)");
    }
}
