/*
 * A progress bar that swaps in its own background and progress drawables and keeps the progress
 * drawable's level in step with every setProgress call.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.oppo.safe.R;
import com.oppo.widget.OppoProgressBar;


public class VirusScanProgressBar extends OppoProgressBar {

    private static final String TAG = "VirusScanProgressBar";
    private static final int MAX_LEVEL = 10000;
    private boolean mOnlyIndeterminate = false;

    public VirusScanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOppoProgressBgDrawable = getResources().getDrawable(R.drawable.progressbar_background);
        mOppoProgressDrawable = getResources().getDrawable(R.drawable.virus_scan_progress_drawable);
    }

    public void setOnlyIndeterminate(boolean bOnlyIndeterminate) {
        mOnlyIndeterminate = bOnlyIndeterminate;
    }

    @Override
    public synchronized void setProgress(int progress) {

        if (mOppoProgressDrawable != null) {
            int nMax = getMax();
            // Maps progress onto the 0 to 10000 drawable level range: with max 200 and progress
            // 50, scale 0.25 gives level 2500, and a max of 0 gives level 0 instead of dividing by
            // zero.
            float scale = nMax > 0 ? (float) progress / (float) nMax : 0;
            int level = (int) (scale * MAX_LEVEL);
            mOppoProgressDrawable.setLevel(level);
        }

        super.setProgress(progress);

    }

}
