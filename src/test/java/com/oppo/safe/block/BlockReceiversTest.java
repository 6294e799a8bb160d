/*
 * Tests the receivers that decide blocking. Incoming-call and SMS_RECEIVED intents are sent as
 * ordered broadcasts, and a final receiver reads the result code the app's receivers leave: 1
 * means blocked and 0 means let through. Tests seed the blacklist, the keyword table and the
 * config switches, then check the code, the rows written to the call and SMS logs, and whether
 * notification 888 was posted. list and value are static and package-visible so BlockScreensTest
 * can read the same config rows.
 */
package com.oppo.safe.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.oppo.safe.Host;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BlockReceiversTest {

    private Context mContext;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
        mNotifications = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static void list(Context context, String number, int type) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("type", type);
        context.getContentResolver().insert(BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI, values);
    }

    /**
     * Reads the integer value of the config row with that name; the row must exist, because the
     * first row is read without checking moveToFirst.
     */
    static int value(Context context, String name) {
        Cursor c = context.getContentResolver().query(BlacklistConstDefine.Config.CONFIG_CONTENT_URI,
                new String[] { "value" }, "name=?", new String[] { name }, null);
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }

    private int rows(android.net.Uri uri, String where) {
        Cursor c = mContext.getContentResolver().query(uri, null, where, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Sends the intent as an ordered broadcast and gives the result code it ends with. */
    private int send(Intent intent) {
        // An array lets the anonymous receiver write the code; -1 is both the initial result code
        // and the value returned if the final receiver never runs.
        final int[] code = { -1 };
        // The extra result receiver runs after every other receiver of the ordered broadcast, so
        // getResultCode gives the code the last of them set.
        mContext.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                code[0] = getResultCode();
            }
        }, null, -1, null, null);
        // Ordered broadcasts are delivered on the main looper; without idling, code[0] would still
        // be -1.
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    private int call(String number) {
        Intent intent = new Intent("oppo.intent.action.BLOCK_INCOMING_CALL");
        // With null, no PHONE_NUMBER extra is put, and the call-rule test expects such a call to
        // pass.
        if (number != null) {
            intent.putExtra("PHONE_NUMBER", number);
        }
        return send(intent);
    }

    /** An SMS-DELIVER PDU (3GPP) from a national number, its body in UCS-2. */
    private int sms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        // The address length is the digit count, not the byte count.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with the second digit in the high nibble, and an odd
        // count pads the last high nibble with 0xF; for example, "10086" gives 0x01, 0x80, 0xF6.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0);
        pdu.write(0x08);
        pdu.writeBytes(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
        // UTF-16BE gives two bytes per character for these bodies, so "hello" writes a length byte
        // of 10 followed by its 10 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        intent.putExtra("format", "3gpp");
        return send(intent);
    }

    @Test
    public void callFromListedNumberIsBlockedLoggedAndNotified() {
        ConfigUtils.updateNotifySwitch(mContext, "phone_blacklist_switch", true);
        list(mContext, "10086", 2);
        list(mContext, "10087", 3);

        // A type 2 listing blocks the call, logs it as new=0 and posts notification 888.
        assertEquals(1, call("10086"));
        assertEquals(1, rows(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, "number='10086' AND new=0"));
        assertNotNull(mNotifications.getNotification(888));
        // A type 3 listing also blocks calls.
        assertEquals(1, call("10087"));

        assertEquals(0, call("10010"));
        ConfigUtils.updateNotifySwitch(mContext, "phone_blacklist_switch", false);
        // With the switch off, even a listed number passes, so the log still holds only the two
        // blocked calls.
        assertEquals(0, call("10086"));
        assertEquals(2, rows(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, null));
    }

    @Test
    public void callRulesSmsOnlyListingNoNumberAndNotifyOff() {
        ConfigUtils.updateNotifySwitch(mContext, "phone_blacklist_switch", true);
        ConfigUtils.updateNotifySwitch(mContext, "notify_block_sms_phone", false);
        list(mContext, "10086", 1);
        list(mContext, "10087", 2);

        // A type 1 listing blocks SMS only, so this call passes.
        assertEquals(0, call("10086"));
        assertEquals(0, call(null));
        assertEquals(1, call("10087"));
        assertEquals(1, rows(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, null));
        // The call from 10087 was blocked and logged, but with notify_block_sms_phone off no
        // notification is posted.
        assertNull(mNotifications.getNotification(888));
    }

    @Test
    public void smsFromListedNumberOrWithKeywordIsLoggedUnreadAndNotified() {
        ConfigUtils.updateNotifySwitch(mContext, "smsblacklist_switch", true);
        list(mContext, "10086", 1);
        list(mContext, "10087", 2);
        ContentValues keyword = new ContentValues();
        keyword.put("key", "lottery");
        mContext.getContentResolver().insert(BlacklistConstDefine.FirewallSmsKeywordTable.CONTENT_URI, keyword);

        assertEquals(1, sms("10086", "hello"));
        assertEquals(1, rows(BlacklistConstDefine.FirewallLogSms.CONTENT_URI,
                "address='10086' AND body='hello' AND read=0"));
        assertNotNull(mNotifications.getNotification(888));
        // A keyword in the body blocks a message even from an unlisted number.
        assertEquals(1, sms("13800000000", "you won the lottery"));

        // A type 2 listing does not block SMS.
        assertEquals(0, sms("10087", "hello"));
        assertEquals(0, sms("13800000001", "see you at noon"));
        assertEquals(2, rows(BlacklistConstDefine.FirewallLogSms.CONTENT_URI, null));

        ConfigUtils.updateNotifySwitch(mContext, "smsblacklist_switch", false);
        assertEquals(0, sms("10086", "hello"));
    }

    @Test
    public void restoreDefaultsTurnsBothSwitchesOff() {
        ConfigUtils.updateSwitchStatus(mContext, true);

        // A plain broadcast, not an ordered one; both switches, set on above, must read 0
        // afterwards.
        mContext.sendBroadcast(new Intent("android.intent.action.RESTORE_DEFAULT_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, value(mContext, "smsblacklist_switch"));
        assertEquals(0, value(mContext, "phone_blacklist_switch"));
    }
}
