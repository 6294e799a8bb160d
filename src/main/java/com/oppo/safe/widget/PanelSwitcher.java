/*
 * Shows one BaseTabView child at a time and switches between them with horizontal flings.
 * onFinishInflate collects the inflated children into mChildren. The gesture detector turns a
 * qualifying fling into moveLeft or moveRight, which slide the neighbouring child in with
 * animations built in onSizeChanged and then report its id to an optional OnFlingListener.
 * mCurrentView is the shared index: menu, activity-result and data-change calls reach only that
 * child, and changeResumeState keeps it visible and resumed while every other child is gone and
 * paused.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class PanelSwitcher extends FrameLayout {

    private static final String TAG = "PanelSwitcher";
    private static final boolean DEBUG = true;
    private static final int ANIM_DURATION = 400;
    private static final int RIGHT = 2;
    private static final int LEFT = 1;
    private static final int MAJOR_MOVE = 20;
    private boolean mPanelEnable = true;
    private BaseTabView[] mChildren = new BaseTabView[0];
    private int mCurrentView = 0;
    private GestureDetector mGestureDetector;
    private int mWidth;
    private OnFlingListener mListener;

    public PanelSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mPanelEnable) {
                    int diff = (int) (e2.getX() - e1.getX());
                    if (Math.abs(diff) > MAJOR_MOVE) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            if (velocityX > 0) {
                                moveRight();
                            } else {
                                moveLeft();
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });

    }

    /**
     * With isResume false only visibility changes, and no child gets onResume or onPause; the
     * index is not range-checked.
     */
    public void setCurrentIndex(int index, boolean isResume) {
        mCurrentView = index;
        changeResumeState(isResume);
    }

    public void setPanelEnable(boolean enable) {
        mPanelEnable = enable;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        inLeft = new TranslateAnimation(mWidth, 0f, 0f, 0f);
        outLeft = new TranslateAnimation(0f, -mWidth, 0f, 0f);

        inRight = new TranslateAnimation(-mWidth, 0f, 0f, 0f);
        outRight = new TranslateAnimation(0f, mWidth, 0f, 0f);

        inLeft.setDuration(ANIM_DURATION);
        outLeft.setDuration(ANIM_DURATION);

        inRight.setDuration(ANIM_DURATION);
        outRight.setDuration(ANIM_DURATION);
    }

    @Override
    protected void onFinishInflate() {
        // Every child must be a BaseTabView or the cast throws, and child order fixes the panel
        // order the move methods step through.
        int childNumber = this.getChildCount();

        mChildren = new BaseTabView[childNumber];
        for (int i = 0; i < childNumber; i++) {
            mChildren[i] = (BaseTabView) this.getChildAt(i);
        }
    }

    public void onResume() {
        changeResumeState();
    }

    public void onPause() {
        for (BaseTabView child : mChildren) {
            child.onPause();
        }
    }

    public void onStop() {
        for (BaseTabView child : mChildren) {
            child.onStop();
        }
    }

    public void onDestroy() {
        for (BaseTabView child : mChildren) {
            child.onDestroy();
        }
    }

    /**
     * This and the next three forwards reach only the current child, so they need at least one
     * child and mCurrentView inside the array.
     */
    public void notifyDataSetChange() {
        mChildren[mCurrentView].onDataSetChanged();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return mChildren[mCurrentView].onPrepareOptionsMenu(menu);
    }

    public boolean onContextItemSelected(MenuItem item) {
        return mChildren[mCurrentView].onContextItemSelected(item);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mChildren[mCurrentView].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true regardless, so this view keeps receiving the rest of a gesture that no
        // child consumed.
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep getting touches until the detector reports a handled event such as a
        // recognised fling, after which the gesture is taken from them.
        return mGestureDetector.onTouchEvent(ev);
    }

    private TranslateAnimation inLeft, outLeft, inRight, outRight;

    private void changeResumeState() {
        changeResumeState(true);
    }

    private void changeResumeState(boolean isResume) {
        int currentView = getCurrentIndex();
        for (int i = 0; i < mChildren.length; i++) {
            // Visibility follows the index on every call; the resume pass runs only when isResume
            // is true and pauses every non-current child, not only the one previously shown.
            mChildren[i].setVisibility((i == mCurrentView) ? BaseTabView.VISIBLE : BaseTabView.GONE);
            if (isResume) {
                if (currentView == i) {
                    mChildren[i].onResume();
                } else {
                    mChildren[i].onPause();
                }
            }
        }
    }

    void moveLeft() {
        // Moving left shows the next index. At the last child nothing animates and the listener is
        // not called, but changeResumeState still runs.
        if (mCurrentView < mChildren.length - 1 && mCurrentView >= 0) {
            mChildren[mCurrentView + 1].setVisibility(BaseTabView.VISIBLE);
            mChildren[mCurrentView + 1].startAnimation(inLeft);
            mChildren[mCurrentView].startAnimation(outLeft);
            mChildren[mCurrentView].setVisibility(BaseTabView.GONE);
            mCurrentView++;
            onFlingTo(mChildren[mCurrentView].getId());
        }
        changeResumeState();
    }

    void moveRight() {
        // Mirror of moveLeft: shows the previous index and does nothing at index 0.
        if (mCurrentView > 0 && mCurrentView <= mChildren.length - 1) {
            mChildren[mCurrentView - 1].setVisibility(BaseTabView.VISIBLE);
            mChildren[mCurrentView - 1].startAnimation(inRight);
            mChildren[mCurrentView].startAnimation(outRight);
            mChildren[mCurrentView].setVisibility(BaseTabView.GONE);
            mCurrentView--;
            // mCurrentView already holds the new index here, so the listener gets the id of the
            // child now shown.
            onFlingTo(mChildren[mCurrentView].getId());
        }
        changeResumeState();
    }

    int getCurrentIndex() {
        return mCurrentView;
    }

    public interface OnFlingListener {
        public void onFlingTo(int viewId);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mListener = listener;
    }

    private void onFlingTo(int viewId) {
        if (mListener != null) {
            mListener.onFlingTo(viewId);
        }
    }
}
