/*
 * onCreate registers the three scanning views and a result collector with one scan manager, then
 * starts ScanTask. ScanTask runs the package scan and then the sdcard scan in the background, then
 * frees the scanner. The manager's events drive the views, while the collector counts items and
 * keeps each scan's results. When the task ends on the main thread, mIsScanning is cleared and the
 * menu is rebuilt. The screen then either finishes, if quitting was asked for, or opens the result
 * screens.
 */
package com.oppo.safe.virusdetect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.oppo.safe.R;

import java.util.ArrayList;

/**
 * The scan screen: scans the installed apps, then the sdcard's APK files, showing progress,
 * the scanned item and the counts in its three scanning views, and ends on the result screen.
 * Quitting a running scan asks first.
 */
public class VirusScanActivity extends Activity {

    private static final String TAG = "VirusScanActivity";
    private static final boolean DEBUG = true;

    /** Set by QuitScanListener: the screen closes when the scan has stopped. */
    volatile boolean mIsQuitting = false;
    /**
     * True from onCreate until ScanTask ends. It picks the menu and makes back and onDestroy treat
     * the screen as busy.
     */
    private boolean mIsScanning = false;
    private OppoQScanManager mScanManager;
    private final ScanResultCollector mCollector = new ScanResultCollector();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virus_scan);

        mScanManager = new OppoQScanManager(this);
        // The layout must give these ids to views that implement IScanListener, or the cast fails
        // at start.
        mScanManager.registerIScanListener((IScanListener) findViewById(R.id.scan_progress));
        mScanManager.registerIScanListener((IScanListener) findViewById(R.id.current_scan_file_name));
        mScanManager.registerIScanListener((IScanListener) findViewById(R.id.scaning_result_layout));
        mScanManager.registerIScanListener(mCollector);

        // Set before the task starts, so a back press at once already asks before quitting.
        mIsScanning = true;
        new ScanTask().execute();
    }

    @Override
    protected void onDestroy() {
        // Leaving mid-scan marks the quit and cancels the scan; ScanTask's end then finishes
        // instead of opening results.
        if (mIsScanning) {
            mIsQuitting = true;
            cancelScan();
        }
        super.onDestroy();
    }

    /**
     * Package-private, so classes of this package can stop the running scan.
     */
    void cancelScan() {
        mScanManager.cancelScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // invalidateOptionsMenu at the task's end makes this run again with mIsScanning false.
        getMenuInflater().inflate(mIsScanning ? R.menu.virus_scaning_menu : R.menu.virus_scan_menu,
                menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.stop_scanning_menu:
                showDialog(R.id.dlg_prompt_quit);
                return true;
            case R.id.cloud_scan:
                showDialog(R.id.dlg_coorperative_info);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsScanning) {
            showDialog(R.id.dlg_prompt_quit);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The ids are resource ids; the activity builds each dialog once and shows the same
        // instance later.
        switch (id) {
            case R.id.dlg_prompt_quit:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.stop_scanning)
                        .setMessage(R.string.prompt_quit_in_scanning)
                        .setPositiveButton(android.R.string.ok, new QuitScanListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            case R.id.dlg_coorperative_info:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.qqpim_intro)
                        .setMessage(R.string.qqpim_intro_content)
                        .setPositiveButton(R.string.nearme_download, new OpenMarketListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Opens the result screen: one for the sdcard's files if any were found there, and on top
     * one for the installed apps (also when nothing was found at all).
     */
    private void showResults() {
        if (mCollector.mSdcardResults != null) {
            startActivity(resultIntent(true, mCollector.mSdcardResults));
        }
        // Examples: only sdcard results open one screen; both open two, with the package screen on
        // top; neither opens one package screen with a null list.
        if (mCollector.mPackageResults != null || mCollector.mSdcardResults == null) {
            startActivity(resultIntent(false, mCollector.mPackageResults));
        }
    }

    private Intent resultIntent(boolean sdcard, ArrayList<OppoScanResultEntity> results) {
        Bundle b = new Bundle();
        // The count covers both scans, so each result screen shows the same total.
        b.putInt("scanned_count", mCollector.mScannedCount);
        b.putBoolean("sdcard_scan_result", sdcard);
        b.putParcelableArrayList("scan_result", results);
        Intent in = new Intent(this, VirusScanResultActivity.class);
        in.putExtras(b);
        return in;
    }

    /** Runs both scans off the main thread; the views take the events as they come. */
    private class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Checked between the scans, so a quit during the package scan skips the sdcard scan.
            if (!mIsQuitting) {
                mScanManager.startScan(OppoQScanManager.SCAN_PACKAGES, null);
            }
            if (!mIsQuitting) {
                mScanManager.startScan(OppoQScanManager.SCAN_SDCARD, null);
            }
            // Runs whether or not a scan was skipped.
            mScanManager.freeScanner();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so the flag and the menu change where the UI reads them.
            mIsScanning = false;
            invalidateOptionsMenu();
            if (mIsQuitting) {
                finish();
            } else {
                showResults();
            }
        }
    }

    /**
     * Counts the scanned items and keeps the risky ones each scan reports at its end (null when
     * it found none).
     */
    private static class ScanResultCollector extends EmptyScanListener {
        /**
         * Counts one per event of either scan, so it is the total of both.
         */
        int mScannedCount = 0;
        ArrayList<OppoScanResultEntity> mPackageResults;
        ArrayList<OppoScanResultEntity> mSdcardResults;

        @Override
        public void onPackageScanEvent(int progress, OppoScanResultEntity result) {
            mScannedCount++;
        }

        @Override
        public void onSdcardScanEvent(int progress, OppoScanResultEntity result) {
            mScannedCount++;
        }

        @Override
        public void onPackageScanFinished(ArrayList<OppoScanResultEntity> results) {
            // Stored as given; showResults opens a screen only for a non-null list, apart from the
            // package fallback.
            mPackageResults = results;
        }

        @Override
        public void onSdcardScanFinished(ArrayList<OppoScanResultEntity> results) {
            mSdcardResults = results;
        }
    }
}
