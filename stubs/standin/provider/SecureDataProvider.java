/*
 * Stand-in: the system's secure data provider, authority "com.android.secure.provider.SecureData"
 * (contract in com.oppo.safeconstants.privacy.PrivaryProtectConst). Not part of the app. Table
 * protected_apps: one row per protected package ("pkg_name"). Each table is created in
 * onCreateDatabase; another table of the contract is added there beside it.
 */
package standin.provider;

import android.database.sqlite.SQLiteDatabase;

public class SecureDataProvider extends SqliteStubProvider {

    public static final String AUTHORITY = "com.android.secure.provider.SecureData";

    @Override
    protected void onCreateDatabase(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE protected_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkg_name TEXT)");
    }
}
