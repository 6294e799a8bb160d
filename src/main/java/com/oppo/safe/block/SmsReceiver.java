/*
 * Specializes the shared receiver for SMS by supplying the switch key and an SmsBlocker; the
 * receive flow itself stays in AbstractPhoneMsgReceiver.
 */
package com.oppo.safe.block;

import android.content.Context;

/*
 * 短信拦截
 */
public class SmsReceiver extends AbstractPhoneMsgReceiver {

    private static final String TAG = "Safe.SmsReceiver";

    private static final boolean DBG = true;

    /**
     * Config key shared with SmsBlacklist and SmsBlocker.
     */
    public String getCurrentBlacklistName() {
        return "smsblacklist_switch";
    }

    protected Blocker createBlocker(Context context) {
        return new SmsBlocker(context);
    }

}
