/*
 * Settings screen for virus detection with two entries: a real-time monitor switch whose state is
 * mirrored into the default shared preferences, and a virus library update entry. Tapping the
 * update entry first checks the network, then runs an update check on a background thread through
 * the tmsecure UpdateManager. The listener callbacks for that check may arrive off the UI thread,
 * so they only send messages to mHandler. The handler shows managed dialogs and, on
 * SHOW_UPDATE_PROGRESS, starts the update on its own looper thread. That update's listener later
 * asks for the progress dialog to close and the result dialog to appear. The mIsChecking and
 * mIsUpdating flags stop a second check or update from starting while one is running.
 */
package com.oppo.safe.virusdetect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.oppo.safe.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.update.CheckResult;
import com.tencent.tmsecure.module.update.ICheckListener;
import com.tencent.tmsecure.module.update.IUpdateListener;
import com.tencent.tmsecure.module.update.UpdateInfo;
import com.tencent.tmsecure.module.update.UpdateManager;

import java.util.List;

public class VirusScanConfigActivity extends PreferenceActivity {
    private static final String TAG = "VirusScanConfigActivity";
    private static final boolean DEBUG = true;

    /**
     * These serve as dialog ids for showDialog and as message codes for mHandler; NO_UPDATE_INFO
     * and SHOW_UPDATE_PROGRESS are used as both.
     */
    private static final int NO_NETWORK = 0;
    private static final int NO_UPDATE_INFO = 1;
    private static final int SHOW_UPDATE_PROGRESS = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_UPDATE_RESULT = 4;
    /**
     * Bundle key that carries the update error code to the result dialog.
     */
    private static final String KEY_RESULT = "update_result";

    private SwitchPreference mRealTimeMonitor;
    private Preference mUpdateLib;
    private SharedPreferences mSharedPrefs;
    private UpdateManager mUpdateManager;
    private ICheckListener mCheckListener = new UpdateCheckListener();
    private UpdateListener mUpdateListener = new UpdateListener();
    private ProgressDialog mProgressDialog;
    /**
     * Filled from the check result and handed unchanged to the update thread.
     */
    private List<UpdateInfo> mUpdateInfoList;
    /**
     * Written by background threads and read on the UI thread, so a new check or update is skipped
     * while one is in progress.
     */
    private boolean mIsChecking = false;
    private boolean mIsUpdating = false;
    /**
     * Set in onDestroy so that mHandler stops showing dialogs for callbacks that arrive after the
     * activity is gone.
     */
    private boolean mIsDestroyed = false;

