/*
 * Defines the scan callbacks, grouped by phase: engine init, cloud scan, installed-package scan,
 * sdcard scan, then cancel and pause. "Event" methods carry progress or an error code per step,
 * and "Finished" methods carry the full result list.
 */
package com.oppo.safe.virusdetect;

import java.util.ArrayList;

public interface IScanListener {

    void onInitEngine();

    void onInitFailed();

    void onInitSuc();

    void onCloudScanStarted();

    void onCloudScanFinished(ArrayList<OppoScanResultEntity> results);

    void onCloudScanEvent(int errCode);

    void onPackageScanStarted();

    void onPackageScanFinished(ArrayList<OppoScanResultEntity> results);

    void onPackageScanEvent(int progress, OppoScanResultEntity result);

    void onSdcardScanStarted();

    void onSdcardScanFinished(ArrayList<OppoScanResultEntity> results);

    void onSdcardScanEvent(int progress, OppoScanResultEntity result);

    void onScanCanceled();

    void onScanPaused();

    void onStartCancel();

}
