/*
 * Checks the helpers that count and mark blocked calls and messages, and the notification text
 * built from those counts. Calls and messages live in separate log tables. An unread call has new
 * set to 0, an unread message has read set to 0, and marking as read covers every row of one
 * number.
 */
package com.oppo.safe.block.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.oppo.safe.Host;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlockUtilsTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    private void call(String number, int isNew) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("new", isNew);
        mResolver.insert(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, values);
    }

    private void sms(String address, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("read", read);
        mResolver.insert(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, values);
    }

    @Test
    public void countsUnreadAndMarksOneNumberRead() {
        call("10086", 0);
        call("10086", 0);
        call("10010", 0);
        call("10000", 1);
        sms("10086", 0);
        sms("10010", 1);
        // Three calls have new 0, two from 10086 and one from 10010; the 10000 call has new 1 and
        // is not counted.
        assertEquals(3, BlockUtils.getAllUnReadBlockCallCount(mResolver));
        assertEquals(1, BlockUtils.getAllUnReadBlockSmsCount(mResolver));
        // Each part of the text is singular or plural by its own count.
        assertEquals("3 blocked calls, 1 blocked message", BlockUtils.getBlockNotifyDescribe(mContext));

        // Both 10086 calls are marked, leaving only the 10010 call unread.
        BlockUtils.markCallBlockAsRead(mResolver, "10086");
        assertEquals(1, BlockUtils.getAllUnReadBlockCallCount(mResolver));
        BlockUtils.markSmsBlockAsReaded(mResolver, "10086");
        assertEquals(0, BlockUtils.getAllUnReadBlockSmsCount(mResolver));
        // A part whose count is 0 is left out, so only the call part remains.
        assertEquals("1 blocked call", BlockUtils.getBlockNotifyDescribe(mContext));

        BlockUtils.markCallBlockAsRead(mResolver, "10010");
        // The 10000 call was already read, but its message is counted on its own.
        sms("10000", 0);
        assertEquals("1 blocked message", BlockUtils.getBlockNotifyDescribe(mContext));
    }
}
