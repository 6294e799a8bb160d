/*
 * Clears the privacy settings through PrivacyProtectUtils when a broadcast with the
 * SUPER_PASSWORD_ACTION action arrives, and ignores every other action.
 */
package com.oppo.safe.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oppo.safeconstants.privacy.PrivacyProtectUtils;

public class SuperPasswordBroadcastReceiver extends BroadcastReceiver {

    private static final String SUPER_PASSWORD_ACTION = "com.oppo.keyguard.priacy";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (SUPER_PASSWORD_ACTION.equals(intent.getAction())) {
            PrivacyProtectUtils.clearPrivacySettings(ctx);
        }
    }
}
