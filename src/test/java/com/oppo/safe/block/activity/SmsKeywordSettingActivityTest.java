/*
 * Drives the SMS keyword screen end to end, with keywords added through its input dialog or
 * inserted straight into the keyword provider, and checks both the provider and the list. The two
 * buttons under R.id.short_cut_button change role with the mode. On the normal screen child 0
 * opens the add dialog and child 1 starts marking; on the marking screen child 0 deletes the
 * checked rows. Marking mode is a fresh activity started with the mark_multi extra, so the test
 * builds a second activity from the captured intent.
 */
package com.oppo.safe.block.activity;

import static com.oppo.safe.block.activity.LogFixtures.confirm;
import static com.oppo.safe.block.activity.LogFixtures.contextItem;
import static com.oppo.safe.block.activity.LogFixtures.count;
import static com.oppo.safe.block.activity.LogFixtures.idle;
import static com.oppo.safe.block.activity.LogFixtures.resolver;
import static com.oppo.safe.block.activity.LogFixtures.tap;
import static com.oppo.safe.block.activity.LogFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safeconstants.block.BlacklistConstDefine.FirewallSmsKeywordTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsKeywordSettingActivityTest {

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static void keyword(String key) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        // Type 2 matches what the add dialog stores, as the first test's count shows.
        values.put("type", 2);
        resolver().insert(FirewallSmsKeywordTable.CONTENT_URI, values);
    }

    private static View indicator(SmsKeywordSettingActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.short_cut_button)).getChildAt(index);
    }

    private static void add(SmsKeywordSettingActivity activity, String text) {
        indicator(activity, 0).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text)).setText(text);
        confirm();
    }

    @Test
    public void addsAKeywordButNotAnEmptyEntryAndDeletesByTheContextMenu() {
        SmsKeywordSettingActivity activity = Robolectric.buildActivity(SmsKeywordSettingActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // With no keywords stored, the mark button starts out disabled.
        assertFalse(indicator(activity, 1).isEnabled());
        add(activity, " loan ");
        // The surrounding spaces are trimmed before storing, so " loan " is saved as loan with
        // type 2.
        assertEquals(1, count(FirewallSmsKeywordTable.CONTENT_URI, "key='loan' AND type=2"));
        assertEquals("loan", text(list.getChildAt(0), R.id.key_word));
        assertTrue(indicator(activity, 1).isEnabled());
        add(activity, "   ");
        // A whitespace-only entry stores nothing, so the total stays at 1.
        assertEquals(1, count(FirewallSmsKeywordTable.CONTENT_URI, null));

        contextItem(list, 0, mContext.getString(R.string.oppo_menu_delete));
        // Delete asks again, so a second confirmation is needed before the row goes.
        confirm();
        assertEquals(0, count(FirewallSmsKeywordTable.CONTENT_URI, null));
        assertEquals(0, list.getCount());
    }

    @Test
    public void markModeCountsTheCheckedAndDeletesTheMarked() {
        keyword("loan");
        keyword("prize");
        keyword("invoice");
        SmsKeywordSettingActivity normal = Robolectric.buildActivity(SmsKeywordSettingActivity.class).setup().get();
        indicator(normal, 1).performClick();
        // Robolectric records the started intent without launching it.
        Intent restart = shadowOf(normal).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("mark_multi", false));

        SmsKeywordSettingActivity marking = Robolectric.buildActivity(SmsKeywordSettingActivity.class, restart)
                .setup().get();
        TextView marked = marking.findViewById(R.id.marked_count);
        ListView list = marking.findViewById(R.id.list);
        // The label reads checked over total.
        assertEquals("0/3", marked.getText().toString());
        // With nothing checked, delete is disabled.
        assertFalse(indicator(marking, 0).isEnabled());
        tap(list, 0);
        tap(list, 2);
        assertEquals("2/3", marked.getText().toString());
        assertTrue(indicator(marking, 0).isEnabled());

        indicator(marking, 0).performClick();
        confirm();
        // A second drain lets work posted during the first one finish.
        idle();
        // Deleting positions 0 and 2 leaves only prize, the keyword the list shows in the middle.
        assertEquals(1, count(FirewallSmsKeywordTable.CONTENT_URI, "key='prize'"));
        assertEquals(1, count(FirewallSmsKeywordTable.CONTENT_URI, null));
        // After the delete the checks are cleared and the total falls to 1, giving 0/1 and a
        // disabled delete button.
        assertEquals("0/1", marked.getText().toString());
        assertFalse(indicator(marking, 0).isEnabled());
    }
}
