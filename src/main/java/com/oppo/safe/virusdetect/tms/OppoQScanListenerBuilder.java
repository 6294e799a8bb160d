package com.oppo.safe.virusdetect.tms;

import com.oppo.safe.virusdetect.IScanListener;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

public class OppoQScanListenerBuilder {
    
    /**
     * Returns null for an unrecognised mode. Any mode with bit 0x10 set gives a package listener
     * before the exact values are compared.
     */
    public static OppoBaseQScanListener createQScanListener(
            int mode, IScanListener listener, QScannerManager qScanManager) {
        OppoBaseQScanListener result = null;
        
        if ((mode & 0x10) == 0x10) {
            result = new OppoPackageQScanListener(qScanManager, listener);
        }else if (0x1000 == mode) {
            result = new OppoCouldQScanListener(listener);
        } else if (0x1 == mode) {
            result = new OppoSdcardQScanListener(listener);
        } else if (0x100 == mode) {
            OppoPackageQScanListener packageListener = new OppoPackageQScanListener(qScanManager, listener);
            packageListener.setNeedCouldScan(false);
            result = packageListener;
        }
        
        return result;
    }

}
