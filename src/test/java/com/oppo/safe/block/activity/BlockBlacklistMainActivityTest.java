/*
 * Exercises the blacklist screen: rows read from the blacklist provider, the add dialog with its
 * three sources (typed number, call-log picker, contact picker), editing and deleting rows through
 * the context menu, and the greyed look when blocking is off. `PostingAsyncQueryHandler` is
 * installed as a shadow, and `idle` drains the main looper after each action so queued queries and
 * list refreshes finish before assertions. Rows are seeded with `list` and read back with `rows`.
 * The type column acts as a mask in these tests: 1 blocks SMS, 2 calls, 3 both.
 */
package com.oppo.safe.block.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.contactsjars.ContactParcelable;
import com.oppo.safe.Host;
import com.oppo.safe.PostingAsyncQueryHandler;
import com.oppo.safe.R;
import com.oppo.safe.block.BlacklistMarkListActivity;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingAsyncQueryHandler.class)
public class BlockBlacklistMainActivityTest {

    private Context mContext;

    /**
     * Set by `open` and replaced when a test opens the screen again.
     */
    private BlockBlacklistMainActivity mActivity;

    /**
     * The screen's list; position 0 is the header that opens the add dialog, so provider rows
     * start at position 1.
     */
    private ListView mList;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes straight to the provider, bypassing the dialog's checks; type follows the mask above.
     */
    private void list(String number, int type) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("type", type);
        mContext.getContentResolver().insert(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values);
    }

    /** The provider's rows as "number:type", in insertion order. */
    private String rows() {
        // Sorting by `_id` keeps insertion order, which edits keep, so the expected strings are
        // stable.
        Cursor c = mContext.getContentResolver().query(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                new String[] { "number", "type" }, null, null, "_id");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            // For two rows this yields, for example, "13800000000:1 13900000000:3".
            rows.append(rows.length() == 0 ? "" : " ").append(c.getString(0)).append(':').append(c.getInt(1));
        }
        c.close();
        return rows.toString();
    }

    private void open(boolean blocking) {
        // The switch is written before the activity is built so creation reads it; a later
        // `open(false)` builds a fresh activity.
        ConfigUtils.updateSwitchStatus(mContext, blocking);
        mActivity = Robolectric.buildActivity(BlockBlacklistMainActivity.class).setup().get();
        // The list's query must finish before `mList` is looked up and its children read.
        idle();
        mList = (ListView) mActivity.findViewById(android.R.id.list);
    }

    /** Taps the header and picks an entry of the add dialog. */
    private void add(int which) {
        // Entries of the add dialog, as the tests use them: 0 types a number, 1 opens the call-log
        // picker, 2 the contact picker.
        mList.performItemClick(mList.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    /** Fills the latest number dialog and presses OK; gives the dialog. */
    private AlertDialog fill(String number, boolean phone, boolean sms) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null keeps the text already in the field, such as a number handed back by a picker.
        if (number != null) {
            ((TextView) dialog.findViewById(R.id.oppo_dialog_input_number_content)).setText(number);
        }
        ((CheckBox) dialog.findViewById(R.id.id_block_phone_checkbox)).setChecked(phone);
        ((CheckBox) dialog.findViewById(R.id.id_block_sms_checkbox)).setChecked(sms);
        // A refused input leaves the same dialog open, so the caller can fill it again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Opens the context menu of a list row and picks an entry (0 edit, 1 delete). */
    private void contextMenu(int position, int which) {
        // Positions count the header, so 1 is the first stored row.
        mList.showContextMenuForChild(mList.getChildAt(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rowsShowTheNumberAndTheirMarksGreyedWhileBlockingIsOff() {
        list("13800000000", 1);
        list("13900000000", 2);
        open(true);
        // Two stored rows plus the header.
        assertEquals(3, mList.getCount());
        View sms = mList.getChildAt(1);
        assertEquals("13800000000", ((TextView) sms.findViewById(R.id.oppo_item_name)).getText().toString());
        assertTrue(sms.findViewById(R.id.block_sms_img).isEnabled());
        assertFalse(sms.findViewById(R.id.block_call_img).isEnabled());
        assertTrue(mList.getChildAt(2).findViewById(R.id.block_call_img).isEnabled());
        assertTrue(mList.getChildAt(0).isEnabled());

        // The child with id 0 in the shortcut bar opens the mark list.
        View mark = mActivity.findViewById(R.id.short_cut_button).findViewById(0);
        mark.performClick();
        assertEquals(BlacklistMarkListActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // With blocking off, rows, the header and the mark button are all disabled.
        open(false);
        View off = mList.getChildAt(2);
        assertFalse(off.findViewById(R.id.oppo_item_name).isEnabled());
        assertFalse(off.findViewById(R.id.block_call_img).isEnabled());
        assertFalse(mList.getChildAt(0).isEnabled());
        assertFalse(mActivity.findViewById(R.id.short_cut_button).findViewById(0).isEnabled());
    }

    @Test
    public void typedNumberLosesItsPlus86AndBadInputIsRefused() {
        open(true);
        add(0);
        // An empty number is refused with the null-number toast and the dialog stays up.
        AlertDialog dialog = fill("", true, true);
        assertEquals(mContext.getString(R.string.oppo_null_error), toast());
        assertTrue(dialog.isShowing());
        // Neither box checked is refused with a prompt to pick what to block.
        fill("+8613900000000", false, false);
        assertEquals(mContext.getString(R.string.please_check_intercept_item), toast());
        assertTrue(dialog.isShowing());
        // The "+86" prefix is stripped before saving: "+8613900000000" is stored as "13900000000"
        // with SMS only, type 1.
        fill("+8613900000000", false, true);
        assertFalse(dialog.isShowing());
        assertEquals(mContext.getString(R.string.oppo_insert_blacklist_success), toast());
        assertEquals("13900000000:1", rows());
        assertEquals(2, mList.getCount());

        add(0);
        // The same number with other types is refused; duplicates are found by number, not by
        // type.
        fill("13900000000", true, false);
        assertEquals(mContext.getString(R.string.oppo_insert_blacklist_exist), toast());
        assertEquals("13900000000:1", rows());
    }

    @Test
    public void pickersHandBackTheNumberToAdd() {
        open(true);
        add(1);
        Intent callLog = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.oppo.contacts.callslog.action.ALL_CALLS", callLog.getAction());
        // The call-log picker returns the number in the "number" extra; after idling, the number
        // dialog shows it prefilled.
        shadowOf(mActivity).receiveResult(callLog, Activity.RESULT_OK, new Intent().putExtra("number", "10086"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10086", ((TextView) dialog.findViewById(R.id.oppo_dialog_input_number_content)).getText().toString());
        fill(null, true, false);

        add(2);
        Intent contacts = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.oppo.contacts.ui.OPPO_PICK_ONE_CONTACT_PHONENUMBER", contacts.getAction());
        ArrayList<ContactParcelable> picked = new ArrayList<ContactParcelable>();
        // The contact picker returns a list of `ContactParcelable` under "SELECTED_CONTACTS".
        picked.add(new ContactParcelable("10010"));
        shadowOf(mActivity).receiveResult(contacts, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_CONTACTS", picked));
        idle();
        fill(null, true, true);
        // The call-log number was saved as calls only (2), the contact as both (3).
        assertEquals("10086:2 10010:3", rows());

        add(1);
        // An empty number from the picker gives the null-number toast.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("number", ""));
        assertEquals(mContext.getString(R.string.oppo_insert_number_null), toast());
    }

    @Test
    public void editChangesARowsNumberAndTypes() {
        list("13800000000", 1);
        list("13900000000", 3);
        open(true);
        // Editing prefills from the row: type 1 checks SMS and leaves the call box clear.
        contextMenu(1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13800000000", ((TextView) dialog.findViewById(R.id.oppo_dialog_input_number_content)).getText().toString());
        assertTrue(((CheckBox) dialog.findViewById(R.id.id_block_sms_checkbox)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.id_block_phone_checkbox)).isChecked());
        // Renaming to a number held by another row is refused and both rows stay as they were.
        fill("13900000000", true, false);
        assertEquals(mContext.getString(R.string.oppo_insert_blacklist_exist), toast());
        assertEquals("13800000000:1 13900000000:3", rows());

        contextMenu(1, 0);
        // A valid edit updates number and type in place, so the row keeps its place in `_id`
        // order.
        fill("13700000000", true, false);
        assertEquals(mContext.getString(R.string.update_blacklist_success), toast());
        assertEquals("13700000000:2 13900000000:3", rows());
    }

    @Test
    public void deleteRemovesTheRowOnlyAfterTheConfirmation() {
        list("13800000000", 1);
        list("13900000000", 3);
        open(true);
        // Position 2 is the second stored row; the negative button leaves it in the provider.
        contextMenu(2, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("13800000000:1 13900000000:3", rows());

        contextMenu(2, 1);
        // the list binds another row while the dialog shows
        mList.getAdapter().getView(1, null, mList);
        // The confirmed delete removes the row whose menu was opened, not the row bound last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("13800000000:1", rows());
        // One row left plus the header.
        assertEquals(2, mList.getCount());
    }
}
