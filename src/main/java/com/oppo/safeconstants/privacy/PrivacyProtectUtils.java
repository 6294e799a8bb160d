/*
 * The one helper resets two stores in turn: first the privacy config rows through the content
 * resolver, then keys in a private preferences file.
 */
package com.oppo.safeconstants.privacy;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.oppo.safeconstants.privacy.PrivaryProtectConst.PrivacyConfigTableColumns;

/**
 * Helpers for the privacy protection settings.
 */
public final class PrivacyProtectUtils {
    private static final String TAG = "PrivacyProtectUtils";
    private static final boolean DEBUG = true;

    // This class cannot be instantiated
    private PrivacyProtectUtils() {
    }

    /**
     * Resets the privacy settings, as the keyguard's super password asks: every row of the
     * privacy config table (app protection, private zone, password mode) goes back to status 0
     * without a password, and the cached switches, feedback and unlock mode in the
     * "oppo_permission_switch_pref" preferences are dropped.
     */
    public static void clearPrivacySettings(Context context) {
        ContentValues cv = new ContentValues();
        cv.put(PrivacyConfigTableColumns.STATUS, 0);
        // putNull writes a NULL into the password column rather than leaving the column out of the
        // update.
        cv.putNull(PrivacyConfigTableColumns.PWD);
        // A null selection and null arguments make the update apply to every row; count is how
        // many rows the provider reports changed.
        int count = context.getContentResolver().update(PrivacyConfigTableColumns.CONTENT_URI,
                cv, null, null);

        SharedPreferences sp = context.getSharedPreferences("oppo_permission_switch_pref",
                Context.MODE_PRIVATE);
        // commit writes at once and blocks; removing a key that is absent has no effect.
        sp.edit().remove("privacy_protect_switch").remove("privacy_protect_feedback")
                .remove("UnlockSelect").commit();
        if (DEBUG) {
            Log.d(TAG, "clearPrivacySettings: " + count + " config rows reset");
        }
    }
}
