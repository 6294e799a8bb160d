/*
 * Broadcast receiver whose onReceive only hands the context and intent to the TMSBootReceiver
 * library base class, which does all the handling.
 */
package com.oppo.safe.tmsecure;

import android.content.Context;
import android.content.Intent;

import com.tencent.tmsecure.common.TMSBootReceiver;

public final class TmsBootReceiver extends TMSBootReceiver {

	private static final boolean DEBUG = true;

	private static final String TAG = "TmsBootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}


}
