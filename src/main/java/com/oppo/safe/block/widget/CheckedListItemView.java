/*
 * Keeps room for the mark as extra padding on the mark's side: the padding from inflation plus the
 * mark's intrinsic width, so the children lay out beside it. A checked change runs
 * refreshDrawableState, then onCreateDrawableState, then drawableStateChanged, which passes the
 * view's state to the mark. dispatchDraw then paints the mark over the children at its side,
 * centred vertically.
 */
package com.oppo.safe.block.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.oppo.safe.R;

/**
 * A list row that a multiple-choice ListView can tick: it keeps a checked state and draws its
 * checkMark drawable, in that state, at the left or right edge (checkMarkGravity), leaving room
 * for it beside its children. setCheckMarkVisibility hides the mark and gives the room back.
 */
public class CheckedListItemView extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;

    private boolean mCheckMarkVisible = true;

    /**
     * Null when the layout gives no checkMark; every use checks for it, either directly or through
     * checkMarkWidth.
     */
    private final Drawable mCheckMark;

    /**
     * Only Gravity.LEFT is told apart; any other value, including the RIGHT default, puts the mark
     * at the right.
     */
    private final int mCheckMarkGravity;

    /**
     * The padding before the mark's width is added. updateCheckMarkPadding always starts from
     * these values, so repeated calls never add the width twice. Example: a base right padding of
     * 16 and a 32-wide mark give a right padding of 48; hiding the mark gives 16 again.
     */
    private final int mBasePaddingLeft;

    private final int mBasePaddingRight;

    public CheckedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedListItemView);
        mCheckMark = a.getDrawable(R.styleable.CheckedListItemView_checkMark);
        mCheckMarkGravity = a.getInt(R.styleable.CheckedListItemView_checkMarkGravity, Gravity.RIGHT);
        a.recycle();
        if (mCheckMark != null) {
            // Together with verifyDrawable, this lets the mark's own invalidations redraw this
            // view.
            mCheckMark.setCallback(this);
        }
        mBasePaddingLeft = getPaddingLeft();
        mBasePaddingRight = getPaddingRight();
        setWillNotDraw(false);
        updateCheckMarkPadding();
    }

    public void setCheckMarkVisibility(boolean visible) {
        if (mCheckMarkVisible != visible) {
            mCheckMarkVisible = visible;
            updateCheckMarkPadding();
            invalidate();
        }
    }

    private int checkMarkWidth() {
        return mCheckMarkVisible && mCheckMark != null ? mCheckMark.getIntrinsicWidth() : 0;
    }

    private void updateCheckMarkPadding() {
        if (mCheckMarkGravity == Gravity.LEFT) {
            setPadding(mBasePaddingLeft + checkMarkWidth(), getPaddingTop(), mBasePaddingRight,
                    getPaddingBottom());
        } else {
            setPadding(mBasePaddingLeft, getPaddingTop(), mBasePaddingRight + checkMarkWidth(),
                    getPaddingBottom());
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one more slot for state_checked, which mergeDrawableStates writes into the free
        // space.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mCheckMark != null) {
            mCheckMark.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mCheckMark || super.verifyDrawable(who);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = checkMarkWidth();
        if (width > 0) {
            int height = mCheckMark.getIntrinsicHeight();
            // The mark sits just inside the base padding, in the room that updateCheckMarkPadding
            // added. Example: a width of 480, a base right padding of 16 and a 32-wide mark give
            // left 432.
            int left = mCheckMarkGravity == Gravity.LEFT ? mBasePaddingLeft
                    : getWidth() - mBasePaddingRight - width;
            // Centred vertically: a height of 100 and a 40-high mark give top 30.
            int top = (getHeight() - height) / 2;
            mCheckMark.setBounds(left, top, left + width, top + height);
            mCheckMark.draw(canvas);
        }
    }
}
