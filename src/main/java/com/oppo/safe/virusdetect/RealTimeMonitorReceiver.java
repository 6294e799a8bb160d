/*
 * Turns package-install and media-mount broadcasts into scan-service start requests, but only
 * while the real-time monitor preference is on (on by default). A new package asks for a
 * SCAN_PACKAGE scan of that one package, and a mounted medium asks for a SCAN_SDCARD scan.
 */
package com.oppo.safe.virusdetect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RealTimeMonitorReceiver extends BroadcastReceiver {

    private static final String TAG = "RealTimeMonitorReceiver";
    private static final boolean DEBUG = true;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.isRealTimeMonitorOpen(context)) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // The data URI has the form "package:com.example.app", and the scheme-specific
                // part is just "com.example.app".
                String packageName = intent.getData().getSchemeSpecificPart();
                Intent serviceIntent = new Intent(Utils.Action.ACTION_START_VIRUS_SERVICE);
                serviceIntent.putExtra(Utils.Key.KEY_PACKAGE, packageName);
                serviceIntent.putExtra(Utils.Key.KEY_MODE, OppoQScanManager.SCAN_PACKAGE);
                context.startService(serviceIntent);
            } else if(Intent.ACTION_MEDIA_MOUNTED.equals(action)){
                Intent serviceIntent = new Intent(Utils.Action.ACTION_START_VIRUS_SERVICE);
                serviceIntent.putExtra(Utils.Key.KEY_MODE, OppoQScanManager.SCAN_SDCARD);
                context.startService(serviceIntent);
            }
        }
    }

}
