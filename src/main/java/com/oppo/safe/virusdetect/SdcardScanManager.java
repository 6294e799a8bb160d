/*
 * Searches the given directories for apk files through FileSearchManager and scans each file as
 * soon as it is found, reporting through an OppoSdcardQScanListener. The search calls back in the
 * order onFileSearchStart, then onFileSearched once per file, then onFileSearchEnd. This object
 * registers itself as the search listener in startScan.
 */
package com.oppo.safe.virusdetect;

import android.content.Context;

import com.oppo.safe.virusdetect.filesearch.FileSearchManager;
import com.oppo.safe.virusdetect.filesearch.IFileSearchListener;
import com.oppo.safe.virusdetect.tms.OppoSdcardQScanListener;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Start search the sdcard for .apk files and scan them.
 */
public class SdcardScanManager implements IFileSearchListener {

    private static final String TAG = SdcardScanManager.class.getSimpleName();
    private static final boolean DEBUG = true;

    private OppoSdcardQScanListener mSdcardQScanListener;
    private QScannerManager mQScannerManager;
    private FileSearchManager mFileSearchManager;
    private List<String> mScanFileList;

    public SdcardScanManager(Context context, QScannerManager qScanManager,
            OppoSdcardQScanListener sdcardScanListener) {
        this.mQScannerManager = qScanManager;
        this.mFileSearchManager = new FileSearchManager(context);
        this.mSdcardQScanListener = sdcardScanListener;
    }

    /**
     * A null or empty list starts no search, so none of the callbacks below fire.
     */
    public void startScan(List<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            mFileSearchManager.setPath(paths);
            mFileSearchManager.setFileSearchListener(this);
            mFileSearchManager.startSearch("apk");
        }
    }

    @Override
    public void onFileSearchStart() {
        if (mSdcardQScanListener != null) {
            // Notification is turned on just for the start callback and off again before the
            // per-file scans begin; notifyScanFinished is called when the search ends.
            mSdcardQScanListener.setNotify(true);
            mSdcardQScanListener.onScanStarted();
            mSdcardQScanListener.setNotify(false);
        }
    }

    @Override
    public void onFileSearched(String filePath) {
        // One list is reused and cleared each time, so every scanApks call gets exactly the one
        // file just found.
        if (mScanFileList == null) {
            mScanFileList = new ArrayList<String>(1);
        }
        mScanFileList.clear();
        mScanFileList.add(filePath);
        this.mQScannerManager.scanApks(mScanFileList, mSdcardQScanListener, false);
    }

    @Override
    public void onFileSearchEnd() {
        if (mSdcardQScanListener != null) {
            mSdcardQScanListener.notifyScanFinished();
        }
    }

}
