/*
 * Sends the managed-dialog and managed-cursor calls of every Activity to the framework's own
 * Activity code instead of ShadowActivity's, and does the same for every ActivityGroup through the
 * nested Group. Each override builds a reflector over the Platform interface for the shadowed
 * activity and calls the method with the same signature. @Direct makes that call reach the
 * original method, so it does not come back into this shadow and recurse.
 */
package com.oppo.safe;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.database.Cursor;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: Robolectric's ShadowActivity keeps managed dialogs and cursors to itself. It
 * builds a managed dialog with onCreateDialog(int) only, so a dialog made in
 * onCreateDialog(int, Bundle) never shows (nor is dismissed or removed by the platform), and the activity's stop and restart never deactivate and
 * requery its managed cursors. This shadow leaves both to the platform's own code, as a phone runs
 * them (showDialog(int) goes through showDialog(int, Bundle)). robolectric.properties names it for
 * every test: named in one test class's @Config, Robolectric's cache mixes it up with the default
 * shadow once another test has used a ListActivity.
 */
@Implements(Activity.class)
public class PlatformActivityShadow extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // realActivity is the Activity this shadow belongs to, and the flag returned is the
        // framework's own answer.
        return reflector(Platform.class, realActivity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        // Dismissing and removing must take the same path as showDialog, because the dialog is
        // kept in the framework's records and ShadowActivity has no entry for it.
        reflector(Platform.class, realActivity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(Platform.class, realActivity).removeDialog(id);
    }

    @Implementation
    @Override
    protected void startManagingCursor(Cursor c) {
        // The cursor joins the framework's managed list, which the activity's stop and restart
        // then act on.
        reflector(Platform.class, realActivity).startManagingCursor(c);
    }

    @Implementation
    @Override
    protected void stopManagingCursor(Cursor c) {
        reflector(Platform.class, realActivity).stopManagingCursor(c);
    }

    /**
     * An ActivityGroup (the tab activities) gets this shadow too, so that the calls above reach the
     * platform for it as well; its other methods are the platform's.
     */
    @Implements(ActivityGroup.class)
    public static class Group extends PlatformActivityShadow {
    }

    /**
     * ForType binds these declarations to Activity. Each name and parameter list must match an
     * Activity method exactly, or the reflector fails when that method is called.
     */
    @ForType(Activity.class)
    interface Platform {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);

        @Direct
        void startManagingCursor(Cursor c);

        @Direct
        void stopManagingCursor(Cursor c);
    }
}
