/*
 * Extends a TextView so that compound drawables which are frame animations play while the view is
 * visible. The constructor reads the left, top, right and bottom drawables from the framework
 * TextView attributes, keeps any that are AnimationDrawable, and reapplies all four with their
 * intrinsic bounds. Each visibility change then starts or stops the kept animations.
 */
package com.oppo.widget;

import android.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class OppoSimpleAnimTextView extends TextView {
	private static final String TAG = "OppoSimpleAnimTextView";
	AnimationDrawable mAnimationDrawableLeft = null;
	AnimationDrawable mAnimationDrawableTop = null;
	AnimationDrawable mAnimationDrawableRight = null;
	AnimationDrawable mAnimationDrawableBottom = null;

	public OppoSimpleAnimTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Drawable drawableLeft = null;
		Drawable drawableTop = null;
		Drawable drawableRight = null;
		Drawable drawableBottom = null;
		// Passing textViewStyle as the default style also picks up drawables set by the theme.
		// Only the attributes actually resolved are iterated below.
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				android.R.styleable.TextView, android.R.attr.textViewStyle, 0);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			// Indices into the framework TextView styleable
			switch (attr) {
			case android.R.styleable.TextView_drawableLeft:
				drawableLeft = a.getDrawable(attr);
				break;
			case android.R.styleable.TextView_drawableTop:
				drawableTop = a.getDrawable(attr);
				break;
			case android.R.styleable.TextView_drawableRight:
				drawableRight = a.getDrawable(attr);
				break;
			case android.R.styleable.TextView_drawableBottom:
				drawableBottom = a.getDrawable(attr);
				break;
			}

		}
		a.recycle();

		// instanceof is already false for null.
		if (drawableLeft != null && drawableLeft instanceof AnimationDrawable) {
			mAnimationDrawableLeft = (AnimationDrawable) drawableLeft;
		}
		if (drawableTop != null && drawableTop instanceof AnimationDrawable) {
			mAnimationDrawableTop = (AnimationDrawable) drawableTop;
		}
		if (drawableRight != null && drawableRight instanceof AnimationDrawable) {
			mAnimationDrawableRight = (AnimationDrawable) drawableRight;
		}
		if (drawableBottom != null
				&& drawableBottom instanceof AnimationDrawable) {
			mAnimationDrawableBottom = (AnimationDrawable) drawableBottom;
		}

		// Setting the drawables again makes the ones drawn the same objects that startAnimation
		// and stopAnimation act on.
		this.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop,
				drawableRight, drawableBottom);

	}

	public OppoSimpleAnimTextView(Context context) {
		// With null attrs, only the theme's default style can supply drawables.
		this(context, null);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			startAnimation();
		} else {
			stopAnimation();
		}

	}

	private void startAnimation() {
		if (mAnimationDrawableLeft != null) {
			mAnimationDrawableLeft.start();
		}
		if (mAnimationDrawableTop != null) {
			mAnimationDrawableTop.start();
		}
		if (mAnimationDrawableRight != null) {
			mAnimationDrawableRight.start();
		}
		if (mAnimationDrawableBottom != null) {
			mAnimationDrawableBottom.start();
		}
	}

	private void stopAnimation() {
		if (mAnimationDrawableLeft != null) {
			mAnimationDrawableLeft.stop();
		}
		if (mAnimationDrawableTop != null) {
			mAnimationDrawableTop.stop();
		}
		if (mAnimationDrawableRight != null) {
			mAnimationDrawableRight.stop();
		}
		if (mAnimationDrawableBottom != null) {
			mAnimationDrawableBottom.stop();
		}

	}

}
