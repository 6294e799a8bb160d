/*
 * Matches an SMS whose sender is blacklisted for SMS or for all traffic, but only after any linked
 * detector returned null.
 */
package com.oppo.safe.block.detect;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.safeconstants.block.BlacklistConstDefine;

public class BlacklistMsgDetector extends BaseMsgDetector {
	private static final boolean DEBUG = true;
	private static final String TAG = BlacklistMsgDetector.class
			.getSimpleName();

	public BlacklistMsgDetector(Context context, MsgEntity msg) {
		super(context, msg);
	}

	@Override
	protected DetectResult doDetect() {
		DetectResult result = super.doDetect();
		if (null == result) {
			if (isInBlackList(mMsg.getPhoneNumber())) {
				result = createDetectResult();
			}
		}
		return result;
	}

	private boolean isInBlackList(String number) {
		boolean isInBlackList = false;
		// The number is appended as a path segment. The selection keeps rows of type 1 or 3, so a
		// number listed only for calls (type 2, as PhoneDetector uses) does not match.
		Uri uri = Uri.withAppendedPath(
				BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
				number);
		// blacklist types: 1 = SMS, 3 = all
		Cursor cursor = mContext.getContentResolver().query(uri, null,
				getWhere(),
				new String[] { String.valueOf(1),
						String.valueOf(3) }, null);
		// A null cursor counts as not listed. Only the row count is used, so the cursor is closed
		// before the count is tested.
		if (null != cursor) {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				isInBlackList = true;
			}
		}
		return isInBlackList;
	}

	private String getWhere() {
		return "type=? OR type=?";
	}
}
