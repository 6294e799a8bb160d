/*
 * Stand-in: the phone maker's tab activity from its ROM framework. Not part of the app. An
 * ActivityGroup whose tab host is built in code on the first call of getOppoTabHost().
 */
package com.oppo.app;

import android.app.ActivityGroup;

import com.oppo.widget.OppoTabHost;

public class OppoTabActivity extends ActivityGroup {

    private OppoTabHost mTabHost;

    public OppoTabHost getOppoTabHost() {
        if (mTabHost == null) {
            mTabHost = new OppoTabHost(this, getLocalActivityManager());
            setContentView(mTabHost);
        }
        return mTabHost;
    }
}
