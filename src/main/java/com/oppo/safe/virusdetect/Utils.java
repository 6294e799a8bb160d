/*
 * Holds the preference key, service action and intent extra names shared by the receiver and the
 * scan service, plus two helpers. isRealTimeMonitorOpen reads the switch and treats an unset value
 * as on. scanResultConverter maps engine advice codes to string resources.
 */
package com.oppo.safe.virusdetect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oppo.safe.R;

public class Utils {
	
	public static final class Constants {
		
		public static final String REAL_TIME_MONITOR_SWITCH = 
				"real_time_virus_monitor";
	}
	
	public static final class Action {
		public static final String ACTION_START_VIRUS_SERVICE = 
				"oppo.intent.secure.scan.virus.service";
	}
	
	public static final class Key {
		public static final String KEY_PACKAGE = "key_packages";
		public static final String KEY_MODE = "key_mode";
	}
	
	public static boolean isRealTimeMonitorOpen(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(Constants.REAL_TIME_MONITOR_SWITCH,
				true);
	}
	
	/**
	 * Advice 1 gives advise_to_clear and advice 3 gives advise_to_clear_or_update; any other code
	 * returns -1, so callers must check for it before using the result as a resource id.
	 */
	public static int scanResultConverter(int advice) {
		int rst = -1;
		switch (advice) {
		case 1:
			rst = R.string.advise_to_clear;
			break;
		case 3:
			rst = R.string.advise_to_clear_or_update;
			break;
		default:
			break;
		}
		return rst;
	}
	
}
