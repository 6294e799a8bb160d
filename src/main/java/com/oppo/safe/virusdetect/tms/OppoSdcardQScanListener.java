/*
 * Listener for the SD card scan. It converts each progress result, collects the risk and virus
 * items, and reports progress and final lists to IScanListener as SD card events. The start event
 * is forwarded only after setNotify(true). The final list can come by two paths:
 * onOppoScanFinished passes the engine's filtered list, while notifyScanFinished passes the list
 * gathered from progress callbacks.
 */
package com.oppo.safe.virusdetect.tms;

import com.oppo.safe.virusdetect.IScanListener;
import com.oppo.safe.virusdetect.OppoScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;

import java.util.ArrayList;

public class OppoSdcardQScanListener extends OppoBaseQScanListener {
    
    private static final boolean DEBUG = false;
    private static final String TAG = OppoSdcardQScanListener.class.getSimpleName();
    
    /**
     * Off by default, so onScanStarted stays silent unless setNotify(true) was called.
     */
    private boolean mbNotify = false;
    
    
    /**
     * Null until the first risk or virus item arrives. This class never clears it, so it keeps
     * items from every progress callback this instance receives.
     */
    private ArrayList<OppoScanResultEntity> mListResults;
    
    
    public OppoSdcardQScanListener(IScanListener listener) {
        super(listener);
    }
    
    public void setNotify(boolean notify) {
        this.mbNotify = notify;
    }

    @Override
    public void onScanStarted() {
        if (mbNotify && mScanListner != null) {
            mScanListner.onSdcardScanStarted();
        }
    }
    
    /**
     * Final so that subclasses override the OppoScanResultEntity overload instead. Items of type 2
     * and 3 are kept for notifyScanFinished.
     */
    @Override
    public final void onSdcardScanProgress(int progress, QScanResultEntity result) {
        OppoScanResultEntity oppoResult = OppoScanResultEntity.createFormQScanResultEntity(result);
        if (oppoResult.type == TYPE_RISK || oppoResult.type == TYPE_VIRUS) {
            if (mListResults == null) {
                mListResults = new ArrayList<OppoScanResultEntity>();
            }
            mListResults.add(oppoResult);
        }
        onSdcardScanProgress(progress, oppoResult);
    }
    
    
    @Override
    public void onOppoScanFinished(ArrayList<OppoScanResultEntity> results) {
        if (mScanListner != null) {
            mScanListner.onSdcardScanFinished(results);
        }
    }
    
    
    public void onSdcardScanProgress(int progress, OppoScanResultEntity result) {
        if (mScanListner != null) {
            mScanListner.onSdcardScanEvent(progress, result);
        }
    }

    
    /**
     * Delivers the items gathered during progress, or null when none matched, instead of the
     * engine's final list.
     */
    public void notifyScanFinished() {
        if (mScanListner != null) {
            mScanListner.onSdcardScanFinished(mListResults);
        }
    }

}
