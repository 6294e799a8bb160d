/*
 * Lists permission categories on a preference screen, each summary showing how many packages hold
 * that permission, and opens a detail screen for one category when it is clicked. Each onResume
 * clears the per-permission lists and starts a worker thread that reads package rows from the
 * permissions content provider. For each row with state 1, the worker asks the PackageManager
 * which tracked permissions the package is granted and appends it to the matching lists. When the
 * scan ends the worker posts ID_FINISH to a main-thread Handler, which runs initUI to write the
 * counts into the summaries. The volatile mIsUpdatingDB flag is shared by both threads: while it
 * is set, clicks are ignored and no new scan starts. Two extra rows open dialogs that read and
 * write the system settings popup_gprs_dialog and popup_wifi_dialog.
 */
package com.oppo.safe.permission;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.oppo.safe.R;

import java.util.ArrayList;

/**
 * Display the list of all the permissions, group by permission and count
 * how many apps have the permission.
 */
@SuppressWarnings("deprecation")
public class PermissionMainActivity extends PreferenceActivity {

    /**
     * Log tag used by the content observer.
     */
    private static final String TAG = "PermissionMainActivity";

    /**
     * Message code the worker thread posts when its scan ends; the Handler answers it by
     * refreshing every summary.
     */
    private static final int ID_FINISH = 101;

    private static boolean DEBUG = false;

    /**
     * Created in onCreate on the main thread, so its messages are handled there. It must exist
     * before onResume starts the first scan, and the activity lifecycle order makes sure it does.
     */
    private Handler mHandler;

    /**
     * Preference rows looked up by key in initUI. They stay null until the first scan finishes, so
     * no click branch can match before then.
     */
    private Preference mPermissionCallPhone;
    private Preference mPermissionReadCallLog;
    private Preference mPermissionReadContacts;
    private Preference mPermissionReadSms;
    private Preference mPermissionSendSms;
    private Preference mPermissionSendMms;
    private Preference mPermissionChangeWifiState;
    private Preference mPermissionChangeGprsState;
    /**
     * The two confirm rows carry no count; clicking them opens a dialog for a system setting
     * instead of a package list.
     */
    private Preference mPermissionChangeWifiStateConfirm;
    private Preference mPermissionChangeGprsStateConfirm;
    private Preference mPermissionBluetoothAdmin;
    private Preference mPermissionAccessFineLocation;
    private Preference mPermissionCamera;
    private Preference mPermissionRecordAudio;
    private Preference mPermissionNFC;

    // Lists for every permission one list
    private ArrayList<String> mCallPhoneAppList = new ArrayList<String>();
    private ArrayList<String> mReadCallLogAppList = new ArrayList<String>();
    private ArrayList<String> mReadContactsAppList = new ArrayList<String>();
    private ArrayList<String> mReadSmsAppList = new ArrayList<String>();
    private ArrayList<String> mSendSmsAppList = new ArrayList<String>();
    private ArrayList<String> mReadMmsAppList = new ArrayList<String>();
    private ArrayList<String> mSendMmsAppList = new ArrayList<String>();
    private ArrayList<String> mChangeWifiStateAppList = new ArrayList<String>();
    private ArrayList<String> mChangeGprsStateAppList = new ArrayList<String>();
    private ArrayList<String> mBluetoothAdminAppList = new ArrayList<String>();
    private ArrayList<String> mAccessFineLocationAppList = new ArrayList<String>();
    private ArrayList<String> mCameraAppList = new ArrayList<String>();
    private ArrayList<String> mRecordAudioAppList = new ArrayList<String>();
    private ArrayList<String> mNFCAppList = new ArrayList<String>();
    
    /**
     * The activity itself, used for resources, the PackageManager and system settings.
     */
    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    private PermissionContentObserver mContentObserver = null;
    /**
     * Set from the start of the update thread until its scan is done. It gates clicks and
     * rescans, and lets onDestroy end the scan loop early.
     */
    private volatile boolean mIsUpdatingDB = false;

