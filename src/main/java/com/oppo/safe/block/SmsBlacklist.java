/*
 * SMS counterpart of the call blacklist settings screen, with one switch mirrored to the config
 * row named smsblacklist_switch. Each onResume reads that row into the switch, and each click on
 * the switch updates the row's value to "1" or "0". The row is found by a literal where clause on
 * the first CONFIG_PROJECTION column. Only update is used, so if the row is missing a click is not
 * stored.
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

public class SmsBlacklist extends PreferenceActivity {
    private final boolean DBG = true;
    private final String TAG = "SmsBlacklistActivity";
    private final String KEY_CHECK_PREFERENCE = "sms_blacklist_on_off";

    private SwitchPreference mSmsCheckPreference;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sms_blacklist);
        // Stays null if the XML has no preference keyed sms_blacklist_on_off, which makes onResume
        // skip the sync.
        mSmsCheckPreference = (SwitchPreference) findPreference(KEY_CHECK_PREFERENCE);
    }
    
    @Override
    protected void onResume() {
        // Query the status from database firstly.
        super.onResume();
        if (null != mSmsCheckPreference) {
            // A null cursor, an empty result or a read error all yield false, so the switch is
            // shown off.
            mSmsCheckPreference.setChecked(getStatusFromDB());
        }
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, 
            Preference preference) {
        boolean result = true;        
        if (preference == mSmsCheckPreference) {
            if (null == mSmsCheckPreference) {
                return true;
            }
            // check the opened or closed status
            boolean checked = false;
            try {
                // The switch has already toggled before this callback, so this is the state to
                // store.
                checked = mSmsCheckPreference.isChecked();
                log("flag:"+checked);
            } catch (Exception e) {
                log("exception occurs in preference click!");
                return false;
            }
            // write the status to database
            ContentValues  values = new ContentValues();
            // This key differs from the call switch name phone_blacklist_switch and must match the
            // string used in getStatusFromDB and updateDB.
            values.put("name", "smsblacklist_switch");
            values.put("value", checked ? "1" : "0");
            updateDB(values);
        } else {
            result = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return result;
    }
    
    private boolean getStatusFromDB() {
        Cursor  cursor = getContentResolver().query(BlacklistConstDefine.Config.CONFIG_CONTENT_URI, 
                ConstDefine.CONFIG_PROJECTION, getWhere("smsblacklist_switch"), null, null);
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
            // CONFIG_INDEX[1] picks the value column; a stored "1" reads as 1 and gives true,
            // while "0" gives false.
            int   smsResult =  cursor.getInt(ConstDefine.CONFIG_INDEX[1]);
            cursor.close();
            result = smsResult > 0 ? true: false;
        } catch (Exception e){
            log("there has some exception occurs!");
            result = false;
        }
        return result;
    }
    
    private void updateDB(ContentValues values) {
        getContentResolver().update(BlacklistConstDefine.Config.CONFIG_CONTENT_URI, 
                values, getWhere("smsblacklist_switch"), null);
    }
    
    private String getWhere(String arg) {
        return ConstDefine.CONFIG_PROJECTION[0] + "='"+arg+"'";
    }
    
    private void log(String arg) {
    }
}
