/*
 * Covers the blocked-call log screens: the main list grouped by number, its context menu, the
 * notification that leads to it, and the per-number thread screen. `LogFixtures` seeds calls and
 * contacts, starts activities, taps rows, picks context-menu entries by label, confirms dialogs
 * and counts provider rows. The main screen opens on the view-all action with the all-thread URI.
 * A tapped row leads to `ACTION_VIEW` on the filter-by-number URI with the number appended, the
 * same intent `thread` builds directly.
 */
package com.oppo.safe.block.activity;

import static com.oppo.safe.block.activity.LogFixtures.call;
import static com.oppo.safe.block.activity.LogFixtures.confirm;
import static com.oppo.safe.block.activity.LogFixtures.contact;
import static com.oppo.safe.block.activity.LogFixtures.contextItem;
import static com.oppo.safe.block.activity.LogFixtures.count;
import static com.oppo.safe.block.activity.LogFixtures.start;
import static com.oppo.safe.block.activity.LogFixtures.tap;
import static com.oppo.safe.block.activity.LogFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safe.block.detect.NotifyListener;
import com.oppo.safe.block.detect.PhoneDetectResult;
import com.oppo.safe.utils.DataFormater;
import com.oppo.safeconstants.block.BlacklistConstDefine.FirewallLogCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BlockedCallsTest {

    private static final String A = "13800138000";
    private static final String B = "18600000001";

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * The action and URI pair that opens the grouped call list.
     */
    private BlockCallMainActivity mainScreen() {
        return start(BlockCallMainActivity.class, new Intent("oppo.intent.action.view_all_block_call",
                FirewallLogCall.CONTENT_URI_VIEW_ALL_THREAD));
    }

    @Test
    public void callListHasOneRowPerNumberNewestFirstAndATapOpensTheThread() {
        // A is blocked twice and B once; A's group takes its newest time, 3000.
        call(A, 1000L);
        call(B, 2000L);
        call(A, 3000L);
        BlockCallMainActivity activity = mainScreen();
        ListView list = activity.findViewById(android.R.id.list);
        // Two groups; the rows sit at list children 1 and 2.
        assertEquals(2, activity.getAdapter().getCount());
        assertEquals(A, text(list.getChildAt(1), R.id.oppo_name));
        // The date shown is the newest call of the group, formatted as `DataFormater` does.
        assertEquals(new DataFormater(mContext).formatDate(3000L), text(list.getChildAt(1), R.id.oppo_date));
        assertEquals(B, text(list.getChildAt(2), R.id.oppo_name));

        tap(list, 1);
        // After the tap none of A's rows keep `new=0`, while B's single row does, so only the
        // tapped number is changed.
        assertEquals(0, count(FirewallLogCall.CALLSLOG_CONTENT_URI, "number=? AND new=0", A));
        assertEquals(1, count(FirewallLogCall.CALLSLOG_CONTENT_URI, "new=0"));
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, thread.getAction());
        assertEquals(Uri.withAppendedPath(FirewallLogCall.CONTENT_URI_FILTER_BY_NUMBER, A), thread.getData());
        // Starting the thread screen from the sent intent checks that it opens.
        start(ViewCallBlockThreadActivity.class, thread);
    }

    @Test
    public void deleteRemovesTheNumbersCallsAndDeleteAllEmptiesTheLog() {
        call(A, 1000L);
        call(A, 2000L);
        call(B, 3000L);
        BlockCallMainActivity activity = mainScreen();
        ListView list = activity.findViewById(android.R.id.list);
        // Newest first puts B (3000) at 1 and A (2000) at 2; deleting A removes both of its calls.
        contextItem(list, 2, mContext.getString(R.string.oppo_menu_delete));
        confirm();
        assertEquals(0, count(FirewallLogCall.CALLSLOG_CONTENT_URI, "number=?", A));
        assertEquals(1, activity.getAdapter().getCount());

        // Child 0 of the shortcut bar is delete-all; it is enabled while the log has rows and
        // disabled once it is empty.
        ViewGroup bar = activity.findViewById(R.id.short_cut_button);
        assertTrue(bar.getChildAt(0).isEnabled());
        bar.getChildAt(0).performClick();
        confirm();
        assertEquals(0, count(FirewallLogCall.CALLSLOG_CONTENT_URI, null));
        assertEquals(0, activity.getAdapter().getCount());
        assertFalse(bar.getChildAt(0).isEnabled());
    }

    @Test
    public void contextItemsShowTheCityAndSendTheirIntents() {
        call(A, 1000L);
        BlockCallMainActivity activity = mainScreen();
        ListView list = activity.findViewById(android.R.id.list);
        contextItem(list, 1, mContext.getString(R.string.oppo_menu_Location));
        // The location entry shows a dialog whose message is the region text looked up for A.
        assertEquals("Beijing (China Mobile)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Each menu label is paired with the action its intent must carry, and every intent must
        // contain A in its URI form.
        int[] items = { R.string.oppo_menu_ip_dial, R.string.oppo_menu_save, R.string.oppo_menu_send_msg,
                R.string.oppo_menu_edit_before_dial };
        String[] actions = { "com.oppo.aidial.ipcaller", "oppo.intent.insertcontact_resolver",
                Intent.ACTION_SENDTO, Intent.ACTION_DIAL };
        for (int i = 0; i < items.length; i++) {
            contextItem(list, 1, mContext.getString(items[i]));
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[i], sent.getAction());
            assertTrue(sent.toUri(0).contains(A));
        }
    }

    @Test
    public void aContactsNameTitlesTheMenuWithoutSaveAndAnOpenScreenCancelsTheNotification() {
        contact("Alice", A);
        call(A, 1000L);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ending a detection posts a notification; its content intent opens the main screen, which
        // cancels the notification when shown.
        new NotifyListener(mContext).onEndDetect(new PhoneDetectResult(mContext));
        Intent sent = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        BlockCallMainActivity activity = start(BlockCallMainActivity.class, sent);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        ((ListView) activity.findViewById(android.R.id.list)).getChildAt(1).showContextMenu();
        // Save, offered for an unknown number, is left out.
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    /**
     * Opens the thread screen for one number, as a row tap does.
     */
    private ViewCallBlockThreadActivity thread(String number) {
        return start(ViewCallBlockThreadActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.withAppendedPath(FirewallLogCall.CONTENT_URI_FILTER_BY_NUMBER, number)));
    }

    @Test
    public void threadListsDeletesRecoversIntoTheCallLogAndClosesWhenEmpty() {
        call(A, 1000L);
        call(A, 2000L);
        call(A, 3000L);
        call(B, 4000L);
        ViewCallBlockThreadActivity activity = thread(A);
        // A number with no contact is titled by its region text, with the number shown separately.
        assertEquals("Beijing (China Mobile)", text(activity.getWindow().getDecorView(), R.id.name_or_address));
        assertEquals(A, text(activity.getWindow().getDecorView(), R.id.number));
        ListView list = activity.findViewById(R.id.list);
        // Only A's three calls; B's call is left out.
        assertEquals(3, list.getCount());

        // Row 0 is A's newest call (3000); recovering it writes a missed call with duration 0 to
        // the system call log and removes it from the blocked log.
        contextItem(list, 0, mContext.getString(R.string.oppo_menu_recover_to_call_history));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number=? AND date=3000 AND duration=0 AND type=?", A,
                String.valueOf(CallLog.Calls.MISSED_TYPE)));
        assertEquals(0, count(FirewallLogCall.CALLSLOG_CONTENT_URI, "date=3000"));

        contextItem(list, 0, mContext.getString(R.string.oppo_menu_delete));
        // Deleting row 0 now removes the 2000 call; the screen stays open while one remains.
        assertEquals(1, list.getCount());
        assertEquals(0, count(FirewallLogCall.CALLSLOG_CONTENT_URI, "date=2000"));
        assertFalse(activity.isFinishing());
        contextItem(list, 0, mContext.getString(R.string.oppo_menu_delete));
        // Deleting the last call closes the screen, and B's call is untouched.
        assertTrue(activity.isFinishing());
        assertEquals(1, count(FirewallLogCall.CALLSLOG_CONTENT_URI, null));
    }

    @Test
    public void threadOfAContactIsTitledByNameAndAnEmptyThreadClosesAtOnce() {
        contact("Alice", A);
        call(A, 1000L);
        assertEquals("Alice", text(thread(A).getWindow().getDecorView(), R.id.name_or_address));
        // B has no blocked calls in this test, so its thread finishes at once.
        assertTrue(thread(B).isFinishing());
    }
}
