/*
 * Wraps the library UpdateManager that ManagerCreator supplies. check stores the caller's listener
 * in a field and gives the library an inner CheckListener, which forwards start and event
 * callbacks to the stored listener when it is non-null. update passes its list and listener
 * straight through.
 */
package com.oppo.safe.update;

import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.update.CheckResult;
import com.tencent.tmsecure.module.update.ICheckListener;
import com.tencent.tmsecure.module.update.IUpdateListener;
import com.tencent.tmsecure.module.update.UpdateInfo;
import com.tencent.tmsecure.module.update.UpdateManager;

import java.util.List;

public class OppoUpdateManager {

	private UpdateManager mUpdateManager;

	private IOppoCheckListener mOppoCheckListener;

	public OppoUpdateManager() {
		mUpdateManager = ManagerCreator.getManager(UpdateManager.class);
	}

	public void check(int checkInfo,IOppoCheckListener checkListener){
		// One field serves every check, so starting another check sends any earlier check's
		// callbacks to the new listener.
		mOppoCheckListener = checkListener;
		mUpdateManager.check(checkInfo, new CheckListener());
	}
	
	public void update(List<UpdateInfo> lstUpdateinfos,IUpdateListener updateListener){
		mUpdateManager.update(lstUpdateinfos, updateListener);
	}
	
	private class CheckListener implements ICheckListener {
		@Override
		public void onCheckCanceled() {
			
		}

		@Override
		public void onCheckEvent(int event) {
			
			if(mOppoCheckListener!=null){
				mOppoCheckListener.onCheckEvent(event);
			}
		}

		@Override
		public void onCheckFinished(CheckResult result) {
		}

		@Override
		public void onCheckStarted() {
			if(mOppoCheckListener!=null){
				mOppoCheckListener.onCheckStarted();
			}
		}

	}

}
