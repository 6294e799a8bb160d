/*
 * Stand-in: the system's SMS provider, authority "sms". Not part of the app. Only the inbox
 * (content://sms/inbox): address, body, subject, date, read.
 */
package standin.provider;

import android.database.sqlite.SQLiteDatabase;

public class SmsProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "sms";

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
                + " body TEXT, subject TEXT, date INTEGER, read INTEGER)");
    }
}
