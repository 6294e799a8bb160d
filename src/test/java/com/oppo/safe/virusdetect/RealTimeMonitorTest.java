/*
 * Real-time monitoring is tested from broadcast to notification. Package-added and media-mounted
 * broadcasts are handed to the one manifest receiver that matches them, and that receiver may
 * start SecureService. The service is run until it stops itself, and a virus it finds becomes one
 * notification whose content intent carries the results for VirusScanResultActivity. VirusFixtures
 * installs packages, writes APKs and waits. Turning the REAL_TIME_MONITOR_SWITCH preference off
 * makes both broadcasts start no service.
 */
package com.oppo.safe.virusdetect;

import static com.oppo.safe.virusdetect.VirusFixtures.CLEAN;
import static com.oppo.safe.virusdetect.VirusFixtures.FAKEBANK;
import static com.oppo.safe.virusdetect.VirusFixtures.TEST_VIRUS;
import static com.oppo.safe.virusdetect.VirusFixtures.await;
import static com.oppo.safe.virusdetect.VirusFixtures.context;
import static com.oppo.safe.virusdetect.VirusFixtures.idle;
import static com.oppo.safe.virusdetect.VirusFixtures.install;
import static com.oppo.safe.virusdetect.VirusFixtures.writeApk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safe.tmsecure.SecureService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealTimeMonitorTest {

    /**
     * The notifications posted by the service are read from this manager's shadow.
     */
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        Host.prepare();
        mNotifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Delivers the broadcast as the OS does and runs the service it starts, if any, to its end.
     * Robolectric registers manifest receivers by action alone, so one whose filter names a data
     * scheme is resolved through the package manager and run.
     */
    private Intent broadcastAndRunService(Intent broadcast) throws Exception {
        // Exactly one receiver must match, so a filter that matched none or several would fail
        // here.
        List<ResolveInfo> found = context().getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(context(), broadcast);
        // Work the receiver posted runs before the test checks for a started service.
        idle();
        // Null when the receiver started nothing; the method returns this so callers can assert on
        // it.
        Intent service = shadowOf(context()).getNextStartedService();
        if (service != null) {
            // The started intent must resolve to SecureService and not to some other service.
            assertEquals(SecureService.class.getName(),
                    context().getPackageManager().resolveService(service, 0).serviceInfo.name);
            ServiceController<SecureService> controller =
                    Robolectric.buildService(SecureService.class, service).create().startCommand(0, 1);
            // The scan counts as finished once the service stops itself.
            await(() -> shadowOf(controller.get()).isStoppedBySelf());
        }
        return service;
    }

    private Intent packageAdded(String pkg) {
        // A package: URI, so a receiver filter that names a data scheme still matches.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    }

    private Intent mounted() {
        // A file URI of the external storage directory.
        return new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()));
    }

    @Test
    public void installingAVirusNotifiesAndTheNotificationOpensTheResults() throws Exception {
        install(FAKEBANK, "Fake Bank");
        broadcastAndRunService(packageAdded(FAKEBANK));

        List<Notification> shown = shadowOf(mNotifications).getAllNotifications();
        assertEquals(1, shown.size());
        // The ticker text carries the app's label formatted into app_added_found_virus.
        assertEquals(context().getString(R.string.app_added_found_virus, "Fake Bank"), shown.get(0).tickerText.toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The results travel as a parcelable list under scan_result, one entry per detected
        // package.
        ArrayList<OppoScanResultEntity> results = open.getParcelableArrayListExtra("scan_result");
        assertEquals(1, results.size());
        assertEquals(FAKEBANK, results.get(0).pkgName);
        assertEquals("Android.Trojan.FakeBank", results.get(0).name);

        // The results screen is built from the same intent the notification would open.
        VirusScanResultActivity screen = Robolectric.buildActivity(VirusScanResultActivity.class, open).setup().get();
        assertEquals(context().getString(R.string.scan_result_danger_string),
                ((TextView) screen.findViewById(R.id.scan_result_string)).getText().toString());
        // The count view shows the single detected package.
        assertEquals("1", ((TextView) screen.findViewById(R.id.spite_number_view)).getText().toString());
    }

    @Test
    public void aCleanPackageGivesNoNotificationAndTheSwitchOffScansNothing() throws Exception {
        install(CLEAN, "Notes");
        // A clean install still starts the service with key_packages naming the package, yet posts
        // no notification.
        assertEquals(CLEAN, broadcastAndRunService(packageAdded(CLEAN)).getStringExtra("key_packages"));
        assertTrue(shadowOf(mNotifications).getAllNotifications().isEmpty());

        install(FAKEBANK, "Fake Bank");
        // commit writes the preference synchronously, so the switch is already off when the next
        // broadcast arrives.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(Utils.Constants.REAL_TIME_MONITOR_SWITCH, false).commit();
        // With the switch off, neither broadcast starts the service.
        assertNull(broadcastAndRunService(packageAdded(FAKEBANK)));
        assertNull(broadcastAndRunService(mounted()));
        assertTrue(shadowOf(mNotifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aMountScansTheSdcardAndEachNotificationOpensItsOwnResults() throws Exception {
        // The clean APK is counted but not listed, which makes scanned_count 2 while the results
        // hold one entry.
        writeApk("Download/clean.apk", "a clean app", false);
        File first = writeApk("Download/first.apk", "first bad app", true);
        broadcastAndRunService(mounted());
        List<Notification> shown = shadowOf(mNotifications).getAllNotifications();
        assertEquals(1, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The sdcard_scan_result flag marks results that came from a storage scan rather than an
        // install.
        assertTrue(open.getBooleanExtra("sdcard_scan_result", false));
        assertEquals(2, open.getIntExtra("scanned_count", 0));
        ArrayList<OppoScanResultEntity> results = open.getParcelableArrayListExtra("scan_result");
        assertEquals(1, results.size());
        assertEquals(first.getAbsolutePath(), results.get(0).path);
        assertEquals(TEST_VIRUS, results.get(0).name);

        // A later mount finds another file: the notification that replaces the first opens it.
        first.delete();
        // The second bad APK is written outside the Download folder, and the first is already
        // deleted.
        File second = writeApk("second.apk", "second bad app", true);
        broadcastAndRunService(mounted());
        shown = shadowOf(mNotifications).getAllNotifications();
        // Still one notification: the new one replaces the first instead of being added beside it.
        assertEquals(1, shown.size());
        results = shadowOf(shown.get(0).contentIntent).getSavedIntent().getParcelableArrayListExtra("scan_result");
        assertEquals(1, results.size());
        // The replacing notification carries only the second file's results.
        assertEquals(second.getAbsolutePath(), results.get(0).path);
    }
}
