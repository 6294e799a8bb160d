/*
 * Sets up the blocking settings group: onCreate enables the preference keyed by the
 * keyword-settings title string, and onPreferenceChange compares the changed preference's key with
 * the block keys and returns false for every change.
 */
package com.oppo.safe.config;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

import com.oppo.safe.R;

public class BlockConfig extends BasePreferenceGroup implements Preference.OnPreferenceChangeListener {

    private static final String TAG = BlockConfig.class.getSimpleName();

    private static final boolean DEBUG = true;

    
    /**
     * These must equal the keys of the preferences whose changes onPreferenceChange compares by
     * key.
     */
    private static final String KEY_INTERCEPT_SWITCH = "key_intercept_switch";
    private static final String KEY_NOTIFY_WEBSITE = "notify_website";
    private static final String KEY_NOTIFY_BLACK_LIST = "notify_black_list";
    private static final String KEY_BLOCK_BLACKLIST = "key_intercept_mode_black";
    
    private SwitchPreference mNotifyBlackList;
    private SwitchPreference mInterceptSwitch;
    private Preference mKeyworkdPref;
    public BlockConfig(PreferenceActivity activity) {
        super(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findPreference returns null when no preference has this key, so the screen must contain
        // one or setEnabled throws a NullPointerException.
        mKeyworkdPref = findPreference(getString(R.string.config_title_sms_keyword_settings));
        mKeyworkdPref.setEnabled(true);
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean, as switch preferences send; any other type throws
        // ClassCastException.
        Boolean OnValue = (Boolean) newValue;
        if (KEY_INTERCEPT_SWITCH.equals(preference.getKey())) {
        }
        if (KEY_NOTIFY_BLACK_LIST.equals(preference.getKey())) {
        }
        if (KEY_BLOCK_BLACKLIST.equals(preference.getKey())) {
        }
        
        // Returning false tells the framework to keep the old value, so no change on these keys is
        // saved.
        return false;
    }
}
