/*
 * Lifecycle hooks for create, resume, stop and destroy, fanned out by ActivityLifeCycleManager.
 */
package com.oppo.safe.uimanager;

import android.os.Bundle;

public interface IActivityLifeCycle {
	public void onCreate(Bundle savedInstanceState);
	
	public void onResume();
	
	public void onStop();

	public void onDestroy();
}
