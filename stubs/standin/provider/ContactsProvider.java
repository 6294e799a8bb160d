/*
 * Stand-in: the phone's contacts provider, authority "com.android.contacts". Not part of the app.
 * Tables: contacts (_id, display_name, photo_id) and data (_id, contact_id, mimetype, data1 the
 * number, data2 its type, data3 its label, data15 the photo; raw_contact_id, is_primary and the
 * other data columns, which a copy of all of a contact's rows reads). Special paths:
 * phone_lookup/<number> gives the contacts owning a phone row of that number (separators ignored)
 * with the columns _id, display_name, type, label, number, photo_id; contacts/<id>/data gives that
 * contact's data rows with its display_name. data/<id> is a plain row read (the photo).
 */
package standin.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class ContactsProvider extends SqliteStubProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " photo_id INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB,"
                + " raw_contact_id INTEGER, is_primary INTEGER, data4 TEXT, data5 TEXT, data6 TEXT,"
                + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT,"
                + " data13 TEXT, data14 TEXT)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if ("phone_lookup".equals(table(uri)) && segments.size() == 2) {
            // Numbers match only when equal after spaces, dashes and brackets are dropped, unlike
            // the platform's phone lookup, which compares loosely, so there a number with or
            // without its country code can still find the contact.
            String lookup = "(SELECT contacts._id AS _id, display_name, data2 AS type, data3 AS label,"
                    + " data1 AS number, photo_id FROM data JOIN contacts ON contact_id = contacts._id"
                    + " WHERE mimetype = ? AND replace(replace(replace(replace(data1, ' ', ''), '-', ''),"
                    + " '(', ''), ')', '') = ?)";
            return watched(db().query(lookup, projection, selection, withArgs(selectionArgs, PHONE,
                    PhoneNumberUtils.stripSeparators(segments.get(1))), null, null, sortOrder), uri);
        }
        if ("contacts".equals(table(uri)) && segments.size() == 3 && "data".equals(segments.get(2))) {
            String rows = "(SELECT data.*, display_name FROM data JOIN contacts"
                    + " ON contact_id = contacts._id WHERE contact_id = ?)";
            return watched(db().query(rows, projection, selection,
                    withArgs(selectionArgs, segments.get(1)), null, null, sortOrder), uri);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /** The arguments of a path's own clause ahead of the caller's selection arguments. */
    private static String[] withArgs(String[] selectionArgs, String... first) {
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[first.length + extra];
        System.arraycopy(first, 0, args, 0, first.length);
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, first.length, extra);
        }
        return args;
    }
}
