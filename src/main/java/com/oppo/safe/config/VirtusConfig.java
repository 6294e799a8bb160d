/*
 * Drives the virus settings screen: it keeps a real-time monitor switch in default
 * SharedPreferences and runs a two-stage virus library update. A click on the update preference
 * checks the network, shows a progress dialog and starts a check on a worker thread.
 * UpdateCheckListener stores the CheckResult and posts handler messages, and the handler shows the
 * update progress dialog and runs update() on a second thread, whose UpdateListener posts dismiss
 * and result messages. Dialogs are shown and built through showDialog and onCreateDialog on the
 * handler's thread, and flags keep a second check or update from starting while one runs.
 */
package com.oppo.safe.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.preference.SwitchPreference;
import android.util.Log;

import com.oppo.app.OppoNoTitleProgressDialog;
import com.oppo.safe.R;
import com.oppo.safe.uimanager.DialogCreater;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.update.CheckResult;
import com.tencent.tmsecure.module.update.ICheckListener;
import com.tencent.tmsecure.module.update.IUpdateListener;
import com.tencent.tmsecure.module.update.UpdateInfo;
import com.tencent.tmsecure.module.update.UpdateManager;

import java.util.List;

public class VirtusConfig extends BasePreferenceGroup implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, DialogCreater {

    private static final String TAG = VirtusConfig.class.getSimpleName();
    
    private static final boolean DEBUG = true;

    private static final String KEY_REALTIME = "real_time_monitor";
    private static final String KEY_UPDATE = "update_lib";

    /**
     * Dialog ids double as message codes, so the handler can pass msg.what straight to showDialog;
     * DISMISS_PROGRESS_DIALOG is a plain number used only as a message code and has no dialog.
     */
    private static final int SHOW_CHECK_PROGRESS = R.id.dlg_id_virus_check_progress;
    private static final int SHOW_UPDATE_RESULT = R.id.dlg_id_virus_show_update_result;
    private static final int SHOW_UPDATE_PROGRESS = R.id.dlg_id_virus_update_progress;
    private static final int DISMISS_PROGRESS_DIALOG = 6;
    private static final int CHECK_UPDATE_FAILURE = R.id.dlg_id_virus_check_failed;
    private static final int NO_NETWORK = R.id.dlg_id_virus_no_network;
    private static final int NO_UPDATE_INFO = R.id.dlg_id_virus_no_update;

    /**
     * Bundle key that carries the update event from the handler to onCreateDialog.
     */
    private static final String KEY_RESULT = "update_result";

    private SwitchPreference mRealTimeMonitor;
    private Preference mUpdateLib;

    private OppoNoTitleProgressDialog mCheckingDialog;
    private OppoNoTitleProgressDialog mUpdatingDialog;

    private UpdateManager mUpdateManager;

