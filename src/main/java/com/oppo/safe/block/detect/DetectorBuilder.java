/*
 * Builds the SMS detector chain for a message. When no rule is given, the block rule is read from
 * ConfigUtils.
 */
package com.oppo.safe.block.detect;

import android.content.Context;

import com.oppo.safe.block.config.ConfigUtils;

public class DetectorBuilder {
	private DetectorBuilder() {

	}

	public static BaseMsgDetector buildMsgDetector(Context context,
			MsgEntity msgEntry) {
		return buildMsgDetector(context, msgEntry, ConfigUtils.getBlockRule(context));
	}
	
	public static BaseMsgDetector buildMsgDetector(Context context,
			MsgEntity msgEntry, long rule) {
		BaseMsgDetector blacklistDetector = new BlacklistMsgDetector(context,
				msgEntry);
		// rule 1: chain smart -> keyword -> blacklist
		if (1L == rule) {
			// Each link calls its successor first, so the blacklist check runs first, then the
			// keyword check, and the first non-null result is returned. The smart link adds no
			// match of its own.
			BaseMsgDetector keywordDetector = new KeywordMsgDetector(context,
					msgEntry);
			keywordDetector.setDetector(blacklistDetector);

			BaseMsgDetector smartDetector = new SmartMsgDetector(context,
					msgEntry);
			smartDetector.setDetector(keywordDetector);
			return smartDetector;
		} else {
			// Any rule other than 1 gives only the blacklist check.
			return blacklistDetector;
		}
	}
}
