/*
 * Shows the top permission settings screen: a switch bound to the global permission-intercept flag
 * and two preferences loaded from a resource. At creation the switch takes its state from
 * oAm.isPermissionInterceptEnabled, and each later toggle writes the new state back through
 * setPermissionInterceptEnable.
 */
package com.oppo.safe.permission;

import android.app.OppoActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.oppo.safe.R;
import com.oppo.widget.OppoSwitch;

public class PermissionTopActivity extends PreferenceActivity {
    private static final String TAG = "PermissionTopActivity";
    private static final boolean DEBUG = true;
    
    private OppoSwitch mSwitch;
    private Context mContext;
    private ContentResolver mContentResolver;
    private ListView mListView;
    
    private boolean permissionSwitch = false;
    private OppoActivityManager oAm;
    Preference preferencePermissionMode;
    Preference preferenceAppMode;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oAm = new OppoActivityManager();
        setContentView(R.layout.activity_permission_top);
        addPreferencesFromResource(R.layout.oppo_permission_top_list);
        mContext = this;
        mContentResolver = this.getContentResolver();
        mSwitch = (OppoSwitch)findViewById(R.id.check_box);
        // The listener is attached before initUI calls setChecked, so when the flag is already on,
        // setting the initial state fires it and writes the same value back.
        mSwitch.setOnCheckedChangeListener(mSwitchOnCheckedChangedListener);
        preferencePermissionMode = findPreference("permission_mode");
        preferenceAppMode = findPreference("app_mode");
        
        initUI();
    }
    
    private void initUI() {
        try {
            // If the call fails, permissionSwitch stays false and the switch shows off.
            permissionSwitch = oAm.isPermissionInterceptEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mSwitch.setChecked(permissionSwitch);
    }
    
    private final CompoundButton.OnCheckedChangeListener mSwitchOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A RemoteException is only logged, and the switch keeps its new position either way.
            if(!isChecked) {
                try {
                    oAm.setPermissionInterceptEnable(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    oAm.setPermissionInterceptEnable(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
