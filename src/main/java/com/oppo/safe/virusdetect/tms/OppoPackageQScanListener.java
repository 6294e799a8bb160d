/*
 * Listener for the package scan. It forwards the start event and converts each progress result to
 * an OppoScanResultEntity, reporting it with its progress value. The filtered final list goes out
 * as onPackageScanFinished.
 */
package com.oppo.safe.virusdetect.tms;

import com.oppo.safe.virusdetect.IScanListener;
import com.oppo.safe.virusdetect.OppoScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

import java.util.ArrayList;

public class OppoPackageQScanListener extends OppoBaseQScanListener {

    private static final boolean DEBUG = true;
    private static final String TAG = OppoPackageQScanListener.class.getSimpleName();

    private QScannerManager mQScannerManager;
    
    /**
     * The cloud-scan flag, false unless setNeedCouldScan changes it.
     */
    private boolean mbNeedCloudScan = false;

    public OppoPackageQScanListener(QScannerManager qScaner, IScanListener listener) {
        super(listener);
        mQScannerManager = qScaner;
    }

    public void setNeedCouldScan(boolean cloudScan) {
        mbNeedCloudScan = cloudScan;
    }
    
    
    @Override
    public void onScanStarted() {
        if (mScanListner != null) {
            mScanListner.onPackageScanStarted();
        }
    }

    
    /**
     * Final, so that subclasses hook the OppoScanResultEntity overload below instead.
     */
    @Override
    public final void onPackageScanProgress(int progress, QScanResultEntity result) {
        
        // Every progress result is converted and forwarded whatever its type; only the final list
        // is filtered to risk and virus items.
        OppoScanResultEntity oppoResult = OppoScanResultEntity.createFormQScanResultEntity(result);
       
        onPackageScanProgress(progress, oppoResult);
    }
    
    @Override
    public void onOppoScanFinished(ArrayList<OppoScanResultEntity> results) {
        if (mScanListner != null) {
            mScanListner.onPackageScanFinished(results);
        }
    }
    
    
    
    /**
     * Overridable hook that receives the converted item and passes it on as a package scan event.
     */
    public void onPackageScanProgress(int progress, OppoScanResultEntity result) {
        if (mScanListner != null) {
           mScanListner.onPackageScanEvent(progress, result);
        }
    }
    

}
