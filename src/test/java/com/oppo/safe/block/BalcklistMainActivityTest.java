/*
 * Checks that each of the hub's four buttons starts its own screen and that the add-to-list button
 * starts none.
 */
package com.oppo.safe.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safe.privacy.PrivacyMainActivity;
import com.oppo.safe.smsscan.SmsScanResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalcklistMainActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        BalcklistMainActivity hub = Robolectric.buildActivity(BalcklistMainActivity.class).setup().get();
        // Buttons and screens are paired by index.
        int[] buttons = { R.id.goto_sms_blacklist, R.id.goto_phone_blacklist, R.id.sms_scan, R.id.privacy };
        Class<?>[] screens = { SmsBlacklist.class, PhoneBlacklist.class, SmsScanResultActivity.class,
                PrivacyMainActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Resolving the intent through the package manager also proves that the manifest
            // declares that activity.
            assertEquals(screens[i].getName(), hub.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        }
        hub.findViewById(R.id.add_to_list).performClick();
        // Null here means the click started no activity.
        assertTrue(shadowOf(hub).getNextStartedActivity() == null);
    }
}
