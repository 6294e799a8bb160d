/*
 * Stand-in: the phone maker's switch preference com.oppo.preference.OppoSwitchPreference, which
 * the ROM supplies. A plain android.preference.SwitchPreference: the app only sets, reads and
 * listens to its checked state.
 */
package com.oppo.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class OppoSwitchPreference extends SwitchPreference {

    public OppoSwitchPreference(Context context) {
        super(context);
    }

    public OppoSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
