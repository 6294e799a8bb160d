/*
 * Drives a scan progress ring and a phase label from IScanListener callbacks. Phase text goes
 * through a Handler created in onFinishInflate, and progress values are posted to the ring with
 * post. onInitEngine starts a timed ramp that nudges the ring forward while the engine starts,
 * until real progress overtakes it. mIsCanceling, set by onStartCancel, stops finish callbacks
 * from forcing the ring to 100.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safe.virusdetect.IScanListener;
import com.oppo.safe.virusdetect.OppoScanResultEntity;
import com.oppo.safe.virusdetect.VirusScanProgressRingView;

import java.util.ArrayList;


public class VirusScanningProgressView extends LinearLayout implements IScanListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "VirusScanningProgressView";
    private static final int REFRESH_PHASE = 10;
    private static final int REFRESH_ANIM = 20;
    private static final int START_ANIM = 30;
    private static final int STOP_ANIM = 40;
    private static final int INIT_PROGRESS = 50;

    private Context mContext;
    private boolean mProgressInSdCardScan = false;
    private boolean mIsCanceled = false;
    private boolean mIsCanceling = false;
    /**
     * Ramp position; it is -1 before the first tick, so setScanProgress lets every value through.
     */
    private float mInitProgress = -1.0f;
    private int mProgress = 0;

    public VirusScanProgressRingView mVirusScanProgressView;
    public TextView mScanPhase;
    public Handler mHandler;

    /**
     * Static, so one counter is shared by every instance of this view.
     */
    private static int mInitCount = 0;

    public VirusScanningProgressView(Context context) {
        super(context);
        mContext = context;
    }

    public VirusScanningProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScanPhase = new TextView(mContext);
        // The label is created in code and appended after the inflated children.
        addView(mScanPhase);
        createHandler();
        mVirusScanProgressView = (VirusScanProgressRingView) findViewById(R.id.virus_scan_progress_view);
    }

    private void createHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_PHASE:
                        mScanPhase.setText(msg.obj.toString());
                        break;
                    case INIT_PROGRESS:
                        Log.v(TAG, "handleMessage INIT_PROGRESS");
                        setScanProgressInit();
                        break;
                }
            }
        };
    }

    private void setScanPhase(int id) {
        String strScanPhase = getResources().getString(id);
        Message msg = mHandler.obtainMessage();
        msg.what = REFRESH_PHASE;
        msg.obj = strScanPhase;
        msg.sendToTarget();
    }

    private void initProgress() {
        Log.v(TAG, "initProgress!!");
        // Resets the ramp and schedules its first tick 200 ms later.
        mInitCount = 0;
        mProgress = 0;
        mInitProgress = -1.0f;
        mHandler.sendEmptyMessageDelayed(INIT_PROGRESS, 200);
    }

    private void setScanProgress(final int progress) {
        mProgress = progress;
        // Progress behind the ramp is not drawn; at ramp 2.0, progress 1 is skipped and 3 is
        // drawn. mProgress is stored either way for the ramp's own check.
        if (mProgress >= mInitProgress) {
            post(new Runnable() {
                @Override
                public void run() {
                    mVirusScanProgressView.updateProgressData(progress);
                }
            });
        }
    }

    // Advances the ring step by step until real progress catches up
    private void setScanProgressInit() {
        final float gradient = 0.4f;
        ++mInitCount;
        mInitProgress = mInitCount * gradient;
        Log.v(TAG, "setScanProgressInit mInitCount = " + mInitCount);
        Log.v(TAG, "setScanProgressInit mInitProgress = " + mInitProgress);
        Log.v(TAG, "setScanProgressInit mProgress = " + mProgress);
        // Each tick adds 0.4 and repeats every 120 ms while it stays ahead of real progress and
        // below 8. The 19th tick, 7.6, is the last one shown, and the 20th reaches 8 and ends the
        // ramp about 2.5 s after initProgress if no progress arrives.
        if ((mInitProgress > mProgress) && (mInitProgress < 8)) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The runnable reads the field when it runs, not when it was posted.
                    mVirusScanProgressView.updateInitProgressData(mInitProgress);
                }
            });
            mHandler.sendEmptyMessageDelayed(INIT_PROGRESS, 120);
        }
    }

    public void onInitEngine() {
        initProgress();
        setScanPhase(R.string.init_scan_engine);
    }

    public void onInitFailed() {
        setScanPhase(R.string.init_engine_failure);
    }

    public void onInitSuc() {
    }

    public void onCloudScanStarted() {
        // A cloud start arriving during cancelling consumes the flag and leaves the cancelling
        // text in place.
        if (mIsCanceling) {
            mIsCanceling = false;
        } else {
            setScanPhase(R.string.cloud_scanning);
        }
    }

    public void onCloudScanEvent(int errCode) {
    }

    public void onCloudScanFinished(ArrayList<OppoScanResultEntity> result) {
        // Both phase messages are queued in order, so the label ends on scan_finished.
        setScanPhase(R.string.finish_cloud_scan);
        if (!mIsCanceling) {
            setScanProgress(100);
        }
        setScanPhase(R.string.scan_finished);
    }

    public void onPackageScanStarted() {
        setScanPhase(R.string.package_scanning);

    }

    public void onPackageScanFinished(ArrayList<OppoScanResultEntity> result) {
        if (!mIsCanceling) {
            setScanProgress(100);
        }
        setScanPhase(R.string.scan_finished);
    }

    public void onPackageScanEvent(int progress, OppoScanResultEntity scanResult) {
        setScanProgress(progress);
    }

    public void onSdcardScanStarted() {
        mProgressInSdCardScan = true;
        setScanPhase(R.string.sdcard_scanning);
    }

    public void onSdcardScanFinished(ArrayList<OppoScanResultEntity> result) {
        setScanPhase(R.string.sdcard_scan_finished);
        if (!mIsCanceling) {
            setScanProgress(100);
        }
    }

    public void onSdcardScanEvent(int progress, OppoScanResultEntity scanResult) {
        // Sdcard and package events feed the same ring and the same ramp check.
        setScanProgress(progress);
    }

    public void onScanPaused() {
    }

    public void onScanCanceled() {
        mIsCanceled = true;
        setScanPhase(R.string.scan_canceled);
        setScanProgress(0);
    }

    public void onStartCancel() {
        mIsCanceling = true;
        setScanPhase(R.string.scan_canceling);
    }

}
