/*
 * Stand-in: the phone maker's switch widget com.oppo.widget.OppoSwitch, which the ROM supplies.
 * A plain android.widget.Switch: the app only sets and listens to its checked state.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class OppoSwitch extends Switch {

    public OppoSwitch(Context context) {
        super(context);
    }

    public OppoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
