/*
 * Tests the private-contacts list screen against the privacy contacts provider, with the
 * PostingAsyncQueryHandler shadow in place for its queries. start() builds the screen and waits
 * until the list shows one header plus one row per raw contact; rows() waits the same way and then
 * reads each row's name and number. Contacts are added through the header's choice dialog: item 0
 * opens a name-and-number dialog, item 2 the call-log picker and item 3 the contacts picker. Row
 * actions go through contextItem, which hands onContextItemSelected a menu item carrying the row's
 * position, and deletions are confirmed with ok().
 */
package com.oppo.safe.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.oppo.safe.Host;
import com.oppo.safe.PostingAsyncQueryHandler;
import com.oppo.safe.R;
import com.oppo.safeconstants.privacy.PrivacyContactsContract;
import com.oppo.widget.OppoEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The private contacts list: adding, showing, editing, deleting and the row actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingAsyncQueryHandler.class)
public class PrivacyContactsTest {

    private Context mContext;
    /**
     * Kept so a test can drive the screen's lifecycle after start().
     */
    private ActivityController<PrivacyContactListActivity> mScreen;
    private PrivacyContactListActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; queries and inserts run on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 500 rounds of idle plus a 10 ms sleep, about five seconds, before the
        // wait fails with an AssertionError.
        for (int i = 0; i < 500; i++) {
            // Idling each round delivers results posted back from worker threads before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private void start() throws InterruptedException {
        mScreen = Robolectric.buildActivity(PrivacyContactListActivity.class).setup();
        mActivity = mScreen.get();
        mList = (ListView) mActivity.findViewById(android.R.id.list);
        // Position 0 is the header, so a loaded list has one more item than the provider has raw
        // contacts; with no contacts it holds just the header.
        waitFor(() -> mList.getAdapter().getCount() == 1 + count());
    }

