/*
 * Stand-in: the system's secure data provider, authority "com.android.secure.provider.SecureData"
 * (contract in com.oppo.safeconstants.privacy.PrivaryProtectConst). Not part of the app. Tables:
 * protected_apps: one row per protected package ("pkg_name"); privacy_protect_config: one row per
 * setting ("app_name" app_protect, private_zone, private_password_mode) with its "status" and
 * "password", seeded off and without password; hide_apk: one row per hidden package
 * ("hide_apk_name", a package stored again replaces its row) with its "lunch_activity_name".
 */
package standin.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class SecureDataProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "com.android.secure.provider.SecureData";

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE protected_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkg_name TEXT)");
        db.execSQL("CREATE TABLE privacy_protect_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " app_name TEXT, status INTEGER, password TEXT)");
        for (String name : new String[] { "app_protect", "private_zone", "private_password_mode" }) {
            ContentValues values = new ContentValues();
            values.put("app_name", name);
            values.put("status", 0);
            db.insert("privacy_protect_config", null, values);
        }
        db.execSQL("CREATE TABLE hide_apk (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " hide_apk_name TEXT UNIQUE ON CONFLICT REPLACE, lunch_activity_name TEXT)");
    }
}
