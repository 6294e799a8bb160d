/*
 * Handles global settings: it can post a notification through ConfigUtils.showPressitNotify with
 * the host activity, and cancel the notification posted under the id R.string.app_name.
 */
package com.oppo.safe.config;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.oppo.safe.R;
import com.oppo.safe.block.config.ConfigUtils;

public class GlobalConfig extends BasePreferenceGroup implements Preference.OnPreferenceClickListener {
    private static final String KEY_NOTIFICATION_SWITCH = "notification_switch";
    private Preference mNotifySwitch;
    public GlobalConfig(PreferenceActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (KEY_NOTIFICATION_SWITCH.equals(preference.getKey())) {
        
        }
        
        // False leaves the click unconsumed for every key, so default preference handling
        // continues.
        return false;
    }
    
    public void showNotification() {
        ConfigUtils.showPressitNotify(mActivity);
    }
    
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // cancel removes only a notification of this app posted with the same integer id, here the
        // resource id R.string.app_name.
        notificationManager.cancel(R.string.app_name);
    }
}
