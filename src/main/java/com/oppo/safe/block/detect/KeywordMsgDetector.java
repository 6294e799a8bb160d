/*
 * Matches an SMS whose body contains any stored keyword, once the linked detector has returned
 * null. In DetectorBuilder's chain, that linked detector is the blacklist one.
 */
package com.oppo.safe.block.detect;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.oppo.safeconstants.block.BlacklistConstDefine;

public class KeywordMsgDetector extends BaseMsgDetector {
	private static final boolean DEBUG = true;
	private static final String TAG = KeywordMsgDetector.class
			.getSimpleName();

	public KeywordMsgDetector(Context context, MsgEntity msg) {
		super(context, msg);
	}

	@Override
	protected DetectResult doDetect() {
		DetectResult result = super.doDetect();
		if (null == result) {
			String body = mMsg.body;
			// A null or empty body returns null without reading keywords.
			if(TextUtils.isEmpty(body)) {
				return null;
			} else {
				if (containKeyword(mMsg)) {
					result = createDetectResult();
				}
			}
		}
		return result;
	}

	/**
	 * Reads every stored keyword and does a case-sensitive substring search of the body. It
	 * returns at the first hit and closes the cursor on both exits. A null cursor means no match.
	 */
	private boolean containKeyword(MsgEntity msgEntry) {
		Cursor keywordCursor = mContext.getContentResolver().query(
				BlacklistConstDefine.FirewallSmsKeywordTable.CONTENT_URI,
				new String[] { "key" },
				null, null, null);
		if (null != keywordCursor) {
			while (keywordCursor.moveToNext()) {
				String keyWord = keywordCursor.getString(0);
				// Empty keywords are skipped because indexOf("") is 0, which would match every
				// body.
				if (!TextUtils.isEmpty(keyWord)) {
					
					if (msgEntry.body.indexOf(keyWord) >= 0) {
						keywordCursor.close();
						return true;
					}
				}
			}
			keywordCursor.close();
		}
		return false;
	}
}
