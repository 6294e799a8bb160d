/*
 * Robolectric tests of the settings screen, each on a fresh ConfigActivity hosted as a tab.
 * Helpers click preference rows through the list, wait for worker threads and the main looper to
 * settle, and read dialog titles and messages from the shadow dialog record. Update tests write a
 * signature list into a per-test folder whose path goes into UpdateManager.UPDATE_DIR_PROPERTY.
 * They then check which dialogs appeared and which list version got installed.
 */
package com.oppo.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oppo.app.OppoTabActivity;
import com.oppo.safe.block.config.ConfigUtils;
import com.oppo.widget.OppoTabHost;
import com.tencent.tmsecure.common.SignatureList;
import com.tencent.tmsecure.module.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * A new empty folder per test, deleted afterwards, so offered lists never leak between tests.
     */
    @Rule
    public TemporaryFolder mUpdateDir = new TemporaryFolder();

    private Context mContext;

    @Before
    public void setUp() {
        Host.prepare();
        mContext = RuntimeEnvironment.getApplication();
        // Each test's offered lists are written into this folder.
        System.setProperty(UpdateManager.UPDATE_DIR_PROPERTY, mUpdateDir.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // Cleared so the property does not outlive the folder the rule deletes.
        System.clearProperty(UpdateManager.UPDATE_DIR_PROPERTY);
    }

    /** Starts ConfigActivity as SafeMainActivity's settings tab does: a child of the tab activity. */
    private ConfigActivity settingsTab() {
        OppoTabActivity main = Robolectric.buildActivity(OppoTabActivity.class).setup().get();
        OppoTabHost host = main.getOppoTabHost();
        host.addTab(host.newOppoTabSpec("settings").setIndicator("Settings", null)
                .setContent(new Intent(main, ConfigActivity.class)));
        idle();
        // The tab host starts the tab's activity as a child; the idle above lets it become the
        // current activity before the cast.
        return (ConfigActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    public static void idle() {
        // Runs everything queued on the main looper, including messages posted by clicks and
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the preference's row in the screen's list, as a tap does. */
    @SuppressWarnings("deprecation")
    public static Preference click(PreferenceActivity activity, String key) {
        Preference pref = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity, since the adapter holds the same Preference objects that
            // findPreference returns; position and id are both i.
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, i);
                idle();
                return pref;
            }
        }
        // Also reached when the key is unknown, because findPreference then gives null and no row
        // matches.
        throw new AssertionError("no row " + key);
    }

    /**
     * Lets the check and update threads run to their end and the main looper handle what they post,
     * including a thread that the looper starts and that posts after the looper has gone idle.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean busy;
        do {
            // Fails the test after ten seconds instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Sampled before idle, so a worker that ends and posts during this pass still forces
            // one more round. The second workersAlive call catches a thread that idle has just
            // started.
            busy = workersAlive();
            idle();
        } while (busy || workersAlive() || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean workersAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Background work is recognised only by these thread name prefixes.
            if (t.getName().startsWith("virtus_") || t.getName().startsWith("tmsecure_")) {
                return true;
            }
        }
        return false;
    }

    /** The titles of the dialogs shown since the first `from` shows, each once, in order. */
    public static List<String> shownSince(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        List<String> titles = new ArrayList<String>();
        // A from past the list's size throws; the dedup keeps one title when the same dialog is
        // shown more than once.
        for (Dialog d : shown.subList(from, shown.size())) {
            if (!titles.contains(title(d))) {
                titles.add(title(d));
            }
        }
        return titles;
    }

    /** How many of the dialogs shown are still showing. */
    public static int showing() {
        int n = 0;
        // The set counts a dialog that was shown several times only once.
        for (Dialog d : new HashSet<Dialog>(ShadowDialog.getShownDialogs())) {
            n += d.isShowing() ? 1 : 0;
        }
        return n;
    }

    public static String title(Dialog dialog) {
        // Only AlertDialogs are supported; a null title reads as the string null.
        return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }

    public static String message(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public static void offerList(File dir, int version) throws IOException {
        try (FileWriter w = new FileWriter(new File(dir, SignatureList.FILE_NAME))) {
            // A version line, then one tab-separated entry; the tests below vary only the version
            // to decide whether the list counts as newer.
            w.write("version=" + version + "\ncom.example.worm\t3\tAndroid.Worm.Test\tSpreads by SMS.\n");
        }
    }

    @Test
    public void interceptSwitchTurnsBothRowsAndNotifySwitchWritesItsRow() {
        ConfigActivity config = settingsTab();
        SwitchPreference intercept = (SwitchPreference) click(config, "key_intercept_switch");
        // The switch starts off, so one click turns it and both blacklist rows on; the second
        // click turns them off.
        assertTrue(intercept.isChecked());
        assertTrue(ConfigUtils.getStatus(mContext, "phone_blacklist_switch"));
        assertTrue(ConfigUtils.getStatus(mContext, "smsblacklist_switch"));
        click(config, "key_intercept_switch");
        assertFalse(ConfigUtils.getSwitchSatus(mContext));
        assertFalse(ConfigUtils.getStatus(mContext, "smsblacklist_switch"));

        SwitchPreference notify = (SwitchPreference) config.findPreference("notify_black_list");
        // Checked by default, before any click.
        assertTrue(notify.isChecked());
        click(config, "notify_black_list");
        assertFalse(ConfigUtils.getStatus(mContext, "notify_block_sms_phone"));
    }

    @Test
    public void notificationSwitchPostsAndRemovesTheOngoingNotificationAndIsRemembered() {
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        click(settingsTab(), "notification_switch");
        // The notification is looked up by the id R.string.app_name.
        assertNotNull(notifications.getNotification(R.string.app_name));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("notification_switch", false));

        // A second screen reads the saved value, so the switch shows as on.
        ConfigActivity again = settingsTab();
        assertTrue(((SwitchPreference) again.findPreference("notification_switch")).isChecked());
        click(again, "notification_switch");
        // No notifications remain at all, not just the one with that id.
        assertEquals(0, notifications.getAllNotifications().size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("notification_switch", true));
    }

    @Test
    public void keywordSettingsOpensTheKeywordList() {
        // This preference's key is the text of that string resource.
        click(settingsTab(), mContext.getString(R.string.config_title_sms_keyword_settings));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.oppo.safe.block.activity.SmsKeywordSettingActivity", started.getComponent().getClassName());
    }

    @Test
    public void realTimeMonitorSwitchStoresItsValue() {
        ConfigActivity config = settingsTab();
        assertTrue(((SwitchPreference) config.findPreference("real_time_monitor")).isChecked());
        click(config, "real_time_monitor");
        // The value lives under real_time_virus_monitor, not under the preference's key. The
        // opposite defaults in the two reads make each read prove a write.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("real_time_virus_monitor", true));
        click(config, "real_time_monitor");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("real_time_virus_monitor", false));
    }

    @Test
    public void updateChecksThenInstallsTheNewerListAndShowsTheResult() throws Exception {
        // Version 2 is newer than the installed version 1 seen in
        // updateWithoutNewerListOrNetworkShowsItsDialog, so an update follows the check.
        offerList(mUpdateDir.getRoot(), 2);
        click(settingsTab(), "update_lib");
        settle();
        // The check and update dialogs came and went; the count of 1 showing below confirms that
        // only the result is left.
        assertEquals(Arrays.asList(mContext.getString(R.string.checking), mContext.getString(R.string.updating),
                mContext.getString(R.string.update_result)), shownSince(0));
        assertEquals(mContext.getString(R.string.update_success), message(latest()));
        assertEquals(1, showing());
        // The new list is the one loaded afterwards.
        assertEquals(2, SignatureList.load(mContext).version);
    }

    /** A directory where the installed list goes makes the update fail until it is removed. */
    public static File blockInstall(Context context) throws IOException {
        File blocker = SignatureList.installedFile(context);
        // Leaves a non-empty directory at the installed list's path; the update's failure rests on
        // it, and the returned file lets the test remove it later.
        new File(blocker, "in_the_way").mkdirs();
        return blocker;
    }

    @Test
    public void aFailedUpdateSaysSoAndALaterOneSucceeds() throws Exception {
        offerList(mUpdateDir.getRoot(), 2);
        File blocker = blockInstall(mContext);
        ConfigActivity config = settingsTab();
        click(config, "update_lib");
        settle();
        assertEquals(mContext.getString(R.string.update_failure), message(latest()));
        // Dismissed before the retry so it does not stay open under the next result.
        latest().dismiss();

        // The child goes first, because File.delete leaves a non-empty directory in place.
        new File(blocker, "in_the_way").delete();
        blocker.delete();
        click(config, "update_lib");
        settle();
        assertEquals(mContext.getString(R.string.update_success), message(latest()));
        assertEquals(2, SignatureList.load(mContext).version);
    }

    @Test
    public void updateWithoutNewerListOrNetworkShowsItsDialog() throws Exception {
        // Offered version 1 is not newer than the installed list, so the check ends without
        // updating.
        offerList(mUpdateDir.getRoot(), 1);
        ConfigActivity config = settingsTab();
        click(config, "update_lib");
        settle();
        assertEquals(Arrays.asList(mContext.getString(R.string.checking), mContext.getString(R.string.check_result)),
                shownSince(0));
        assertEquals(mContext.getString(R.string.no_update), message(latest()));
        assertEquals(1, showing());
        latest().dismiss();

        // With no active network, the next check stops with the warning instead of checking.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        click(config, "update_lib");
        settle();
        // Starting from 2 skips the checking and result dialogs of the first click, assuming each
        // of them was shown once.
        assertEquals(Arrays.asList(mContext.getString(R.string.no_network_warning)), shownSince(2));
        assertEquals(mContext.getString(R.string.no_network_warning_message), message(latest()));
        // Still the installed version after both attempts.
        assertEquals(1, SignatureList.load(mContext).version);
    }
}
