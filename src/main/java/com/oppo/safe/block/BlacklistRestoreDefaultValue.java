/*
 * On the restore-default-settings broadcast, resets both blacklist switch rows in the config
 * provider to "0". Any other action is ignored.
 */
package com.oppo.safe.block;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.oppo.safeconstants.block.BlacklistConstDefine;

public class BlacklistRestoreDefaultValue extends BroadcastReceiver {

	private final static String LOG_TAG = "BlacklistRestoreDefaultValue";
	private final static boolean DBG = true;

	private final static String RESTORE_DEFAULT = "android.intent.action.RESTORE_DEFAULT_SETTINGS";

	private final static String DEFAULT_VALUE = "0";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a null action simply fails to match.
		if (RESTORE_DEFAULT.equals(intent.getAction())) {
			restoreDefaultValue(context);
		}
	}

	private void restoreDefaultValue(Context context) {
		final ContentValues values = new ContentValues();

		// Each update matches its row by name through getWhere. A missing row is left uncreated
		// and the update changes nothing.
		values.put("name", "smsblacklist_switch");
		values.put("value", DEFAULT_VALUE);

		final ContentResolver resolver = context.getContentResolver();
		resolver.update(BlacklistConstDefine.Config.CONFIG_CONTENT_URI, values,
				getWhere("smsblacklist_switch"), null);

		// The values are cleared and refilled for the phone switch row.
		values.clear();

		values.put("name", "phone_blacklist_switch");
		values.put("value", DEFAULT_VALUE);

		resolver.update(BlacklistConstDefine.Config.CONFIG_CONTENT_URI, values,
				getWhere("phone_blacklist_switch"), null);
	}

	private String getWhere(String name) {
		return ConstDefine.CONFIG_PROJECTION[0] + "='" + name + "'";
	}

}
