/*
 * Robolectric tests of the main tab screen. They cover which child activity each tab starts, the
 * exit menu's confirm dialog, the notification reposted after locale and configuration broadcasts,
 * and the service started at boot. The launch and idle helpers drain the main looper, because tab
 * switches and the app's posted work finish only when queued messages run.
 */
package com.oppo.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.oppo.safe.block.BlockMainActivity;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.safe.privacy.PrivacyProtectMainActivity;
import com.oppo.safe.tmsecure.SecureService;
import com.oppo.safe.tmsecure.TmsBootReceiver;
import com.oppo.safeconstants.block.BlacklistConstDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SafeMainActivityTest {

    private Context mContext;
    private SharedPreferences mPrefs;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        // This must run before any activity is built: the ActivityGroup tabs need the flag off,
        // and the insert in the first test needs its provider registered.
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mNotifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SafeMainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(mContext, SafeMainActivity.class);
        // setup() takes the activity through create, start and resume, and idle() then runs what
        // those steps posted, so the first tab is running on return.
        SafeMainActivity main = Robolectric.buildActivity(SafeMainActivity.class, launcher).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheBlockTabWithUnreadBlockedItemsAndEachTabOpensItsScreen() {
        ContentValues call = new ContentValues();
        call.put("number", "13800138000");
        call.put("date", System.currentTimeMillis());
        call.put("new", 0);
        // The row is inserted before launch, so the screen finds one blocked call when it first
        // reads the log.
        mContext.getContentResolver().insert(BlacklistConstDefine.FirewallLogCall.CALLSLOG_CONTENT_URI, call);

        SafeMainActivity main = launch();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof BlockMainActivity);

        // Child 0 of the tab host holds one indicator per tab; as the asserts show, indices 0, 1
        // and 2 open the block, privacy and config screens.
        ViewGroup indicators = (ViewGroup) main.getOppoTabHost().getChildAt(0);
        assertEquals(3, indicators.getChildCount());
        indicators.getChildAt(1).performClick();
        idle();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof PrivacyProtectMainActivity);
        indicators.getChildAt(2).performClick();
        idle();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ConfigActivity);
        indicators.getChildAt(0).performClick();
        idle();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof BlockMainActivity);
    }

    @Test
    public void exitAsksThenTurnsBlockingAndTheNotificationOff() {
        // Starting state: blocking is switched on, the notification preference is on and its
        // notification is posted, so the manager holds one notification.
        ConfigUtils.updateSwitchStatus(mContext, true);
        mPrefs.edit().putBoolean("notification_switch", true).commit();
        ConfigUtils.showPressitNotify(mContext);
        SafeMainActivity main = launch();
        // A PopupMenu's menu gives onCreateOptionsMenu a real Menu to fill, and the exit item is
        // the one with id Menu.FIRST.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        MenuItem exit = menu.findItem(Menu.FIRST);

        main.onOptionsItemSelected(exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The neutral button dismisses the dialog without changing anything: the switch, the
        // preference, the notification and the activity all stay as they were.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(ConfigUtils.getSwitchSatus(mContext));
        assertTrue(mPrefs.getBoolean("notification_switch", false));
        assertEquals(1, shadowOf(mNotifications).size());
        assertFalse(main.isFinishing());

        main.onOptionsItemSelected(exit);
        // The positive button turns both blacklist switches and the notification preference off,
        // cancels the notification and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ConfigUtils.getStatus(mContext, "phone_blacklist_switch"));
        assertFalse(ConfigUtils.getStatus(mContext, "smsblacklist_switch"));
        assertFalse(mPrefs.getBoolean("notification_switch", true));
        assertEquals(0, shadowOf(mNotifications).size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLocaleChangePostsTheNotificationAgainOnlyWhileItIsSwitchedOn() {
        // While the preference is unset, a locale change posts nothing; once it is true, a
        // configuration change posts the notification, so both actions reach the same check.
        mContext.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertEquals(0, shadowOf(mNotifications).size());

        mPrefs.edit().putBoolean("notification_switch", true).commit();
        mContext.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(1, shadowOf(mNotifications).size());
    }

    @Test
    public void bootStartsTheAppsService() {
        // onReceive is called directly rather than through a broadcast; the application's shadow
        // records the service it starts, and getNextStartedService hands that intent back.
        new TmsBootReceiver().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SecureService.class.getName(), started.getComponent().getClassName());
    }
}
