/*
 * Runs one virus scan with the QScanner engine in a mode chosen by bit flags, holding a partial
 * wake lock while it starts. startScan resets state, obtains the engine, builds a mode-specific
 * engine listener through OppoQScanListenerBuilder, fires the init callbacks, and then starts the
 * matching kind of scan. Callers register IScanListeners here; they are kept in
 * mScanListenerManager, which is passed to the builder. cancelScan and freeScanner act on the
 * engine obtained by the latest start.
 */
package com.oppo.safe.virusdetect;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;

import com.oppo.safe.virusdetect.tms.OppoBaseQScanListener;
import com.oppo.safe.virusdetect.tms.OppoQScanListenerBuilder;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

import java.util.ArrayList;
import java.util.List;

public class OppoQScanManager {

    private static final String TAG = "OppoQScanManager";
    private static final boolean DEBUG = true;

    /**
     * Mode bits. doStartScan tests SCAN_PACKAGES first, then SCAN_PACKAGE, then SCAN_SDCARD, so
     * only the first match runs.
     */
    public static final int SCAN_SDCARD = 1;

    public static final int DEFAULT_MODE = 16;
    public static final int SCAN_PACKAGES = 16;  // Scan all installed apks.

    /**
     * doStartScan does not test this bit itself; the whole mode value goes to createQScanListener.
     */
    public static final int SCAN_COULD = 4096;

    public static final int SCAN_PACKAGE = 256;

    private final Context mContext;
    private QScannerManager mQScannerMananger;
    private boolean mCanceled = false;
    private OppoBaseQScanListener mQScanListener;
    private OppoScanListenerManager mScanListenerManager;
    private int mMode = DEFAULT_MODE;
    private ArrayList<String> mlstPackages = null;

    public OppoQScanManager(Context context) {
        this.mContext = context;
        mScanListenerManager = new OppoScanListenerManager();
    }

    /**
     * The wake lock covers only the time doStartScan runs. The finally block releases it even if
     * that call throws, and the isHeld check avoids releasing a lock that is not held.
     */
    public void startScan(int mode, String packageName) {
        PowerManager pm = (PowerManager) mContext.getSystemService(
                Context.POWER_SERVICE);
        PowerManager.WakeLock scanWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "oppo.safe.virtuscan");
        scanWakeLock.acquire();
        try {
            doStartScan(mode, packageName);
        } finally {
            if (scanWakeLock != null && scanWakeLock.isHeld()) {
                scanWakeLock.release();
            }
        }
    }

    /**
     * The order matters: init clears mCanceled so cancelScan works again, and the engine must
     * exist before createQScanListener because the builder receives it. For example, mode 17
     * (16|1) scans installed packages and ignores the sdcard bit, and mode 257 (256|1) scans one
     * package.
     */
    private void doStartScan(int mode, String packageName) {
        init();
        this.mMode = mode;
        mQScannerMananger = ManagerCreator.getManager(QScannerManager.class);
        mQScanListener = createQScanListener(mode);
        onInitEngine();
        boolean initSucc = initQScanner();
        if (!initSucc) {
            onInitFailed();
        } else {
            onInitSuc();
            if ((mode & SCAN_PACKAGES) == SCAN_PACKAGES) {
                mQScannerMananger.scanInstalledPackages(mQScanListener, false);
            } else if ((mode & SCAN_PACKAGE) == SCAN_PACKAGE) {
                // The list is reused and cleared, so each single-package scan passes exactly one
                // name.
                if (mlstPackages == null) {
                    mlstPackages = new ArrayList<String>();
                }
                mlstPackages.clear();
                mlstPackages.add(packageName);
                mQScannerMananger.scanPackages(mlstPackages, mQScanListener, false);
            } else if ((mode & SCAN_SDCARD) == SCAN_SDCARD) {
                mQScannerMananger.scanSdcardApks(mQScanListener, false, true);
            }
        }
    }

    /**
     * mCanceled makes listeners hear the cancel start once per scan; the next startScan resets it.
     * If no scan has started yet, only the flag is set.
     */
    public void cancelScan() {
        if (!mCanceled) {
            onStartCanceling();
            mCanceled = true;
            if (mQScannerMananger != null) {
                mQScannerMananger.cancelScan();
            }
        }
    }

    public void freeScanner() {
        if (mQScannerMananger != null) {
            mQScannerMananger.freeScanner();
        }
    }

    public static String getVirusBaseVersion(Context context) {
        return QScannerManager.getVirusBaseVersion(context);
    }

    public void clearAllListener() {
        if (mScanListenerManager != null) {
            mScanListenerManager.clearListener();
        }
    }

    /**
     * Locks this object, and the listener manager also locks its own list while adding.
     */
    public void registerIScanListener(IScanListener scanListener) {
        synchronized (this) {
            mScanListenerManager.registerListener(scanListener);
        }
    }

    public void unRegisterIScanListener(IScanListener scanListener) {
        synchronized (this) {
            if (mScanListenerManager != null) {
                mScanListenerManager.unRegisterListener(scanListener);
            }
        }
    }

    private OppoBaseQScanListener createQScanListener(int mode) {
        return OppoQScanListenerBuilder
                .createQScanListener(mode, mScanListenerManager, mQScannerMananger);
    }

    private void init() {
        this.mCanceled = false;
        this.mMode = DEFAULT_MODE;
    }

    private boolean initQScanner() {
        mQScannerMananger.onCreate(mContext);
        return true;
    }

    /**
     * This and the helpers below forward to the engine-side listener built for the current mode,
     * and skip the call while none exists.
     */
    private void onInitEngine() {
        if (mQScanListener != null) {
            mQScanListener.onInitEngine();
        }
    }

    private void onInitFailed() {
        if (mQScanListener != null) {
            mQScanListener.onInitFailed();
        }
    }

    private void onInitSuc() {
        if (mQScanListener != null) {
            mQScanListener.onInitSuc();
        }
    }

    private void onStartCanceling() {
        if (mQScanListener != null) {
            mQScanListener.onStartCanceling();
        }
    }

    /**
     * Returns a one-entry list holding the primary external storage path.
     */
    private List<String> getSdcadPath() {
        List<String> sdcardPaht = new ArrayList<String>(2);
        sdcardPaht.add(Environment.getExternalStorageDirectory().getPath());
        return sdcardPaht;
    }

}