    private int count() {
        // Counts raw contacts straight from the provider, independent of what the list shows.
        Cursor c = mContext.getContentResolver().query(PrivacyContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Rows as "name number", in list order, as the list draws them. */
    private List<String> rows() throws InterruptedException {
        waitFor(() -> mList.getAdapter().getCount() == 1 + count());
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header. Each row view is built fresh from the adapter rather
        // than taken from the on-screen children.
        for (int i = 1; i < mList.getAdapter().getCount(); i++) {
            View row = mList.getAdapter().getView(i, null, mList);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.number)).getText());
        }
        return rows;
    }

    /** Opens the add choice from the header and picks its item. */
    private void addBy(int item) {
        // A click on the header view opens the add-choice dialog, and item picks its entry by
        // position.
        mList.getAdapter().getView(0, null, mList).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().performItemClick(null, item, item);
        // Idling lets the dialog or activity that the choice opens exist before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String name, String number) {
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((OppoEditText) input.findViewById(R.id.input_name_content)).setText(name);
        ((OppoEditText) input.findViewById(R.id.input_number_content)).setText(number);
        // Confirming with the positive button is what submits the typed name and number.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void addTyped(String name, String number) {
        addBy(0);
        type(name, number);
    }

    /** Picks the context-menu item on the list row at position (the header is 0); gives what it started. */
    private Intent contextItem(int itemId, int position) {
        View row = mList.getAdapter().getView(position, null, mList);
        // The fake menu item returns this info from getMenuInfo, carrying the row view, its
        // adapter position and id 0; it is the only way the screen learns which row was picked.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, 0);
        mActivity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next started activity, or null when the item only showed a dialog or toast.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private static void ok() {
        // Confirms whichever dialog was shown last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void typedNumbersAreAddedSortedByNameAndAnEmptyNumberAddsNothing() throws Exception {
        start();
        // Lowercase bob is added first yet listed after Alice, so the list is ordered by name, not
        // by insertion.
        addTyped("bob", "5550002");
        addTyped("Alice", "5550001");
        // An empty number adds no row, so there are two contacts and rows() waits for a count of
        // 2.
        addTyped("Carl", "");
        assertEquals(List.of("Alice 5550001", "bob 5550002"), rows());
    }

    @Test
    public void callLogPickerResultIsAddedAndAnEmptyOneOnlyWarns() throws Exception {
        start();
        addBy(2);
        // Item 2 starts the call-log picker for a result.
        IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals("com.oppo.contacts.callslog.action.ALL_CALLS", pick.intent.getAction());
        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "Dora").putExtra("number", "5550004"));
        // A result with both a name and a number adds exactly one row.
        assertEquals(List.of("Dora 5550004"), rows());

        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Eve"));
        // A result without a number adds nothing and shows the oppo_insert_number_null toast. The
        // cancelled result after it is ignored, so one contact remains.
        assertEquals(mContext.getString(R.string.oppo_insert_number_null), ShadowToast.getTextOfLatestToast());
        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, count());
    }

    private long contact(String name, String mimetype, String... numbers) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        // Writes the contact into the system Contacts provider, then writes one Data row per
        // number with the given mimetype and data2 set to 2.
        long id = ContentUris.parseId(mContext.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values));
        for (String number : numbers) {
            values = new ContentValues();
            values.put("contact_id", id);
            values.put("mimetype", mimetype);
            values.put("data1", number);
            values.put("data2", 2);
            mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return id;
    }

    @Test
    public void pickedContactBringsItsNameAndPhoneRowsAndEachRowShowsItsOwnNumber() throws Exception {
        long fred = contact("Fred", Phone.CONTENT_ITEM_TYPE, "5550006", "5550007");
        // Gina gets only an email row, so picking her finds no phone number.
        long gina = contact("Gina", Email.CONTENT_ITEM_TYPE, "gina@example.com");
        start();
        addBy(3);
        IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Item 3 asks for a contact with ACTION_PICK and the contacts directory type.
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.intent.getType());
        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, fred)));
        // The screen's insert thread writes the raw contact first, then its data rows.
        waitFor(() -> count() == 1 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("PrivacyContactListActivity")));
        // The wait above ends only once the raw contact exists and no thread named
        // PrivacyContactListActivity is alive, so all its data rows are written before this read.
        Cursor data = mContext.getContentResolver().query(PrivacyContactsContract.Data.CONTENT_URI,
                new String[] { "data1", "data2" }, null, null, "data1");
        // Both of Fred's phone rows were copied. Sorted by data1, the last one is 5550007 with its
        // data2 of 2 kept.
        assertTrue(data.getCount() == 2 && data.moveToLast());
        assertEquals("5550007 2", data.getString(0) + " " + data.getInt(1));
        data.close();

        addTyped("Hank", "5550008");
        // Of Fred's two numbers his row shows 5550006, and Hank follows him by name.
        assertEquals(List.of("Fred 5550006", "Hank 5550008"), rows());
        // Dialing from row 2 uses Hank's own number, not that of another row.
        assertEquals("tel:5550008", contextItem(R.id.dial_id, 2).getDataString());

        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, gina)));
        shadowOf(Looper.getMainLooper()).idle();
        // A picked contact without phone rows brings up a dialog titled
        // message_contact_has_no_number and inserts nothing, so the count stays 2.
        assertEquals(mContext.getString(R.string.message_contact_has_no_number),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(2, count());
    }

    @Test
    public void editChangesNameAndNumberOfThatRowAndKeepsItsOtherData() throws Exception {
        start();
        addTyped("Alice", "5550001");
        addTyped("Bob", "5550002");
        // Waits until both rows are loaded before querying Bob's id.
        rows();
        Cursor bob = mContext.getContentResolver().query(PrivacyContactsContract.RawContacts.CONTENT_URI,
                new String[] { "_id" }, "display_name = 'Bob'", null, null);
        assertTrue(bob.moveToFirst());
        ContentValues email = new ContentValues();
        email.put("raw_contact_id", bob.getLong(0));
        email.put("mimetype", Email.CONTENT_ITEM_TYPE);
        email.put("data1", "bob@example.com");
        // Gives Bob an email data row so the test can see it survive the edit.
        mContext.getContentResolver().insert(PrivacyContactsContract.Data.CONTENT_URI, email);
        bob.close();
        // The long-pressed row names the menu, whichever row was drawn last.
        ContextMenuBuilder menu = new ContextMenuBuilder(mActivity);
        // rows() drew positions 1 and 2 last, yet the menu for info position 1 is headed Alice,
        // the row the info names.
        mActivity.onCreateContextMenu(menu, mList, new AdapterView.AdapterContextMenuInfo(null, 1, 0));
        assertEquals("Alice", menu.getHeaderTitle().toString());
        contextItem(R.id.edit_id, 2);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The edit dialog opens filled with the chosen row's current name and number.
        assertEquals("Bob", ((OppoEditText) edit.findViewById(R.id.input_name_content)).getText().toString());
        assertEquals("5550002", ((OppoEditText) edit.findViewById(R.id.input_number_content)).getText().toString());
        type("Bert", "5550009");
        // The edited row shows the new name and number and still sorts after Alice.
        assertEquals(List.of("Alice 5550001", "Bert 5550009"), rows());
        Cursor data = mContext.getContentResolver().query(PrivacyContactsContract.Data.CONTENT_URI,
                new String[] { "data1" }, "mimetype = ?", new String[] { Email.CONTENT_ITEM_TYPE }, null);
        assertTrue(data.moveToFirst());
        // Only the name and number changed; Bob's email row is still there.
        assertEquals("bob@example.com", data.getString(0));
        data.close();
    }

    @Test
    public void deleteAsksThenDeletesTheChosenRowWithItsData() throws Exception {
        start();
        addTyped("Alice", "5550001");
        addTyped("Bob", "5550002");
        addTyped("Carl", "5550003");
        rows();
        // Position 3 is Carl, the last row. Its cancel button asks first, and ok() confirms.
        mList.getAdapter().getView(3, null, mList).findViewById(R.id.cancel).performClick();
        ok();
        assertEquals(List.of("Alice 5550001", "Bob 5550002"), rows());

        // Position 1 is always the first remaining row: Alice first, then Bob.
        contextItem(R.id.delete_id, 1);
        ok();
        assertEquals(List.of("Bob 5550002"), rows());
        contextItem(R.id.delete_id, 1);
        ok();
        assertEquals(List.of(), rows());

        Cursor data = mContext.getContentResolver().query(PrivacyContactsContract.Data.CONTENT_URI, null, null, null, null);
        // No data rows remain, so deleting a contact removes its data as well.
        assertEquals(0, data.getCount());
        data.close();
    }

    @Test
    public void rowItemsDialSendIpDialAndTellTheLocation() throws Exception {
        start();
        addTyped("Alice", "13800138000");
        rows();
        Intent call = contextItem(R.id.dial_id, 1);
        // The dial item uses CALL_PRIVILEGED with a tel: URI of the row's number.
        assertEquals("android.intent.action.CALL_PRIVILEGED tel:13800138000", call.getAction() + " " + call.getData());
        Intent sms = contextItem(R.id.send_msg_id, 1);
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800138000", sms.getAction() + " " + sms.getData());
        Intent ip = contextItem(R.id.IP_dial_id, 1);
        // The IP-dial item passes the number as an extra instead of in the data URI.
        assertEquals("com.oppo.aidial.ipcaller 13800138000", ip.getAction() + " " + ip.getStringExtra("number"));
        Intent dial = contextItem(R.id.edit_before_dial_id, 1);
        assertEquals(Intent.ACTION_DIAL + " tel:13800138000", dial.getAction() + " " + dial.getData());
        contextItem(R.id.number_location_id, 1);
        // The number_location item reports its answer as a toast.
        assertEquals("Beijing (China Mobile)", ShadowToast.getTextOfLatestToast());
        // After a full stop and restart, the list still shows the contact.
        mScreen.pause().stop().restart().start().resume();
        assertEquals(List.of("Alice 13800138000"), rows());
    }
}
