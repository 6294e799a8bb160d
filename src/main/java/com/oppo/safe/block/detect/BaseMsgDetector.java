/*
 * Base for the SMS detectors, which form a chain through setDetector. doDetect runs the linked
 * detector only when the message has a non-empty number, and returns its result or null. Each
 * subclass here calls it first and applies its own check only on null.
 */
package com.oppo.safe.block.detect;

import android.content.Context;
import android.text.TextUtils;

public class BaseMsgDetector extends Detector {
	private Detector mDetector;
	protected final Context mContext;
	protected final MsgEntity mMsg;

	public BaseMsgDetector(Context context, MsgEntity msg) {
		mContext = context;
		mMsg = msg;
	}

	public void setDetector(Detector detector) {
		mDetector = detector;
	}

	@Override
	protected DetectResult doDetect() {
		DetectResult result = null;
		// With no number the linked detectors are skipped, but the calling subclass still runs its
		// own check.
		if (!TextUtils.isEmpty(mMsg.mPhoneNumer)) {
			if (null != mDetector) {
				result = mDetector.doDetect();
			}
		}
		return result;
	}

	/**
	 * Every message result carries the message, so deal() can log it.
	 */
	protected DetectResult createDetectResult() {
		MsgDetectResult result = new MsgDetectResult(mContext);
		result.setMessage(mMsg);
		return result;
	}
}
