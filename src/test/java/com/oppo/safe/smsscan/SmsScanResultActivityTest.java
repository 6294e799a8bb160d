/*
 * A Robolectric test seeds the blacklist, the SMS keyword table and the SMS inbox through content
 * providers, then drives SmsScanResultActivity. The list stays empty until the shortcut indicator
 * child with id 0 is tapped. After that tap it holds only the inbox messages matched by the type-1
 * blacklist number or by a keyword, newest first. The scan writes nothing to the firewall SMS log.
 * A second tap leaves the same two entries instead of adding copies.
 */
package com.oppo.safe.smsscan;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safe.block.detect.MsgEntity;
import com.oppo.safeconstants.block.BlacklistConstDefine;
import com.oppo.widget.OppoShortCutIndicators;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsScanResultActivityTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Host.prepare();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Takes alternating key and value arguments and stores each value as String.valueOf, so
     * numbers such as date go in as text; an odd argument count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        mResolver.insert(uri, values);
    }

    /**
     * Inserts an unread inbox message; the dates 4 down to 1 below fix the order in which matches
     * are listed.
     */
    private void inbox(String address, String body, long date) {
        insert(Uri.parse("content://sms/inbox"), "address", address, "body", body, "date", date, "read", 0);
    }

    @Test
    public void startListsTheInboxMessagesTheBlacklistOrAKeywordWouldBlock() {
        // The two blacklist entries differ only in type, and only the type-1 number's message is
        // listed below.
        insert(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, "number", "10086", "type", 1);
        insert(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, "number", "10010", "type", 2);
        // The keyword matches inside the body of a sender who is not on the blacklist.
        insert(BlacklistConstDefine.FirewallSmsKeywordTable.CONTENT_URI, "key", "lottery");
        inbox("10086", "your bill", 4);
        inbox("10010", "calls only on the list", 3);
        inbox("13900000000", "you won the lottery", 2);
        inbox("13800000000", "see you at eight", 1);

        SmsScanResultActivity activity = Robolectric.buildActivity(SmsScanResultActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Opening the screen scans nothing.
        assertEquals(0, list.getAdapter().getCount());
        OppoShortCutIndicators indicators = (OppoShortCutIndicators) activity.findViewById(R.id.short_cut_button);
        indicators.findViewById(0).performClick();

        // Two of the four messages match: 10086 by number and the lottery text by keyword; the
        // 10010 message and the plain message are left out.
        assertEquals(2, list.getAdapter().getCount());
        // The date-4 message is listed before the date-2 one.
        assertEquals("10086", ((MsgEntity) list.getAdapter().getItem(0)).getPhoneNumber());
        assertEquals("you won the lottery", ((MsgEntity) list.getAdapter().getItem(1)).body);
        TextView address = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.address);
        assertEquals("13900000000", address.getText().toString());
        // The scan only lists messages and logs none of them.
        Cursor logged = mResolver.query(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, null, null, null, null);
        assertEquals(0, logged.getCount());
        logged.close();

        // Scanning again replaces the list, so the count stays at two.
        indicators.findViewById(0).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }
}
