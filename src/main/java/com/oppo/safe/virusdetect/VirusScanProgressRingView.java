/*
 * Draws a circular scan-progress gauge in layers: a bottom bitmap, then a blue pie wedge sweeping
 * clockwise from the top, then a top bitmap, then the percentage text in the middle. onMeasure
 * must run before onDraw, because it sets the centre and the two bounding squares from the view
 * size and dimension resources. Callers pass values through updateProgressData or
 * updateInitProgressData. Each stores its value and invalidates the view, and onDraw then shows
 * whichever of the two is larger. The bottom bitmap is freed on detach and decoded again on
 * attach.
 */
package com.oppo.safe.virusdetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.safe.R;

public class VirusScanProgressRingView extends View {
    static final boolean DEBUG = true;
    static final String TAG = "VirusScanProgressRingView";
    static final int OUT_ROUND_RADIUS_DIP = 118;
    static final int INSIDE_ROUND_RADIUS_DIP = 77;
    static final int BG_RADIUS_DIP = 163;
    static final float TEXT_SIZE_SP = 12.0f;
    static final float ENGLISH_TEXT_SIZE_SP = 10.0f;

    static final int CENTER_TITLE_OFFSET_Y_DIP = 28;
    static final int CENTER_VALUE_OFFSET_Y_DIP = -18;
    static final int CENTER_GPRS_TITLE_OFFSET_Y_DIP = -40;
    
    static final float CENTER_VALUE_TEXT_SIZE_SP = 56.0f; 

    static final int COLOR_PROGRESS         = 0xff176db6; /* blue */
    static final int COLOR_MEAL_SURPLUS     = 0xffd5d3d3;
    static final int COLOR_CENTER_VALUE_TEXT= 0xff000000; /* black */

    private Context mContext;
    private float mRadiusOut = 0;
    private float mRadiusInside = 0;
    private float mRadiusBg = 0;

    private long mMonthUse = 0;
    private long mDayUse = 0;
    private long mRemindValue = 27;

    private long mMonthMealValue = 30;
    
    private int mProgress = 0;
    /**
     * Floor for the displayed percentage. It is a float so a fractional initial value can be
     * given, and updateProgressData resets it to -1 so any live progress of 0 or more wins in
     * onDraw.
     */
    private float mInitProgress = 0;

    private float mCenterX;
    private float mCenterY;

    private float mCenterValuePosX;
    private float mCenterValuePosY;
    private Paint mPaint;
    /**
     * Square around the progress wedge, with a side of twice mRadiusOut; it holds a placeholder
     * until onMeasure fills it.
     */
    private RectF mRectOut = new RectF(0, 0, 1, 1);
    /**
     * Square with a side of twice mRadiusBg; both background bitmaps are scaled into it.
     */
    private RectF mRectBitmap = new RectF(0, 0, 1, 1);
    private Bitmap mBgBitmap;
    private Bitmap mBgBitmapFg;

    private String mProgressValueText;

    public VirusScanProgressRingView(Context context) {
        this(context, null);
    }

    public VirusScanProgressRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mProgress = 0;
        mInitProgress = 0;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Both layers are decoded here, but only the bottom one is released on detach and decoded
        // again on attach.
        mBgBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.progress_bg_bottom);
        mBgBitmapFg = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.progress_bg_top);
    }

    /** decode the background bitmap again after a detach released it **/
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBgBitmap == null) {
            mBgBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.progress_bg_bottom);
        }
    }

    /** release background bitmap **/
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBgBitmap != null) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The centre is half the measured spec size, and the int division truncates, so a width of
        // 301 px gives 150.
        mCenterX = MeasureSpec.getSize(widthMeasureSpec) / 2;
        mCenterY = MeasureSpec.getSize(heightMeasureSpec) / 2;
        // The radii come from dimension resources, already in pixels, not from the DIP constants
        // above.
        mRadiusOut = mContext.getResources().getDimension(R.dimen.scanning_ring_out_round_radius);
        mRadiusInside = mContext.getResources().getDimension(R.dimen.scanning_ring_inside_round_radius);
        mRadiusBg = mContext.getResources().getDimension(R.dimen.scanning_ring_bg_img_radius);

        mRectOut.left = mCenterX - mRadiusOut;
        mRectOut.top = mCenterY - mRadiusOut;
        mRectOut.right = mCenterX + mRadiusOut;
        mRectOut.bottom = mCenterY + mRadiusOut;

        mRectBitmap.left = mCenterX - mRadiusBg;
        mRectBitmap.top = mCenterY - mRadiusBg;
        mRectBitmap.right = mCenterX + mRadiusBg;
        mRectBitmap.bottom = mCenterY + mRadiusBg;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        float progressAngle = 0;

        // Uses the larger of the live and initial progress. With int arithmetic, 25 gives
        // 25*360/100 = 90 degrees and 33 gives 11880/100 = 118. When the initial value wins, e.g.
        // 12.5, the sweep is 45.0 degrees and mProgress is raised to 12 so the text matches.
        if (mProgress >= mInitProgress)
            progressAngle = mProgress * 360 / 100;
        else {
            progressAngle = mInitProgress * 360 / 100;
            mProgress = (int) mInitProgress;
        }

        /** render progress bg **/
        if (mBgBitmap != null) {
            // A null source rect scales the whole bitmap into mRectBitmap; it is drawn first so
            // the wedge lies on top.
            canvas.drawBitmap(mBgBitmap, null, mRectBitmap, null);
        }

        /** render progress ring value **/

        mPaint.setColor(COLOR_PROGRESS);
        // Start angle 270 is twelve o'clock and the sweep runs clockwise; useCenter true fills a
        // pie slice instead of stroking an arc.
        canvas.drawArc(mRectOut, 270, progressAngle, true, mPaint);

        /** render progress fg **/
        if (mBgBitmap != null) {
            // The top layer is drawn after the wedge so it covers it.
            canvas.drawBitmap(mBgBitmapFg, null, mRectBitmap, null);
        }
        mProgressValueText = mProgress + "%";
        float textSize = mContext.getResources().getDimension(R.dimen.virus_scan_ring_text_size);
        mPaint.setTextSize(textSize);
        mPaint.setColor(COLOR_CENTER_VALUE_TEXT);
        // Subtracting half the measured text width centres the text horizontally on mCenterX.
        mCenterValuePosX = mCenterX - mPaint.measureText(mProgressValueText) / 2;
        // Y is the text baseline. At density 2.0, dip2px(-18) is (int)(-35.5) = -35, since the
        // cast truncates toward zero, so the baseline lands at mCenterY + 35, below centre.
        mCenterValuePosY = mCenterY - dip2px(mContext, CENTER_VALUE_OFFSET_Y_DIP);
        canvas.drawText(mProgressValueText, mCenterValuePosX, mCenterValuePosY, mPaint);

        super.onDraw(canvas);
    }
    
    /**
     * Setting mInitProgress to -1 makes the new value show as given, instead of being held up to
     * an earlier initial value.
     */
    public void updateProgressData(int progress) {
        mProgress = progress;
        mInitProgress = -1;
        invalidate();
    }

    /**
     * Only the floor changes here; onDraw applies it and may raise mProgress.
     */
    public void updateInitProgressData(float progress) {
        mInitProgress = progress;
        invalidate();
    }

    public boolean handerTouchEvent(View v, MotionEvent event) {
        return false;
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 before the int cast. For positive
     * input this rounds to nearest: 28 dp at density 1.5 is 42 + 0.5 = 42.5, which becomes 42.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same conversion without rounding, so the fraction is kept.
     */
    private static float dip2pxFloat(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }
}
