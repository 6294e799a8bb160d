/*
 * Settings screen built from a preference XML. It reads and writes the interception and
 * blacklist-notification switches through ConfigUtils, shows or cancels a notification from a
 * third switch, and forwards its lifecycle callbacks to three config objects held by an
 * ActivityLifeCycleManager. VirtusConfig also supplies dialogs through an ActivityDialogManager,
 * to which onCreateDialog delegates.
 */
package com.oppo.safe;

import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safe.block.detect.NotifyListener;
import com.oppo.safe.config.BlockConfig;
import com.oppo.safe.config.GlobalConfig;
import com.oppo.safe.config.VirtusConfig;
import com.oppo.safe.uimanager.ActivityDialogManager;
import com.oppo.safe.uimanager.ActivityLifeCycleManager;

public class ConfigActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private static final String TAG = "ConfigActivity";

	private static final boolean DEBUG = true;
	private ActivityLifeCycleManager mConfigManager;
	private ActivityDialogManager mActivityDialogManager;

	/**
	 * 设置界面
	 */
	private static final String KEY_INTERCEPT_SWITCH = "key_intercept_switch";

	private static final String KEY_NOTIFICATION_SWITCH = "notification_switch";

	private static final String KEY_NOTIFY_WEBSITE = "notify_website";

	private static final String KEY_NOTIFY_BLACK_LIST = "notify_black_list";

	private SwitchPreference mInterceptSwitch;
	private SwitchPreference mNotifySwitch;
	private SwitchPreference mNotifyBlackList;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_settings);
		// The preferences must be inflated before initTooglePreference, which looks them up by key
		// and casts them to SwitchPreference.
		addPreferencesFromResource(R.xml.activity_block_config);
		mConfigManager = new ActivityLifeCycleManager();
		BlockConfig blockConfig = new BlockConfig(this);
		GlobalConfig globalConfig = new GlobalConfig(this);
		VirtusConfig virtusConfig = new VirtusConfig(this);
		// The configs are registered before the manager's onCreate so each one receives it.
		mConfigManager.register(blockConfig);
		mConfigManager.register(globalConfig);
		mConfigManager.register(virtusConfig);
		mConfigManager.onCreate(savedInstanceState);
		mActivityDialogManager = new ActivityDialogManager(this);
		mActivityDialogManager.registerDialogCreater(virtusConfig);
		initTooglePreference();
		NotifyListener.cancelNotification(this);
	}

	private void initTooglePreference() {
		mInterceptSwitch = (SwitchPreference) findPreference(KEY_INTERCEPT_SWITCH);
		mNotifyBlackList = (SwitchPreference) findPreference(KEY_NOTIFY_BLACK_LIST);
		// The switch states come from ConfigUtils, not from each preference's own stored value.
		// The blacklist switch reads and writes the same "notify_block_sms_phone" key.
		mInterceptSwitch.setChecked(ConfigUtils.getSwitchSatus(this));
		mInterceptSwitch.setOnPreferenceChangeListener(this);
		mNotifyBlackList.setChecked(ConfigUtils.getStatus(
				this, "notify_block_sms_phone"));
		mNotifyBlackList.setOnPreferenceChangeListener(this);

		// Its checked state is not set here; only its changes are acted on.
		mNotifySwitch = (SwitchPreference) findPreference(KEY_NOTIFICATION_SWITCH);
		mNotifySwitch.setOnPreferenceChangeListener(this);

	}

	@Override
	protected void onResume() {
		// The config manager hears resume before the framework's onResume, and it hears stop and
		// destroy before the superclass runs them.
		this.mConfigManager.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		this.mConfigManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.mConfigManager.onDestroy();
		mActivityDialogManager.onDestory();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Returns null when called before onCreate has built the dialog manager.
		return mActivityDialogManager != null ? mActivityDialogManager
				.onCreateDialog(id, args) : null;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the framework store and show the new value. Unknown preferences
		// return false, so their change is rejected.
		boolean handle = true;
		if (preference == mInterceptSwitch) {
			// The cast holds because SwitchPreference reports its new value as a Boolean.
			ConfigUtils.updateSwitchStatus(this, (Boolean) newValue);
		} else if (preference == mNotifyBlackList) {
			ConfigUtils.updateNotifySwitch(this,
					"notify_block_sms_phone",
					(Boolean) newValue);
		} else if (preference == mNotifySwitch) {
			if ((Boolean) newValue) {
				showNotification();
			} else {
				cancelNotification();
			}
		} else {
			handle = false;
		}

		return handle;
	}

	private void showNotification() {
		ConfigUtils.showPressitNotify(this);
	}

	private void cancelNotification() {
		NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels only a notification posted with the app name string resource as its id.
		notifyMgr.cancel(R.string.app_name);
	}
}
