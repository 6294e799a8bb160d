/*
 * Runs the app protection settings screen and keeps its state in two stores: a privacy config
 * table in a content provider, with one row per app_name ("app_protect", "private_zone",
 * "private_password_mode"), and a private SharedPreferences file that caches the switch, feedback
 * and unlock method. initUI reconciles the two. The table wins, and a missing password or unlock
 * method resets protection to off in both places. Clicking the modify entry starts a password or
 * pattern screen, chosen by the stored unlock method. A successful result then chains to an unlock
 * method selection screen through onActivityResult. Changes to the feedback switch are saved and
 * broadcast.
 */
package com.oppo.safe.privacy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safe.widget.OppoSwitchPreference;
import com.oppo.safeconstants.privacy.PrivaryProtectConst.PrivacyConfigTableColumns;

public class PrivacyProtectMainActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
    private static final String TAG = "PrivacyProtectMainActivity";

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the flows apart by
     * these values.
     */
    public static final int REQUEST_NEW_APP_PROTECT_PASSWORD = 1;
    public static final int REQUEST_AFTER_NEW_APP_PROTECT_PASSWORD = 2;
    public static final int REQUEST_MODIFY_APP_PROTECT_PASSWORD = 3;
    public static final int REQUEST_CHECK_APP_PROTECT_PASSWORD = 4;
    public static final int REQUEST_NEW_PRIVATE_ZONE_PASSWORD = 5;
    public static final int REQUEST_AFTER_NEW_PRIVATE_ZONE_PASSWORD = 6;
    public static final int REQUEST_MODIFY_PRIVATE_ZONE_PASSWORD = 7;
    public static final int REQUEST_CHECK_PRIVATE_ZONE_PASSWORD = 8;
    public static final int REQUEST_ENTER_PRIVATE_ZONE = 9;
    public static final int REQUEST_UNLOCK_SELECT = 10;

    /**
     * Intent actions for the password and pattern screens; for the modify flow the unlock method
     * decides whether the PASSWORD or the PATTERN action is used.
     */
    public static final String ACTION_NEW_APP_PROTECT_SELECT = "oppo.intent.action.NEW_APP_PROTECT_SELECT";
    public static final String ACTION_NEW_APP_PROTECT_PASSWORD = "oppo.intent.action.NEW_APP_PROTECT_PASSWORD";
    public static final String ACTION_NEW_APP_PROTECT_PATTERN = "oppo.intent.action.NEW_APP_PROTECT_PATTERN";
    public static final String ACTION_MODIFY_APP_PROTECT_PASSWORD = "oppo.intent.action.MODIFY_APP_PROTECT_PASSWORD";
    public static final String ACTION_MODIFY_APP_PROTECT_PATTERN = "oppo.intent.action.MODIFY_APP_PROTECT_PATTERN";
    public static final String ACTION_CHECK_APP_PROTECT_PASSWORD = "oppo.intent.action.CHECK_APP_PROTECT_PASSWORD";
    public static final String ACTION_CHECK_APP_PROTECT_PATTERN = "oppo.intent.action.CHECK_APP_PROTECT_PATTERN";
    public static final String ACTION_NEW_PRIVATE_ZONE_PASSWORD = "oppo.intent.action.NEW_PRIVATE_ZONE_PASSWORD";
    public static final String ACTION_MODIFY_PRIVATE_ZONE_PASSWORD = "oppo.intent.action.MODIFY_PRIVATE_ZONE_PASSWORD";
    public static final String ACTION_CHECK_PRIVATE_ZONE_PASSWORD = "oppo.intent.action.CHECK_PRIVATE_ZONE_PASSWORD";

    /**
     * Selects which config table row a helper reads or writes: 0 is "app_protect", 1 is
     * "private_zone".
     */
    public static final int APP_PROTECT_ID = 0;
    public static final int PRIVATE_ZONE_ID = 1;

    /**
     * Unlock method values stored in the "status" column of the "private_password_mode" row.
     */
    private static final int SELECT_NONE = 0;
    private static final int SELECT_PASSWORD = 1;
    private static final int SELECT_PATTERN = 2;

    private Context mContext = null;
    private ContentResolver mContentResolver = null;

    private TextView mPrivacyTitleText = null;
    private boolean privacyProtectSwitch = false;
    private boolean privacyProtectFeedback = false;
    /**
     * Cached unlock method, set in initUI and re-read from the table in onResume; it decides which
     * modify screen is started.
     */
    private int privacyProtectUnlockSelect = SELECT_NONE;
    private CheckBoxPreference mPrivateZoneSwitch;

    private Preference mPrivateZoneSetting;
    private Preference mPrivateZoneModifyPassword;
    private Preference mPrivateZoneHelp;
    private Preference mPrivateZoneScope;

    private Preference mAppProtectModifyPassword;
    private OppoSwitchPreference mAppProtectFeedback;
    private Preference mAppProtectHelp;
    private Preference mAppProtectScope;

    private boolean mInputPasswordRecent = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_privacy_main);
        mContext = this;
        mContentResolver = getContentResolver();
        addPreferencesFromResource(R.xml.privacy_protect_main);
        // The first argument is the options and the second is the mask. DISPLAY_SHOW_HOME is in
        // the mask but not in the options, so the home icon is hidden while the custom view and
        // the up arrow are shown. As a tab of the main screen (a child activity) there is no
        // action bar.
        if (getActionBar() != null) getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP ,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP  | ActionBar.DISPLAY_SHOW_HOME);
        initUI();
    };

    /*
     * The action bar home button behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean retValue = true;

        switch(item.getItemId()){
            case android.R.id.home:

                // A down event followed by an up event forms a complete back key press; the back
                // action normally fires on the up event of a tracked down event, so both are sent.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    private void initUI() {
        // The table status is read first so that it can override the cached preference below.
        boolean bAppProtectState = getSwitchState(APP_PROTECT_ID);
        mAppProtectModifyPassword = findPreference("app_protect_modify_password");
        mAppProtectScope = findPreference("app_protect_scope");
        mAppProtectHelp = findPreference("app_protect_help");
        mAppProtectFeedback = (OppoSwitchPreference) findPreference("unlock_feedback");
        mInputPasswordRecent = false;
        SharedPreferences sp = getSharedPreferences("oppo_permission_switch_pref", Context.MODE_PRIVATE);
        privacyProtectSwitch = sp.getBoolean("privacy_protect_switch", false);
        privacyProtectFeedback = sp.getBoolean("privacy_protect_feedback", false);
        privacyProtectUnlockSelect = sp.getInt("UnlockSelect", SELECT_NONE);
        // the status stored in the database takes precedence over the cached preference
        if(privacyProtectSwitch != bAppProtectState) {
            privacyProtectSwitch = bAppProtectState;
        }
        // The stored unlock method likewise replaces the cached "UnlockSelect" value.
        if(privacyProtectUnlockSelect != getPasswordMode()){
            privacyProtectUnlockSelect = getPasswordMode();
        }
        // Protection stays on only if a password and an unlock method both exist. For example, a
        // null or empty password, or a mode of 0, turns it off in the preferences file, sets the
        // table status to 0 and resets the mode to SELECT_NONE.
        if (TextUtils.isEmpty(getPassword(APP_PROTECT_ID)) || getPasswordMode() == SELECT_NONE) {
            privacyProtectSwitch = false;
            SharedPreferences spref = getSharedPreferences("oppo_permission_switch_pref",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = spref.edit();
            edit.putBoolean("privacy_protect_switch", false);
            edit.commit();
            setStatus(APP_PROTECT_ID,false);
            setPasswordMode(SELECT_NONE);
        }
        mAppProtectModifyPassword.setEnabled(true);
        // Both entries are enabled whatever the protection state is; the feedback switch takes its
        // checked state from the cached preference.
        mAppProtectFeedback.setEnabled(true);
        mAppProtectFeedback.setChecked(privacyProtectFeedback);
        // This activity handles the switch's changes in onPreferenceChange.
        mAppProtectFeedback.setOnPreferenceChangeListener(this);
        // The scope entry is taken off the screen, so it never appears.
        getPreferenceScreen().removePreference(findPreference("app_protect_scope"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode is re-read on every resume because the modify and unlock selection screens
        // started from here may change it while this activity is paused.
        privacyProtectUnlockSelect = getPasswordMode();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        if (preference == mAppProtectModifyPassword) {
            // With no unlock method stored, a click on the modify entry does nothing.
            if(SELECT_NONE != privacyProtectUnlockSelect) {
                Intent intent;
                // Any mode other than SELECT_PASSWORD, such as 2, picks the pattern screen.
                if(privacyProtectUnlockSelect == SELECT_PASSWORD) {
                    intent = new Intent(ACTION_MODIFY_APP_PROTECT_PASSWORD);
                } else {
                    intent = new Intent(ACTION_MODIFY_APP_PROTECT_PATTERN);
                }
                // "Who" tells the started screen which protection it serves, and "Feedback" passes
                // the current feedback setting.
                intent.putExtra("Who", APP_PROTECT_ID);
                intent.putExtra("Feedback", privacyProtectFeedback);
                try {
                    // If no activity handles the action, the exception is caught and the click has
                    // no effect.
                    startActivityForResult(intent, REQUEST_MODIFY_APP_PROTECT_PASSWORD);
                }
                catch (ActivityNotFoundException e) {
                }
            }
        } else if (preference == mAppProtectHelp) {
            // Shows the help text in a dialog whose OK button only dismisses it.
            View view = LayoutInflater.from(this).inflate(R.layout.oppo_privacy_protect_help, null);
            TextView helpText = (TextView)view.findViewById(R.id.oppo_privacy_protect_help_tv);
            helpText.setText(this.getString(R.string.oppo_app_protect_help_info));
            new AlertDialog.Builder(this).setTitle(R.string.oppo_app_protect_help)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(view)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
        }

        // Returning false leaves the default click handling in place for every preference.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        boolean result = true;
        if (preference == mAppProtectFeedback) {
            // The cached flag is flipped rather than read from objValue. This relies on initUI
            // having set the switch from the same cached value, so the two stay in step.
            privacyProtectFeedback = !privacyProtectFeedback;
            SharedPreferences prefs = getSharedPreferences("oppo_permission_switch_pref",
                    Context.MODE_PRIVATE);
            // The value is stored in the same preferences file that initUI reads on the next
            // start.
            prefs.edit().putBoolean("privacy_protect_feedback", privacyProtectFeedback).commit();
            // The broadcast carries the new value so that other components can follow the change.
            Intent intent = new Intent("oppo.intent.action.FEEDBACK_CHANGE");
            intent.putExtra("Feedback",privacyProtectFeedback);
            sendBroadcast(intent);
        } else {
            result = false;
        }
        // Returning true lets the feedback switch take its new value; any other preference has its
        // change rejected.
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK and CANCELED results are acted on. A REQUEST_UNLOCK_SELECT result falls to the
        // default branch; its effect on the mode is picked up when onResume re-reads it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After a successful modify, the flow continues to the unlock method selection
                // screen, whose own result ends the flow.
                case REQUEST_MODIFY_APP_PROTECT_PASSWORD:
                    Intent intent = new Intent("com.oppo.safe.privacy.UnlockSelectActivity");
                    intent.putExtra("Who", APP_PROTECT_ID);
                    intent.putExtra("Feedback", privacyProtectFeedback);
                    try {
                        startActivityForResult(intent, REQUEST_UNLOCK_SELECT);
                    }
                    catch (ActivityNotFoundException e) {
                    }
                    break;

                // A new private zone password turns the zone on in both the switch and the table.
                case REQUEST_NEW_PRIVATE_ZONE_PASSWORD:
                    mPrivateZoneSwitch.setChecked(true);
                    setStatus(PRIVATE_ZONE_ID, true);
                    break;

                case REQUEST_AFTER_NEW_PRIVATE_ZONE_PASSWORD:
                    mPrivateZoneSwitch.setChecked(false);
                    setStatus(PRIVATE_ZONE_ID, false);
                    break;

                // A passed private zone password check opens the config screen.
                case REQUEST_CHECK_PRIVATE_ZONE_PASSWORD:
                    Intent configIntent = new Intent(PrivacyProtectMainActivity.this,
                            PrivacyProtectConfigActivity.class);
                    startActivity(configIntent);
                    break;

                // A passed check for entering the private zone opens that zone's main screen.
                case REQUEST_ENTER_PRIVATE_ZONE:
                    Intent privateZoneIntent = new Intent(PrivacyProtectMainActivity.this,
                            PrivacyMainActivity.class);
                    startActivity(privateZoneIntent);
                    break;

                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // Cancelling the setup of a new app protect password leaves protection off, while
                // cancelling the step after it keeps protection on.
                case REQUEST_NEW_APP_PROTECT_PASSWORD:
                    setStatus(APP_PROTECT_ID, false);
                    break;

                case REQUEST_AFTER_NEW_APP_PROTECT_PASSWORD:
                    setStatus(APP_PROTECT_ID, true);
                    break;

                // Cancellation restores the opposite states from the OK branch, so the switch and
                // the table always agree after a cancel.
                case REQUEST_NEW_PRIVATE_ZONE_PASSWORD:
                    mPrivateZoneSwitch.setChecked(false);
                    setStatus(PRIVATE_ZONE_ID, false);
                    break;

                case REQUEST_AFTER_NEW_PRIVATE_ZONE_PASSWORD:
                    mPrivateZoneSwitch.setChecked(true);
                    setStatus(PRIVATE_ZONE_ID, true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads the "status" column of the row that matches who and returns true only when it is 1. A
     * null cursor, a missing row, any other value or an unknown who gives false. Only the first
     * matching row is looked at.
     */
    protected boolean getSwitchState(int who) {
        boolean result = false;
        Cursor c;
        switch(who) {
            case APP_PROTECT_ID:
                c = mContentResolver.query(PrivacyConfigTableColumns.CONTENT_URI, new String[]{
                                "status"}, "app_name = ?",
                        new String[]{"app_protect"}, null);
                if(c == null) {
                    result = false;
                    break;
                }

                if(!c.moveToFirst()) {
                    c.close();
                    result = false;
                    break;
                }

                int appProtectStatus = c.getInt(c.getColumnIndex("status"));
                if(appProtectStatus == 1) {
                    result = true;
                }
                else {
                    result = false;
                }
                c.close();
                break;

            case PRIVATE_ZONE_ID:
                c = mContentResolver.query(PrivacyConfigTableColumns.CONTENT_URI, new String[]{
                                "status"}, "app_name = ?",
                        new String[]{"private_zone"}, null);
                if(c == null) {
                    result = false;
                    break;
                }

                if(!c.moveToFirst()) {
                    c.close();
                    result = false;
                    break;
                }

                int privateZoneStatus = c.getInt(c.getColumnIndex("status"));
                if(privateZoneStatus == 1) {
                    result = true;
                }
                else {
                    result = false;
                }
                c.close();
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Returns the "status" column of the "private_password_mode" row as the unlock method. It
     * gives SELECT_NONE when the query returns no cursor or no row; any stored integer is returned
     * unchanged.
     */
    protected int getPasswordMode(){
        int mode = SELECT_NONE;
        Cursor c = mContentResolver.query(PrivacyConfigTableColumns.CONTENT_URI, new String[]{
                "status"}, "app_name = ?",
                new String[]{"private_password_mode"}, null);
        if (c == null) {
            mode = SELECT_NONE;
        }else{
            if(!c.moveToFirst()){
                c.close();
                mode = SELECT_NONE;
            }else{
                mode = c.getInt(c.getColumnIndex("status"));
                c.close();
            }
        }
        return mode;
    }

    /**
     * Issues only an update on the matching row; no insert is made here.
     */
    protected void setPasswordMode(int mode){
        ContentValues cv = new ContentValues();
        cv.put("status", mode);
        mContentResolver.update(PrivacyConfigTableColumns.CONTENT_URI, cv, "app_name = ?",
                new String[]{"private_password_mode"});
    }

    /**
     * Returns the "password" column of the first row that matches who. It returns null for a null
     * cursor, no row or an unknown who, and can return null even when the row exists but the
     * column holds null.
     */
    protected String getPassword(int who) {
        String result = null;
        Cursor c;
        switch(who) {
            case APP_PROTECT_ID:
                c = mContentResolver.query(PrivacyConfigTableColumns.CONTENT_URI,
                        new String[] { "password" },
                        "app_name = ?",
                                new String[] { "app_protect" }, null
                );

                if(c != null) {
                    if (!c.moveToFirst()) {
                        c.close();
                        return null;
                    }
                } else {
                    return null;
                }
                result = c.getString(c.getColumnIndex("password"));
                c.close();
                break;

            case PRIVATE_ZONE_ID:
                c = mContentResolver.query(PrivacyConfigTableColumns.CONTENT_URI,
                        new String[] { "password" },
                        "app_name = ?",
                                new String[] { "private_zone" }, null
                );

                if(c != null) {
                    if (!c.moveToFirst()) {
                        c.close();
                        return null;
                    }
                } else {
                    return null;
                }
                result = c.getString(c.getColumnIndex("password"));
                c.close();
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Writes 1 for true and 0 for false, the values getSwitchState tests against.
     */
    protected void setStatus(int who, boolean val) {
        int value = val ? 1 : 0;
        ContentValues cv = new ContentValues();
        cv.put("status", value);

        switch(who) {
            case APP_PROTECT_ID:
                mContentResolver.update(PrivacyConfigTableColumns.CONTENT_URI, cv,
                        "app_name = ?",
                                new String[]{"app_protect"});
                                break;

            case PRIVATE_ZONE_ID:
                mContentResolver.update(PrivacyConfigTableColumns.CONTENT_URI, cv,
                        "app_name = ?",
                        new String[]{"private_zone"});
                break;

            default:
                break;
        }

        cv.clear();
    }
}
