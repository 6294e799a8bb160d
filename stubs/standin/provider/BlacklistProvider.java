/*
 * Stand-in: the phone maker's blacklist provider, authority "com.oppo.providers.blacklist" (the
 * one BlacklistConstDefine names). Not part of the app. Tables: blacklist, firewall_calls_log,
 * firewall_sms_log, firewall_sms_keyword, config (seeded with the switch, notification and rule
 * rows). Special paths: blacklist/<number> selects that number's rows, and an insert of a number
 * already listed gives null; calls_view_all_thread and sms_view_all_thread give one row per number,
 * its newest, newest first; calls_filter_by_number/<number> and sms_view_single_thread/<number>
 * give, update and delete one number's rows. Every change notifies the table's URI.
 */
package standin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BlacklistProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "com.oppo.providers.blacklist";

    private static final String BLACKLIST = "blacklist";
    private static final String CALLS = "firewall_calls_log";
    private static final String SMS = "firewall_sms_log";
    private static final String CALLS_ALL_THREAD = "calls_view_all_thread";
    private static final String CALLS_BY_NUMBER = "calls_filter_by_number";
    private static final String SMS_ALL_THREAD = "sms_view_all_thread";
    private static final String SMS_SINGLE_THREAD = "sms_view_single_thread";

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE blacklist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " number TEXT, reverse_number TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE firewall_calls_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " number TEXT, date INTEGER, duration TEXT, new INTEGER, name TEXT,"
                + " photo_id INTEGER)");
        db.execSQL("CREATE TABLE firewall_sms_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " address TEXT, body TEXT, subject TEXT, date INTEGER, firewall_log_time INTEGER,"
                + " read INTEGER)");
        db.execSQL("CREATE TABLE firewall_sms_keyword (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " key TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE config (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " value INTEGER)");
        String[][] seeds = {
                { "phone_blacklist_switch", "0" },
                { "smsblacklist_switch", "0" },
                { "notify_block_sms_phone", "1" },
                { "intercept_rule", "1" } };
        for (String[] seed : seeds) {
            ContentValues values = new ContentValues();
            values.put("name", seed[0]);
            values.put("value", Long.valueOf(seed[1]));
            db.insert("config", null, values);
        }
    }

    /** The table behind a path segment. */
    private static String baseTable(String segment) {
        if (CALLS_ALL_THREAD.equals(segment) || CALLS_BY_NUMBER.equals(segment)) {
            return CALLS;
        }
        if (SMS_ALL_THREAD.equals(segment) || SMS_SINGLE_THREAD.equals(segment)) {
            return SMS;
        }
        return segment;
    }

    /** The column a per-number path matches its number in, or null for other paths. */
    private static String numberColumn(Uri uri) {
        if (uri.getPathSegments().size() < 2) {
            return null;
        }
        String segment = table(uri);
        if (BLACKLIST.equals(segment) || CALLS_BY_NUMBER.equals(segment)) {
            return "number";
        }
        if (SMS_SINGLE_THREAD.equals(segment)) {
            return "address";
        }
        return null;
    }

    private static String byNumber(String column, String selection) {
        return column + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] withNumber(Uri uri, String[] selectionArgs) {
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private Uri tableUri(Uri uri) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(baseTable(table(uri))).build();
    }

    /** Observers of the table hear of every change, whichever path made it. */
    @Override
    protected void notifyChange(Uri uri) {
        super.notifyChange(tableUri(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String segment = table(uri);
        if (CALLS_ALL_THREAD.equals(segment) || SMS_ALL_THREAD.equals(segment)) {
            String table = baseTable(segment);
            String column = CALLS_ALL_THREAD.equals(segment) ? "number" : "address";
            String newest = "(SELECT * FROM " + table + " WHERE _id IN (SELECT _id FROM (SELECT _id,"
                    + " MAX(date) FROM " + table + " GROUP BY " + column + ")))";
            return watched(db().query(newest, projection, selection, selectionArgs, null, null,
                    sortOrder == null ? "date DESC" : sortOrder), tableUri(uri));
        }
        String column = numberColumn(uri);
        if (column == null) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return watched(db().query(baseTable(segment), projection, byNumber(column, selection),
                withNumber(uri, selectionArgs), null, null, sortOrder), tableUri(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String number = values.getAsString("number");
        if (BLACKLIST.equals(table(uri)) && number != null) {
            Cursor listed = db().query(BLACKLIST, new String[] { "_id" }, "number = ?",
                    new String[] { number }, null, null, null);
            boolean exists = listed.getCount() > 0;
            listed.close();
            if (exists) {
                return null;
            }
            values = new ContentValues(values);
            values.put("reverse_number", new StringBuilder(number).reverse().toString());
        }
        return super.insert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (BLACKLIST.equals(table(uri)) && values.getAsString("number") != null) {
            values = new ContentValues(values);
            values.put("reverse_number",
                    new StringBuilder(values.getAsString("number")).reverse().toString());
        }
        String column = numberColumn(uri);
        if (column == null) {
            return super.update(uri, values, selection, selectionArgs);
        }
        int count = db().update(baseTable(table(uri)), values, byNumber(column, selection),
                withNumber(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String column = numberColumn(uri);
        if (column == null) {
            return super.delete(uri, selection, selectionArgs);
        }
        int count = db().delete(baseTable(table(uri)), byNumber(column, selection),
                withNumber(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
