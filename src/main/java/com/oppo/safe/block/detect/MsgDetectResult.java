/*
 * Result for a blocked SMS. deal() copies the message into the firewall SMS log as unread and
 * stamps it with the time of logging. getIntent opens the blocked-SMS thread view when the
 * notification is tapped.
 */
package com.oppo.safe.block.detect;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.oppo.safeconstants.block.BlacklistConstDefine;

public class MsgDetectResult implements DetectResult {
	private static final boolean DEBUG = true;
	private static final String TAG = "MsgDetectResult";
	private final Context mContext;

	public MsgDetectResult(Context context) {
		mContext = context;
	}

	private MsgEntity mMsg;

	public void setMessage(MsgEntity msg) {
		mMsg = msg;
	}

	@Override
	public boolean deal() {
		boolean result = false;
		// Without a message nothing is written and false is returned.
		// BaseMsgDetector.createDetectResult always sets one.
		if (null != mMsg) {
			String number = mMsg.getPhoneNumber();
			String body = mMsg.body;
			String suject = mMsg.subject;
			ContentValues values = new ContentValues();
			values.put("address", number);
			values.put("body", body);
			values.put("subject", suject);
			values.put("date", mMsg.date);
			// firewall_log_time is when the block was logged, separate from date, which is the
			// message's own time.
			values.put("firewall_log_time",
					System.currentTimeMillis());
			values.put("read", 0);
			mContext.getContentResolver().insert(
					BlacklistConstDefine.FirewallLogSms.CONTENT_URI, values);
			// True means a message was present and the insert was issued; the returned URI is not
			// read.
			result = true;
		}
		return result;
	}

	@Override
	public String getDescribe() {
		return "";
	}

	/**
	 * Requires setMessage to have been called first, since mMsg is read directly.
	 */
	@Override
	public String getTitle() {
		return mMsg.mPhoneNumer;
	}

	@Override
	public Intent getIntent() {
		Intent intent = new Intent(
				"oppo.intent.action.view_all_block_sms");
		intent.setData(BlacklistConstDefine.FirewallLogSms.CONTENT_URI_VIEW_ALL_THREAD);
		return intent;
	}
}
