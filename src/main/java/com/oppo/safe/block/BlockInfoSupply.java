/*
 * Both counters share countToday, which turns the current local day into a half-open range of
 * epoch milliseconds and counts the rows of one log whose time column falls inside it. Only the
 * log URI and the column differ between the two public methods.
 */
package com.oppo.safe.block;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.safeconstants.block.BlacklistConstDefine;

import java.util.Calendar;

/**
 * Today's counts of the two blocked logs: the rows logged since local midnight. A blocked SMS is
 * counted by the time it was blocked (firewall_log_time; its date is the sender's), a blocked call
 * by its date.
 */
public class BlockInfoSupply {

    private static final String TAG = "BlockInfoSupply";

    private Context mContext;

    public BlockInfoSupply(Context context) {
        mContext = context;
    }

    public int getTodayBlockSmsSum() {
        return countToday(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, "firewall_log_time");
    }

    public int getTodayBlockCallSum() {
        return countToday(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, "date");
    }

    /**
     * Returns 0 when the provider gives no cursor. Only _id is projected because just the row
     * count is used.
     */
    private int countToday(Uri uri, String timeColumn) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        // Adding a calendar day, not a fixed 86,400,000 ms, keeps the end at the next midnight
        // across month ends and daylight-saving changes. For example, called at 15:30 the range is
        // today's 00:00 up to tomorrow's 00:00, so a row stamped exactly at tomorrow's midnight is
        // not counted.
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long end = midnight.getTimeInMillis();
        int count = 0;
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] { "_id" },
                timeColumn + " >= ? AND " + timeColumn + " < ?",
                new String[] { String.valueOf(start), String.valueOf(end) }, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
