/*
 * Hosts a row of tappable indicators, each inflated from a layout that holds an optional title and
 * icon. addIndicator appends an indicator and gives it an id equal to its index in mIndicators;
 * setIndicatorsCount must be called after the adds to size and place them by count and screen
 * orientation. The per-index setters reach a holder through that shared index and ignore ids that
 * are out of range. A click on an indicator goes to the one registered listener along with the
 * clicked view.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.safe.R;

import java.util.ArrayList;

public class OppoShortCutIndicators extends RelativeLayout implements View.OnClickListener{	
	
	private static final String TAG = "OppoShortCutIndicators";
	private final boolean debug = false;
	private String mShowImeAction                   = "com.oppo.android.INPUT_WINDOW_SHOWN";
	private String mHideImeAction                   = "com.oppo.android.INPUT_WINDOW_HIDDED";
	private AnimationSet mOppoButtonEnterAniSet     = null;
	private AnimationSet mOppoButtonExitAniSet      = null;
	private boolean mImeStateReceiverRegistered     = false;
    /**
     * Holders in the order they were added. The list index matches the view id because mCurId
     * starts at 0 and rises by one for each add.
     */
    private ArrayList<ViewHolder> mIndicators       = new ArrayList<ViewHolder>();
    private int mCurId                              = 0;
    /**
     * The count last passed to setIndicatorsCount; it can differ from mIndicators.size(), which
     * only prints a stack trace.
     */
    private int mCount                              = 0;
    private OnIndicatorClickListener mListener;
    /**
     * Indicator widths in pixels for each orientation; mCurLength holds whichever one
     * setIndicatorsCount picked.
     */
    private int mHorizontalLength;
    private int mVerticalLength;
    private int mCurLength;
    /**
     * Set once any indicator has both a title and an icon, and never cleared, so every laid-out
     * title then gets left gravity.
     */
    private boolean isIconAndText     = false;
    private boolean mIsShow           = false;
    private boolean mReceiverEnabled  = true;
    private View view                 = null;
	
    
	public OppoShortCutIndicators(Context context) { 
		super(context);
		setBackgroundResource(R.drawable.oppo_shortcut_indicators_bg);  
        // getDimension returns pixels as a float; the cast drops the fraction.
        mHorizontalLength = (int)getResources().getDimension(R.dimen.oppo_shortcut_indicator_width_horizontal);
        mVerticalLength = (int)getResources().getDimension(R.dimen.oppo_shortcut_indicator_width_vertical);

	}
	
	public OppoShortCutIndicators(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.oppo_shortcut_indicators_bg); 
		view = this;
        mHorizontalLength = (int)getResources().getDimension(R.dimen.oppo_shortcut_indicator_width_horizontal);
        mVerticalLength = (int)getResources().getDimension(R.dimen.oppo_shortcut_indicator_width_vertical);

	}
	
	/**
	 * When both title and icon are null nothing is added and no id is used. A part that is not
	 * supplied keeps the visibility the inflated layout gives it.
	 */
	public void addIndicator(CharSequence title, Drawable icon){
		if(title != null || icon != null){ 
		    // Inflating with this as parent but not attached yields RelativeLayout params; addView
		    // below attaches the view.
		    RelativeLayout indicator = (RelativeLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.oppo_shortcut_indicator_holo, this, false);
		    // The id lets a click listener map the view back to its index in mIndicators.
		    indicator.setId(mCurId);
		    indicator.setOnClickListener(this);
		    TextView titleTV = (TextView)indicator.findViewById(R.id.indicator_title);
		    ImageView iconIV = (ImageView)indicator.findViewById(R.id.indicator_icon);
			if(title != null){
				titleTV.setVisibility(View.VISIBLE);
				titleTV.setText(title);
			}
			if(icon != null){
				iconIV.setVisibility(View.VISIBLE);
				iconIV.setImageDrawable(icon);
			}
			if(title != null && icon != null){
				isIconAndText = true;
			}
		    ViewHolder indicatorVH = new ViewHolder(mCurId, indicator, iconIV, titleTV);
		    mIndicators.add(indicatorVH);
		    mCurId++;
		    addView(indicator);
		}
		}
	

	/**
	 * Count must not exceed the number of added indicators, or the get calls below throw. Count 1
	 * spans the full width; 2 sits at the left and right edges; 3 at left, centre and right. For
	 * 4, the middle two have no alignment rule and are placed by left margin: with mCurLength =
	 * 100 they start at x = 0, 100, 200, and the last aligns right. Any other count leaves the
	 * layout params unchanged.
	 */
	public void setIndicatorsCount(int count){
        if(count != mIndicators.size()){
            try{
                throw new Exception("wrong count");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        mCount = count;
        int height = (int)getResources().getDimension(R.dimen.oppo_shortcut_indicator_height);
        mCurLength = mVerticalLength;
		// Landscape uses the horizontal width; any other orientation uses the vertical width.
		if((getResources().getConfiguration()).orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mCurLength = mHorizontalLength;
		} else {
			mCurLength = mVerticalLength;
		}
        switch(mCount){
            case 1:
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        height);
                lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mIndicators.get(0).mLayout.setLayoutParams(lp1);
                break;
                
            case 2:
            	 RelativeLayout.LayoutParams lp21 = new RelativeLayout.LayoutParams(
                         mCurLength,
                         height);
                     lp21.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                     mIndicators.get(0).mLayout.setLayoutParams(lp21);
                
                     RelativeLayout.LayoutParams lp22 = new RelativeLayout.LayoutParams(
                             mCurLength,
                             height);
                     lp22.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                     mIndicators.get(1).mLayout.setLayoutParams(lp22);
                break;
                
            case 3:
            	RelativeLayout.LayoutParams lp31 = new RelativeLayout.LayoutParams(
                        mCurLength,
                        height);
                    lp31.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    mIndicators.get(0).mLayout.setLayoutParams(lp31);
               
                    RelativeLayout.LayoutParams lp32 = new RelativeLayout.LayoutParams(
                            mCurLength,
                            height);
                    lp32.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    mIndicators.get(1).mLayout.setLayoutParams(lp32);
                    
                    RelativeLayout.LayoutParams lp33 = new RelativeLayout.LayoutParams(
                            mCurLength,
                            height);
                    lp33.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    mIndicators.get(2).mLayout.setLayoutParams(lp33);
                
                break;
                
            case 4:
            	RelativeLayout.LayoutParams lp41 = new RelativeLayout.LayoutParams(
                        mCurLength,
                        height);
                    lp41.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    mIndicators.get(0).mLayout.setLayoutParams(lp41);
               
                    RelativeLayout.LayoutParams lp42 = new RelativeLayout.LayoutParams(
                            mCurLength,
                            height);
                    // With no rule, the view sits at the parent's left edge, shifted by this
                    // margin.
                    lp42.leftMargin = mCurLength;
                    mIndicators.get(1).mLayout.setLayoutParams(lp42);
                    
                    RelativeLayout.LayoutParams lp43 = new RelativeLayout.LayoutParams(
                            mCurLength,
                            height);
                    lp43.leftMargin = 2*mCurLength;
                    lp43.rightMargin = mCurLength;
                    mIndicators.get(2).mLayout.setLayoutParams(lp43);
                    
                    RelativeLayout.LayoutParams lp44 = new RelativeLayout.LayoutParams(
                            mCurLength,
                            height);
                    lp44.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    mIndicators.get(3).mLayout.setLayoutParams(lp44);
                break;
                
            default:
                break;
        }	

        if(isIconAndText) {
			// Only the first mCount indicators get the gravity change.
			for(int i=0;i<mCount;i++) {
				mIndicators.get(i).mTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
        }
	}
	
	public int getIndicatorsCount(){
		return mCount;
	}
	
	public void setAllIndicatorEnable(boolean enable){
        for(int i = 0; i < mIndicators.size(); i++){
            mIndicators.get(i).setEnable(enable);
        }
	}
	
	/**
	 * id is the list index, which equals the view id set in addIndicator.
	 */
	public void setIndicatorVisibility(int id, int vis){
		if(id >= 0 && id < mIndicators.size())
			mIndicators.get(id).setVisibility(vis);
	}
	
	public void setIndicatorEnable(int id, boolean enable){
		if(id >= 0 && id < mIndicators.size())
			mIndicators.get(id).setEnable(enable);
	}
	
	/**
	 * The icon changes only if it is already visible, so an indicator added without an icon cannot
	 * gain one here unless its layout shows the icon.
	 */
	public void setIndicatorIcon(int id, int resId){
		if(id >= 0 && id < mIndicators.size())
			mIndicators.get(id).setIndicatorIcon(resId);
	}
	
	/**
	 * Like the icon setter, this has an effect only when the title view is visible.
	 */
	public void setIndicatorTitle(int id, CharSequence title){
		if(id >= 0 && id < mIndicators.size())
			mIndicators.get(id).setIndicatorTitle(title);
	}
	
	public void setOnIndicatorListener(final OnIndicatorClickListener listener){
		mListener = listener;
	}
	/**
	 * Builds a 50 ms fade-in from half opacity and a 50 ms exit set that fades out and moves
	 * vertically from one parent height to half a parent height. Passing true makes each set's
	 * children share one interpolator.
	 */
	private void prepareTabLayoutAnim() {
		Animation enterAlpha;
		Animation exitAlpha;
		Animation exitTranslate;

		mOppoButtonEnterAniSet = new AnimationSet(true);
		enterAlpha = new AlphaAnimation(0.5f, 1.0f);
		enterAlpha.setDuration(50);
		mOppoButtonEnterAniSet.addAnimation(enterAlpha);

		mOppoButtonExitAniSet = new AnimationSet(true);
		exitAlpha = new AlphaAnimation(1.0f, 0f);
		exitAlpha.setDuration(50);
		mOppoButtonExitAniSet.addAnimation(exitAlpha);

		exitTranslate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0.5f);
		exitTranslate.setDuration(50);
		mOppoButtonExitAniSet.addAnimation(exitTranslate);
	}

	
	/**
	 * Receives the clicked indicator's layout; its getId() gives the index to pass to the
	 * per-index setters.
	 */
	public static interface OnIndicatorClickListener{
		public void onIndicatorClick(View currentView);
	}
	
	/**
	 * Groups one indicator's root layout with its icon and title views so they can be changed
	 * together.
	 */
	private class ViewHolder {
		private int mId;
		private RelativeLayout mLayout;
		private ImageView mIcon;
		private TextView mTitle;
		public ViewHolder(int id, RelativeLayout layout, ImageView icon, TextView title) {
			mId = id;
			mLayout = layout;
			mIcon = icon;
			mTitle = title;
		}
		
		/**
		 * Disabling also dims the icon and title to 30% alpha; the root layout is disabled but not
		 * dimmed.
		 */
		private void setEnable(boolean enable){
			mLayout.setEnabled(enable);
            mIcon.setEnabled(enable);
            mTitle.setEnabled(enable);
            if(enable) {
                mIcon.setAlpha(1.0f);
                mTitle.setAlpha(1.0f);
            } else {
                mIcon.setAlpha(0.3f);
                mTitle.setAlpha(0.3f);
            }
		}
		
		private void setVisibility(int vis){
			mLayout.setVisibility(vis);
		}
		
		private void setIndicatorIcon(int resId){
			if(mIcon.getVisibility() == View.VISIBLE)
				mIcon.setImageResource(resId);
		}
		
		private void setIndicatorTitle(CharSequence title){
			if(mTitle.getVisibility() == View.VISIBLE)
				mTitle.setText(title);
		}
	}

	/**
	 * Within this class, only indicator layouts have this object set as their click listener, so v
	 * is one of them. Without a listener, the click is dropped.
	 */
	@Override
	public void onClick(View v) {
		if(mListener != null)
			mListener.onIndicatorClick(v);
	}
	
}
