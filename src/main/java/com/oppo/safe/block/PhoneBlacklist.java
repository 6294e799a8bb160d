/*
 * Settings screen with one on/off switch for call blacklisting, backed by the config row named
 * phone_blacklist_switch in the blacklist content provider. Each onResume reads that row and sets
 * the switch from it, and each click on the switch writes the new state back as "1" or "0". Reads
 * and writes find the row with the same where clause from getWhere. Writes only update and never
 * insert, so the row must already exist for a click to be stored.
 */
package com.oppo.safe.block;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.oppo.safe.R;
import com.oppo.safeconstants.block.BlacklistConstDefine;

public class PhoneBlacklist extends PreferenceActivity {
    private final boolean DBG = true;
    private final String TAG = PhoneBlacklist.class.getSimpleName();
    private final String KEY_CHECK_PREFERENCE = "phone_blacklist_on_off";

    private SwitchPreference mPhoneCheckPreference = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the XML has no preference keyed phone_blacklist_on_off, the field stays null and
        // onResume skips syncing the switch.
        addPreferencesFromResource(R.xml.phone_blacklist);
        mPhoneCheckPreference = (SwitchPreference) findPreference(KEY_CHECK_PREFERENCE);
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, 
            Preference preference) {
        boolean result = true;        
        if (preference == mPhoneCheckPreference) {
            if (null == mPhoneCheckPreference) {
                return true;
            }
            // check the opened or closed status
            boolean checked = false;
            try {
                // The switch has already toggled by the time this callback runs, so isChecked
                // gives the new state to store.
                checked = mPhoneCheckPreference.isChecked();
            } catch (Exception e) {
                log("exception occurs in preference click!");
                return false;
            }
            // write the status to database
            ContentValues  values = new ContentValues();
            values.put("name", "phone_blacklist_switch");
            values.put("value", checked ? "1" : "0");
            updateDB(values);
        } else {
            result = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return result;
    }
    
    @Override
    protected void onResume() {
        // Query the status from database firstly.
        super.onResume();
        if (null != mPhoneCheckPreference) {
            // The provider is queried twice here, once for the log and once for the switch. A null
            // cursor, no matching row or a read error all give false, so the switch shows off.
            log("" + getStatusFromDB());
            mPhoneCheckPreference.setChecked(getStatusFromDB());
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override 
    protected void onDestroy() {
        super.onDestroy();
        mPhoneCheckPreference = null;
    }
    
    /**
     * Returns true only when the first matching row's value, read at CONFIG_INDEX[1], is above
     * zero: a stored "1" gives true and "0" gives false.
     */
    private boolean getStatusFromDB() {
        Cursor  cursor = getContentResolver().query(BlacklistConstDefine.Config.CONFIG_CONTENT_URI, 
                ConstDefine.CONFIG_PROJECTION, getWhere("phone_blacklist_switch"), null, null);
        if (null == cursor) {
            log("cursor is null!");
            return false;
        } else if (cursor.getCount() < 1) {
            log("cursor count is zero!");
            cursor.close();
            return false;
        }
        boolean result = true;
        try {
            cursor.moveToFirst();
            int   phoneResult =  cursor.getInt(ConstDefine.CONFIG_INDEX[1]);
            cursor.close();
            result = phoneResult > 0 ? true: false;
        } catch (Exception e){
            log("there has some exception occurs!");
            result = false;
        }
        return result;
    }
    
    private void updateDB(ContentValues values) {
        getContentResolver().update(BlacklistConstDefine.Config.CONFIG_CONTENT_URI, 
                values, getWhere("phone_blacklist_switch"), null);
    }
    
    private String getWhere(String arg) {
        // Builds a literal match of the first CONFIG_PROJECTION column against arg in single
        // quotes, the same clause for both the query and the update.
        return ConstDefine.CONFIG_PROJECTION[0] + "='"+arg+"'";
    }
    private void log(String arg) {
    }
}
