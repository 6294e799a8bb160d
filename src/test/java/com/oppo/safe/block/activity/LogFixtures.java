/*
 * Builds the data and the user gestures that the blocked-log screen tests share. Rows go into the
 * call log, message log and contacts providers through the application's content resolver, and the
 * gesture helpers drive list rows and dialogs. Each gesture ends by draining the main looper with
 * idle, so the work the screen posts in reply has run before the test asserts. The dialog helpers
 * act on Robolectric's latest alert dialog, so they must run right after the step that opened that
 * dialog.
 */
package com.oppo.safe.block.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oppo.safeconstants.block.BlacklistConstDefine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rows put in the stand-in providers and the user's gestures on the log screens. */
public final class LogFixtures {

    private LogFixtures() {
    }

    /** Starts the activity that the intent resolves to, as the OS would. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The test fails here when the manifest routes the intent to a different activity, rather
        // than building cls regardless.
        assertEquals(cls.getName(), intent.resolveActivity(
                RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        // setup drives the activity through create, start and resume, so it is on screen when it
        // is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A blocked call as the call blocker writes it: duration "0", unread. */
    public static void call(String number, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("duration", "0");
        values.put("new", 0);
        resolver().insert(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, values);
    }

    public static void sms(String address, String body, long time, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", time);
        // The log time column gets the same value as the message date.
        values.put("firewall_log_time", time);
        values.put("read", read);
        resolver().insert(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, values);
    }

    /** A contact with one phone number. */
    public static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        // The insert returns the new contact's Uri, and its last segment is the id that the phone
        // row links to through contact_id.
        Uri contact = resolver().insert(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts"), values);
        values = new ContentValues();
        values.put("contact_id", Long.parseLong(contact.getLastPathSegment()));
        values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put("data1", number);
        resolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    public static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    public static int count(Uri uri, String where, String... args) {
        // An empty vararg is passed as null selection arguments, and the cursor is closed as soon
        // as it has been counted.
        Cursor c = resolver().query(uri, null, where, args.length == 0 ? null : args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Long-presses the list row at the list position and picks the context item of that title. */
    public static void contextItem(ListView list, int position, String title) {
        // Child views are indexed from the first visible row, so position 5 with row 3 first
        // visible is child 2; the row must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(row.showContextMenu());
        // The context menu appears as an alert dialog whose list items are the menu's MenuItems.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // contentEquals compares the title's characters, whatever CharSequence type the title
            // has.
            if (title.contentEquals(((MenuItem) items.getItem(i)).getTitle())) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no item in the menu had the title.
        fail("no context item " + title);
    }

    public static void tap(ListView list, int position) {
        // The item id comes from the adapter, so listeners that read the id see the real row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /** Presses OK in the latest alert dialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
