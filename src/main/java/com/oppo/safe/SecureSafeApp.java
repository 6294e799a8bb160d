/*
 * Initializes TMSApplication with SecureService when the process starts. It registers a receiver
 * for locale and configuration changes that, while the notification_switch preference is true,
 * cancels and reposts the notification through ConfigUtils. The preference is read again on each
 * broadcast, so turning it off elsewhere stops the reposting without unregistering the receiver.
 */
package com.oppo.safe;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safe.tmsecure.SecureService;
import com.tencent.tmsecure.common.TMSApplication;

/**
 * this is an application class for ics security in phone
 *
 */
public class SecureSafeApp extends Application {
    private static final String TAG = "SecureSafeApp";
    private static final boolean DEBUG = true;

    private MyBroadcastReceiver mMyBroadcastReceiver;
    /**
     * Prevents registering the receiver twice and unregistering one that was never registered,
     * which unregisterReceiver rejects with an exception.
     */
    private boolean mbIsReceiverRegister = false;

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are handled the same way: cancel, then show, and only while the switch
            // preference is on.
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                if(isSwitchedOn()){
                	ConfigUtils.cancelNotify(context);
                	ConfigUtils.showPressitNotify(context);
                }
            } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                if(isSwitchedOn()){
                	ConfigUtils.cancelNotify(context);
                	ConfigUtils.showPressitNotify(context);
                }
            }
        }
    }

    private static final String KEY_NOTIFICATION_SWITCH = "notification_switch";
    private SharedPreferences mSharedPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        TMSApplication.init(this, SecureService.class, null, null);
        // This must be set before registerLocaleChangeReceiver and the check below, because both
        // the receiver and isSwitchedOn read it.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        registerLocaleChangeReceiver();

        // When the stored flag is true, it is written back as true. When it is false or absent,
        // nothing is written.
        if(isSwitchedOn()){
            writeToPrefs(isSwitchedOn());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unRegisterLocaleChangeReceiver();
    }

    private boolean isSwitchedOn() {
        // A missing key counts as off.
        return mSharedPrefs.getBoolean(KEY_NOTIFICATION_SWITCH, false);
    }

    private void writeToPrefs(boolean val) {
        SharedPreferences.Editor e = mSharedPrefs.edit();
        e.putBoolean(KEY_NOTIFICATION_SWITCH, val);
        e.commit();
    }

    private void registerLocaleChangeReceiver() {
        if (!mbIsReceiverRegister) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

            mMyBroadcastReceiver = new MyBroadcastReceiver();
            this.registerReceiver(mMyBroadcastReceiver, intentFilter);
            mbIsReceiverRegister = true;
        }
    }

    private void unRegisterLocaleChangeReceiver() {
        if(mbIsReceiverRegister){
            this.unregisterReceiver(mMyBroadcastReceiver);
            mbIsReceiverRegister = false;
        }
    }
}
