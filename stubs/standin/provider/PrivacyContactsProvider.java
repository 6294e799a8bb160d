/*
 * Stand-in: the private-contacts provider, authority "com.oppo.safe.privacycontacts" (contract in
 * com.oppo.safeconstants.privacy.PrivacyContactsContract and PrivacyCallLog), which the phone's
 * system keeps. Not part of the app. Tables: raw_contacts (display_name, its sort_key, photo),
 * data (raw_contact_id, mimetype, data1, data2) and calls, the private call log (number, name,
 * date, new, type, duration) that the phone app writes. Deleting raw contacts deletes their data
 * rows. Special path: phone_lookup/<number> gives the raw contacts with a phone data row of that
 * number (display_name, number, type, label, photo, _id of the raw contact). A batch insert is the
 * platform's applyBatch over these inserts.
 */
package standin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class PrivacyContactsProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "com.oppo.safe.privacycontacts";

    private static final String RAW_CONTACTS = "raw_contacts";
    private static final String PHONE_LOOKUP = "phone_lookup";

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " display_name TEXT, sort_key TEXT COLLATE NOCASE, photo BLOB)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " name TEXT, date INTEGER, new INTEGER, type INTEGER, duration INTEGER)");
    }

    /** The sort key follows the name wherever a raw contact's name is written. */
    private static ContentValues withSortKey(Uri uri, ContentValues values) {
        if (RAW_CONTACTS.equals(table(uri)) && values.containsKey("display_name")) {
            values = new ContentValues(values);
            values.put("sort_key", values.getAsString("display_name"));
        }
        return values;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!PHONE_LOOKUP.equals(table(uri))) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("(SELECT r._id AS _id, r.display_name AS display_name, r.photo AS photo,"
                + " d.data1 AS number, d.data2 AS type, NULL AS label FROM raw_contacts r"
                + " JOIN data d ON d.raw_contact_id = r._id"
                + " WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2')");
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return watched(builder.query(db(), projection,
                "number = ?" + (selection == null ? "" : " AND (" + selection + ")"), args, null,
                null, sortOrder), uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return super.insert(uri, withSortKey(uri, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, withSortKey(uri, values), selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = super.delete(uri, selection, selectionArgs);
        if (RAW_CONTACTS.equals(table(uri)) && count > 0) {
            db().delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        }
        return count;
    }
}
