/*
 * Base activity that links a PanelSwitcher and a ButtonTabHoster from its layout. Tab buttons
 * notify the activity, panel flings update the buttons, and lifecycle and context-menu events are
 * forwarded to the switcher.
 */
package com.oppo.safe.widget;

import android.app.Activity;
import android.view.MenuItem;

import com.oppo.safe.R;

public abstract class ButtonTabActivity extends Activity implements
		ButtonTabHoster.OnBtnTableChangerListener {

	protected PanelSwitcher mPanelSwitcher;
	protected ButtonTabHoster mBtnTablHoster;

	@Override
	public void onContentChanged() {
		// onContentChanged runs after setContentView, so the layout must contain views with ids
		// panelswitch and tab_host or the calls below throw NullPointerException.
		mPanelSwitcher = (PanelSwitcher) findViewById(R.id.panelswitch);
		mBtnTablHoster = (ButtonTabHoster) findViewById(R.id.tab_host);
		mBtnTablHoster.setOnTabChangedListener(this);
		mPanelSwitcher.setOnFlingListener(mBtnTablHoster);
		super.onContentChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPanelSwitcher.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPanelSwitcher.onPause();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        mPanelSwitcher.onStop();
    }
    
    
    @Override
    protected void onDestroy() {
        // The switcher is torn down before super.onDestroy, while the other lifecycle hooks call
        // super first.
        mPanelSwitcher.onDestroy();
        super.onDestroy();
    }


    @Override
	public boolean onContextItemSelected(MenuItem item) {
		// The switcher's own return value is ignored, and the result is the Activity default.
		mPanelSwitcher.onContextItemSelected(item);
		return super.onContextItemSelected(item);
	}

	

}
