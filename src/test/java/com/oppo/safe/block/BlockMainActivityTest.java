/*
 * Tests the blocking screen end to end under Robolectric. Each test first seeds the blocked-SMS
 * log, the blocked-call log and the blacklist through the content resolver. It then opens
 * BlockMainActivity as the "block" child of an OppoTabActivity, so dialogs, context menus and
 * activity results take the same path they take inside the tab group. Helpers read state back as
 * short strings: from views (which panel shows, which button is disabled, today's count line) and
 * from tables (column values joined by spaces). Every action is followed by idling the main
 * looper, because queries, observers, broadcasts and clicks finish there; open() must run after
 * seeding and before any helper that touches views.
 */
package com.oppo.safe.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.oppo.app.OppoTabActivity;
import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safe.widget.StartUpBlockInfoView;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlockMainActivityTest {

    /**
     * One day in milliseconds; rows dated two days back stay in the logs but fall outside today's
     * counts.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Context mContext;
    private ActivityController<OppoTabActivity> mTabsController;
    private OppoTabActivity mTabs;
    private BlockMainActivity mActivity;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        // Runs every task queued on the main looper, so loader queries, content-observer
        // callbacks, broadcasts and dialog clicks have finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the block tab as the main screen's tab host starts it: a child activity of the group. */
    private void open() {
        // setup() takes the group through create, start and resume, so the tab added next starts
        // as a resumed child.
        mTabsController = Robolectric.buildActivity(OppoTabActivity.class).setup();
        mTabs = mTabsController.get();
        OppoTabHost host = mTabs.getOppoTabHost();
        host.addTab(host.newOppoTabSpec("block").setIndicator("Block", null)
                .setContent(new Intent(mTabs, BlockMainActivity.class)));
        // The child is fetched by the tag given to the tab spec; the cast holds because the tab's
        // content intent names BlockMainActivity.
        mActivity = (BlockMainActivity) mTabs.getLocalActivityManager().getActivity("block");
        idle();
    }

    /** The result of the activity last started for one, delivered as the platform does: to the group, for its child. */
    private void result(int resultCode, Intent data) {
        // Precondition: the child must have started an activity for a result, otherwise started is
        // null.
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        // dispatchActivityResult is not public, so it is called by reflection on the group, with
        // "block" as the child's id and the request code the child used, so the result reaches the
        // child through its group.
        ReflectionHelpers.callInstanceMethod(Activity.class, mTabs, "dispatchActivityResult",
                from(String.class, "block"), from(int.class, started.requestCode), from(int.class, resultCode),
                from(Intent.class, data), from(ComponentCaller.class, null), from(String.class, "ACTIVITY_RESULT"));
        idle();
    }

    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // pairs alternates column name and value, and every value is stored as its string form,
        // e.g. a long date becomes its decimal text and read 0 becomes "0".
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        mContext.getContentResolver().insert(uri, values);
    }

    private void sms(String address, long time) {
        // Each seeded SMS is unread and carries the same time in both date columns, so only time
        // decides whether it counts as today.
        insert(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, "address", address, "body", "hi", "date", time,
                "firewall_log_time", time, "read", 0);
    }

    private void call(String number, long time) {
        insert(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, "number", number, "date", time, "new", 0);
    }

    private void list(String number, int type) {
        // The tests in this document expect type 1 to block SMS only, type 2 calls only and type 3
        // both.
        insert(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, "number", number, "type", type);
    }

    /** The rows of a table as "column value" joined by spaces, in insertion order. */
    private String rows(Uri uri, String column) {
        // Sorting by _id gives insertion order, so assertions can list rows in the order they were
        // seeded; an empty table gives the empty string.
        Cursor c = mContext.getContentResolver().query(uri, new String[] { column }, null, null, "_id");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(rows.length() == 0 ? "" : " ").append(c.getString(0));
        }
        c.close();
        return rows.toString();
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private ListView list(int panelId) {
        // Each panel holds its own list under android.R.id.list, so the panel id chooses which
        // list is returned.
        return (ListView) view(panelId).findViewById(android.R.id.list);
    }

    private String today() {
        return ((TextView) view(R.id.today_intercept)).getText().toString();
    }

    private void click(int buttonId) {
        view(buttonId).performClick();
        idle();
    }

    /** A quick horizontal swipe across the panels, as a finger makes it. */
    private void fling(float fromX, float toX) {
        View panels = view(R.id.panelswitch);
        long t = SystemClock.uptimeMillis();
        // Down, middle move and up, 10 ms apart, at y 100; for example, fling(250, 50) moves 200
        // px left in 20 ms, and the assertions expect this to switch panels.
        float[] xs = { fromX, (fromX + toX) / 2, toX };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 100, 0);
            panels.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Which panel shows and which button is lit (disabled), e.g. "sms sms". */
    private String shown() {
        String[] names = { "sms", "call", "black" };
        int[] panels = { R.id.view_block_sms_record, R.id.view_block_call_record, R.id.view_black_list };
        int[] buttons = { R.id.block_sms_log, R.id.block_call_log, R.id.black_list };
        String panel = "", button = "";
        for (int i = 0; i < 3; i++) {
            // Names are joined without separators, so "call call" means that only the call panel
            // shows and only its button is disabled; two visible panels would read "smscall".
            panel += view(panels[i]).getVisibility() == View.VISIBLE ? names[i] : "";
            button += view(buttons[i]).isEnabled() ? "" : names[i];
        }
        return panel + " " + button;
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the context menu of a list row and picks an entry. */
    private void contextMenu(ListView list, int position, int which) {
        // The context menu shows as the latest alert dialog, and the item at position which is
        // clicked in it.
        list.showContextMenuForChild(list.getChildAt(position));
        shadowOf(dialog()).clickOnItem(which);
        idle();
    }

    /** Opens the context menu of a list row and picks the entry of that title. */
    private void contextMenu(ListView list, int position, String title) {
        list.showContextMenuForChild(list.getChildAt(position));
        ListView items = dialog().getListView();
        // Matching by title keeps the test independent of the entry order; a title that matches
        // nothing clicks nothing.
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                shadowOf(dialog()).clickOnItem(i);
            }
        }
        idle();
    }

    /** Taps row 0 of a log panel and gives the intent it starts. */
    private Intent tapFirst(ListView log) {
        log.performItemClick(log.getChildAt(0), 0, 0);
        // Returns null if the tap started no activity.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private void deleteAll(int panelId) {
        // In the log panels, the shortcut bar's view with id 0 asks to delete every row; the
        // confirm dialog it opens is then accepted.
        view(panelId).findViewById(R.id.short_cut_button).findViewById(0).performClick();
        confirm();
    }

    @Test
    public void opensOnBlockedSmsWithTodaysCountsAndButtonsAndFlingsSwitchPanels() {
        long now = System.currentTimeMillis();
        sms("10086", now);
        sms("10087", now);
        // Two SMS and one call are dated now, and one of each is two days old.
        sms("10088", now - 2 * DAY);
        call("10010", now);
        call("10011", now - 2 * DAY);
        list("13800000000", 3);
        open();

        // Only rows dated today are counted: 2 SMS and 1 call.
        assertEquals(mContext.getString(R.string.today_block_info, "2", "1"), today());
        assertEquals("sms sms", shown());
        // The SMS log lists all three messages, the old one included.
        assertEquals(3, list(R.id.view_block_sms_record).getCount());
        // Only the shown panel is resumed, and only a resumed panel queries its list.
        assertEquals(1, list(R.id.view_black_list).getCount());

        click(R.id.black_list);
        assertEquals("black black", shown());
        // Row 0 of the blacklist is the add entry, so the count is the one listed number plus one;
        // the count of 1 above was that entry alone.
        assertEquals(2, list(R.id.view_black_list).getCount());
        click(R.id.block_call_log);
        assertEquals("call call", shown());
        assertEquals(2, list(R.id.view_block_call_record).getCount());

        // The panels run sms, call, black from left to right. A left swipe from call shows black,
        // and a further left swipe at the last panel stays there; two right swipes go back to sms.
        fling(250, 50);
        assertEquals("black black", shown());
        fling(250, 50);
        assertEquals("black black", shown());
        fling(50, 250);
        fling(50, 250);
        assertEquals("sms sms", shown());
    }

    @Test
    public void todaysCountsFollowWhatIsBlockedWhileTheTabShows() {
        // Turns blocking on so that the incoming-call broadcast below blocks the listed number.
        ConfigUtils.updateSwitchStatus(mContext, true);
        list("10010", 3);
        open();
        assertEquals(mContext.getString(R.string.no_block_info), today());
        // the phone asks whether to block an incoming call from a listed number
        mContext.sendOrderedBroadcast(new Intent("oppo.intent.action.BLOCK_INCOMING_CALL")
                .putExtra("PHONE_NUMBER", "10010"), null);
        idle();
        // The blocked call writes a call-log row, and the observed log turns that row into the
        // calls-only line with a count of 1.
        assertEquals(mContext.getString(R.string.today_block_call, 1), today());
        sms("10086", System.currentTimeMillis());
        idle();
        assertEquals(mContext.getString(R.string.today_block_info, "1", "1"), today());
        mContext.getContentResolver().delete(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, null, null);
        idle();
        // Emptying the call log drops the line back to the SMS-only form.
        assertEquals(mContext.getString(R.string.today_block_sms, 1), today());

        // Leaving the screen leaves no observer of the counts behind.
        mTabsController.pause().stop().destroy();
        idle();
        for (Uri uri : new Uri[] { BlacklistConstDefine.FirewallLogSms.CONTENT_URI,
                BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI }) {
            // Any observer whose class name starts with StartUpBlockInfoView's, whether that class
            // or a nested one, must be gone after destroy.
            for (ContentObserver observer : shadowOf(mContext.getContentResolver()).getContentObservers(uri)) {
                assertFalse(observer.getClass().getName().startsWith(StartUpBlockInfoView.class.getName()));
            }
        }
    }

    @Test
    public void blacklistPanelAddsEditsDeletesAndMarksInPlace() {
        ConfigUtils.updateSwitchStatus(mContext, true);
        list("13800000000", 1);
        open();
        click(R.id.black_list);
        ListView blacklist = list(R.id.view_black_list);
        Uri table = BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI;

        // typed
        blacklist.performItemClick(blacklist.getChildAt(0), 0, 0);
        // Row 0 is the add entry: it opens a chooser whose item 0 lets a number be typed and whose
        // item 1 picks one from the call log.
        shadowOf(dialog()).clickOnItem(0);
        ((TextView) dialog().findViewById(R.id.oppo_dialog_input_number_content)).setText("+8613900000000");
        ((CheckBox) dialog().findViewById(R.id.id_block_sms_checkbox)).setChecked(true);
        confirm();
        // The typed +86 prefix is not stored, and ticking only the SMS box lists the number.
        assertEquals("13800000000 13900000000", rows(table, "number"));

        // from the call-log picker, whose result comes back through the tab group
        blacklist.performItemClick(blacklist.getChildAt(0), 0, 0);
        shadowOf(dialog()).clickOnItem(1);
        // The picker's "number" extra, delivered through the group, fills the dialog's input.
        result(Activity.RESULT_OK, new Intent().putExtra("number", "10086"));
        assertEquals("10086",
                ((TextView) dialog().findViewById(R.id.oppo_dialog_input_number_content)).getText().toString());
        ((CheckBox) dialog().findViewById(R.id.id_block_phone_checkbox)).setChecked(true);
        confirm();
        assertEquals("13800000000 13900000000 10086", rows(table, "number"));
        // Ticking only the phone box gives type 2, shown in the third row.
        assertEquals("1 1 2", rows(table, "type"));
        // Three numbers plus the add entry.
        assertEquals(4, blacklist.getCount());

        // edit through the context menu of the activity
        contextMenu(blacklist, 1, 0);
        ((TextView) dialog().findViewById(R.id.oppo_dialog_input_number_content)).setText("13700000000");
        // Position 1 holds the first listed number, so the edit replaces 13800000000.
        confirm();
        assertEquals(mContext.getString(R.string.update_blacklist_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13700000000 13900000000 10086", rows(table, "number"));

        // delete, confirmed in the managed dialog the panel asks the activity for
        contextMenu(blacklist, 2, 1);
        // Binding row 3 while the delete confirm shows must not change its target: the number at
        // row 2, 13900000000, is the one removed.
        blacklist.getAdapter().getView(3, null, blacklist); // another row bound while the dialog shows
        confirm();
        assertEquals("13700000000 10086", rows(table, "number"));

        // In the blacklist panel, the same shortcut view opens the mark list instead of deleting.
        view(R.id.view_black_list).findViewById(R.id.short_cut_button).findViewById(0).performClick();
        assertEquals(BlacklistMarkListActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsPanelOpensAThreadDeletesOneAndAll() {
        long now = System.currentTimeMillis();
        sms("10086", now - 3000);
        sms("10087", now - 2000);
        // Row 0 is the newest message, from 10086, whose other message is the oldest.
        sms("10086", now - 1000);
        open();
        ListView log = list(R.id.view_block_sms_record);
        Uri table = BlacklistConstDefine.FirewallLogSms.CONTENT_URI;

        // Tapping row 0 opens the whole 10086 thread and marks both of its messages read, leaving
        // only the 10087 one unread, hence "1 0 1".
        Intent thread = tapFirst(log);
        assertEquals(Intent.ACTION_VIEW, thread.getAction());
        assertEquals(Uri.withAppendedPath(BlacklistConstDefine.FirewallLogSms.CONTENT_URI_VIEW_SINGLE_THREAD, "10086"),
                thread.getData());
        assertEquals("1 0 1", rows(table, "read"));

        // Deleting row 0 removes every message from 10086, so one row remains.
        contextMenu(log, 0, mContext.getString(R.string.contextmenu_block_sms_delete));
        confirm();
        assertEquals("10087", rows(table, "address"));
        assertEquals(1, log.getCount());

        deleteAll(R.id.view_block_sms_record);
        assertEquals("", rows(table, "address"));
        assertEquals(0, log.getCount());
    }

    @Test
    public void callPanelOpensAThreadDeletesOneAndAllAndSetsTheMenu() {
        long now = System.currentTimeMillis();
        call("10086", now - 3000);
        call("10087", now - 2000);
        call("10086", now - 1000);
        open();
        click(R.id.block_call_log);
        ListView log = list(R.id.view_block_call_record);
        Uri table = BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI;

        Intent thread = tapFirst(log);
        assertEquals(Intent.ACTION_VIEW, thread.getAction());
        assertEquals(Uri.withAppendedPath(BlacklistConstDefine.FirewallLogCall.CONTENT_URI_FILTER_BY_NUMBER, "10086"),
                thread.getData());
        // Opening the 10086 calls clears new on both of its rows.
        assertEquals("1 0 1", rows(table, "new"));

        contextMenu(log, 0, mContext.getString(R.string.oppo_menu_send_msg));
        // The send-message entry starts an sms: URI for the row's number.
        assertEquals(Uri.parse("sms:10086"), shadowOf(mActivity).getNextStartedActivity().getData());
        contextMenu(log, 0, mContext.getString(R.string.oppo_menu_delete));
        confirm();
        assertEquals("10087", rows(table, "number"));
        assertEquals(1, log.getCount());

        // The options menu is the activity's: the shown panel sets it.
        Menu menu = new MenuBuilder(mActivity);
        MenuItem item = menu.add(0, 1, 0, "item");
        // onPreparePanel is called directly with a fresh menu; the shown call panel enables the
        // item while the log has rows.
        mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(item.isEnabled());

        deleteAll(R.id.view_block_call_record);
        assertEquals("", rows(table, "number"));
        assertEquals(0, log.getCount());
        // The same call disables the item once the call log is empty.
        mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(item.isEnabled());
    }
}
