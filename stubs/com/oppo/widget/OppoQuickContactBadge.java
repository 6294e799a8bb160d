/*
 * Stand-in: the phone maker's contact badge com.oppo.widget.OppoQuickContactBadge from its
 * framework, which the ROM supplies on a device. Not part of the app. A QuickContactBadge whose tap,
 * once a listener is set, goes to that listener with the badge's place on the screen (where the
 * caller opens its quick-contact panel) instead of the platform's own panel.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.QuickContactBadge;

public class OppoQuickContactBadge extends QuickContactBadge {

    public interface OppoQuickContactBadgeListener {
        void onQuick(View v, Rect rect);
    }

    private OppoQuickContactBadgeListener mListener;

    public OppoQuickContactBadge(Context context) {
        super(context);
    }

    public OppoQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoQuickContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOppoQuickContactBadgeListener(OppoQuickContactBadgeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            super.onClick(v);
            return;
        }
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        mListener.onQuick(this, rect);
    }
}
