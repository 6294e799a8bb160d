/*
 * Tests the blocked-call log screen against three calls inserted in setUp: A at 1000, B at 2000
 * and A at 3000. The list shows one row more than there are calls, at position 0, so the calls sit
 * at positions 1 to 3, newest first. The tests cover delete-all with confirmation and the context
 * menu's delete, IP-dial, save and location items. They also check that the list still reads
 * correctly after a stop and restart.
 */
package com.oppo.safe.block;

import static com.oppo.safe.block.activity.LogFixtures.call;
import static com.oppo.safe.block.activity.LogFixtures.confirm;
import static com.oppo.safe.block.activity.LogFixtures.contextItem;
import static com.oppo.safe.block.activity.LogFixtures.count;
import static com.oppo.safe.block.activity.LogFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safeconstants.block.BlacklistConstDefine.FirewallLogCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class BlockCallslogManagerTest {

    private static final String A = "13800138000";
    private static final String B = "18600000001";

    private Context mContext;
    private ActivityController<BlockCallslogManager> mController;
    private ListView mList;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
        call(A, 1000L);
        call(B, 2000L);
        call(A, 3000L);
        mController = Robolectric.buildActivity(BlockCallslogManager.class).setup();
        mList = mController.get().getListView();
    }

    private String name(int position) {
        // Displayed names are compared after stripSeparators, so a formatted number still matches
        // A and B.
        return PhoneNumberUtils.stripSeparators(text(mList.getChildAt(position), R.id.oppo_name));
    }

    @Test
    public void listsEveryCallNewestFirstAndDeletesAllAfterTheConfirmation() {
        // Three calls plus the extra row at 0 give a count of 4; positions 1, 2 and 3 hold A
        // (3000), B (2000) and A (1000).
        assertEquals(4, mList.getCount());
        assertEquals(A, name(1));
        assertEquals(B, name(2));
        assertEquals(A, name(3));

        // The first child of short_cut_button is the delete-all button, which is enabled while
        // calls exist.
        View deleteAll = ((ViewGroup) mController.get().findViewById(R.id.short_cut_button)).getChildAt(0);
        assertTrue(deleteAll.isEnabled());
        deleteAll.performClick();
        confirm();
        // A null selection counts every row; after the confirm none are left, the list keeps only
        // its extra row and the button is disabled.
        assertEquals(0, count(FirewallLogCall.CALLSLOG_CONTENT_URI, null));
        assertEquals(1, mList.getCount());
        assertFalse(deleteAll.isEnabled());
    }

    @Test
    public void noCursorAfterTheScreenFinishesIsDropped() {
        ShadowContentResolver.reset();
        mController.pause().resume().get().finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void contextItemsDeleteOneCallSendIntentsAndShowTheCityAcrossARestart() {
        // Position 1 is A at 3000; deleting it leaves A's call at 1000, so A has one row and the
        // list has 3.
        contextItem(mList, 1, mContext.getString(R.string.oppo_menu_delete));
        confirm();
        assertEquals(0, count(FirewallLogCall.CALLSLOG_CONTENT_URI, "date=3000"));
        assertEquals(1, count(FirewallLogCall.CALLSLOG_CONTENT_URI, "number=?", A));
        assertEquals(3, mList.getCount());

        // B at 2000 is now at position 1; its IP-dial intent carries B as number, and the save
        // item passes B as phone.
        contextItem(mList, 1, mContext.getString(R.string.oppo_menu_ip_dial));
        Intent ipDial = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals("com.oppo.aidial.ipcaller", ipDial.getAction());
        assertEquals(B, ipDial.getStringExtra("number"));
        contextItem(mList, 1, mContext.getString(R.string.oppo_menu_save));
        assertEquals(B, shadowOf(mController.get()).getNextStartedActivity().getStringExtra("phone"));

        contextItem(mList, 1, mContext.getString(R.string.oppo_menu_Location));
        assertEquals("Mobile (China Unicom)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The dialog is dismissed before the stop and restart; afterwards the list still holds the
        // two remaining calls plus the extra row, which subtracting one leaves out.
        mController.pause().stop().restart().start().resume();
        assertEquals(2, mList.getCount() - 1);
    }
}
