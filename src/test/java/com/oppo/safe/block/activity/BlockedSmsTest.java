/*
 * Covers the blocked-SMS screens: the thread list opened by the view-all action,
 * `SmsBlockLogActivity` started without an intent, and the single-thread screen. `setUp` seeds
 * three messages: two from A, the newest "win a prize" unread (last argument 0), and one read
 * message from B, so each test starts with two threads. Shared checks verify those two thread rows
 * and that a tap marks read and opens A's thread. `LogFixtures` supply starting, tapping, menu
 * picks, confirmations, counts and looper idling.
 */
package com.oppo.safe.block.activity;

import static com.oppo.safe.block.activity.LogFixtures.confirm;
import static com.oppo.safe.block.activity.LogFixtures.contextItem;
import static com.oppo.safe.block.activity.LogFixtures.count;
import static com.oppo.safe.block.activity.LogFixtures.idle;
import static com.oppo.safe.block.activity.LogFixtures.resolver;
import static com.oppo.safe.block.activity.LogFixtures.sms;
import static com.oppo.safe.block.activity.LogFixtures.start;
import static com.oppo.safe.block.activity.LogFixtures.tap;
import static com.oppo.safe.block.activity.LogFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safe.block.utils.BlockUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine.FirewallLogSms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BlockedSmsTest {

    private static final String A = "13800138000";
    private static final String B = "18600000001";

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
        // The last argument is the read flag; only A's newest message is unread.
        sms(A, "first", 1000L, 1);
        sms(B, "hello", 2000L, 1);
        sms(A, "win a prize", 3000L, 0);
    }

    /** Checks the thread rows of A (unread, newest "win a prize") and B (read). */
    private static void assertThreads(ListView list, int first) {
        // `first` is the child index of A's row: 1 on the main screen, 0 on `SmsBlockLogActivity`.
        View a = list.getChildAt(first);
        assertEquals(A, text(a, R.id.address));
        assertEquals("win a prize", text(a, R.id.content));
        assertEquals(View.VISIBLE, a.findViewById(R.id.unread_indicator).getVisibility());
        // B's thread has no unread message, so its indicator is gone.
        assertEquals(View.GONE, list.getChildAt(first + 1).findViewById(R.id.unread_indicator).getVisibility());
    }

    /** The tap marks the thread read and opens it through its single-thread URI. */
    private void assertTapOpensThread(Activity activity, ListView list, int position) {
        tap(list, position);
        // Only A had an unread message, so the total drops to 0 after the tap.
        assertEquals(0, BlockUtils.getAllUnReadBlockSmsCount(resolver()));
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.withAppendedPath(FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD, A), thread.getData());
        start(ViewSmsBlockThreadActivity.class, thread);
    }

    @Test
    public void threadsShowUnreadMarksAndATapMarksReadAndOpensTheThread() {
        BlockSmsMainActivity activity = start(BlockSmsMainActivity.class, new Intent(
                "oppo.intent.action.view_all_block_sms", FirewallLogSms.CONTENT_URI_VIEW_ALL_THREAD));
        ListView list = activity.findViewById(android.R.id.list);
        // Two threads plus the child at position 0.
        assertEquals(3, list.getCount());
        assertThreads(list, 1);
        assertTapOpensThread(activity, list, 1);
    }

    @Test
    public void contextMenuAddsToBlacklistDeletesAThreadAndDeleteAllEmptiesTheLog() {
        BlockSmsMainActivity activity = start(BlockSmsMainActivity.class, new Intent(
                "oppo.intent.action.view_all_block_sms", FirewallLogSms.CONTENT_URI_VIEW_ALL_THREAD));
        ListView list = activity.findViewById(android.R.id.list);
        // Position 2 is B's thread; the entry sends the insert action with B under "number".
        contextItem(list, 2, mContext.getString(R.string.contextmenu_block_sms_add_to_blacklist));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.oppo.blacklist.action.INSERT_BLACKLSIT", add.getAction());
        assertEquals(B, add.getStringExtra("number"));
        // The blacklist screen opens its add dialog prefilled from that extra; checking SMS and
        // confirming saves B as the first row.
        BlockBlacklistMainActivity blacklist = start(BlockBlacklistMainActivity.class, add);
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id_block_sms_checkbox)).setChecked(true);
        confirm();
        assertEquals(B, text(((ListView) blacklist.findViewById(android.R.id.list)).getChildAt(1), R.id.oppo_item_name));

        // Deleting A's thread removes every message from A, leaving B's row and position 0.
        contextItem(list, 1, mContext.getString(R.string.contextmenu_block_sms_delete));
        confirm();
        assertEquals(0, count(FirewallLogSms.CONTENT_URI, "address=?", A));
        assertEquals(2, list.getCount());

        ((ViewGroup) activity.findViewById(R.id.short_cut_button)).getChildAt(0).performClick();
        confirm();
        assertEquals(0, count(FirewallLogSms.CONTENT_URI, null));
        // Delete-all empties the log; only the child at position 0 remains.
        assertEquals(1, list.getCount());

        // The reset means `getLatestDialog` reports only dialogs shown after it; with an empty
        // log, delete-all shows none.
        ShadowDialog.reset();
        ((ViewGroup) activity.findViewById(R.id.short_cut_button)).getChildAt(0).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherFormOpensDeletesOneAndAfterDeleteAllStaysOnALiveCursor() {
        // Built without an intent; here the thread rows start at child 0.
        SmsBlockLogActivity activity = Robolectric.buildActivity(SmsBlockLogActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertThreads(list, 0);
        contextItem(list, 1, mContext.getString(R.string.contextmenu_block_sms_delete));
        confirm();
        // Deleting position 1 removes B's thread, leaving only A at position 0.
        assertEquals(0, count(FirewallLogSms.CONTENT_URI, "address=?", B));
        assertEquals(1, list.getCount());
        assertTapOpensThread(activity, list, 0);

        ((ViewGroup) activity.findViewById(R.id.short_cut_button)).getChildAt(0).performClick();
        confirm();
        assertEquals(0, list.getCount());
        // After delete-all the adapter still holds an open cursor, so a message inserted later
        // shows after idling.
        assertFalse(((CursorAdapter) list.getAdapter()).getCursor().isClosed());
        sms(B, "again", 4000L, 0);
        idle();
        assertEquals(1, list.getCount());
    }

    @Test
    public void deleteAllOffersNoDialogUntilTheListIsLoaded() {
        // Both screens: before their query returns, delete-all shows no dialog, and the same holds
        // after a restart while the new query is pending; only after idling does it show one.
        for (Class<? extends Activity> cls : Arrays.asList(SmsBlockLogActivity.class, BlockSmsMainActivity.class)) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(cls).create().start().resume();
            View deleteAll = ((ViewGroup) page.get().findViewById(R.id.short_cut_button)).getChildAt(0);
            ShadowDialog.reset();
            deleteAll.performClick();
            assertNull(ShadowDialog.getLatestDialog());
            idle();
            // back on the page while the new query is still pending
            page.pause().stop().restart().start().resume();
            deleteAll.performClick();
            assertNull(ShadowDialog.getLatestDialog());
            idle();
            deleteAll.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void threadDeletesOneAndRecoversOneIntoTheInboxThenCloses() {
        ViewSmsBlockThreadActivity activity = start(ViewSmsBlockThreadActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.withAppendedPath(FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD, A)));
        assertEquals("Beijing (China Mobile)", text(activity.getWindow().getDecorView(), R.id.name_or_address));
        ListView list = activity.findViewById(android.R.id.list);
        // Row 0 is A's newest message.
        assertEquals("win a prize", text(list.getChildAt(0), R.id.text_view));

        // Recovering copies the message into the inbox with its address, body and date and
        // `read=1`, then removes it from the blocked log; A's older message keeps the screen open.
        contextItem(list, 0, mContext.getString(R.string.oppo_menu_recover_to_sms));
        assertEquals(1, count(Telephony.Sms.Inbox.CONTENT_URI, null));
        assertEquals(1, count(Telephony.Sms.Inbox.CONTENT_URI, "address=? AND body='win a prize' AND date=3000 AND read=1", A));
        assertEquals(1, count(FirewallLogSms.CONTENT_URI, "address=?", A));
        assertFalse(activity.isFinishing());

        contextItem(list, 0, mContext.getString(R.string.oppo_menu_delete));
        // Deleting the last message of the thread empties it and closes the screen.
        assertEquals(0, count(FirewallLogSms.CONTENT_URI, "address=?", A));
        assertTrue(activity.isFinishing());
    }
}
