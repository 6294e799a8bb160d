/*
 * Stand-in: the phone maker's text field com.oppo.widget.OppoEditText from its framework, which
 * the ROM supplies on a device. Not part of the app. A plain EditText.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class OppoEditText extends EditText {

    public OppoEditText(Context context) {
        super(context);
    }

    public OppoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
