/*
 * Result for a blocked incoming call. deal() logs the caller number into the firewall call log
 * with the current time, duration "0" and new set to 0. getIntent opens the blocked-call thread
 * view.
 */
package com.oppo.safe.block.detect;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oppo.safeconstants.block.BlacklistConstDefine;

public class PhoneDetectResult implements DetectResult {
	private PhoneEntity mPhoneEntitiy;
	private final Context mContext;

	public PhoneDetectResult(Context context) {
		mContext = context;
	}

	public void setPhoneEntity(PhoneEntity phoneEntry) {
		mPhoneEntitiy = phoneEntry;
	}

	@Override
	public boolean deal() {
		boolean result = false;
		String number = mPhoneEntitiy == null ? null : mPhoneEntitiy
				.getPhoneNumber();
		// A missing entity or an empty number writes nothing and returns false.
		if (!TextUtils.isEmpty(number)) {
			// Capacity 4 matches the four columns put below.
			ContentValues values = new ContentValues(4);
			values.put("number",
					number);
			values.put("date",
					System.currentTimeMillis());
			values.put("duration",
					"0");
			values.put("new", 0);
			mContext.getContentResolver().insert(
					BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI,
					values);
			result = true;
		}
		return result;
	}

	@Override
	public String getDescribe() {
		return "";
	}

	/**
	 * Requires setPhoneEntity first; PhoneDetector calls it right after constructing the result.
	 */
	@Override
	public String getTitle() {
		return mPhoneEntitiy.getPhoneNumber();
	}

	@Override
	public Intent getIntent() {
		Intent intent = new Intent(
				"oppo.intent.action.view_all_block_call");
		intent.setData(BlacklistConstDefine.FirewallLogCall.CONTENT_URI_VIEW_ALL_THREAD);
		return intent;
	}

}
