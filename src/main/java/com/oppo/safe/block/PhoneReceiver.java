/*
 * Plugs call blocking into the shared receiver base by supplying the switch name
 * phone_blacklist_switch and a new PhoneBlocker for each call.
 */
package com.oppo.safe.block;

import android.content.Context;

/*
 * 电话拦截
 */
public class PhoneReceiver extends AbstractPhoneMsgReceiver {

    private static final String TAG = "Safe.PhoneReceiver";

    private static final boolean DBG = true;

    public String getCurrentBlacklistName() {
        return "phone_blacklist_switch";
    }
    
    protected Blocker createBlocker(Context context) {
        return new PhoneBlocker(context);
    }

}
