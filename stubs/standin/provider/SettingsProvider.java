/*
 * Stand-in: the phone maker's privacy paths of the system settings provider, authority
 * "settings". Not part of the app. Tables: privacy (name/value rows such as the PIN
 * "private_password"; an insert of a name already there replaces its value, as the settings
 * provider does) and private (app_name/state rows, an app's privacy state). Robolectric serves
 * Settings.System, Secure and Global through its shadows, not through this authority.
 */
package standin.provider;

import android.database.sqlite.SQLiteDatabase;

public class SettingsProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "settings";

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE privacy (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT UNIQUE ON CONFLICT REPLACE, value TEXT)");
        db.execSQL("CREATE TABLE private (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_name TEXT,"
                + " state INTEGER)");
    }
}
