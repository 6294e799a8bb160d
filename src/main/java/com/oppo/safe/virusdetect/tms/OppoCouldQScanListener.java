/*
 * Listener for a cloud scan. It forwards cloud errors and the filtered final results to
 * IScanListener and ignores the start and onCloudScan callbacks.
 */
package com.oppo.safe.virusdetect.tms;

import com.oppo.safe.virusdetect.IScanListener;
import com.oppo.safe.virusdetect.OppoScanResultEntity;

import java.util.ArrayList;

public class OppoCouldQScanListener extends OppoBaseQScanListener {
    
    private static final boolean DEBUG = true;
    private static final String TAG = OppoCouldQScanListener.class.getSimpleName();
    
    public OppoCouldQScanListener(IScanListener listener) {
        super(listener);
    }

    @Override
    public void onScanStarted() {
        // do nothing
    }

    @Override
    public void onCloudScan() {
        // do nothing
    }                


    @Override
    public void onCloudScanError(int errCode) {
        // The library's error code is passed through unchanged as a cloud scan event.
        if (mScanListner != null) {
            mScanListner.onCloudScanEvent(errCode);
        }
    }

    @Override
    public void onOppoScanFinished(ArrayList<OppoScanResultEntity> results) {
        if (mScanListner != null) {
            mScanListner.onCloudScanFinished(results);
        }
    }
    

}
