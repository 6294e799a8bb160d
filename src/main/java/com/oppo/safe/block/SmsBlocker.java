/*
 * isBlockOpened reads the switch from the config on each call. createDetector turns the
 * SMS_RECEIVED intent into a single MsgEntity and hands it to DetectorBuilder, so a multipart
 * message is judged as a whole.
 */
package com.oppo.safe.block;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safe.block.detect.Detector;
import com.oppo.safe.block.detect.DetectorBuilder;
import com.oppo.safe.block.detect.MsgEntity;

/**
 * SMS blocker switched on by the same "smsblacklist_switch" config row that SmsBlacklist writes.
 */
public class SmsBlocker implements Blocker {

    private static final String TAG = "SmsBlocker";

    private final static boolean DEBUG = true;

    private final Context mContext;

    public SmsBlocker(Context context) {
        mContext = context;
    }

    /**
     * Uses the context passed to this call, not the one given to the constructor, for the lookup
     * with the switch key.
     */
    public boolean isBlockOpened(Context context) {
        return ConfigUtils.getStatus(context, "smsblacklist_switch");
    }

    /**
     * Wraps the message of the SMS_RECEIVED intent: the sender and time of its first part and the
     * bodies of all its parts. An intent without parts gives a message without a number, which
     * the detectors pass.
     */
    public Detector createDetector(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        MsgEntity msgEntity;
        // Null or empty covers an intent that carries no parts, so no part is dereferenced below.
        if (messages == null || messages.length == 0) {
            msgEntity = MsgEntity.creareMsgEntity(null, null, null, 0);
        } else {
            // Parts come in order from getMessagesFromIntent, so concatenating them rebuilds the
            // long message. For example, parts "Hel" and "lo" give "Hello".
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : messages) {
                body.append(message.getMessageBody());
            }
            msgEntity = MsgEntity.creareMsgEntity(messages[0].getOriginatingAddress(),
                    body.toString(), messages[0].getPseudoSubject(),
                    messages[0].getTimestampMillis());
        }
        return DetectorBuilder.buildMsgDetector(context, msgEntity);
    }

}
