/*
 * Head of the rule-1 chain. It returns whatever the linked detectors found and adds no check of
 * its own, since an empty body and no match both give null.
 */
package com.oppo.safe.block.detect;

import android.content.Context;
import android.text.TextUtils;

public class SmartMsgDetector extends BaseMsgDetector {

	public SmartMsgDetector(Context context, MsgEntity msg) {
		super(context, msg);
	}

	@Override
	protected DetectResult doDetect() {
		DetectResult result = super.doDetect();
		if (null == result) {
			if (TextUtils.isEmpty(mMsg.body)) {
				return null;
			}
		}
		return result;
	}

}
