/*
 * onStartCommand accepts only the scan action. It reads the mode and an optional package, then on
 * a new thread builds a scan manager and registers a notify listener bound to that manager. It
 * then scans, frees the scanner and stops with that request's id.
 */
package com.oppo.safe.tmsecure;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oppo.safe.virusdetect.OppoQScanManager;
import com.oppo.safe.virusdetect.Utils;
import com.oppo.safe.virusdetect.VirtusScanNotifyListener;

/**
 * The app's service. It runs the scan that RealTimeMonitorReceiver asks for with
 * oppo.intent.secure.scan.virus.service (a new package or the mounted sdcard) on a thread of its
 * own, and the notify listener posts what the scan found.
 */
public class SecureService extends Service {

    private static final String TAG = "SecureService";
    private static final boolean DEBUG = true;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && Utils.Action.ACTION_START_VIRUS_SERVICE.equals(intent.getAction())) {
            // The default mode applies when the extra is missing; packageName is null when no
            // package is given.
            final int mode = intent.getIntExtra(Utils.Key.KEY_MODE, OppoQScanManager.DEFAULT_MODE);
            final String packageName = intent.getStringExtra(Utils.Key.KEY_PACKAGE);
            // Every request gets its own thread and scan manager, so requests that arrive close
            // together scan in parallel.
            new Thread("virus_scan_service") {
                @Override
                public void run() {
                    OppoQScanManager scanManager = new OppoQScanManager(SecureService.this);
                    scanManager.registerIScanListener(new VirtusScanNotifyListener(
                            SecureService.this, scanManager, mode, packageName));
                    scanManager.startScan(mode, packageName);
                    scanManager.freeScanner();
                    // Stops the service only if no later request has come in meanwhile.
                    stopSelf(startId);
                }
            }.start();
        }
        // The service is not restarted if its process is killed, and the intent is not
        // redelivered.
        return START_NOT_STICKY;
    }
}
