/*
 * Stand-in: the phone maker's framework class android.app.OppoActivityManager, which the ROM
 * supplies. Only the permission-interception calls the app makes. The state lives in the
 * permissions provider (standin.provider.PermissionsProvider): the switch in its intercept table,
 * each package's choices in securitylist as one bit per permission in the accept, reject and
 * prompt masks.
 */
package android.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

public class OppoActivityManager {

    private static final Uri SECURITY_LIST = Uri.parse("content://com.oppo.providers.permissions/securitylist");

    private static final Uri INTERCEPT = Uri.parse("content://com.oppo.providers.permissions/intercept");

    /** The watched permissions in bit order: the first is 0x1, the last 0x1000. */
    private static final String[] PERMISSIONS = {
        "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG",
        "android.permission.READ_CONTACTS", "android.permission.READ_SMS",
        "android.permission.SEND_SMS", "android.permission.SEND_MMS",
        "android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE",
        "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.NFC",
    };

    /** The mask columns in choice order: 0 accept, 1 reject, 2 prompt. */
    private static final String[] CHOICES = { "accept", "reject", "prompt" };

    private ContentResolver resolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }

    public boolean isPermissionInterceptEnabled() throws RemoteException {
        Cursor c = resolver().query(INTERCEPT, new String[] { "enabled" }, null, null, null);
        try {
            return c != null && c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void setPermissionInterceptEnable(boolean enable) throws RemoteException {
        ContentValues values = new ContentValues();
        values.put("enabled", enable ? 1 : 0);
        resolver().update(INTERCEPT, values, null, null);
    }

    /**
     * Sets the permission's bit in the column of the choice (0 accept, 1 reject, 2 prompt) and
     * clears it in the other two; a package without a row gets one, watched.
     */
    public void updatePermissionChoice(String packageName, String permission, int choice)
            throws RemoteException {
        int bit = 0;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (PERMISSIONS[i].equals(permission)) {
                bit = 1 << i;
            }
        }
        if (bit == 0 || choice < 0 || choice >= CHOICES.length) {
            return;
        }
        ContentResolver cr = resolver();
        String[] args = { packageName };
        ContentValues values = new ContentValues();
        Cursor c = cr.query(SECURITY_LIST, CHOICES, "package = ?", args, null);
        try {
            for (int i = 0; i < CHOICES.length; i++) {
                int mask = (c != null && c.moveToFirst()) ? c.getInt(i) : 0;
                values.put(CHOICES[i], i == choice ? mask | bit : mask & ~bit);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (cr.update(SECURITY_LIST, values, "package = ?", args) == 0) {
            values.put("package", packageName);
            values.put("state", 1);
            cr.insert(SECURITY_LIST, values);
        }
    }
}
