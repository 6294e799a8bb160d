/*
 * Picks the scan listener subclass that matches a scan mode value and wires it to the given
 * IScanListener.
 */
package com.oppo.safe.virusdetect.tms;

import com.oppo.safe.virusdetect.IScanListener;
import com.oppo.safe.virusdetect.OppoQScanManager;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

public class OppoQScanListenerBuilder {
    
    public static OppoBaseQScanListener createQScanListener(
            int mode, IScanListener listener, QScannerManager qScanManager) {
        OppoBaseQScanListener result = null;
        
        // Only this first test is a bitmask test: any mode with all SCAN_PACKAGES bits set gets a
        // package listener, even when other bits are also set. The later branches need an exact
        // match, and a mode that matches none of them returns null.
        if ((mode & OppoQScanManager.SCAN_PACKAGES) == OppoQScanManager.SCAN_PACKAGES) {
            result = new OppoPackageQScanListener(qScanManager, listener);
        }else if (OppoQScanManager.SCAN_COULD == mode) {
            result = new OppoCouldQScanListener(listener);
        } else if (OppoQScanManager.SCAN_SDCARD == mode) {
            result = new OppoSdcardQScanListener(listener);
        } else if (OppoQScanManager.SCAN_PACKAGE == mode) {
            // SCAN_PACKAGE also gets a package listener, with its cloud flag set to false.
            OppoPackageQScanListener packageListener = new OppoPackageQScanListener(qScanManager, listener);
            packageListener.setNeedCouldScan(false);
            result = packageListener;
        }
        
        return result;
    }

}
