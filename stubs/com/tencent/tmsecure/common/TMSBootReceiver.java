/*
 * Stand-in: the virus engine SDK's boot receiver. Not part of the app. On boot it starts the
 * service that the app handed to TMSApplication.init.
 */
package com.tencent.tmsecure.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TMSBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Class<? extends Service> serviceClass = TMSApplication.getServiceClass();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && serviceClass != null) {
            context.startService(new Intent(context, serviceClass));
        }
    }
}
