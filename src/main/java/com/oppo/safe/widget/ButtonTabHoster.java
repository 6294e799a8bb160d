/*
 * Row of tab buttons taken from its inflated children, where the selected button is shown by
 * disabling it while all others stay enabled. Clicks, setEnableView and setDefaultView select a
 * button and notify an OnBtnTableChangerListener. Flings from a PanelSwitcher only update the
 * button states, through a map from view id to tab id filled by addTab.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.oppo.safe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ButtonTabHoster extends LinearLayout implements View.OnClickListener,
		PanelSwitcher.OnFlingListener {

	public static final int STYLE_LEFT = 0;
	public static final int STYLE_MIDDLE = 1;
	public static final int STYLE_RIGHT = 2;
	public static final int STYLE_ROUND = 3;

	private static final String TAG = "ButtonTabHoster";
	private static final boolean DEBUG = true;

	/**
	 * Keys are tab view ids and values are tab ids, filled by addTab after inflation.
	 */
	private HashMap<Integer, Integer> mViewToTab;

	private List<View> mListButtons;

	private OnBtnTableChangerListener mListener;

	public ButtonTabHoster(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	

	@Override
	protected void onFinishInflate() {
		int count = getChildCount();

		mListButtons = new ArrayList<View>(count);
		mViewToTab = new HashMap<Integer, Integer>(count);

		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);

			view.setOnClickListener(this);

			mListButtons.add(view);
		}

		// Needs at least one child, since with none get(0) throws IndexOutOfBoundsException. The
		// first child starts selected without notifying the listener.
		View firstView = mListButtons.get(0);
		updateViewState(firstView.getId());
	}

	public void setOnTabChangedListener(OnBtnTableChangerListener listener) {
		this.mListener = listener;
	}

	public void addTab(int tabId, int tabViewId) {
		// Before onFinishInflate the map is null and the mapping is dropped.
		if (mViewToTab != null) {
			mViewToTab.put(tabViewId, tabId);
		}
	}

	@Override
	public void onClick(View view) {
		updateViewState(view.getId());
		notifyTableChanged(view.getId(), true);
	}

	@Override
	public void onFlingTo(int tabViewId) {
		// A view id never passed to addTab gives null, and unboxing it throws
		// NullPointerException.
		int tabId = mViewToTab.get(tabViewId);
		updateViewState(tabId);
	}

	public void setEnableView(int enableViewid) {
		updateViewState(enableViewid);
		notifyTableChanged(enableViewid, true);
	}

	/**
	 * Same as setEnableView, but tells the listener that needResume is false.
	 */
	public void setDefaultView(int enableViewid) {
		updateViewState(enableViewid);
		notifyTableChanged(enableViewid, false);
	}

	/**
	 * Disabling the selected button also stops it from receiving clicks until another button is
	 * selected.
	 */
	private void updateViewState(int enableViewid) {	
		for (View view : mListButtons) {
			if (enableViewid == view.getId()) {
				view.setEnabled(false);
			} else {
				view.setEnabled(true);
			}
		}
	}

	private void notifyTableChanged(int viewId, boolean needResume) {
		if (mListener != null) {
			mListener.onBtnTableChanged(viewId, needResume);
		}
	}
	
	
	/**
	 * STYLE_MIDDLE and STYLE_ROUND fall back to the left drawable.
	 */
	private int getBackgroundRes(int style) {
	    
	    int bgId = R.drawable.oppo_button_left ;
	    
	    if (style == STYLE_LEFT) {
	        bgId = R.drawable.oppo_button_left ;
	    } else if (STYLE_RIGHT == style){
	        bgId = R.drawable.oppo_button_right ;
	    }
	    
	    return bgId  ;
	}

	public interface OnBtnTableChangerListener {

		public void onBtnTableChanged(int tabId, boolean needResume);

	}

}
