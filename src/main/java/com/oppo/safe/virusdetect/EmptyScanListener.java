/*
 * Provides a no-op IScanListener, so a caller can subclass it and override only the callbacks it
 * needs instead of implementing all fifteen.
 */
package com.oppo.safe.virusdetect;

import java.util.ArrayList;

/**
 * Every method body is empty, so any callback that is not overridden is silently ignored.
 */
public class EmptyScanListener implements IScanListener { 

    @Override
    public void onInitEngine() {

    }

    @Override
    public void onInitFailed() {

    }

    @Override
    public void onInitSuc() {

    }

    @Override
    public void onCloudScanStarted() {

    }

    @Override
    public void onCloudScanFinished(ArrayList<OppoScanResultEntity> results) {

    }

    @Override
    public void onCloudScanEvent(int errCode) {

    }

    @Override
    public void onPackageScanStarted() {

    }

    @Override
    public void onPackageScanFinished(ArrayList<OppoScanResultEntity> results) {

    }

    @Override
    public void onPackageScanEvent(int progress, OppoScanResultEntity result) {

    }

    @Override
    public void onSdcardScanStarted() {

    }

    @Override
    public void onSdcardScanFinished(ArrayList<OppoScanResultEntity> results) {

    }

    @Override
    public void onSdcardScanEvent(int progress, OppoScanResultEntity result) {

    }

    @Override
    public void onScanCanceled() {

    }

    @Override
    public void onScanPaused() {

    }

    @Override
    public void onStartCancel() {
    }

}