    /**
     * Last dialog item the user chose. Each dialog takes its initial choice from the stored
     * setting, not from this field.
     */
    private int mDialogSelected = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createHandler();
        mContext = this;
        mContentResolver = getContentResolver();
        // Loads the preference rows from XML. initUI later finds them by key, so the keys in the
        // XML must match the strings used there.
        addPreferencesFromResource(R.xml.activity_permission_main);

        // set up UI
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The observer's Handler is created here on the main thread, so onChange runs on that
        // thread.
        mContentObserver = new PermissionContentObserver(
                new Handler());
        // Passing true also reports changes to URIs below the provider URI. The observer is
        // unregistered in onDestroy.
        mContentResolver.registerContentObserver(
                PermissionConstants.PERMISSIONS_PROVIDER_URI, true, mContentObserver);

    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     * About the function of ActionBar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Sending a full down/up pair runs the normal back-key handling, so the activity leaves
        // exactly as it would on the back key.
        case android.R.id.home:
            // app icon in Action Bar clicked; act as the back key
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_BACK));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The flag is raised before start(), so a click or a second onResume that arrives before the
     * thread is scheduled already sees the scan as running.
     */
    private void runUpdateDBThread() {
        Thread t = new Thread(new UpdateDatabaseRunnable(), "updata_db_running");
        mIsUpdatingDB = true;
        t.start();
    }

    /**
     * Called from the worker thread. obtainMessage binds the message to mHandler, so sendToTarget
     * hands the work over to the main thread.
     */
    private void sendMsg(final int what) {
        mHandler.obtainMessage(what).sendToTarget();
    }

    private void createHandler() {
        this.mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Codes other than ID_FINISH are ignored.
                switch (msg.what) {
                case ID_FINISH:
                    initUI();
                    break;
                }
            }
        };
    }

    /**
     * Runs on the main thread after each scan. Each summary string is formatted with the size of
     * its list; for example, with three packages in mCallPhoneAppList the call-phone summary
     * receives 3 as its format argument.
     */
    @SuppressWarnings("deprecation")
    private void initUI() {

        String pref;
        mPermissionCallPhone = findPreference("permission_call_phone");
        pref = mContext
                .getResources()
                .getString(R.string.permission_summary_call_phone,
                        mCallPhoneAppList.size());
        mPermissionCallPhone.setSummary(pref);

        mPermissionReadCallLog = findPreference("permission_read_call_log");
        pref = mContext.getResources().getString(
                R.string.permission_summary_read_call_log,
                mReadCallLogAppList.size());
        mPermissionReadCallLog.setSummary(pref);

        mPermissionReadContacts = findPreference("permission_read_contacts");
        pref = mContext.getResources().getString(
                R.string.permission_summary_read_contacts,
                mReadContactsAppList.size());
        mPermissionReadContacts.setSummary(pref);

        mPermissionReadSms = findPreference("permission_read_sms");
        pref = mContext.getResources().getString(
                R.string.permission_summary_read_sms, mReadSmsAppList.size());
        mPermissionReadSms.setSummary(pref);

        mPermissionSendSms = findPreference("permission_send_sms");
        pref = mContext.getResources().getString(
                R.string.permission_summary_send_sms, mSendSmsAppList.size());
        mPermissionSendSms.setSummary(pref);

        mPermissionSendMms = findPreference("permission_send_mms");
        pref = mContext.getResources().getString(
                R.string.permission_summary_send_mms, mSendMmsAppList.size());
        mPermissionSendMms.setSummary(pref);

        mPermissionChangeWifiState = findPreference("permission_change_wifi_state");
        pref = mContext.getResources().getString(
                R.string.permission_summary_change_wifi_state,
                mChangeWifiStateAppList.size());
        mPermissionChangeWifiState.setSummary(pref);

        mPermissionChangeGprsState = findPreference("permission_change_gprs_state");
        pref = mContext.getResources().getString(
                R.string.permission_summary_change_gprs_state,
                mChangeGprsStateAppList.size());
        mPermissionChangeGprsState.setSummary(pref);

        // The confirm rows get no summary; only their references are needed for click matching.
        mPermissionChangeWifiStateConfirm = findPreference("permission_change_wifi_state_confirm");
        
        mPermissionChangeGprsStateConfirm = findPreference("permission_change_gprs_state_confirm");
        
        mPermissionBluetoothAdmin = findPreference("permission_bluetooth_admin");
        pref = mContext.getResources().getString(
                R.string.permission_summary_bluetooth_admin,
                mBluetoothAdminAppList.size());
        mPermissionBluetoothAdmin.setSummary(pref);

        mPermissionAccessFineLocation = findPreference("permission_access_fine_location");
        pref = mContext.getResources().getString(
                R.string.permission_summary_access_fine_location,
                mAccessFineLocationAppList.size());
        mPermissionAccessFineLocation.setSummary(pref);

        mPermissionCamera = findPreference("permission_camera");
        pref = mContext.getResources().getString(
                R.string.permission_summary_camera, mCameraAppList.size());
        mPermissionCamera.setSummary(pref);

        mPermissionRecordAudio = findPreference("permission_record_audio");
        pref = mContext.getResources().getString(
                R.string.permission_summary_record_audio,
                mRecordAudioAppList.size());
        mPermissionRecordAudio.setSummary(pref);
        
        mPermissionNFC = findPreference("permission_nfc");
        // A null adapter means the device has no NFC, so the row is removed instead of showing a
        // count.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

        // Covers the key being absent from the screen, which is the case on later calls once the
        // row has been removed.
        if (mPermissionNFC != null) {
            if (nfcAdapter == null) {
                getPreferenceScreen().removePreference(mPermissionNFC);// no NFC hardware, remove preference
            } else {
                pref = mContext.getResources().getString(
                        R.string.permission_summary_nfc, mNFCAppList.size());
                mPermissionNFC.setSummary(pref);
            }
        }
    }

    @Override
    protected void onResume() {

        // Each resume rebuilds every list from scratch. The lists are cleared before the thread
        // starts, because the thread only appends and the counts would otherwise add up across
        // resumes. A scan that is still running is left to fill the lists alone.
        if (!mIsUpdatingDB) {
            mCallPhoneAppList.clear();
            mReadCallLogAppList.clear();
            mReadContactsAppList.clear();
            mReadSmsAppList.clear();
            mSendSmsAppList.clear();
            mSendMmsAppList.clear();
            mChangeWifiStateAppList.clear();
            mChangeGprsStateAppList.clear();
            mBluetoothAdminAppList.clear();
            mAccessFineLocationAppList.clear();
            mCameraAppList.clear();
            mRecordAudioAppList.clear();
            mNFCAppList.clear();
            runUpdateDBThread();
        }
        super.onResume();
    }

    // Stop the loop of the update thread when the activity is destroyed.
    @Override
    protected void onDestroy() {
        mIsUpdatingDB = false;
        // Pairs with the registration in onCreate.
        mContentResolver.unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            final Preference preference) {
        // While a scan is running the lists are still growing, so the click is consumed by
        // returning true and nothing opens.
        if (mIsUpdatingDB) {
            return true;
        }
        // Rows are matched by reference against the preferences found in initUI.
        if (preference == mPermissionCallPhone) {
            setSinglePermissionList(mCallPhoneAppList,
                    "android.permission.CALL_PHONE");
        } else if (preference == mPermissionReadCallLog) {
            setSinglePermissionList(mReadCallLogAppList,
                    "android.permission.READ_CALL_LOG");
        } else if (preference == mPermissionReadContacts) {
            setSinglePermissionList(mReadContactsAppList,
                    "android.permission.READ_CONTACTS");
        } else if (preference == mPermissionReadSms) {
            setSinglePermissionList(mReadSmsAppList,
                    "android.permission.READ_SMS");
        } else if (preference == mPermissionSendSms) {
            setSinglePermissionList(mSendSmsAppList,
                    "android.permission.SEND_SMS");
        } else if (preference == mPermissionSendMms) {
            setSinglePermissionList(mSendMmsAppList,
                    "android.permission.SEND_MMS");
        } else if (preference == mPermissionChangeGprsState) {
            setSinglePermissionList(mChangeGprsStateAppList,
                    "android.permission.CHANGE_NETWORK_STATE");
        }else if (preference == mPermissionChangeWifiState) {
            setSinglePermissionList(mChangeWifiStateAppList,
                    "android.permission.CHANGE_WIFI_STATE");
        } else if (preference == mPermissionChangeGprsStateConfirm) {
            setChangeGprsStateConfirm();
        } else if (preference == mPermissionChangeWifiStateConfirm) {
            setChangeWifiStateConfirm();
        } else if (preference == mPermissionBluetoothAdmin) {
            setSinglePermissionList(mBluetoothAdminAppList,
                    "android.permission.BLUETOOTH_ADMIN");
        } else if (preference == mPermissionAccessFineLocation) {
            setSinglePermissionList(mAccessFineLocationAppList,
                    "android.permission.ACCESS_FINE_LOCATION");
        } else if (preference == mPermissionCamera) {
            setSinglePermissionList(mCameraAppList,
                    "android.permission.CAMERA");
        } else if (preference == mPermissionRecordAudio) {
            setSinglePermissionList(mRecordAudioAppList,
                    "android.permission.RECORD_AUDIO");
        } 
        else if (preference == mPermissionNFC) {
            setSinglePermissionList(mNFCAppList,
                    "android.permission.NFC");
        }
        // Returning false lets the default preference handling continue after the chosen branch
        // has run.
        return false;
    }

    /**
     * Item 0 means confirm every time and item 1 means never. Choosing an item writes the matching
     * setting value and closes the dialog, so this mapping must stay the inverse of
     * getChangeGprsStateConfirmMode.
     */
    private void setChangeGprsStateConfirm() {

        String everytime = getResources().getString(
                R.string.permission_state_confirm_everytime);
        String none = getResources().getString(
                R.string.permission_state_confirm_none);
        final String[] items = { everytime, none };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title_change_gprs_state_confirm);
        // Preselects the item that matches the stored setting.
        int dbSelected = getChangeGprsStateConfirmMode();
        builder.setSingleChoiceItems(items, dbSelected,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        mDialogSelected = which;
                        switch (mDialogSelected) {
                        // The stored value is the reverse of the item index. For example, picking
                        // never (item 1) stores 0, and the next time the dialog opens it
                        // preselects item 1.
                        case 0:
                            setChangeGprsStateConfirmMode(1);
                            dialog.dismiss();
                            break;
                        case 1:
                            setChangeGprsStateConfirmMode(0);
                            dialog.dismiss();
                            break;
                        default:
                            break;
                        }
                    }
                });
        builder.create().show();

    }

    /**
     * Same flow as the mobile data dialog, but it uses the Wi-Fi setting key.
     */
    private void setChangeWifiStateConfirm() {

        String everytime = getResources().getString(
                R.string.permission_state_confirm_everytime);
        String none = getResources().getString(
                R.string.permission_state_confirm_none);
        final String[] items = { everytime, none };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title_change_wifi_state_confirm);
        int dbSelected = getChangeWifiStateConfirmMode();
        builder.setSingleChoiceItems(items, dbSelected,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        mDialogSelected = which;
                        switch (mDialogSelected) {
                        case 0:
                            setChangeWifiStateConfirmMode(1);
                            dialog.dismiss();
                            break;
                        case 1:
                            setChangeWifiStateConfirmMode(0);
                            dialog.dismiss();
                            break;
                        default:
                            break;
                        }
                    }
                });
        builder.create().show();
    }



    // Setting value 1 (confirm every time) maps to dialog item 0, anything else to item 1
    private int getChangeGprsStateConfirmMode() {
        // Defaults to 1 when the setting has never been written, so on a fresh device the dialog
        // preselects item 0.
        int GprsMode = 1;
        try {
            GprsMode = Settings.System.getInt(mContext.getContentResolver(),
                    "popup_gprs_dialog");
        } catch (Settings.SettingNotFoundException e) {
        }
        // Only a stored value of exactly 1 gives item 0. A stored 0 gives item 1, and so does a
        // stored 2.
        return (GprsMode == 1) ? 0 : 1;
    }

    /**
     * Same mapping as the mobile data getter, applied to the Wi-Fi setting key.
     */
    private int getChangeWifiStateConfirmMode() {
        int WlanMode = 1;
        try {
            WlanMode = Settings.System.getInt(mContext.getContentResolver(),
                    "popup_wifi_dialog");
        } catch (Settings.SettingNotFoundException e) {
        }

        return (WlanMode == 1) ? 0 : 1;
    }

    /**
     * Stores the raw setting value chosen in the dialog: 1 for confirm every time, 0 for never.
     */
    private void setChangeGprsStateConfirmMode(int mode) {
        Settings.System.putInt(mContext.getContentResolver(),
                "popup_gprs_dialog", mode);
    }

    private void setChangeWifiStateConfirmMode(int mode) {
        Settings.System.putInt(mContext.getContentResolver(),
                "popup_wifi_dialog", mode);
    }

    /**
     * Show the details of the apps holding a single permission.
     * 
     * @param appList
     *            the packages holding the permission
     * @param permission
     *            the permission name
     */
    private void setSinglePermissionList(ArrayList<String> appList,
            String permission) {
        // Make sure the list is not null or have no elements
        if (appList == null || appList.size() == 0) {
            // An empty list opens nothing, so clicking a row that shows a count of zero has no
            // effect.
            return;
        }

        // Start PermissionSinglePermissionDetailActivity to show the
        // single permission list's details
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The detail activity reads the package list under the key mAppList and the permission
        // name under mPermission.
        bundle.putStringArrayList("mAppList", appList);
        bundle.putString("mPermission", permission);
        intent.putExtras(bundle);
        intent.setClass(this, PermissionSinglePermissionDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // Add the package to the list of every permission it has been granted
    private void getAllInvalidPkgFromDb(String packageName) {
        // The PackageManager throws NameNotFoundException for a package it no longer knows. The
        // label then stays null and the package is skipped entirely, so provider rows for
        // uninstalled packages are not counted.
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai;
        CharSequence lable = null;
        int callPhone = 0;
        try {
            ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            lable = pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Each check returns PERMISSION_GRANTED or PERMISSION_DENIED for the package. All results
        // are gathered first and then appended to the lists below.
        if (lable != null) {
            callPhone = pm.checkPermission(
                    "android.permission.CALL_PHONE", packageName);
            int readCallLog = pm.checkPermission(
                    "android.permission.READ_CALL_LOG", packageName);
            int readContacts = pm.checkPermission(
                    "android.permission.READ_CONTACTS", packageName);
            int readSms = pm.checkPermission(
                    "android.permission.READ_SMS", packageName);
            int sendSms = pm.checkPermission(
                    "android.permission.SEND_SMS", packageName);
            int sendMms = pm.checkPermission(
                    "android.permission.SEND_MMS", packageName);
            int changeNetworkState = pm.checkPermission(
                    "android.permission.CHANGE_NETWORK_STATE",
                    packageName);
            int changeWifiState = pm.checkPermission(
                    "android.permission.CHANGE_WIFI_STATE",
                    packageName);
            int bluetoothAdmin = pm.checkPermission(
                    "android.permission.BLUETOOTH_ADMIN", packageName);
            int accessFineLocation = pm.checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    packageName);
            int camera = pm.checkPermission(
                    "android.permission.CAMERA", packageName);
            int recordAudio = pm.checkPermission(
                    "android.permission.RECORD_AUDIO", packageName);
            int nfc = pm.checkPermission(
                    "android.permission.NFC", packageName);
            int internet = pm.checkPermission(
                    "android.permission.INTERNET", packageName);
            if (callPhone == PackageManager.PERMISSION_GRANTED) {
                mCallPhoneAppList.add(packageName);
            }
            if (readCallLog == PackageManager.PERMISSION_GRANTED) {
                mReadCallLogAppList.add(packageName);
            }
            if (readContacts == PackageManager.PERMISSION_GRANTED) {
                mReadContactsAppList.add(packageName);
            }
            if (readSms == PackageManager.PERMISSION_GRANTED) {
                mReadSmsAppList.add(packageName);
            }
            // A SEND_SMS holder also goes into the MMS list. The contains checks here and below
            // keep a package in that list only once, for example when it holds both SEND_SMS and
            // INTERNET.
            if (sendSms == PackageManager.PERMISSION_GRANTED) {
                mSendSmsAppList.add(packageName);
                if (!mSendMmsAppList.contains(packageName))
                mSendMmsAppList.add(packageName);
            }
            // send mms privacy category also covers apps with internet access
            if (internet == PackageManager.PERMISSION_GRANTED && !mSendMmsAppList.contains(packageName)) {
                mSendMmsAppList.add(packageName);
            }
            if (changeNetworkState == PackageManager.PERMISSION_GRANTED) {
                mChangeGprsStateAppList.add(packageName);
            }
            if (changeWifiState == PackageManager.PERMISSION_GRANTED) {
                mChangeWifiStateAppList.add(packageName);
            }
            if (bluetoothAdmin == PackageManager.PERMISSION_GRANTED) {
                mBluetoothAdminAppList.add(packageName);
            }
            if (accessFineLocation == PackageManager.PERMISSION_GRANTED) {
                mAccessFineLocationAppList.add(packageName);
            }
            if (camera == PackageManager.PERMISSION_GRANTED) {
                mCameraAppList.add(packageName);
            }
            if (recordAudio == PackageManager.PERMISSION_GRANTED) {
                mRecordAudioAppList.add(packageName);
            }
            if (nfc == PackageManager.PERMISSION_GRANTED) {
                mNFCAppList.add(packageName);
            }
        }

    }

    /**
     * Reads every row of the permissions provider on the worker thread. Each package whose state
     * column is 1 is passed to getAllInvalidPkgFromDb; rows with any other state are ignored.
     */
    private void checkInvalidPackageFromDB() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    PermissionConstants.PERMISSIONS_PROVIDER_URI, null, null, null,
                    null);
        // On this early return the finally block still runs, with nothing to close.
        if (cursor == null) {
            return;
        }
        // The flag is checked after each moveToNext, so clearing it in onDestroy stops the scan
        // before the next package is processed.
        while (cursor.moveToNext() && mIsUpdatingDB) {
            // Column indexes are looked up by name on every row, so the provider must expose
            // columns named state and package.
            int stateIndex = cursor
                    .getColumnIndex("state");
            int packageNameIndex = cursor
                    .getColumnIndex("package");
            int state = cursor.getInt(stateIndex);
            String packageName = cursor.getString(packageNameIndex);
            if (state == 1) {
                getAllInvalidPkgFromDb(packageName);
            }

        }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

    }

    /**
     * Body of the worker thread started by runUpdateDBThread; one new instance is created for each
     * scan.
     */
    private class UpdateDatabaseRunnable implements Runnable {
        public void run() {
            // The flag went up before the thread started and goes down after the query. ID_FINISH
            // is sent even when the cursor was null, so the screen then shows zero for every count.
            checkInvalidPackageFromDB();
            mIsUpdatingDB = false;
            sendMsg(ID_FINISH);
        }
    }

    /**
     * Registered in onCreate on the provider URI. onChange only logs, so provider changes reach
     * the screen only through the next onResume scan.
     */
    public final class PermissionContentObserver extends ContentObserver {

        public PermissionContentObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "===========onChange============");
        }
    }
}
