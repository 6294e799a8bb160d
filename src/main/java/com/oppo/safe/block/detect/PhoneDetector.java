/*
 * Checks an incoming call against the blacklist on its own, with no chain. It returns a
 * PhoneDetectResult holding the caller when any blacklist row for the number has type 2 or 3, and
 * null otherwise.
 */
package com.oppo.safe.block.detect;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.oppo.safeconstants.block.BlacklistConstDefine;

public class PhoneDetector extends Detector {

	protected final PhoneEntity mInComePhone;
	private final Context mContext;

	public PhoneDetector(Context context, PhoneEntity phoneEntry) {
		mContext = context;
		mInComePhone = phoneEntry;
	}

	@Override
	protected DetectResult doDetect() {
		PhoneDetectResult detectResult = null;
		String incomeNumber = mInComePhone.getPhoneNumber();
		// An empty number skips the lookup and returns null.
		if (!TextUtils.isEmpty(incomeNumber)) {
			Uri uri = Uri.withAppendedPath(
					BlacklistConstDefine.BlacklistTable.BLACKLIST_CONTENT_URI,
					incomeNumber);
			// blacklist types: 2 = call, 3 = all
			Cursor queryCursor = mContext.getContentResolver().query(
					uri,
					null,
					getWhere(),
					new String[] { String.valueOf(2),
							String.valueOf(3) }, null);
			// A null cursor is treated as not listed. The count is read before the cursor is
			// closed.
			if (null != queryCursor) {
				int count = queryCursor.getCount();
				queryCursor.close();
				if (count > 0) {
					detectResult = new PhoneDetectResult(mContext);
					detectResult.setPhoneEntity(mInComePhone);
				}
			}
		}
		return detectResult;
	}

	/**
	 * Same selection as BlacklistMsgDetector; only the type arguments differ.
	 */
	private String getWhere() {
		return "type=? OR type=?";
	}
}
