/*
 * Stand-in: the phone maker's number-location provider, authority "inquirenoarea". Not part of
 * the app. content://inquirenoarea/phoneno/<number> gives one row with the column "cityname" for
 * the longest prefix of the number in phone_prefixes.txt beside this file, or no row.
 */
package standin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class PhoneLocationProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "inquirenoarea";

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE prefix (prefix TEXT PRIMARY KEY, cityname TEXT)");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("phone_prefixes.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split("\t");
                if (fields.length == 2) {
                    ContentValues values = new ContentValues();
                    values.put("prefix", fields[0]);
                    values.put("cityname", fields[1]);
                    db.insert("prefix", null, values);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String number = uri.getLastPathSegment();
        return db().rawQuery("SELECT cityname FROM prefix WHERE substr(?, 1, length(prefix)) = prefix"
                + " ORDER BY length(prefix) DESC LIMIT 1", new String[] { number });
    }
}
