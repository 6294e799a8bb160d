/*
 * Stand-in: the phone maker's tab host from its ROM framework. Not part of the app. A plain
 * layout, not a TabHost: a row of indicator buttons over a content frame. Each tab is a child
 * activity, started through the activity group's LocalActivityManager; its window's decor view is
 * shown in the frame.
 */
package com.oppo.widget;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class OppoTabHost extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabChanged(String tabId);
    }

    public class OppoTabSpec {
        private final String mTag;
        private CharSequence mLabel;
        private Drawable mIcon;
        private Intent mIntent;

        OppoTabSpec(String tag) {
            mTag = tag;
        }

        public OppoTabSpec setIndicator(CharSequence label, Drawable icon) {
            mLabel = label;
            mIcon = icon;
            return this;
        }

        public OppoTabSpec setContent(Intent intent) {
            mIntent = intent;
            return this;
        }
    }

    private final LocalActivityManager mActivityManager;
    private final LinearLayout mIndicators;
    private final FrameLayout mContent;
    private final List<OppoTabSpec> mTabs = new ArrayList<OppoTabSpec>();
    private final List<Button> mButtons = new ArrayList<Button>();
    private OnTabChangeListener mListener;
    private boolean mCanFlip = true;
    private int mCurrentTab = -1;

    public OppoTabHost(Context context, LocalActivityManager activityManager) {
        super(context);
        mActivityManager = activityManager;
        setOrientation(VERTICAL);
        mIndicators = new LinearLayout(context);
        addView(mIndicators, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public OppoTabSpec newOppoTabSpec(String tag) {
        return new OppoTabSpec(tag);
    }

    public void addTab(OppoTabSpec spec) {
        final int index = mTabs.size();
        mTabs.add(spec);
        Button button = new Button(getContext());
        button.setText(spec.mLabel);
        button.setCompoundDrawablesWithIntrinsicBounds(null, spec.mIcon, null, null);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
        mButtons.add(button);
        mIndicators.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (mCurrentTab < 0) {
            setCurrentTab(0);
        }
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= mTabs.size() || index == mCurrentTab) {
            return;
        }
        mCurrentTab = index;
        OppoTabSpec spec = mTabs.get(index);
        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).setSelected(i == index);
        }
        Window window = mActivityManager.startActivity(spec.mTag, spec.mIntent);
        View decor = window.getDecorView();
        mContent.removeAllViews();
        if (decor.getParent() != null) {
            ((ViewGroup) decor.getParent()).removeView(decor);
        }
        mContent.addView(decor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onTabChanged(spec.mTag);
        }
    }

    /** This stand-in has no flip gesture between tabs: it only keeps the setting. */
    public void setCanFlip(boolean canFlip) {
        mCanFlip = canFlip;
    }

    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mListener = listener;
    }
}
