/*
 * Tests the smaller blocking screens one activity at a time under Robolectric: the phone and SMS
 * switch screens, the on/off alert started by either of its actions, and the prompt that offers to
 * list a number that rang once. Each test acts through views and dialogs and idles the main
 * looper. It then checks the config rows through BlockReceiversTest.value, the blacklist table, or
 * the latest toast.
 */
package com.oppo.safe.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlockScreensTest {

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the switch as its row says, clicks it and gives the row afterwards. */
    private int clickSwitch(Class<? extends PreferenceActivity> screen, String key, String row) {
        PreferenceActivity activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        SwitchPreference pref = (SwitchPreference) activity.findPreference(key);
        // The switch must first show the stored row: checked when the value is above 0.
        assertEquals(BlockReceiversTest.value(mContext, row) > 0, pref.isChecked());
        ListView list = activity.getListView();
        // Position 0 is the switch; clicking it writes the flipped state to the config row read
        // next.
        list.performItemClick(null, 0, 0);
        return BlockReceiversTest.value(mContext, row);
    }

    @Test
    public void blacklistScreensShowAndWriteTheirSwitch() {
        ConfigUtils.updateNotifySwitch(mContext, "phone_blacklist_switch", true);
        // The phone switch starts on, so one click turns it to 0; the SMS switch, off, turns to 1.
        assertEquals(0, clickSwitch(PhoneBlacklist.class, "phone_blacklist_on_off", "phone_blacklist_switch"));
        assertEquals(1, clickSwitch(SmsBlacklist.class, "sms_blacklist_on_off", "smsblacklist_switch"));
    }

    private BlacklistOnOffAlertDialog alert(String action, String status) {
        Intent intent = new Intent(action);
        if (status != null) {
            intent.putExtra(BlacklistOnOffAlertDialog.KEY_STATUS, status);
        }
        // setup() creates and shows the alert, so the tests can click its buttons straight away.
        return Robolectric.buildActivity(BlacklistOnOffAlertDialog.class, intent).setup().get();
    }

    @Test
    public void onOffAlertOkTurnsBlockingOnCancelLeavesItOff() {
        BlacklistOnOffAlertDialog cancel = alert(BlacklistOnOffAlertDialog.PHONE_ALERT_ACTION, "Calls");
        // button2 is the dialog's negative button: the toast starts with the status passed in, the
        // phone switch stays 0, and the activity finishes.
        cancel.findViewById(android.R.id.button2).performClick();
        idle();
        assertEquals("Calls" + mContext.getString(R.string.oppo_blacklist_not_open), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BlockReceiversTest.value(mContext, "phone_blacklist_switch"));
        assertTrue(cancel.isFinishing());

        BlacklistOnOffAlertDialog ok = alert(BlacklistOnOffAlertDialog.SMS_ALERT_ACTION, "Messages");
        // button1 is the positive button; on the SMS alert it turns on both switches, as asserted
        // below.
        ok.findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals("Messages" + mContext.getString(R.string.oppo_blacklist_already_open), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BlockReceiversTest.value(mContext, "smsblacklist_switch"));
        assertEquals(1, BlockReceiversTest.value(mContext, "phone_blacklist_switch"));
    }

    @Test
    public void onOffAlertWithoutStatusToastsDataError() {
        BlacklistOnOffAlertDialog alert = alert(BlacklistOnOffAlertDialog.SMS_ALERT_ACTION, null);
        // Without a status extra, setup alone shows the data-error toast and finishes the
        // activity.
        assertEquals(mContext.getString(R.string.oppo_init_data_error), ShadowToast.getTextOfLatestToast());
        assertTrue(alert.isFinishing());
    }

    /** Opens the prompt for the number, goes on to the second dialog and ticks the boxes. */
    private AlertDialog addDialog(String number, boolean phone, boolean sms) {
        // The "badcall" extra carries the number; the first dialog's positive button leads to a
        // second dialog that holds the editable number and the two type checkboxes.
        Robolectric.buildActivity(RingingOnceIncomingCallPrompt.class,
                new Intent().putExtra("badcall", number)).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.id_block_phone_checkbox)).setChecked(phone);
        ((CheckBox) dialog.findViewById(R.id.id_block_sms_checkbox)).setChecked(sms);
        // Clicked after ticking; the second dialog is returned so a caller can check that it stays
        // shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void ringingOncePromptAddsTheNumberWithTheTickedTypes() {
        addDialog("13800000000", true, false);
        assertEquals(mContext.getString(R.string.insert_blacklist_success), ShadowToast.getTextOfLatestToast());
        Cursor c = mContext.getContentResolver().query(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                ConstDefine.BLACKLIST_PROJECTION, null, null, null);
        assertTrue(c.moveToFirst());
        // In BLACKLIST_PROJECTION, column 2 is the number and column 4 the type; ticking only the
        // phone box gives type 2.
        assertEquals("13800000000", c.getString(2));
        assertEquals(2, c.getInt(4));
        assertEquals(1, c.getCount());
        c.close();

        addDialog("13800000000", true, true);
        // Listing the same number again is refused with the exists toast, whichever boxes are
        // ticked.
        assertEquals(mContext.getString(R.string.oppo_insert_blacklist_exist), ShadowToast.getTextOfLatestToast());

        AlertDialog unticked = addDialog("13800000001", false, false);
        assertEquals(mContext.getString(R.string.please_check_intercept_item), ShadowToast.getTextOfLatestToast());
        // With no box ticked, the dialog stays open and nothing is inserted, so the table still
        // has one row.
        assertTrue(unticked.isShowing());
        c = mContext.getContentResolver().query(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void ringingOncePromptAddsTheNumberAsEdited() {
        Robolectric.buildActivity(RingingOnceIncomingCallPrompt.class,
                new Intent().putExtra("badcall", "13800000000")).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.oppo_dialog_input_number_content)).setText("13800000009");
        ((CheckBox) dialog.findViewById(R.id.id_block_phone_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Cursor c = mContext.getContentResolver().query(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                new String[] { "number" }, null, null, null);
        assertTrue(c.moveToFirst());
        // The row holds the edited text, not the number from the badcall extra.
        assertEquals("13800000009", c.getString(0));
        c.close();
    }
}
