/*
 * Stand-in: the phone maker's list view com.oppo.widget.OppoListView from its framework, which the
 * ROM supplies on a device. Not part of the app. A ListView that, once given the item height, rules
 * its divider on at that spacing across the empty space below the last row, so a short list looks
 * lined to the bottom.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class OppoListView extends ListView {

    private int mDividerItemHeight;

    public OppoListView(Context context) {
        super(context);
    }

    public OppoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDividerItemHeight(int height) {
        mDividerItemHeight = height;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Drawable divider = getDivider();
        int dividerHeight = getDividerHeight();
        if (mDividerItemHeight <= 0 || divider == null || dividerHeight <= 0) {
            return;
        }
        int count = getChildCount();
        int y = (count == 0 ? getPaddingTop() : getChildAt(count - 1).getBottom()) + mDividerItemHeight;
        int bottom = getHeight() - getPaddingBottom();
        for (; y + dividerHeight <= bottom; y += mDividerItemHeight) {
            divider.setBounds(getPaddingLeft(), y, getWidth() - getPaddingRight(), y + dividerHeight);
            divider.draw(canvas);
        }
    }
}
