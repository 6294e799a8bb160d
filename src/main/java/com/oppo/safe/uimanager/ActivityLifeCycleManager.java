/*
 * Composite lifecycle callback. Each of its four lifecycle calls is passed on, under a lock on
 * this object, to every registered callback in registration order, skipping null entries. The list
 * is created on the first register.
 */
package com.oppo.safe.uimanager;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifeCycleManager implements IActivityLifeCycle {

	private List<IActivityLifeCycle> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		synchronized (this){
			if (mList != null) {
				// A callback must not register or unregister during dispatch, because the for-each
				// loop would then throw ConcurrentModificationException.
				for (IActivityLifeCycle callback : mList) {
					if (callback != null) {
						callback.onCreate(savedInstanceState);
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		synchronized (this){
			if (mList != null) {
				for (IActivityLifeCycle callback : mList) {
					if (callback != null) {
						callback.onResume();
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		synchronized (this){
			if (mList != null) {
				for (IActivityLifeCycle callback : mList) {
					if (callback != null) {
						callback.onStop();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		synchronized (this){
			if (mList != null) {
				for (IActivityLifeCycle callback : mList) {
					if (callback != null) {
						callback.onDestroy();
					}
				}
			}
		}
	}

	public void register(IActivityLifeCycle iCallback) {
		ensureList();
		// Neither nulls nor duplicates are rejected, so a callback registered twice is called
		// twice.
		mList.add(iCallback);
	}

	public void unRegister(IActivityLifeCycle iCallback) {
		if (mList != null) {
			mList.remove(iCallback);
		}
	}

	private void ensureList() {
		if (mList == null) {
			mList = new ArrayList<IActivityLifeCycle>();
		}
	}
}
