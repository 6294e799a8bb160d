/*
 * Shows the result of a virus scan passed in the launching intent and lets the user remove what
 * was found. The entity list arrives as a parcelable extra and is wrapped one-to-one into adapter
 * cache entries. mScanResult is derived from the initial and current counts, and it drives the
 * header views and which single menu item is visible. Deleting starts one worker thread per entry.
 * For installed packages, each uninstall reports through PackageDeleteObserver to mHandler, which
 * waits for mCheckCount replies before closing the progress dialog and refreshing; SD card files
 * are refreshed at once. Two image buttons open the detail screen, and a list returned from it
 * replaces the current one.
 */
package com.oppo.safe.virusdetect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.safe.PackageIconLoader;
import com.oppo.safe.R;
import com.oppo.safe.utils.PackageUtils;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class VirusScanResultActivity extends Activity implements AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnTouchListener {

    private static final String TAG = VirusScanResultActivity.class.getSimpleName();
    private static final boolean DEBUG =  false;
    private TextView mScanResultString;
    private TextView mScanResultTip;
    private TextView mSpiteCount;
    private TextView mLeakCount;
    private TextView mSpiteNumberText;
    private LinearLayout mSpiteNumberLayout;
    private ImageView mScanResultImage;
    private ImageView mResultSpiteBtn;
    private ImageView mResultLeakBtn;

    private int mPos;
    public static int mCount = 0;
    private static final int NO_VIRUS = 0;
    private static final int FOUND_VIRUS = 1;
    private static final int FOUND_VIRUS_DELETED = 2;
    /**
     * Starts as FOUND_VIRUS, but initScanResultView in onCreate always resets it before any view
     * reads it.
     */
    private int mScanResult = FOUND_VIRUS;
    private VirusAdapter mAdapter;
    private PackageIconLoader mIconLoader;
    private OppoOptionMenuBar mResultMenuBar;
    private ProgressDialog mProgressDialog;
    /**
     * Compared with the return code of each uninstall callback; any other code counts as a
     * failure.
     */
    private static final int SUCCEEDED = 1;
    private static final int FAILED = 0;

    private static final String PKG_NAME = "pkg_name";
    private static final String NAME = "name";
    private static final String SIZE = "size";
    private static final String DESC = "description";
    private static final String TYPE = "type";
    private static final String PATH = "path";
    private static final String IS_SYSTEM_LEAK_DETAIL = "is_system_leak_detail";
    /**
     * Replaced in onCreate by the extra and in onActivityResult by the returned list. It must stay
     * in the same order as the adapter caches, because deleteMarkedVirus walks both in step.
     */
    private ArrayList<OppoScanResultEntity> mVirusList = new ArrayList<OppoScanResultEntity>();

    private int mScannedAppSum;
    /**
     * Entry count at launch. updateViews uses it to tell "nothing found" apart from "found and all
     * removed".
     */
    private int mInitVirusSum = 0;
    private boolean mIsSdcardScanRes;
    /**
     * Number of entries queued for removal, set by checkMarkCount. The handler finishes the batch
     * once it has received this many replies.
     */
    private int mCheckCount = 0;
    private final int UNINSTALL_COMPLETE = 1;

    /**
     * Called when the package manager reports back, so it only posts the package name and return
     * code to mHandler, which does the UI work.
     */
    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        public void packageDeleted(String packageName, int returnCode) {
            Message msg = mHandler.obtainMessage(UNINSTALL_COMPLETE);
            msg.arg1 = returnCode;
            msg.obj = packageName;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the activity,
     * and its UI calls run there.
     */
    private Handler mHandler = new Handler() {
        // Counts replies and records whether any failed; both fields keep their values between
        // calls.
        private int msgSum = 0;
        private boolean done = true;
        public void handleMessage(Message msg) {
            // A return code other than SUCCEEDED (1) from any one package turns the final toast into
            // the failure message.
            if (msg.arg1 != SUCCEEDED) {
                done = false;
            }
            // The pre-increment counts this reply first. With mCheckCount 3, the dialog closes and
            // the toast appears on the third reply, and the failure text is shown if any of the
            // three returned a code other than 1.
            if (mCheckCount == ++msgSum) {
                dismissUninstallProgressDialog();
                mAdapter.notifyDataSetChanged();
                updateViews();
                Toast.makeText(VirusScanResultActivity.this, done ? R.string.removed_marked_viruses
                        : R.string.remove_marked_virus_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private class OppoResultMenuListener implements OppoOptionMenuBar.OnOptionsItemSelectedListener {

        public boolean onOptionsItemSelected(OppoMenuItem item) {
            if (item != null) {
                switch (item.getItemId()) {
                    case R.id.delete_virus_menu:
                        quickDeleteVirus();
                        break;
                    case R.id.scan_safe_menu:
                        finish();
                        break;
                    case R.id.delete_complete_menu:
                        finish();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Exactly one of the three items is visible per state: scan-safe for NO_VIRUS, delete for
     * FOUND_VIRUS, and delete-complete for FOUND_VIRUS_DELETED. Invalidating redraws the bar with
     * the new visibility.
     */
    private void updateResultMenuBarStatus() {
        if (mScanResult == NO_VIRUS) {
            mResultMenuBar.setMenuItemVisible(R.id.delete_virus_menu, false);
            mResultMenuBar.setMenuItemVisible(R.id.scan_safe_menu, true);
            mResultMenuBar.setMenuItemVisible(R.id.delete_complete_menu, false);
        } else if (mScanResult == FOUND_VIRUS) {
            mResultMenuBar.setMenuItemVisible(R.id.delete_virus_menu, true);
            mResultMenuBar.setMenuItemVisible(R.id.scan_safe_menu, false);
            mResultMenuBar.setMenuItemVisible(R.id.delete_complete_menu, false);
        } else {
            mResultMenuBar.setMenuItemVisible(R.id.delete_virus_menu, false);
            mResultMenuBar.setMenuItemVisible(R.id.scan_safe_menu, false);
            mResultMenuBar.setMenuItemVisible(R.id.delete_complete_menu, true);
        }
        mResultMenuBar.invalidateOptionMenuBar();
    }

    /**
     * Does nothing when checkMarkCount finds no entries. The dialog is shown before the threads
     * start so the handler has one to close. SD deletions send no reply, so the screen is
     * refreshed right after they start.
     */
    private void quickDeleteVirus() {
        if (!checkMarkCount()) {
            return;
        }
        if (!mIsSdcardScanRes) {
            showUninstallProgressDialog();
        }
        deleteMarkedVirus();
        if (mIsSdcardScanRes) {
            sdcardScanRefreshContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virus_scan_result);

        // Without extras the defaults stay: not an SD card result, an empty list and zero scanned
        // apps.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsSdcardScanRes = bundle.getBoolean("sdcard_scan_result");
            mVirusList = bundle.getParcelableArrayList("scan_result");
            mScannedAppSum = bundle.getInt("scanned_count");
        }

        // getParcelableArrayList yields null when the key is missing, so an empty list is used to
        // keep the adapter and the size checks working.
        if (mVirusList == null) {
            mVirusList = new ArrayList<OppoScanResultEntity>();
        }

        // The adapter wraps each list entry in its own cache entry, marked checked.
        mAdapter = new VirusAdapter(mVirusList);
        // Must come after the extras are read, because the loader kind depends on
        // mIsSdcardScanRes.
        mIconLoader = createPackageIconLoader();
        mScanResultImage = (ImageView) findViewById(R.id.scan_result_img);
        mScanResultString = (TextView) findViewById(R.id.scan_result_string);
        mScanResultTip = (TextView) findViewById(R.id.scan_result_tip);
        mSpiteCount = (TextView) findViewById(R.id.spite_count);
        mLeakCount = (TextView) findViewById(R.id.leak_count);
        mSpiteNumberLayout = (LinearLayout) findViewById(R.id.spite_number_layout);
        mSpiteNumberText = (TextView) findViewById(R.id.spite_number_view);
        mResultSpiteBtn = (ImageView) findViewById(R.id.result_spite_btn);
        mResultLeakBtn = (ImageView) findViewById(R.id.result_leak_btn);
        mResultMenuBar = (OppoOptionMenuBar)findViewById(R.id.result_option_menu_bar);
        mResultMenuBar.setMenuItems(R.menu.virus_result_menu, false);
        mResultMenuBar.setOnOptionsItemSelectedListener(new OppoResultMenuListener());
        // Runs last because setResultViews writes to the views looked up above.
        initScanResultView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Icon loading is paused while the activity is not in the foreground and stopped for good
        // in onDestroy.
        mIconLoader.resume();
    }

    @Override
    protected void onPause() {
        mIconLoader.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIconLoader.pause();
    }

    @Override
    protected void onDestroy() {
        mIconLoader.stop();
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pressed image is shown on ACTION_DOWN. ACTION_UP restores the normal
        // image and opens the detail screen. ACTION_CANCEL restores both buttons.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == mResultSpiteBtn) {
                mResultSpiteBtn.setImageResource(R.drawable.spite_file_press);
                return true;
            } else if (v == mResultLeakBtn) {
                mResultLeakBtn.setImageResource(R.drawable.system_leak_press);
                return true;
            }
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (v == mResultSpiteBtn) {
                mResultSpiteBtn.setImageResource(R.drawable.spite_file_normal);
                // Details open only while viruses remain. startActivityForResult lets the returned
                // list reach onActivityResult; otherwise a toast says nothing was found.
                if (mScanResult == FOUND_VIRUS) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("sdcard_scan_result", mIsSdcardScanRes);
                    extras.putInt("scanned_count", mScannedAppSum);
                    // The list extra is left out when empty, so the detail screen then gets no
                    // scan_result key.
                    if (mVirusList != null && !mVirusList.isEmpty()) {
                        extras.putParcelableArrayList("scan_result", mVirusList);
                    }
                    extras.putBoolean(IS_SYSTEM_LEAK_DETAIL, false);
                    Intent in = new Intent(this, com.oppo.safe.virusdetect.VirusScanResultDetailActivity.class);
                    in.putExtras(extras);
                    startActivityForResult(in, 0);
                    return true;
                } else {
                    Toast.makeText(this, R.string.found_no_virus, Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else if (v == mResultLeakBtn) {
                mResultLeakBtn.setImageResource(R.drawable.system_leak_normal);
                Bundle extras = new Bundle();
                extras.putBoolean("sdcard_scan_result", mIsSdcardScanRes);
                extras.putInt("scanned_count", mScannedAppSum);
                if (mVirusList != null && !mVirusList.isEmpty()) {
                    extras.putParcelableArrayList("scan_result", mVirusList);
                }
                extras.putBoolean(IS_SYSTEM_LEAK_DETAIL, true);
                Intent in = new Intent(this, com.oppo.safe.virusdetect.VirusScanResultDetailActivity.class);
                in.putExtras(extras);
                // Opened without a result request, so nothing from this screen updates the list.
                startActivity(in);
                return true;
            }
        } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            // Cancel resets both images, because which button was pressed is not checked.
            mResultSpiteBtn.setImageResource(R.drawable.spite_file_normal);
            mResultLeakBtn.setImageResource(R.drawable.system_leak_normal);
        }
        // False for other actions and views lets the event go on to default handling.
        return false;
    }

    public static class ViewHolder {
        ImageView mIcon;
        TextView mVirusName;
    }

    /**
     * Installed-package results use the default icon lookup, with the stock app icon as fallback.
     */
    protected PackageIconLoader createPackageIconLoader() {
        PackageIconLoader packageIconLoader = null;
        if (!mIsSdcardScanRes) {
            packageIconLoader = new PackageIconLoader(this, android.R.drawable.sym_def_app_icon);
        } else {
            // SD card results name APK files rather than installed packages, so icons come from
            // PackageUtils.getUninstallApkIcon instead of the default lookup.
            packageIconLoader = new PackageIconLoader(this, android.R.drawable.sym_def_app_icon) {
                @Override
                protected Drawable getPackageIcon(Context context, String packageName) {
                    return PackageUtils.getUninstallApkIcon(context, packageName);
                }
            };
        }

        return packageIconLoader;
    }

    /**
     * Pairs a result entity with a checked flag; the adapter sets the flag to true for every
     * entry.
     */
    public class VirusItemCache {
        OppoScanResultEntity item;
        boolean isChecked;
    }

    public class VirusAdapter extends BaseAdapter {
        final ArrayList<VirusItemCache> mVirusItemCaches = new ArrayList<VirusItemCache>();

        public VirusAdapter(ArrayList<OppoScanResultEntity> list) {
            for (OppoScanResultEntity item : list) {
                VirusItemCache cache = new VirusItemCache();
                cache.item = item;
                cache.isChecked = true;
                mVirusItemCaches.add(cache);
            }
        }

        /**
         * Rebuilds the caches from a new list, dropping the old entries and marking each new one
         * checked. The list must not be null, since the loop iterates it directly.
         */
        public void updateVirusAdapter(ArrayList<OppoScanResultEntity> list) {
            mVirusItemCaches.clear();
            for (OppoScanResultEntity item : list) {
                VirusItemCache cache = new VirusItemCache();
                cache.item = item;
                cache.isChecked = true;
                mVirusItemCaches.add(cache);
            }
        }

        @Override
        public int getCount() {
            return mVirusItemCaches.size();
        }

        @Override
        public Object getItem(int position) {
            return mVirusItemCaches.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }

    private void updateVirusListStatus() {
        for (OppoScanResultEntity item : mVirusList) {
        }
    }

    private int getInt(int resId) {
        return getInt(resId);
    }

    /**
     * Returns true unless some installed package has exactly this name; an empty package list also
     * gives true.
     */
    private boolean isUninstalled(String pkgName) {
        PackageManager packageManager = getPackageManager();
        boolean uninstalled = true;
        List<PackageInfo> appList = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for (PackageInfo pi : appList) {
            if (pi.packageName.equals(pkgName)) {
                uninstalled = false;
                break;
            }
        }
        return uninstalled;
    }

    private void initScanResultView() {
        // An empty list yields NO_VIRUS and a zero count; any entries yield FOUND_VIRUS.
        mInitVirusSum = (mVirusList == null) ? 0 : mVirusList.size();
        if (mInitVirusSum == 0) {
            mScanResult = NO_VIRUS;
        } else {
            mScanResult = FOUND_VIRUS;
        }
        setResultViews(mInitVirusSum);
    }

    private void setResultViews(int virusSum) {

        // FOUND_VIRUS_DELETED looks the same as a clean result; only the visible menu item
        // differs.
        if (mScanResult == NO_VIRUS || mScanResult == FOUND_VIRUS_DELETED) {
            mScanResultImage.setImageResource(R.drawable.scan_result_safe);
            mScanResultString.setText(R.string.scan_result_safe_string);
            mScanResultTip.setText(R.string.scan_complete);
            mSpiteCount.setText(getString(R.string.spite_files));
            mLeakCount.setText(getString(R.string.system_leak));
            mSpiteNumberLayout.setBackgroundResource(R.drawable.spite_safe_bg);
            mSpiteNumberText.setTextColor(ColorStateList.valueOf(0xFF008C3F));
            mSpiteNumberText.setText("0");
        } else {
            mScanResultImage.setImageResource(R.drawable.scan_result_denger);
            mScanResultString.setText(R.string.scan_result_danger_string);
            mScanResultTip.setText(R.string.scan_complete);
            mSpiteCount.setText(getString(R.string.spite_files));
            mLeakCount.setText(getString(R.string.system_leak));
            mSpiteNumberLayout.setBackgroundResource(R.drawable.spite_number_bg);
            mSpiteNumberText.setTextColor(ColorStateList.valueOf(0xFFC02C2C));
            // virusSum is the caller's count: the initial size from initScanResultView, or the
            // current adapter count from updateViews.
            mSpiteNumberText.setText("" + virusSum);
        }
        // Setting the listeners on every refresh replaces the earlier registration on each button.
        mResultSpiteBtn.setOnTouchListener(this);
        mResultLeakBtn.setOnTouchListener(this);
        updateResultMenuBarStatus();
    }

    private void setButtonStatus() {
    }

    private void updateViews() {
        // Nothing found at launch stays NO_VIRUS on every refresh. Entries at launch with none
        // left gives FOUND_VIRUS_DELETED, e.g. 4 found and all 4 removed. Any entries left gives
        // FOUND_VIRUS.
        int curSum = mAdapter.getCount();

        if (mInitVirusSum == 0) {
            mScanResult = NO_VIRUS;
        } else if (curSum == 0) {
            mScanResult = FOUND_VIRUS_DELETED;
        } else {
            mScanResult = FOUND_VIRUS;
        }
        setResultViews(curSum);
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Called right after the SD deletion threads start, so the success toast does not wait for
     * them.
     */
    private void sdcardScanRefreshContent() {
        mAdapter.notifyDataSetChanged();
        updateViews();
        Toast.makeText(this, R.string.removed_marked_viruses, Toast.LENGTH_SHORT).show();
    }

    /**
     * Counts every cached entry into mCheckCount without reading isChecked. Returns false only
     * when the adapter is empty.
     */
    private boolean checkMarkCount() {
        boolean ret = false;
        mCheckCount = 0;
        for (VirusItemCache cache : mAdapter.mVirusItemCaches) {
            ret = true;
            ++mCheckCount;
        }
        return ret;
    }

    private void showUninstallProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.uninstall);
        mProgressDialog.setMessage(getString(R.string.uninstall_progress_message));
        mProgressDialog.show();
    }

    private void dismissUninstallProgressDialog() {
        // Relies on showUninstallProgressDialog having set mProgressDialog for this batch.
        mProgressDialog.cancel();
    }

    private void showMarkItemDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.uninstall)
                .setMessage(R.string.mark_virus_warning)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Walks the cache list and mVirusList in step and removes each pair through its own iterator,
     * which avoids concurrent modification errors. Each worker receives its path or package name
     * string before the removal, so removing the entry does not affect the running thread. The
     * loop stops when either list runs out.
     */
    private void deleteMarkedVirus() {

        ListIterator<VirusItemCache> it = mAdapter.mVirusItemCaches.listIterator();
        ListIterator<OppoScanResultEntity> itEntity = mVirusList.listIterator();
        while (it.hasNext() && itEntity.hasNext()) {
            VirusItemCache vic = it.next();
            OppoScanResultEntity entity = itEntity.next();

            if (mIsSdcardScanRes) {
                RemoveVirusInSdThread removeSdVirus = new RemoveVirusInSdThread(vic.item.path);
                removeSdVirus.start();
            } else {
                UninstallPkgThread uninstallPkg = new UninstallPkgThread(vic.item.pkgName);
                uninstallPkg.start();
            }
            it.remove();
            itEntity.remove();
        }
    }

    /**
     * Passes the chosen entity's fields under the keys declared above; pos must be a valid index
     * into mVirusList.
     */
    private void startVirusDetailActivity(int pos) {
        OppoScanResultEntity item = mVirusList.get(pos);
        Bundle b = new Bundle();
        b.putBoolean("sdcard_scan_result", mIsSdcardScanRes);
        b.putString(PKG_NAME, item.pkgName);
        b.putString(NAME, item.name);
        b.putInt(SIZE, item.size);
        b.putString(PATH, item.path);
        b.putString(DESC, item.description);
        Intent in = new Intent(this, VirusDetailActivity.class);
        in.putExtras(b);
        startActivity(in);
    }

    private void startSdcardScanActivity() {
    }

    class UninstallPkgThread extends Thread {
        private String mPkg;

        public UninstallPkgThread(String pkg) {
            // A named thread; the outcome of the uninstall arrives through PackageDeleteObserver,
            // not from this thread.
            super("unInstall_pkg_thread");
            mPkg = pkg;
        }

        @Override
        public void run() {
            PackageDeleteObserver observer = new PackageDeleteObserver();
            try {
                // Flags 0 asks for a plain uninstall. Any exception thrown here is caught and ends
                // the thread.
                getPackageManager().deletePackage(mPkg, observer, 0);
            } catch (Exception e) {
            }
        }
    }

    class RemoveVirusInSdThread extends Thread {
        private String mPath;

        public RemoveVirusInSdThread(String path) {
            mPath = path;
        }

        @Override
        public void run() {
            // File.delete reports failure only through its return value, which is not passed on,
            // and no message goes to the handler.
            File virus = new File(mPath);
            virus.delete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is kept in mPos and used as the index into mVirusList.
        mPos = position;
        startVirusDetailActivity(mPos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is read. The returned list replaces both mVirusList and the adapter
        // caches, and then the header and menu are recomputed.
        if (resultCode == RESULT_OK && mAdapter != null) {
            mVirusList = data.getParcelableArrayListExtra("scan_result");
            mAdapter.updateVirusAdapter(mVirusList);
            updateViews();
        }
    }
}
