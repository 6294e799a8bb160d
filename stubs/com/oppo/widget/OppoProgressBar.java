/*
 * Stand-in: the phone maker's progress bar com.oppo.widget.OppoProgressBar from its framework,
 * which the ROM supplies on a device. Not part of the app. A horizontal ProgressBar that draws its
 * background drawable over the whole bar and its progress drawable (whose level a subclass sets)
 * over it; without them it draws as a plain ProgressBar.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class OppoProgressBar extends ProgressBar {

    protected Drawable mOppoProgressBgDrawable;
    protected Drawable mOppoProgressDrawable;

    public OppoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mOppoProgressBgDrawable == null && mOppoProgressDrawable == null) {
            super.onDraw(canvas);
            return;
        }
        for (Drawable d : new Drawable[] { mOppoProgressBgDrawable, mOppoProgressDrawable }) {
            if (d != null) {
                d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom());
                d.draw(canvas);
            }
        }
    }
}
