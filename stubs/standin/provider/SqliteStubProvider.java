/*
 * Stand-in: the shared base of the stand-in content providers of other apps (contacts, call log,
 * SMS, the phone maker's system providers). Not part of the app. Each provider is an in-memory
 * SQLite database: the table is the first path segment, the row id the second; a subclass gives
 * its schema and seed rows and handles its special paths. Every change notifies its URI.
 */
package standin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public abstract class SqliteStubProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    /** Creates the tables and puts the seed rows in. */
    protected abstract void onCreateDatabase(SQLiteDatabase db);

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onCreateDatabase(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    protected SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    protected static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection narrowed to the row id of the second path segment, if there is one. */
    protected static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selection;
        }
        String byId = "_id = " + DatabaseUtils.sqlEscapeString(segments.get(1));
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    protected void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    protected Cursor watched(Cursor cursor, Uri uri) {
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return watched(db().query(table(uri), projection, where(uri, selection), selectionArgs,
                null, null, sortOrder), uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * getType gives null for every URI in this stub, unlike the real contacts, call log and SMS
     * providers, which return a MIME type for the URIs they serve.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
