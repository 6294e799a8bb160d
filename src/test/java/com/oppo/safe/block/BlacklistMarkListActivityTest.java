/*
 * Tests the screen for marking and deleting blacklist entries. It covers the marked/total counter,
 * when the delete button is enabled, both answers to the confirm dialog, and the screen finishing
 * once nothing is left. Rows are inserted through the resolver before the activity is built. The
 * main looper is idled after every step whose result arrives through a posted reply.
 */
package com.oppo.safe.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.PostingAsyncQueryHandler;
import com.oppo.safe.R;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * With this shadow, the screen's async query and delete replies are queued on the main looper, so
 * each check comes after idle().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingAsyncQueryHandler.class)
public class BlacklistMarkListActivityTest {

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void list(String number) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("type", 3);
        mContext.getContentResolver().insert(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values);
    }

    private void clickDelete(BlacklistMarkListActivity activity) {
        // The delete button is the child with id 0 inside the short_cut_button container; idling
        // afterwards lets any posted reply arrive.
        activity.findViewById(R.id.short_cut_button).findViewById(0).performClick();
        idle();
    }

    private String numbers() {
        // Rows are ordered by _id, so numbers come back in insertion order, separated by spaces,
        // and as an empty string when the table is empty.
        Cursor c = mContext.getContentResolver().query(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
                new String[] { "number" }, null, null, "_id");
        StringBuilder numbers = new StringBuilder();
        while (c.moveToNext()) {
            numbers.append(numbers.length() == 0 ? "" : " ").append(c.getString(0));
        }
        c.close();
        return numbers.toString();
    }

    @Test
    public void deleteMarkedRemovesExactlyTheTickedRowsAndClosesWhenEmpty() {
        list("1001");
        list("1002");
        list("1003");
        BlacklistMarkListActivity activity = Robolectric.buildActivity(BlacklistMarkListActivity.class).setup().get();
        idle();
        ListView list = activity.getListView();
        TextView count = (TextView) activity.findViewById(R.id.marked_count);
        // The counter shows marked/total: three rows, none marked yet.
        assertEquals("0/3", count.getText().toString());
        // Ticks positions 0 and 2, the rows for 1001 and 1003, so only 1002 should survive the
        // delete.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("2/3", count.getText().toString());
        clickDelete(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1002", numbers());
        // After the delete the marks are cleared and one row remains, so the counter reads 0/1 and
        // the screen stays open.
        assertEquals("0/1", count.getText().toString());
        assertFalse(activity.isFinishing());

        // Marking all gives 1/1; deleting that last row leaves the table empty, and the screen
        // finishes itself.
        activity.findViewById(R.id.mark_all).performClick();
        assertEquals("1/1", count.getText().toString());
        clickDelete(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", numbers());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCursorAfterTheScreenFinishesIsDropped() {
        ActivityController<BlacklistMarkListActivity> controller = Robolectric.buildActivity(BlacklistMarkListActivity.class).setup();
        // reset() clears the resolver's static state, including its registered providers, so the
        // requery on resume and the work around finish run with no provider to answer. The test
        // passes if that sequence completes without an exception.
        ShadowContentResolver.reset();
        BlacklistMarkListActivity activity = controller.pause().resume().get();
        activity.finish();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksOnlyWithRowsMarkedAndCancelKeepsThem() {
        list("1001");
        list("1002");
        BlacklistMarkListActivity activity = Robolectric.buildActivity(BlacklistMarkListActivity.class).setup().get();
        idle();
        assertEquals(activity.getString(R.string.oppo_blacklist), activity.getTitle().toString());
        View delete = activity.findViewById(R.id.short_cut_button).findViewById(0);
        // With nothing marked, the delete button is disabled and clicking it shows no dialog.
        assertFalse(delete.isEnabled());
        clickDelete(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.mark_all).performClick();
        // mark_none undoes mark_all, bringing the counter back to 0/2.
        activity.findViewById(R.id.mark_none).performClick();
        assertEquals("0/2", ((TextView) activity.findViewById(R.id.marked_count)).getText().toString());
        // A null view is passed, so the row is marked by position 1 alone.
        activity.getListView().performItemClick(null, 1, 0);
        assertTrue(delete.isEnabled());
        clickDelete(activity);
        // Cancelling keeps both rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1001 1002", numbers());
    }
}