    /**
     * Does nothing, so the log calls throughout this class produce no output.
     */
    private void log(String str) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.virus_detect_config);

        initViews();

        initUpdateManagerAndListener();
    }

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }

    // Initialize Preferences views
    private void initViews() {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the monitor setting under a key that differs from the switch preference's own key,
        // defaulting to on, and copies it into the switch.
        boolean switchStatus = mSharedPrefs.getBoolean("real_time_virus_monitor", true);

        mRealTimeMonitor = (SwitchPreference) findPreference("real_time_monitor");
        mRealTimeMonitor.setChecked(switchStatus);

        mUpdateLib = findPreference("update_lib");

    }

    private void initUpdateManagerAndListener() {
        mUpdateManager = ManagerCreator.getManager(UpdateManager.class);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The switch has already toggled by the time this runs, so isChecked gives the new state
        // to store.
        if (preference == mRealTimeMonitor) {
            updateSwitchStatus();
        }

        if (preference == mUpdateLib) {
            if (!isNetworkAvailable()) {
                showDialog(NO_NETWORK);
            } else {
                checkUpdate();
            }
        }
        // Returning false leaves the click to the default handling.
        return false;
    }

    private void updateSwitchStatus() {
        SharedPreferences.Editor e = mSharedPrefs.edit();
        e.putBoolean("real_time_virus_monitor", mRealTimeMonitor.isChecked());
        e.commit();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called on the UI thread, so a second click cannot race the flag test; only onCheckFinished
     * clears the flag again.
     */
    private void checkUpdate() {
        if (!mIsChecking) {
            mIsChecking = true;
            Thread checkThread = new Thread("virtus_check_update") {
                @Override
                public void run() {
                    try {
                        // Runtime exceptions from the check are printed and swallowed so that they
                        // do not end the thread with an uncaught exception.
                        mUpdateManager.check(12, mCheckListener);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            };

            checkThread.start();
        }
    }

    // UpdateCheckListener
    private class UpdateCheckListener implements ICheckListener {

        /**
         * Any check error code is shown to the user as the no-update dialog.
         */
        @Override
        public void onCheckEvent(int errCode) {
            sendNoUpdateMsg();
        }

        /**
         * Clears the checking flag, then asks the UI thread to show progress and start the update,
         * or to show that there is none.
         */
        @Override
        public void onCheckFinished(CheckResult result) {
            mIsChecking = false;
            // The list is kept for update(), which the handler starts once the progress dialog is
            // up.
            mUpdateInfoList = result.mUpdateInfoList;
            if (mUpdateInfoList == null || mUpdateInfoList.isEmpty()) {
                sendNoUpdateMsg();
            } else {
                sendShowUpdateProgressMsg();
            }
        }

        @Override
        public void onCheckStarted() {
        }

        @Override
        public void onCheckCanceled() {
        }
    }

    /**
     * Started only from the SHOW_UPDATE_PROGRESS message, after mUpdateInfoList has been filled;
     * the flag blocks a second concurrent update.
     */
    private void update() {
        if (!mIsUpdating) {
            mIsUpdating = true;
            Thread updateThread = new Thread("virtus_update") {
                @Override
                public void run() {
                    // The update runs on this thread's own looper
                    Looper.prepare();
                    mUpdateManager.update(mUpdateInfoList, mUpdateListener);
                    Looper.loop();
                }
            };

            updateThread.start();
        }
    }

    // UpdateListener
    private class UpdateListener implements IUpdateListener {

        @Override
        public void onUpdateStarted() {
        }

        @Override
        public void onProgressChanged(UpdateInfo updateInfo, int progress) {
            // do nothing
        }

        @Override
        public void onUpdateEvent(UpdateInfo updateInfo, int errCode) {
            // Clears the flag, then queues the dismiss message before the result message, so the
            // handler closes the progress dialog before it shows the result.
            mIsUpdating = false;
            sendDismissDialogMsg();
            sendShowUpdateResultMsg(errCode);
        }

        @Override
        public void onUpdateFinished() {
            // Also clears the flag, so it is reset whichever of the two callbacks arrives.
            log("onUpdateFinished");
            mIsUpdating = false;
        }

        @Override
        public void onUpdateCanceled() {
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Called once per id by the managed-dialog mechanism; the dialog is then cached and reused
        // by later showDialog calls until removeDialog drops it.
        AlertDialog.Builder builder;
        switch (id) {
        case NO_NETWORK:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.no_network_warning)
                    .setMessage(R.string.no_network_warning_message)
                    .setNegativeButton(android.R.string.cancel, null);
            log("NO_NETWORK");
            return builder.create();

        case NO_UPDATE_INFO:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.check_result).setMessage(R.string.no_update)
                    .setNegativeButton(android.R.string.cancel, null);
            log("NO_UPDATE_INFO");
            return builder.create();

        case SHOW_UPDATE_PROGRESS:
            // Kept in a field because the handler dismisses it later; it is assigned only when
            // this id is first created.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(R.string.updating);
            mProgressDialog.setMessage(getString(R.string.updating_virus_lib));
            log("SHOW_UPDATE_PROGRESS");
            return mProgressDialog;

        default:
            log("create dialog error!!!!");
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        String resStr;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_result).setPositiveButton(android.R.string.ok, null);
        log("SHOW_UPDATE_RESULT");
        if (id == SHOW_UPDATE_RESULT) {
            // The message depends on the update's error code: 0 is success.
            if (args.getInt(KEY_RESULT) == UpdateManager.EVENT_INSTALLED) {
                resStr = getString(R.string.update_success);
                builder.setMessage(resStr);
            } else {
                resStr = getString(R.string.update_failure);
                builder.setMessage(resStr);
            }
            return builder.create();
        }

        return super.onCreateDialog(id, args);
    }

    private void dismissUpdateProgressDialog() {
        // Dismisses only when the dialog is actually on screen.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each send method only posts a message; the work happens on the UI thread in mHandler.
     */
    private void sendNoUpdateMsg() {
        Message msg = mHandler.obtainMessage();
        msg.what = NO_UPDATE_INFO;
        msg.sendToTarget();
    }

    private void sendShowUpdateProgressMsg() {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_UPDATE_PROGRESS;
        msg.sendToTarget();
    }

    private void sendDismissDialogMsg() {
        Message msg = mHandler.obtainMessage();
        msg.what = DISMISS_PROGRESS_DIALOG;
        msg.sendToTarget();
    }

    private void sendShowUpdateResultMsg(int errCode) {
        Message msg = mHandler.obtainMessage();
        msg.what = SHOW_UPDATE_RESULT;
        msg.arg1 = errCode;
        msg.sendToTarget();
    }

    /**
     * Created on the UI thread together with the activity, so its messages run there and may touch
     * dialogs; nothing is shown once the activity is destroyed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mIsDestroyed) {
                switch (msg.what) {
                case NO_UPDATE_INFO:
                    showDialog(NO_UPDATE_INFO);
                    break;
                case SHOW_UPDATE_PROGRESS:
                    showDialog(SHOW_UPDATE_PROGRESS);
                    // The result dialog of an earlier update is dropped, so this update's result
                    // builds its own.
                    removeDialog(SHOW_UPDATE_RESULT);
                    // The update starts only after the progress dialog has been requested, so the
                    // later dismiss from the update's listener has a dialog to close.
                    update();
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    // Guards against a dismiss message arriving before the progress dialog was
                    // ever created.
                    if (mProgressDialog != null) {
                        dismissUpdateProgressDialog();
                    }
                    break;

                case SHOW_UPDATE_RESULT:
                    Bundle b = new Bundle();
                    // The error code travels in arg1 and is moved into the bundle that the result
                    // dialog is built from.
                    b.putInt(KEY_RESULT, msg.arg1);
                    showDialog(SHOW_UPDATE_RESULT, b);
                    break;

                default:
                    break;
                }
            }
        }

    };

}
