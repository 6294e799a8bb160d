/*
 * The two count methods back getBlockNotifyDescribe. The two mark methods flip the unread flag for
 * one sender, so those counts drop. All of them work on the shared log URIs, and the counts go
 * through one private helper that counts the rows matching a fixed where clause.
 */
package com.oppo.safe.block.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.safe.R;
import com.oppo.safeconstants.block.BlacklistConstDefine;

/**
 * Unread counts of the blocked-call and blocked-SMS logs and their mark-as-read. Unread is what
 * the detectors write: a blocked call has new=0, a blocked SMS read=0.
 */
public class BlockUtils {
    private static final String TAG = "BlockUtils";

    public static int getAllUnReadBlockCallCount(ContentResolver resolver) {
        return count(resolver, BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, "new=0");
    }

    public static int getAllUnReadBlockSmsCount(ContentResolver resolver) {
        return count(resolver, BlacklistConstDefine.FirewallLogSms.CONTENT_URI, "read=0");
    }

    /**
     * Sets new=1 only on this number's unread calls; the new=0 term keeps already-read rows out of
     * the update. The number must match the stored value exactly.
     */
    public static void markCallBlockAsRead(ContentResolver resolver, String number) {
        ContentValues values = new ContentValues(1);
        values.put("new", 1);
        resolver.update(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, values,
                "number=? AND new=0", new String[] { number });
    }

    /**
     * Same as for calls, except that SMS rows key the sender by address and the flag is read.
     */
    public static void markSmsBlockAsReaded(ContentResolver resolver, String number) {
        ContentValues values = new ContentValues(1);
        values.put("read", 1);
        resolver.update(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, values,
                "address=? AND read=0", new String[] { number });
    }

    /**
     * The text of the block notification: the unread blocked calls, the unread blocked messages,
     * or both.
     */
    public static String getBlockNotifyDescribe(Context context) {
        Resources res = context.getResources();
        int calls = getAllUnReadBlockCallCount(context.getContentResolver());
        int sms = getAllUnReadBlockSmsCount(context.getContentResolver());
        // When both counts are above zero, the call text is joined with the SMS append text. With
        // no unread calls the SMS plural is returned even when sms is 0, so 0 calls and 0 messages
        // still give the SMS text for quantity 0.
        if (calls > 0 && sms > 0) {
            return res.getQuantityString(R.plurals.title_block_phone, calls, calls)
                    + res.getQuantityString(R.plurals.title_block_sms_append, sms, sms);
        } else if (calls > 0) {
            return res.getQuantityString(R.plurals.title_block_phone, calls, calls);
        }
        return res.getQuantityString(R.plurals.title_block_sms, sms, sms);
    }

    private static int count(ContentResolver resolver, Uri uri, String where) {
        int count = 0;
        Cursor cursor = resolver.query(uri, new String[] { "_id" }, where, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
