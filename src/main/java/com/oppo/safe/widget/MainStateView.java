/*
 * Layout holding a switch with id check_box. The setters store the switch's initial checked state
 * and its change listener, and onFinishInflate applies them once.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.oppo.safe.R;
import com.oppo.widget.OppoSwitch;

public class MainStateView extends LinearLayout {

	static final String TAG = "MainStateView";

	private boolean mSwitchState;
	private CompoundButton.OnCheckedChangeListener mSwitchOnCheckedChangedListener;
	private OppoSwitch mSwitch;

	public MainStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainStateView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSwitch = (OppoSwitch) findViewById(R.id.check_box);
		// Setters called after inflation only update the fields, not the switch already set up
		// here.
		mSwitch.setChecked(mSwitchState);
		mSwitch.setOnCheckedChangeListener(mSwitchOnCheckedChangedListener);
	}

	/**
	 * Returns the stored field, which the shown code does not update when the user toggles the
	 * switch.
	 */
	public boolean getSwtichState() {
		return mSwitchState;
	}

	public void setSwtichState(boolean state) {
		mSwitchState = state;
	}

	public void setSwtichStateChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.mSwitchOnCheckedChangedListener = listener;
	}

}
