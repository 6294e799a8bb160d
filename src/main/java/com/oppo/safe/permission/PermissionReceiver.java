/*
 * Handles four broadcasts for the permission-intercept feature. A restore-defaults action turns
 * interception back on through oAm and empties the permission-switch preference file. Boot
 * completion is ignored. A notify action works out which of a fixed set of sensitive permissions
 * the named package holds and, if it holds any, opens PermissionAppAllPermissionActivity with that
 * list, the package name and its label. A click action records choice 0 for one package and
 * permission. The notify path depends on call order: getPkgAllPermissionFromDb fills
 * mPermissionList, mPackageName and mPackageLable are set next, and only then does
 * setAppPermissionList read all three.
 */
package com.oppo.safe.permission;

import android.Manifest;
import android.app.OppoActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

public class PermissionReceiver extends BroadcastReceiver {
    private static final String TAG = "PermissionReceiver";
    
    /**
     * Created again on every onReceive, so changePackagePermission relies on onReceive having run
     * first on the same instance.
     */
    private OppoActivityManager oAm;
    /**
     * Rebuilt for each notify broadcast; entries are permission name strings in a fixed order and
     * are put into the activity bundle as they are.
     */
    private ArrayList<String> mPermissionList = new ArrayList<String>();
    private Context mContext = null;
    private String mPackageName = null;
    
    /**
     * Stays at its previous value, null on a fresh instance, when the label lookup fails, and is
     * then sent in the bundle that way.
     */
    private String mPackageLable = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        oAm = new OppoActivityManager();
        mContext = context; 
        if (action.equals("android.intent.action.RESTORE_DEFAULT_SETTINGS")) {
            try {
                // A RemoteException is only logged, so the preferences below are still cleared
                // when the service call fails.
                oAm.setPermissionInterceptEnable(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            SharedPreferences prefs = context.getSharedPreferences("oppo_permission_switch_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // clear followed by commit removes every stored switch value and writes it
            // synchronously, so the file is empty before onReceive returns.
            editor.clear();
            editor.commit(); 
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // nothing to do at boot
        } else if (action.equals("com.oppo.permissionprotect.notifyaction")) {
            
            boolean morePermission = intent.getBooleanExtra("MorePermission", false);
            String packageName = intent.getStringExtra("PackageName");
            // Runs before the label lookup so the list is ready; the PackageName extra is passed
            // to checkPermission unchecked.
            getPkgAllPermissionFromDb(packageName);
            mPackageName = packageName;
            
            try {
                // Gets the ApplicationInfo and then its display label; a NameNotFoundException is
                // logged and leaves mPackageLable unchanged.
                mPackageLable = context.getPackageManager().getApplicationLabel(mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();  
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            
            // Starts the activity only when at least one watched permission was granted.
            setAppPermissionList();
            
        } else if (action.equals("com.oppo.permissionprotect.notifyaction.click")) {
            String packageName = intent.getStringExtra("PackageName");
            String permission = intent.getStringExtra("Permission");
            changePackagePermission(packageName, permission);
        }

    }
    
    /**
     * Grants come from PackageManager.checkPermission, one call per watched permission, and no
     * database is queried. The list order is fixed: call, call log, contacts, SMS read and send,
     * MMS, network, Wi-Fi, Bluetooth admin, location, camera, audio, then NFC.
     */
    private void getPkgAllPermissionFromDb(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        int call_phone = pm.checkPermission(Manifest.permission.CALL_PHONE, packageName);
        int call_log = pm.checkPermission(Manifest.permission.READ_CALL_LOG, packageName);
        int read_contacts = pm.checkPermission(Manifest.permission.READ_CONTACTS, packageName);
        int read_sms = pm.checkPermission(Manifest.permission.READ_SMS, packageName);
        int send_sms = pm.checkPermission(Manifest.permission.SEND_SMS, packageName);
        int send_mms = pm.checkPermission("android.permission.SEND_MMS", packageName);
        int change_gprs = pm.checkPermission(Manifest.permission.CHANGE_NETWORK_STATE, packageName);
        int change_wifi = pm.checkPermission(Manifest.permission.CHANGE_WIFI_STATE, packageName);
        int bluetooth_admin = pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, packageName);
        int access_fine_location = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName);
        int access_camera = pm.checkPermission(Manifest.permission.CAMERA, packageName);
        int access_audio = pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName);
        int access_nfc = pm.checkPermission(Manifest.permission.NFC, packageName);
        int access_network = pm.checkPermission(Manifest.permission.INTERNET, packageName);
        // Cleared first so a list left by an earlier broadcast is not mixed into this package's
        // result.
        mPermissionList.clear();
        if (call_phone == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.CALL_PHONE);
        }
        if (call_log == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.READ_CALL_LOG);
        }
        if (read_contacts == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.READ_CONTACTS);
        }
        if (read_sms == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.READ_SMS);
        }
        // SEND_MMS is listed when the package holds SEND_SMS or INTERNET, and the contains checks
        // keep it to one entry when both are granted. Example: a package holding only INTERNET
        // gets a list of just SEND_MMS.
        if ((send_sms == PackageManager.PERMISSION_GRANTED)) {
            mPermissionList.add(Manifest.permission.SEND_SMS);
            if(!mPermissionList.contains("android.permission.SEND_MMS")) {
                mPermissionList.add("android.permission.SEND_MMS");
            }
        }
        if ((access_network == PackageManager.PERMISSION_GRANTED)) {
            if(!mPermissionList.contains("android.permission.SEND_MMS")) {
                mPermissionList.add("android.permission.SEND_MMS");
            }
        }
        if (change_gprs == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }
        if (change_wifi == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.CHANGE_WIFI_STATE);
        }
        if (bluetooth_admin == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        }
        if (access_fine_location == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (access_camera == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.CAMERA);
        }
        if (access_audio == PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        // NFC is listed only when it is granted and the device has a default NFC adapter;
        // getDefaultAdapter returns null on a device without NFC, so the entry is dropped there.
        if (access_nfc == PackageManager.PERMISSION_GRANTED) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
            if (adapter != null) {
                mPermissionList.add(Manifest.permission.NFC);
            }
        }
        
    }
    
    /**
     * The bundle keys match the field names; an empty list starts no activity.
     */
    private void setAppPermissionList() {
        if((mPermissionList != null) && (mPermissionList.size() != 0)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("mPermissionList", mPermissionList);
            bundle.putString("mPackageName", mPackageName);
            bundle.putString("mPackageLable", mPackageLable);
            intent.putExtras(bundle);
            // NEW_TASK is required because mContext is a receiver context and not an activity;
            // NO_HISTORY keeps the screen out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(mContext, PermissionAppAllPermissionActivity. class);
            mContext.startActivity(intent);
        }
    }
    
    /**
     * Sends choice 0, the same value the detail screen's dialog sends for its accept item; a
     * RemoteException is logged and dropped.
     */
    private void changePackagePermission(String packageName, String permission) {
        try {
            oAm.updatePermissionChoice(packageName, permission, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
