package com.oppo.safe.privacy;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: Robolectric's ShadowActivity builds a dialog of showDialog(int, Bundle) with
 * onCreateDialog(int), dropping the arguments that the platform hands to onCreateDialog(int,
 * Bundle). This shadow lets the platform's own managed-dialog code run instead.
 */
@Implements(Activity.class)
public class PlatformDialogsShadow extends ShadowActivity {

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);

        @Direct
        void dismissDialog(int id);
    }

    private ManagedDialogs platform() {
        return reflector(ManagedDialogs.class, realActivity);
    }

    @Implementation
    @Override
    protected void showDialog(int id) {
        platform().showDialog(id, null);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return platform().showDialog(id, args);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        platform().removeDialog(id);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        platform().dismissDialog(id);
    }
}