    public VirtusConfig(PreferenceActivity activity) {
        super(activity);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every case below runs on that thread; worker threads and listener callbacks only post
     * messages to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after onDestroy are dropped, so no dialog is shown for a
            // destroyed screen.
            if(!mIsDestroyed) {
            switch (msg.what) {
                case SHOW_UPDATE_PROGRESS: {
                    VirtusConfig.this.showDialog(SHOW_UPDATE_PROGRESS);
                    // The result dialog of an earlier update is dropped, so this update's event
                    // builds its own.
                    mActivity.removeDialog(SHOW_UPDATE_RESULT);
                    // update() reads mCheckResults, which onCheckFinished stored before posting
                    // this message.
                    update();
                }
                    break;
                case CHECK_UPDATE_FAILURE: {
                    VirtusConfig.this.showDialog(CHECK_UPDATE_FAILURE);
                }
                    break;
                case SHOW_CHECK_PROGRESS: {
                    VirtusConfig.this.showDialog(SHOW_CHECK_PROGRESS);
                }
                    break;
                case NO_UPDATE_INFO: {
                    VirtusConfig.this.showDialog(NO_UPDATE_INFO);
                }
                    break;
                case SHOW_UPDATE_RESULT: {
                    final Bundle bundle = new Bundle();
                    // arg1 is the update event; onCreateDialog shows success only for 0.
                    bundle.putInt(KEY_RESULT, msg.arg1);
                    VirtusConfig.this.showDialog(SHOW_UPDATE_RESULT, bundle);
                }
                    break;
                case DISMISS_PROGRESS_DIALOG: {
                    dismissOppoNoTitileProgressDialog();
                }
                    break;
            }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Init status of real time virus scanner
        boolean switchStatus = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean("real_time_virus_monitor", true);
        // The preference keyed real_time_monitor must be a SwitchPreference or the cast throws; a
        // value never stored reads as true, so the switch starts checked.
        mRealTimeMonitor = (SwitchPreference) findPreference(KEY_REALTIME);
        mRealTimeMonitor.setChecked(switchStatus);

        mUpdateLib = findPreference(KEY_UPDATE);

        mRealTimeMonitor.setOnPreferenceChangeListener(this);
        mUpdateLib.setOnPreferenceClickListener(this);

        // One manager serves both the check thread and the update thread.
        mUpdateManager = ManagerCreator.getManager(UpdateManager.class);
    }

    @Override
    public void onDestroy() {
        mIsDestroyed = true;
    }

    /**
     * Builds the dialog for a managed id on its first show; an id not listed here yields null. The
     * progress dialogs are also kept in fields so dismissOppoNoTitileProgressDialog can close them
     * later.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog retDialog = null;
        // args must be non-null here; the handler always supplies a bundle for this id.
        if (id == SHOW_UPDATE_RESULT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.update_result).setPositiveButton(android.R.string.ok, null);
            // Event 0 (installed) picks success over failure.
            if (args.getInt(KEY_RESULT) == UpdateManager.EVENT_INSTALLED) {
                builder.setMessage(getString(R.string.update_success));
            } else {
                builder.setMessage(getString(R.string.update_failure));
            }
            retDialog = builder.create();
        } else if (CHECK_UPDATE_FAILURE == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.check_failure).setMessage(R.string.update_failure_message)
                    .setNegativeButton(android.R.string.cancel, null);
            retDialog = builder.create();
        } else if (NO_NETWORK == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.no_network_warning).setMessage(R.string.no_network_warning_message)
                    .setNegativeButton(android.R.string.cancel, null);
            retDialog = builder.create();
        } else if (NO_UPDATE_INFO == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.check_result).setMessage(R.string.no_update)
                    .setNegativeButton(android.R.string.cancel, null);
            retDialog = builder.create();
        } else if (SHOW_UPDATE_PROGRESS == id) {
            mUpdatingDialog = new OppoNoTitleProgressDialog(mActivity);
            mUpdatingDialog.setTitle(R.string.updating);
            mUpdatingDialog.setMessage(getString(R.string.updating_virus_lib));
            retDialog = mUpdatingDialog;
        } else if (SHOW_CHECK_PROGRESS == id) {
            mCheckingDialog = new OppoNoTitleProgressDialog(mActivity);
            mCheckingDialog.setTitle(R.string.checking);
            mCheckingDialog.setMessage(getString(R.string.checkinig_message));
            retDialog = mCheckingDialog;
        }
        return retDialog;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean ret = false;
        // Only the update preference is handled; returning true consumes its click, while any
        // other preference returns false.
        if (preference == mUpdateLib) {
            // With no usable network only a warning dialog opens and no check starts.
            if (!isNetworkAvailable()) {
                showDialog(NO_NETWORK);
            } else {
                // showDialog runs first, so the dismiss message posted by any check outcome finds
                // the dialog to close.
                showDialog(SHOW_CHECK_PROGRESS);
                checkUpdate();
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean ret = false;
        if (preference == mRealTimeMonitor) {
            // Returning true lets the switch take its new state after updateSwitchStatus has
            // stored it.
            updateSwitchStatus();
            ret = true;
        }
        return ret;
    }

    private void updateSwitchStatus() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor e = pref.edit();
        // The switch has not toggled yet while the change is reported, so store the inverse
        if (mRealTimeMonitor.isChecked()) {
            // Example: turning monitoring off is reported while isChecked() is still true, so
            // false is stored.
            e.putBoolean("real_time_virus_monitor", false);
        } else {
            e.putBoolean("real_time_virus_monitor", true);
        }
        // commit writes synchronously before returning, so the stored value is current when
        // onCreate next reads it.
        e.commit();
    }

    /**
     * True only when the connectivity service exists and its active network reports available; a
     * null manager or no active network gives false.
     */
    private boolean isNetworkAvailable() {
        boolean ret = false;
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (null != netInfo && netInfo.isAvailable()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * mIsChecking and mIsUpdating stop a repeated click or message from starting a second check or
     * update while one runs; mIsTmsLicenseOutdated marks a check call that threw, so a later
     * onCheckFinished shows nothing.
     */
    private boolean mIsChecking = false;
    private boolean mIsUpdating = false;
    private boolean mIsDestroyed = false;
    private boolean mIsTmsLicenseOutdated = false;

    private ICheckListener mCheckListener = new UpdateCheckListener();
    private UpdateListener mUpdateListener = new UpdateListener();

    private CheckResult mCheckResults;

    private List<UpdateInfo> mUpdateInfoList = null;

    private void checkUpdate() {
        if (!mIsChecking) {
            mIsChecking = true;
            Thread checkThread = new Thread("virtus_check_update") {
                @Override
                public void run() {
                    try {
                        // The check runs off the UI thread; its outcome reaches the UI only
                        // through mCheckListener posting messages.
                        mUpdateManager.check(8,
                                mCheckListener);
                    } catch (RuntimeException e) {
                        // If check throws, dismiss is posted before the failure dialog so the
                        // progress dialog closes first, and mIsChecking is cleared so another
                        // click can retry.
                        e.printStackTrace();
                        mIsTmsLicenseOutdated = true;
                        sendMsg(DISMISS_PROGRESS_DIALOG);
                        sendMsg(CHECK_UPDATE_FAILURE);
                        mIsChecking = false;
                    }
                }
            };
            checkThread.start();
        }
    }

    /**
     * Expects mCheckResults to hold a non-empty update list, which holds because only the
     * SHOW_UPDATE_PROGRESS message calls this and it is posted only for such a list.
     */
    private void update() {
        if (!mIsUpdating) {
            mIsUpdating = true;
            Thread updateThread = new Thread("virtus_update") {
                @Override
                public void run() {
                    // Looper.prepare gives this thread a message queue, so handlers can be created
                    // on it during update, and Looper.loop then keeps the thread serving that
                    // queue until its Looper is quit.
                    Looper.prepare();
                    mUpdateManager.update(mCheckResults.mUpdateInfoList, mUpdateListener);
                    Looper.loop();
                }
            };
            updateThread.start();
        }
    }

    /**
     * Either progress dialog may still be null because onCreateDialog creates it only on first
     * show; each is dismissed only if it is showing.
     */
    private void dismissOppoNoTitileProgressDialog() {
        if (mUpdatingDialog != null) {
            if (mUpdatingDialog.isShowing()) {
                mUpdatingDialog.dismiss();
            }
        }
        if (mCheckingDialog != null) {
            if (mCheckingDialog.isShowing()) {
                mCheckingDialog.dismiss();
            }
        }
    }

    /**
     * obtainMessage takes a pooled message with arg1 left at 0, and posting to mHandler from a
     * worker thread queues it for the handler's thread.
     */
    private void sendMsg(int what) {
        final Message m = mHandler.obtainMessage();
        m.what = what;
        m.sendToTarget();
    }

    /**
     * Like sendMsg, but carries the update event in arg1 for the result dialog.
     */
    private void sendShowUpdateResultMsg(int event) {
        final Message m = mHandler.obtainMessage();
        m.arg1 = event;
        m.what = SHOW_UPDATE_RESULT;
        m.sendToTarget();
    }

    private class UpdateCheckListener implements ICheckListener {

        @Override
        public void onCheckCanceled() {
        }

        @Override
        public void onCheckEvent(int event) {
            // Any check event is shown as a check failure, whatever its code.
            sendMsg(CHECK_UPDATE_FAILURE);
        }

        @Override
        public void onCheckFinished(CheckResult result) {
            // The result is stored before any message is posted, so the handler and update() see
            // it.
            mCheckResults = result;
            mIsChecking = false;
            // A check whose call already threw has posted its own failure, so only the flag is
            // cleared here.
            if (mIsTmsLicenseOutdated) {
                mIsTmsLicenseOutdated = false;
            } else {
                mIsChecking = false;
                dismissOppoNoTitileProgressDialog();
                // For a non-null result exactly one message follows: a null or empty list posts
                // NO_UPDATE_INFO, while a list of, say, two entries posts SHOW_UPDATE_PROGRESS and
                // so starts the update.
                if (mCheckResults.mUpdateInfoList == null || mCheckResults.mUpdateInfoList.isEmpty()){
                    sendMsg(NO_UPDATE_INFO);
                }
                if (mCheckResults!=null && mCheckResults.mUpdateInfoList!=null && mCheckResults.mUpdateInfoList.size()>0) {
                    sendMsg(SHOW_UPDATE_PROGRESS);
                }
            }
        }

        @Override
        public void onCheckStarted() {
        }
    }

    private class UpdateListener implements IUpdateListener {

        @Override
        public void onUpdateCanceled() {
        }

        @Override
        public void onUpdateEvent(UpdateInfo info, int event) {
            // Each event clears mIsUpdating, closes the progress dialog and posts the event code;
            // event 0 shows success and any other code, such as 3, shows failure.
            mIsUpdating = false;
            sendMsg(DISMISS_PROGRESS_DIALOG);
            sendShowUpdateResultMsg(event);
            
        }

        @Override
        public void onUpdateFinished() {
            if (DEBUG) {
                Log.d(TAG, "onUpdateFinished");
            }
            // sendMsg leaves arg1 at 0, the installed event, so if no result dialog exists yet for
            // this update, the one built from this message reports success.
            sendMsg(DISMISS_PROGRESS_DIALOG);
            sendMsg(SHOW_UPDATE_RESULT);
            mIsUpdating = false;
        }

        @Override
        public void onUpdateStarted() {
        }

        @Override
        public void onProgressChanged(UpdateInfo info, int progress) {
        }
    }
}
