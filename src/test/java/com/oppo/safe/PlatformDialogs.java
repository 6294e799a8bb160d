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
 * The host's part for managed dialogs: Robolectric's ShadowActivity.showDialog(int, Bundle) asks
 * only onCreateDialog(int), while the platform asks onCreateDialog(int, Bundle) (whose default
 * asks onCreateDialog(int)). This shadow lets the platform's own showDialog run, so screens that
 * build their dialogs in onCreateDialog(int, Bundle) get them. Use with
 * {@code @Config(shadows = PlatformDialogs.class)}.
 */
@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
