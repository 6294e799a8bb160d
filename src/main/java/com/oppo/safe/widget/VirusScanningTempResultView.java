/*
 * A LinearLayout that listens to scan callbacks as an IScanListener and shows running tallies of
 * apps scanned, viruses found, handled and unhandled. After inflation it binds its four TextViews
 * and shows zero in each. Each package or SD card scan event advances the scanned count on the
 * calling thread. It then posts a runnable to the UI thread that rewrites the labels and, for
 * virus results, raises the virus and unhandled counts. Cancelling the scan or finishing the cloud
 * scan sets the counters and labels back to zero.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.safe.R;
import com.oppo.safe.virusdetect.IScanListener;
import com.oppo.safe.virusdetect.OppoScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScanListener;

import java.util.ArrayList;

public class VirusScanningTempResultView extends LinearLayout implements
		IScanListener {
	private static final String TAG = "VirusScanningTempResultView";
	private static final boolean DEBUG = true;

	/**
	 * mScannedAppCount is changed on the thread that delivers scan events; the other three counts
	 * are changed only inside runnables posted to the UI thread.
	 */
	private int mScannedAppCount = 0;
	private int mVirusCount = 0;
	private int mHandledCount = 0;
	private int mUnHandledCount = 0;

	public TextView mScannedAppCountView;
	public TextView mVirusCountView;
	public TextView mHandledCountView;
	public TextView mUnHandleCountView;

	public VirusScanningTempResultView(Context context) {
		super(context);
	}

	public VirusScanningTempResultView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain these four ids; a missing one leaves its field null, and the
		// following initTempResultView call then throws.
		mScannedAppCountView = (TextView) findViewById(R.id.scanned_app_count);
		mVirusCountView = (TextView) findViewById(R.id.virus_count);
		mHandledCountView = (TextView) findViewById(R.id.handled_virus_count);
		mUnHandleCountView = (TextView) findViewById(R.id.unhandled_virus_count);
		initTempResultView();
	}

	private void initTempResultView() {
		String scannedApp = getResources().getString(R.string.scanned_app, "0");
		mScannedAppCountView.setText(scannedApp);
		String virusCount = getResources().getString(R.string.virus_count, "0");
		mVirusCountView.setText(virusCount);
		String handledCount = getResources().getString(R.string.handled_count,
				"0");
		mHandledCountView.setText(handledCount);
		String unHandledCount = getResources().getString(
				R.string.unhandled_count, "0");
		mUnHandleCountView.setText(unHandledCount);
	}

	@Override
	public void onInitEngine() {
	}

	@Override
	public void onInitFailed() {
	}

	@Override
	public void onCloudScanStarted() {
	}

	@Override
	public void onCloudScanEvent(int errCode) {
	}

	@Override
	public void onPackageScanStarted() {
	}

	@Override
	public void onPackageScanEvent(int progress, final OppoScanResultEntity result) {
		updateTempResultView(result);
	}

    private void updateTempResultView(final OppoScanResultEntity result) {
        // The increment and formatting happen before posting, so each runnable carries its own
        // value; for example, the third event formats 3 even if earlier runnables have not run
        // yet.
        final String scannedApp = getResources().getString(R.string.scanned_app,
                ++mScannedAppCount);

		post(new Runnable() {
			public void run() {
				mScannedAppCountView.setText(scannedApp);

				// result must be non-null, since its type is read here on the UI thread.
				if (result.type == QScanListener.TYPE_VIRUS) {
					mVirusCount += 1;
					String virusCount = getResources().getString(
							R.string.virus_count, mVirusCount);
					mVirusCountView.setText(virusCount);
					mUnHandledCount += 1;
					String unHandledCount = getResources().getString(
							R.string.unhandled_count, mUnHandledCount);
					mUnHandleCountView.setText(unHandledCount);
				}

			}
		});
	}

	@Override
	public void onSdcardScanStarted() {
	}

	@Override
	public void onSdcardScanEvent(int progress, OppoScanResultEntity result) {
		updateTempResultView(result);
	}

	@Override
	public void onScanCanceled() {
		// The scanned count resets at once so later events start from zero; the counts that the
		// posted updates advance, and the labels, are reset on the UI thread after those updates.
		mScannedAppCount = 0;

		post(new Runnable() {
			public void run() {
				mVirusCount = 0;
				mHandledCount = 0;
				mUnHandledCount = 0;
				initTempResultView();
			}
		});
	}

	@Override
	public void onCloudScanFinished(ArrayList<OppoScanResultEntity> result) {
		// Finishing the cloud scan reuses the cancel path, so the view returns to all zeros.
		onScanCanceled();
	}

	@Override
	public void onPackageScanFinished(ArrayList<OppoScanResultEntity> result) {
	}

	@Override
	public void onSdcardScanFinished(ArrayList<OppoScanResultEntity> result) {
	}

	@Override
	public void onScanPaused() {
	}

	@Override
	public void onStartCancel() {
	}

	@Override
	public void onInitSuc() {
	}

}
