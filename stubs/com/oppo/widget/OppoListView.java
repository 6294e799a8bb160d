/*
 * Stand-in: the phone maker's list view com.oppo.widget.OppoListView from its framework, which the
 * ROM supplies on a device. Not part of the app. A plain android.widget.ListView.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OppoListView extends ListView {

    public OppoListView(Context context) {
        super(context);
    }

    public OppoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
