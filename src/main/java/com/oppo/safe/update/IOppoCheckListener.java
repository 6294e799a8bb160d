/*
 * Callbacks for an update check: when it starts, each numeric event, and the final UpdateInfo
 * list.
 */
package com.oppo.safe.update;

import com.tencent.tmsecure.module.update.UpdateInfo;

import java.util.List;

public interface IOppoCheckListener {
	void onCheckStarted();
	
	void onCheckEvent(int event);

	void onCheckFinished(List<UpdateInfo> updateList);

}
