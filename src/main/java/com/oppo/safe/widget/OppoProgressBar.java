/*
 * Progress bar that draws its own percentage as text. setProgress formats the text before the base
 * update. onDraw centers the text in the filled part when that part is more than twice the text
 * width, and otherwise in the whole view. Text size and color come from the OppoProgressBar styled
 * attributes, defaulting to 20 pixels and white.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.oppo.safe.R;

public class OppoProgressBar extends ProgressBar{

	

	private static final int MAX_LEVEL = 10000;
	int textSize = 20, textColor = Color.WHITE;
	Paint mPaint;
	
	
	
	
	/**
	 * Starts empty from initText, so nothing visible is drawn until setProgress is called.
	 */
	String text;
	
	

	public OppoProgressBar(Context context) {
		this(context, null);
	}

	public OppoProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only attributes present in the layout are visited, so a missing one keeps its field
		// default.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.OppoProgressBar, 0, 0);
		if (a != null) {
			int n = a.getIndexCount();
			for (int i = 0; i < n; i++) {
				int attr = a.getIndex(i);
				switch (attr) {
				case R.styleable.OppoProgressBar_text_size:
					textSize = a.getDimensionPixelSize(attr, 20);
					break;
				case R.styleable.OppoProgressBar_text_color:
					textColor = a.getColor(attr, Color.WHITE);
					break;
				}
			}
			a.recycle();
		}

		initText();
	}

	public OppoProgressBar(Context context, AttributeSet attrs) {	
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	@Override
	public synchronized void setProgress(int progress) {
		setText(progress);
		super.setProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		
		
		
		//if the filled part is wide enough, center the text in it;
		//if not, center it in the whole view;
		int x, y;
		// Example: width 400, progress 50 and max 100 give 200. With text bounds 60 wide, 200
		// exceeds 120, so x is 100 minus the bounds' center.
		double filledWidth = (double)(getWidth() * getProgress()) / getMax();
		if (filledWidth > rect.width()*2) {
			x = (int)(filledWidth/2 - rect.centerX());	
		} else {
			x = getWidth()/2 - rect.centerX();	
		}
		 
		// Text bounds are measured from the baseline, so centerY is negative and this places the
		// text's middle on the view's middle.
		y = getHeight()/2 - rect.centerY();
		canvas.drawText(this.text, x, y, this.mPaint);

	}

	private void initText() {
		this.text = "";
		this.mPaint = new Paint();
		this.mPaint.setStrokeWidth(2);
		this.mPaint.setAntiAlias(true);
		this.mPaint.setColor(this.textColor);	
		this.mPaint.setTextSize(this.textSize);
	}

	private void setText(int progress) {
		double percent = (progress * 100.00 / getMax());
		// Rounds to one decimal: progress 1 of max 3 gives 33.333…, times 10 rounds to 333, and
		// 33.3 shows as "33.3%".
		percent = (int)Math.round(percent*10)/10.0;
		// A zero max forces the value to 0, which shows as "0.0%".
		if(getMax() == 0)
			percent = 0;
		this.text = String.valueOf(percent)+"%";
		
	}
}
