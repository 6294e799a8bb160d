/*
 * Shows a preference screen, loaded from an XML resource, with settings for private contacts: how
 * their messages and calls are handled, a reply text, and a status bar prompt switch with its own
 * text. onCreate loads the preference screen first, then fetches the default SharedPreferences,
 * and only then calls initPreferences. That order is needed because initPreferences looks each
 * preference up by key and sets the switch from the shared store. A click on the prompt switch is
 * written back to the same store by onPreferenceTreeClick.
 */
package com.oppo.safe.privacy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.oppo.safe.R;

public class PrivacyProtectConfigActivity extends PreferenceActivity {

    private static final String TAG = "PrivacyProtectConfigActivity";

    private ListPreference mMsgPref;
    private ListPreference mCallPref;
    private EditTextPreference mReplyContentPref;
    private SwitchPreference mPromptSwitch;
    private EditTextPreference mPromptText;
    SharedPreferences mSharedPrefs;

    private static final String KEY_MSG_PREF = "private_contact_sms";
    private static final String KEY_CALL_PREF = "private_contact_call";
    private static final String KEY_REPLY_CONTENT_PREF = "user_defined_reply_sms_content";
    private static final String KEY_PROMPT_SWITCH_PREF = "status_bar_prompt";
    private static final String KEY_PROMPT_TEXT_PREF = "user_defined_private_prompt_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.privacy_protect_config);
        // Get SharedPrefs
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(PrivacyProtectConfigActivity.this);
        // initialize Preferences
        initPreferences();
    }

    private void initPreferences() {
        mMsgPref = (ListPreference)findPreference(KEY_MSG_PREF);
        mCallPref = (ListPreference)findPreference(KEY_CALL_PREF);

        // Returning false marks the click as unhandled, so the list preference's own click
        // behaviour still runs.
        mCallPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });

        mCallPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // setValue stores the chosen entry itself; returning false then stops the
                // framework from applying the same change a second time.
                mCallPref.setValue(newValue.toString());
                return false;
            }
        });

        mReplyContentPref = (EditTextPreference)findPreference(KEY_REPLY_CONTENT_PREF);
        mPromptSwitch = (SwitchPreference)findPreference(KEY_PROMPT_SWITCH_PREF);
        // restore the switch state from the shared preferences
        mPromptSwitch.setChecked(getSwitchStatus());
        mPromptText = (EditTextPreference)findPreference(KEY_PROMPT_TEXT_PREF);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The switch has already toggled when this runs, so setSwirchStatus saves the new state.
        if (preference == mPromptSwitch) {
            setSwirchStatus();
        }

        if (preference == mReplyContentPref) {
            mSharedPrefs.getString(KEY_REPLY_CONTENT_PREF,"fail to get SharedPrefs");
        }

        // Returning false lets each preference's default click handling continue, such as opening
        // the text entry dialog.
        return false;
    }

    private boolean getSwitchStatus() {
        boolean status = false;
        status = mSharedPrefs.getBoolean(KEY_PROMPT_SWITCH_PREF, false);
        return status;
    }

    /**
     * Copies the switch's current checked state into the shared store under the same key that
     * getSwitchStatus reads. commit writes synchronously before returning.
     */
    private void setSwirchStatus() {
        boolean status;
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        status = mPromptSwitch.isChecked();
        editor.putBoolean(KEY_PROMPT_SWITCH_PREF, status);
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
