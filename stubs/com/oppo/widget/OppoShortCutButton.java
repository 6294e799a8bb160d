/*
 * Stand-in: the phone maker's shortcut button bar com.oppo.widget.OppoShortCutButton from its
 * framework, which the ROM supplies on a device. Not part of the app. A LinearLayout whose child
 * buttons, given in the layout, are numbered 1, 2, ... in order (their view ids) and reported to
 * its OnShortCutButtonListener when clicked.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class OppoShortCutButton extends LinearLayout implements View.OnClickListener {

    public interface OnShortCutButtonListener {
        void onShortCutButtonClick(View v);
    }

    private OnShortCutButtonListener mListener;

    public OppoShortCutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View button = getChildAt(i);
            button.setId(i + 1);
            button.setOnClickListener(this);
        }
    }

    public void setShortButtonListener(OnShortCutButtonListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onShortCutButtonClick(v);
        }
    }
}
