/*
 * Stand-in: the phone maker's option menu bar item com.oppo.widget.OppoMenuItem from its
 * framework, which the ROM supplies on a device. Not part of the app. One item of an
 * OppoOptionMenuBar: a button whose view id is the menu item's id.
 */
package com.oppo.widget;

import android.content.Context;
import android.widget.Button;

public class OppoMenuItem extends Button {

    public OppoMenuItem(Context context, int itemId) {
        super(context);
        setId(itemId);
    }

    public int getItemId() {
        return getId();
    }
}
