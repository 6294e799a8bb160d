/*
 * Subclass in the app's widget package that only passes each constructor through to
 * com.oppo.preference.OppoSwitchPreference, so layouts can name it from this package.
 */
package com.oppo.safe.widget;

import android.content.Context;
import android.util.AttributeSet;

public class OppoSwitchPreference extends
		com.oppo.preference.OppoSwitchPreference {
	public OppoSwitchPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public OppoSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OppoSwitchPreference(Context context) {
		super(context);
	}

}
