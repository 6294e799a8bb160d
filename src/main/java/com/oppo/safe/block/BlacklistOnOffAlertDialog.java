/*
 * Confirmation dialog asking the user to turn on SMS or phone blacklist blocking. The intent
 * action picks the mode, and any other action finishes at once. A non-empty "status" extra is
 * required and is used as the prefix of every toast. Confirming calls
 * ConfigUtils.updateSwitchStatus, then reads the mode's switch row back from the config provider
 * to choose between a success toast and an exception toast. Cancelling or pressing back only
 * toasts that blocking stays off.
 */
package com.oppo.safe.block;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.oppo.safe.R;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safeconstants.block.BlacklistConstDefine;

public class BlacklistOnOffAlertDialog extends AlertActivity implements DialogInterface.OnClickListener {
	private final boolean DBG = true;
	private final String LOG_TAG = "BlacklistOnOffAlertDialog";

	private final int MODE_SMS_BLACKLIST = 1;
	private final int MODE_PHONE_BLACKLIST = 2;

	private int mMode;

	private String mCurrentKeyName;

	public static final String SMS_ALERT_ACTION = "com.oppo.blacklist.action.SMS_BLACKLIST_ON_OFF_ALERT";
	public static final String PHONE_ALERT_ACTION = "com.oppo.blacklist.action.PHONE_BLACKLIST_ON_OFF_ALERT";

	public static final String KEY_STATUS = "status";

	private String mStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String action = getIntent().getAction();

		if (action.equals(SMS_ALERT_ACTION))
			mMode = MODE_SMS_BLACKLIST;
		else if (action.equals(PHONE_ALERT_ACTION))
			mMode = MODE_PHONE_BLACKLIST;
		else {
			finish();
			return;
		}

		final Bundle data = getIntent().getExtras();
		if (data == null) {
			// Missing extras or an empty status show an error toast and finish without showing a
			// dialog.
			showLog(getText(R.string.oppo_init_data_error));
			finish();
		} else {
			mStatus = data.getString(KEY_STATUS);

			if (mStatus == null || mStatus.length() == 0) {
				showLog(getText(R.string.oppo_init_data_error));
				finish();
			} else {
				// The key picks the config row that getStatusFromDB later reads. Only the two
				// handled modes can reach this point.
				switch (mMode) {
					case MODE_SMS_BLACKLIST:
						mCurrentKeyName = "smsblacklist_switch";
						break;
					case MODE_PHONE_BLACKLIST:
						mCurrentKeyName = "phone_blacklist_switch";
						break;
				}

				initView();
			}
		}
	}

	private void initView() {
		// AlertParams must be filled before setupAlert, which builds the dialog from them. Title
		// and message follow the mode.
		final AlertController.AlertParams ap = mAlertParams;

		ap.mTitle = mMode == MODE_SMS_BLACKLIST ? getText(R.string.oppo_sms_blacklist)
																						: getText(R.string.oppo_phone_blacklist);

		ap.mMessage = mMode == MODE_SMS_BLACKLIST ? getText(R.string.oppo_sms_blacklist_open_msg)
																							: getText(R.string.oppo_phone_blacklist_open_msg);

		// One listener serves item clicks and both buttons, and onClick tells them apart by the
		// which argument.
		ap.mOnClickListener = this;
		ap.mPositiveButtonText = getText(R.string.oppo_ok);
		ap.mPositiveButtonListener = this;

		ap.mNegativeButtonText = getText(R.string.oppo_cancel);
		ap.mNegativeButtonListener = this;

		setupAlert();
	}

	@Override
	public void onBackPressed() {
		showLog(mStatus + String.valueOf(getText(R.string.oppo_blacklist_not_open)));
		super.onBackPressed();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// The success toast depends on the provider's row for mCurrentKeyName, not on the
				// value written just before.
				ConfigUtils.updateSwitchStatus(this, true);
				if (getStatusFromDB()) {
					showLog(mStatus + String.valueOf(getText(R.string.oppo_blacklist_already_open)));
				} else {
					showLog(mStatus + String.valueOf(getText(R.string.oppo_blacklist_open_exception)));
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				showLog(mStatus + String.valueOf(getText(R.string.oppo_blacklist_not_open)));
				break;
		}
	}

	private void showLog(CharSequence msg) {
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only when the row exists and its value at ConstDefine.CONFIG_INDEX[1] is
	 * greater than zero. A null cursor, an empty result or any read error gives false. Every
	 * non-null cursor is closed on each path.
	 */
	private boolean getStatusFromDB() {
		boolean status = false;
		final Cursor c = getContentResolver().query(
				BlacklistConstDefine.Config.CONFIG_CONTENT_URI,
				ConstDefine.CONFIG_PROJECTION,
				getWhere(mCurrentKeyName), null, null);
		if (c == null) {
			log("cursor is null!");
			status = false;
		} else if (c.getCount() < 1) {
			log("cursor count is zero!");
			c.close();
			status = false;
		} else {
			try {
				c.moveToFirst();
				final int stat = c.getInt(ConstDefine.CONFIG_INDEX[1]);
				c.close();
				status = (stat > 0);
			} catch (Exception e) {
				log("there has some exception occurs!");
				c.close();
				status = false;
			}
		}
		return status;
	}

	private String getWhere(String name) {
		// For example, getWhere("smsblacklist_switch") builds the first config column followed by
		// ='smsblacklist_switch'.
		return ConstDefine.CONFIG_PROJECTION[0] + "='" + name + "'";
	}

	private void log(String msg) {
	}
}
