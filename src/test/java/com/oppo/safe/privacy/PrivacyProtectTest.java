/*
 * Tests the privacy protection settings screens against the privacy config provider and the
 * oppo_permission_switch_pref preference file. setConfig and config write and read one config row
 * chosen by its app_name, and config returns a column as a string or null. The tests cover how
 * PrivacyProtectMainActivity corrects stored state on start, and how the modify entry hands off to
 * UnlockSelectActivity and how that choice is stored. They also cover the feedback switch and
 * help, running as a child activity, the private-contact settings in PrivacyProtectConfigActivity,
 * and the reset done by the super password broadcast.
 */
package com.oppo.safe.privacy;

import static com.oppo.safe.permission.PermissionFixtures.clickPreference;
import static com.oppo.safe.permission.PermissionFixtures.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safeconstants.privacy.PrivaryProtectConst.PrivacyConfigTableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** App-protection settings, the unlock choice, the private contact settings, the super password. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyProtectTest {

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    private void setConfig(String row, int status, String password) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("password", password);
        // Sets status and password together on the existing row whose app_name matches; a null
        // password stores null.
        mContext.getContentResolver().update(PrivacyConfigTableColumns.CONTENT_URI, cv,
                "app_name = ?", new String[] { row });
    }

    private Object config(String row, String column) {
        Cursor c = mContext.getContentResolver().query(PrivacyConfigTableColumns.CONTENT_URI,
                new String[] { column }, "app_name = ?", new String[] { row }, null);
        assertTrue(c.moveToFirst());
        // Null is told apart from text by the column type, and every other value is read as a
        // string, so status comes back as "0", "1" or "2".
        Object value = c.getType(0) == Cursor.FIELD_TYPE_NULL ? null : c.getString(0);
        c.close();
        return value;
    }

    private SharedPreferences prefs() {
        // The same preference file whose switch, feedback and unlock-choice keys the asserts below
        // check after the screens run.
        return mContext.getSharedPreferences("oppo_permission_switch_pref", Context.MODE_PRIVATE);
    }

    @Test
    public void withoutPasswordProtectionReadsOffAndModifyDoesNothing() {
        // The switch is on and the unlock choice is 1, and app_protect is enabled but has no
        // password.
        prefs().edit().putBoolean("privacy_protect_switch", true).putInt("UnlockSelect", 1).commit();
        setConfig("app_protect", 1, null);
        setConfig("private_password_mode", 1, null);
        PrivacyProtectMainActivity activity = Robolectric.buildActivity(PrivacyProtectMainActivity.class).setup().get();

        // On start the screen treats a missing password as off: the switch pref becomes false and
        // both config statuses reset to 0.
        assertFalse(prefs().getBoolean("privacy_protect_switch", true));
        assertEquals("0", config("app_protect", "status"));
        assertEquals("0", config("private_password_mode", "status"));
        // With protection off, the scope entry is absent and the modify entry starts nothing.
        assertNull(activity.findPreference("app_protect_scope"));
        clickPreference(activity, "app_protect_modify_password");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void modifySendsTheStoredModeThenTheUnlockChoiceStoresTheNewMode() {
        // A password with mode 1 makes modify start the password action; after mode 2 is stored,
        // the same entry starts the pattern action.
        setConfig("app_protect", 1, "1234");
        setConfig("private_password_mode", 1, null);
        PrivacyProtectMainActivity main = Robolectric.buildActivity(PrivacyProtectMainActivity.class).setup().get();
        clickPreference(main, "app_protect_modify_password");
        IntentForResult modify = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PrivacyProtectMainActivity.ACTION_MODIFY_APP_PROTECT_PASSWORD, modify.intent.getAction());
        // The request names its owner through the Who extra as APP_PROTECT_ID.
        assertEquals(PrivacyProtectMainActivity.APP_PROTECT_ID, modify.intent.getIntExtra("Who", -1));

        shadowOf(main).receiveResult(modify.intent, Activity.RESULT_OK, null);
        // A successful modify is followed by the unlock choice, started for a result by action.
        IntentForResult select = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.oppo.safe.privacy.UnlockSelectActivity", select.intent.getAction());
        // The action resolves through the manifest to UnlockSelectActivity, which is then built
        // from a copy of that intent.
        assertEquals(UnlockSelectActivity.class.getName(), mContext.getPackageManager()
                .resolveActivity(select.intent, 0).activityInfo.name);

        UnlockSelectActivity unlock = Robolectric.buildActivity(UnlockSelectActivity.class, new Intent(select.intent)).setup().get();
        clickPreference(unlock, "unlock_set_pattern");
        IntentForResult pattern = shadowOf(unlock).getNextStartedActivityForResult();
        assertEquals(PrivacyProtectMainActivity.ACTION_NEW_APP_PROTECT_PATTERN, pattern.intent.getAction());
        shadowOf(unlock).receiveResult(pattern.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertTrue(unlock.isFinishing());
        // Choosing the pattern stores mode 2 both in the config row and in UnlockSelect.
        assertEquals("2", config("private_password_mode", "status"));
        assertEquals(2, prefs().getInt("UnlockSelect", 0));

        // The choice made, the settings screen opens nothing more.
        shadowOf(main).clearNextStartedActivities();
        // Returning the choice's result to the main screen starts nothing further.
        shadowOf(main).receiveResult(select.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // onResume rereads the mode, so modify now starts the pattern action.
        main.onResume();
        clickPreference(main, "app_protect_modify_password");
        assertEquals(PrivacyProtectMainActivity.ACTION_MODIFY_APP_PROTECT_PATTERN,
                shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelledUnlockChoiceKeepsTheMode() {
        setConfig("private_password_mode", 1, null);
        UnlockSelectActivity unlock = Robolectric.buildActivity(UnlockSelectActivity.class).setup().get();
        // Picks password entry while mode 1 is stored.
        clickPreference(unlock, "unlock_set_password");
        IntentForResult password = shadowOf(unlock).getNextStartedActivityForResult();
        assertEquals(PrivacyProtectMainActivity.ACTION_NEW_APP_PROTECT_PASSWORD, password.intent.getAction());
        shadowOf(unlock).receiveResult(password.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unlock).getResultCode());
        // A cancelled entry is passed back as RESULT_CANCELED, and the stored mode stays 1.
        assertEquals("1", config("private_password_mode", "status"));
    }

    @Test
    public void feedbackSwitchStoresItsValueAndBroadcastsItAndHelpOpens() {
        PrivacyProtectMainActivity activity = Robolectric.buildActivity(PrivacyProtectMainActivity.class).setup().get();
        SwitchPreference feedback = (SwitchPreference) activity.findPreference("unlock_feedback");
        // The feedback switch starts off when nothing is stored.
        assertFalse(feedback.isChecked());
        clickPreference(activity, "unlock_feedback");
        assertTrue(feedback.isChecked());
        assertTrue(prefs().getBoolean("privacy_protect_feedback", false));
        // The first click stores true and broadcasts FEEDBACK_CHANGE with the new value in the
        // Feedback extra; the second click stores false.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("oppo.intent.action.FEEDBACK_CHANGE", sent.getAction());
        assertTrue(sent.getBooleanExtra("Feedback", false));
        clickPreference(activity, "unlock_feedback");
        assertFalse(prefs().getBoolean("privacy_protect_feedback", true));

        clickPreference(activity, "app_protect_help");
        // Help opens a dialog titled oppo_app_protect_help.
        assertEquals(mContext.getString(R.string.oppo_app_protect_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** As the main screen's tab the settings are a child activity, which has no action bar. */
    @Test
    public void settingsRunAsAChildActivity() {
        // ActivityGroup hosts the settings through its LocalActivityManager, so they run as a
        // child and must still build their preferences.
        ActivityGroup group = Robolectric.buildActivity(ActivityGroup.class).setup().get();
        group.getLocalActivityManager().startActivity("privacy",
                new Intent(group, PrivacyProtectMainActivity.class));
        PrivacyProtectMainActivity child = (PrivacyProtectMainActivity) group.getLocalActivityManager().getActivity("privacy");
        assertTrue(child.isChild());
        assertTrue(child.findPreference("unlock_feedback") != null);
    }

    @Test
    public void privateContactSettingsAreKept() {
        PrivacyProtectConfigActivity activity = Robolectric.buildActivity(PrivacyProtectConfigActivity.class).setup().get();
        ListPreference call = (ListPreference) activity.findPreference("private_contact_call");
        // The call listener returns false, so the framework does not persist the value itself; the
        // next screen still reads 2, so the listener stores it on its own.
        assertFalse(call.getOnPreferenceChangeListener().onPreferenceChange(call, "2"));
        ((ListPreference) activity.findPreference("private_contact_sms")).setValue("1");
        ((EditTextPreference) activity.findPreference("user_defined_reply_sms_content")).setText("Busy");
        clickPreference(activity, "status_bar_prompt");
        // The second instance has to read every value back from storage.
        activity.finish();

        PrivacyProtectConfigActivity again = Robolectric.buildActivity(PrivacyProtectConfigActivity.class).setup().get();
        assertEquals("2", ((ListPreference) again.findPreference("private_contact_call")).getValue());
        assertEquals("1", ((ListPreference) again.findPreference("private_contact_sms")).getValue());
        assertEquals("Busy", ((EditTextPreference) again.findPreference("user_defined_reply_sms_content")).getText());
        assertTrue(((SwitchPreference) again.findPreference("status_bar_prompt")).isChecked());
        // status_bar_prompt is kept in the default shared preferences, not in the switch file.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("status_bar_prompt", false));
    }

    @Test
    public void superPasswordBroadcastResetsThePrivacySettings() {
        setConfig("app_protect", 1, "1234");
        setConfig("private_zone", 1, "5678");
        setConfig("private_password_mode", 2, null);
        prefs().edit().putBoolean("privacy_protect_switch", true).putBoolean("privacy_protect_feedback", true)
                .putInt("UnlockSelect", 2).putBoolean("permisson_switch", true).commit();

        // The broadcast is delivered by idle(), after which each of the three rows has status 0
        // and no password.
        mContext.sendBroadcast(new Intent("com.oppo.keyguard.priacy"));
        idle();

        for (String row : new String[] { "app_protect", "private_zone", "private_password_mode" }) {
            assertEquals("0", config(row, "status"));
            assertNull(config(row, "password"));
        }
        // The switch, feedback and unlock-choice keys are removed, while permisson_switch keeps
        // its value.
        assertFalse(prefs().contains("privacy_protect_switch"));
        assertFalse(prefs().contains("privacy_protect_feedback"));
        assertFalse(prefs().contains("UnlockSelect"));
        assertTrue(prefs().getBoolean("permisson_switch", false));
    }
}
