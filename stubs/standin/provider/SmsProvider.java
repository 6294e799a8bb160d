/*
 * Stand-in: the phone's SMS provider, authority "sms". Not part of the app. One table, sms (_id,
 * sub_id, address, date, read, subject, body, type). content://sms/inbox[/<id>] is the inbox: its
 * rows are those of type 1, and a row put there gets type 1, as Telephony.Sms.Inbox.addMessage
 * expects.
 */
package standin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

public class SmsProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "sms";

    private static final String TABLE = "sms";

    private static final String INBOX = "inbox";

    private static final String IN_INBOX = Telephony.TextBasedSmsColumns.TYPE + " = "
            + Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX;

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, sub_id INTEGER,"
                + " address TEXT, date INTEGER, read INTEGER, subject TEXT, body TEXT, type INTEGER)");
    }

    private static String inInbox(Uri uri, String selection) {
        String where = where(uri, selection);
        return where == null ? IN_INBOX : IN_INBOX + " AND (" + where + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return watched(db().query(TABLE, projection, inInbox(uri, selection), selectionArgs, null,
                null, sortOrder), uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        // Every insert becomes an inbox row, unlike the platform, where sent or draft paths set
        // their own type.
        values.put(Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX);
        long id = db().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(TABLE, values, inInbox(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(TABLE, inInbox(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
