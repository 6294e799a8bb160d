/*
 * Checks the top permission screen. Its switch shows the interception state read from
 * OppoActivityManager, each click writes the flipped state back, and the permission_mode
 * preference opens PermissionMainActivity. The manager the test creates is a separate object from
 * the screen's, so the asserts see the screen's writes only because the state is shared behind the
 * manager.
 */
package com.oppo.safe.permission;

import static com.oppo.safe.permission.PermissionFixtures.clickPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.OppoActivityManager;
import android.content.Intent;
import android.widget.Switch;

import com.oppo.safe.Host;
import com.oppo.safe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionTopActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void switchShowsAndSetsInterceptionAndPermissionsEntryOpensTheMainScreen() throws Exception {
        OppoActivityManager am = new OppoActivityManager();
        // Set off before the screen is built, so the switch's first state comes from the manager.
        am.setPermissionInterceptEnable(false);
        PermissionTopActivity activity = Robolectric.buildActivity(PermissionTopActivity.class).setup().get();
        Switch toggle = (Switch) activity.findViewById(R.id.check_box);
        assertFalse(toggle.isChecked());

        // Each click flips the stored state, first on and then off again.
        toggle.performClick();
        assertTrue(am.isPermissionInterceptEnabled());
        toggle.performClick();
        assertFalse(am.isPermissionInterceptEnabled());

        clickPreference(activity, "permission_mode");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
