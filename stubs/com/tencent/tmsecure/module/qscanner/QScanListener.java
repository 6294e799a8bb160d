/*
 * Stand-in: the virus engine SDK's scan listener (com.tencent.tmsecure). Not part of the app.
 * A scan calls back on the scanning thread: onScanStarted, then one progress call per scanned item
 * (onPackageScanProgress for installed packages, onSdcardScanProgress for APK files) with the
 * percentage done and the item, clean ones included, then onScanFinished with every item scanned
 * (also after a cancel, with those scanned so far). This engine has no cloud part: onCloudScan and
 * onCloudScanError are never called.
 */
package com.tencent.tmsecure.module.qscanner;

import java.util.ArrayList;

public abstract class QScanListener {

    public static final int TYPE_SAFE = 1;
    public static final int TYPE_RISK = 2;
    public static final int TYPE_VIRUS = 3;

    public void onScanStarted() {
    }

    public void onPackageScanProgress(int progress, QScanResultEntity result) {
    }

    public void onSdcardScanProgress(int progress, QScanResultEntity result) {
    }

    public void onCloudScan() {
    }

    public void onCloudScanError(int errCode) {
    }

    public void onScanFinished(ArrayList<QScanResultEntity> results) {
    }
}
