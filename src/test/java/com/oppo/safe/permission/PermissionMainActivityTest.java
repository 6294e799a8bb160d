/*
 * Tests the permission overview screen, whose preferences summarize how many watched apps hold
 * each permission and open a per-permission app list. The screen scans the permissions provider on
 * a thread named updata_db_running and posts the summaries back to the main looper, so the tests
 * wait for the scan and drain the looper before reading them. setUp gives ALPHA and BETA state 1
 * and the unwatched app state 0, and writes a row for com.example.gone, which is not installed.
 * The counts show that only installed apps with state 1 are counted. The confirm entries store
 * their dialog choice in system settings.
 */
package com.oppo.safe.permission;

import static com.oppo.safe.permission.PermissionFixtures.ALPHA;
import static com.oppo.safe.permission.PermissionFixtures.BETA;
import static com.oppo.safe.permission.PermissionFixtures.clickPreference;
import static com.oppo.safe.permission.PermissionFixtures.context;
import static com.oppo.safe.permission.PermissionFixtures.idle;
import static com.oppo.safe.permission.PermissionFixtures.install;
import static com.oppo.safe.permission.PermissionFixtures.putRow;
import static com.oppo.safe.permission.PermissionFixtures.watching;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.oppo.safe.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionMainActivityTest {

    private static final String CAMERA = "android.permission.CAMERA";

    @Before
    public void setUp() {
        Host.prepare();
        install(ALPHA, "Alpha", CAMERA, "android.permission.SEND_SMS");
        install(BETA, "Beta", CAMERA, "android.permission.INTERNET");
        install("com.example.unwatched", "Unwatched", CAMERA);
        putRow(ALPHA, 1, 0, 0, 0);
        putRow(BETA, 1, 0, 0, 0);
        putRow("com.example.unwatched", 0, 0, 0, 0);
        putRow("com.example.gone", 1, 0, 0, 0);
    }

    /** Resumes the screen and waits for its scan of the provider to fill the summaries. */
    private static PermissionMainActivity start() throws InterruptedException {
        ActivityController<PermissionMainActivity> controller = Robolectric.buildActivity(PermissionMainActivity.class);
        PermissionMainActivity activity = controller.setup().get();
        // Polls up to 500 times at 10 ms, about five seconds, draining the looper each round so
        // the posted summaries get applied; a summary still null afterwards makes summary() throw.
        for (int i = 0; i < 500 && activity.findPreference("permission_camera").getSummary() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return activity;
    }

    private static String summary(PermissionMainActivity activity, String key) {
        return activity.findPreference(key).getSummary().toString();
    }

    @Test
    public void summariesCountTheWatchedAppsHoldingEachPermissionAndAnEntryOpensThem() throws Exception {
        // Robolectric's device has no NFC adapter unless the test gives it one.
        PermissionMainActivity activity = start();

        // ALPHA and BETA hold CAMERA; neither the unwatched app nor the uninstalled gone row
        // counts.
        assertEquals("2 apps", summary(activity, "permission_camera"));
        // Only ALPHA holds SEND_SMS.
        assertEquals("1 apps", summary(activity, "permission_send_sms"));
        // SEND_SMS and INTERNET both count for multimedia messages.
        assertEquals("2 apps", summary(activity, "permission_send_mms"));
        assertEquals("0 apps", summary(activity, "permission_call_phone"));
        assertNull(activity.findPreference("permission_nfc"));

        clickPreference(activity, "permission_camera");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionSinglePermissionDetailActivity.class.getName(), next.getComponent().getClassName());
        // The apps are passed in the order ALPHA, BETA.
        assertEquals(Arrays.asList(ALPHA, BETA), next.getStringArrayListExtra("mAppList"));
        assertEquals(CAMERA, next.getStringExtra("mPermission"));

        // A permission no watched app holds opens nothing.
        clickPreference(activity, "permission_call_phone");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The screen's scan threads that are alive. */
    private static List<Thread> scans() {
        List<Thread> scans = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("updata_db_running")) {
                scans.add(t);
            }
        }
        return scans;
    }

    @Test
    public void resumingDuringAScanCountsEachAppOnceAndClosingStopsWatching() throws Exception {
        // Scans still alive from earlier tests are joined first, so they are not counted below.
        for (Thread t : scans()) {
            t.join();
        }
        // The provider's database is held, so the first scan is still running when the screen
        // is paused and resumed.
        SQLiteDatabase db = ReflectionHelpers.callInstanceMethod(
                ShadowContentResolver.getProvider(PermissionConstants.PERMISSIONS_PROVIDER_URI), "db");
        // The transaction is begun on the test thread and blocks the scan's reads until
        // endTransaction.
        db.beginTransaction();
        ActivityController<PermissionMainActivity> controller = Robolectric.buildActivity(PermissionMainActivity.class)
                .setup().pause().resume();
        // Captured while the first scan is blocked, so the list shows whether resume started a
        // second one.
        List<Thread> scans = scans();
        // Ending without setTransactionSuccessful writes nothing, and the blocked scan goes on.
        db.endTransaction();
        for (Thread t : scans) {
            t.join();
        }
        idle();
        // Only one scan ran, and CAMERA still counts 2 rather than each app twice.
        assertEquals(1, scans.size());
        assertEquals("2 apps", summary(controller.get(), "permission_camera"));

        // One observer is registered while the screen lives, and destroy unregisters it.
        assertEquals(1, watching(PermissionMainActivity.PermissionContentObserver.class));
        controller.pause().stop().destroy();
        assertEquals(0, watching(PermissionMainActivity.PermissionContentObserver.class));
    }

    @Test
    public void confirmEntriesStoreTheirDialogChoice() throws Exception {
        PermissionMainActivity activity = start();

        clickPreference(activity, "permission_change_gprs_state_confirm");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Never written, the setting reads as "every time".
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        // Item 1 stores 0 and item 0 stores 1, so the stored value is 1 minus the chosen position.
        assertEquals(0, Settings.System.getInt(context().getContentResolver(), "popup_gprs_dialog"));

        clickPreference(activity, "permission_change_wifi_state_confirm");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, Settings.System.getInt(context().getContentResolver(), "popup_wifi_dialog"));

        clickPreference(activity, "permission_change_gprs_state_confirm");
        // Reopened, the dialog reads the stored 0 back as position 1.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void nfcEntryCountsWhenTheDeviceHasAnAdapter() throws Exception {
        // Both the feature flag and the adapter hardware are set, so the screen keeps the NFC
        // entry that the first test shows it drops without them.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        install("com.example.tap", "Tap", "android.permission.NFC");
        putRow("com.example.tap", 1, 0, 0, 0);

        // Only the tap app holds NFC.
        assertEquals("1 apps", summary(start(), "permission_nfc"));
    }
}
