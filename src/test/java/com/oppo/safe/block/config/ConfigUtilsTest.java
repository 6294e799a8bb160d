/*
 * Checks the block settings helpers against the rows they read and write. The first test covers
 * the ongoing notification that is posted and cancelled under one id. The second covers the switch
 * rows behind the overall on/off status, and the block rule, which both tests start from with the
 * status off and the rule at 1.
 */
package com.oppo.safe.block.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.oppo.safe.Host;
import com.oppo.safe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pressitNotifyIsPostedOngoingAndCancelled() {
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));

        ConfigUtils.showPressitNotify(mContext);
        // The notification is looked up by the id it is posted with, R.string.app_name.
        Notification n = notifications.getNotification(R.string.app_name);
        assertEquals(R.layout.notification_layout, n.contentView.getLayoutId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification opens SafeMainActivity.
        assertEquals("com.oppo.safe.SafeMainActivity",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        ConfigUtils.cancelNotify(mContext);
        assertNull(notifications.getNotification(R.string.app_name));
    }

    @Test
    public void switchesRuleAndStatusFollowTheConfigRows() {
        assertFalse(ConfigUtils.getSwitchSatus(mContext));
        assertTrue(ConfigUtils.updateSwitchStatus(mContext, true));
        assertTrue(ConfigUtils.getSwitchSatus(mContext));
        ConfigUtils.updateNotifySwitch(mContext, "smsblacklist_switch", false);
        // Turning off smsblacklist_switch alone makes the overall status false, while
        // phone_blacklist_switch stays on.
        assertFalse(ConfigUtils.getSwitchSatus(mContext));
        assertTrue(ConfigUtils.getStatus(mContext, "phone_blacklist_switch"));
        // A row that does not exist reads as false.
        assertFalse(ConfigUtils.getStatus(mContext, "no_such_row"));

        assertEquals(1, ConfigUtils.getBlockRule(mContext));
        assertTrue(ConfigUtils.updateBlockMode(mContext, 0));
        assertEquals(0, ConfigUtils.getBlockRule(mContext));
        // Updating a row that does not exist returns false.
        assertFalse(ConfigUtils.updateNotifySwitch(mContext, "no_such_row", true));
    }
}
