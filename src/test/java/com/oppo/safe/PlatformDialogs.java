package com.oppo.safe;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for managed dialogs: Robolectric's ShadowActivity keeps its own table of them,
 * and its showDialog(int, Bundle) asks only onCreateDialog(int), while the platform asks
 * onCreateDialog(int, Bundle) (whose default asks onCreateDialog(int)). This shadow, set for all
 * tests in robolectric.properties, lets the platform's own showDialog, dismissDialog and
 * removeDialog run, so screens that build their dialogs in onCreateDialog(int, Bundle) get them.
 */
@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(ActivityDialogs.class, realActivity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(ActivityDialogs.class, realActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
