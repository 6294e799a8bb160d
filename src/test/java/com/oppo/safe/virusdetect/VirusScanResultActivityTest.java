/*
 * Tests the scan-result summary screen, built from the Intent that results() makes with the same
 * extras the scan screen sends. Deleting through the menu starts uninstall threads;
 * deleteAndWaitForToast answers their requests through VirusFixtures and then waits for the toast
 * that reports the outcome. setUp installs the thread-safe uninstall table before any screen
 * exists, because two uninstalls are requested at once here.
 */
package com.oppo.safe.virusdetect;

import static com.oppo.safe.virusdetect.VirusFixtures.FAKEBANK;
import static com.oppo.safe.virusdetect.VirusFixtures.FREECOINS;
import static com.oppo.safe.virusdetect.VirusFixtures.answerUninstalls;
import static com.oppo.safe.virusdetect.VirusFixtures.await;
import static com.oppo.safe.virusdetect.VirusFixtures.context;
import static com.oppo.safe.virusdetect.VirusFixtures.entity;
import static com.oppo.safe.virusdetect.VirusFixtures.install;
import static com.oppo.safe.virusdetect.VirusFixtures.threadSafeUninstalls;
import static com.oppo.safe.virusdetect.VirusFixtures.writeApk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VirusScanResultActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        threadSafeUninstalls();
    }

    static Intent results(boolean sdcard, OppoScanResultEntity... found) {
        // The scanned count is fixed at 9; only the extra keys and the entries matter to these
        // tests.
        return new Intent().putExtra("sdcard_scan_result", sdcard).putExtra("scanned_count", 9)
                .putParcelableArrayListExtra("scan_result", new ArrayList<OppoScanResultEntity>(Arrays.asList(found)));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the bar's item and, once its uninstall threads have asked, answers the uninstalls. */
    static void deleteAndWaitForToast(Activity screen, int menuItem) throws InterruptedException {
        // Saved before the click so that the wait ends only on a toast shown after it.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(menuItem).performClick();
        // The name must match the screen's uninstall threads. If the threads were never seen, the
        // requests would stay unanswered and await would fail after 10 seconds.
        answerUninstalls("unInstall_pkg_thread");
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void deleteUninstallsThePackagesAndShowsTheSafeSummary() throws Exception {
        install(FAKEBANK, "Fake Bank");
        install(FREECOINS, "Free Coins");
        VirusScanResultActivity screen = Robolectric.buildActivity(VirusScanResultActivity.class,
                results(false, entity(FAKEBANK, "Bank", null), entity(FREECOINS, "Coins", null))).setup().get();
        assertEquals(context().getString(R.string.scan_result_danger_string), text(screen, R.id.scan_result_string));
        // Two app entries give the danger summary and a count of "2".
        assertEquals("2", text(screen, R.id.spite_number_view));

        deleteAndWaitForToast(screen, R.id.delete_virus_menu);
        assertEquals(context().getString(R.string.removed_marked_viruses), ShadowToast.getTextOfLatestToast());
        assertEquals(context().getString(R.string.scan_result_safe_string), text(screen, R.id.scan_result_string));
        assertEquals("0", text(screen, R.id.spite_number_view));
        for (String pkg : new String[] { FAKEBANK, FREECOINS }) {
            try {
                // Throws NameNotFoundException once the package has been removed, so reaching fail
                // means it is still installed.
                context().getPackageManager().getPackageInfo(pkg, 0);
                fail(pkg + " still installed");
            } catch (PackageManager.NameNotFoundException expected) {
            }
        }
        screen.findViewById(R.id.delete_complete_menu).performClick();
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void aFailedUninstallSaysSo() throws Exception {
        install(FAKEBANK, "Fake Bank");
        VirusScanResultActivity screen = Robolectric.buildActivity(VirusScanResultActivity.class,
                results(false, entity(FAKEBANK, "Bank", null), entity("com.example.gone", "Gone", null))).setup().get();
        deleteAndWaitForToast(screen, R.id.delete_virus_menu);
        assertEquals(context().getString(R.string.remove_marked_virus_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheSdcardFiles() throws Exception {
        File bad = writeApk("Download/bad.apk", "bad app", true);
        VirusScanResultActivity screen = Robolectric.buildActivity(VirusScanResultActivity.class,
                results(true, entity(null, "Bad", bad.getAbsolutePath()))).setup().get();
        // The entry has no package, only a path, so deleting removes the file. No uninstall thread
        // needs answering, so the test waits on the file itself.
        screen.findViewById(R.id.delete_virus_menu).performClick();
        await(() -> !bad.exists());
        assertEquals(context().getString(R.string.removed_marked_viruses), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(screen, R.id.spite_number_view));
    }

    @Test
    public void aCleanScanShowsTheSafeSummaryAndNoList() {
        VirusScanResultActivity screen = Robolectric.buildActivity(VirusScanResultActivity.class,
                results(false)).setup().get();
        assertEquals(context().getString(R.string.scan_result_safe_string), text(screen, R.id.scan_result_string));
        assertFalse(screen.findViewById(R.id.delete_virus_menu).isShown());
        // With nothing found, opening the list gives only a toast.
        VirusScanResultDetailActivityTest.touch(screen.findViewById(R.id.result_spite_btn));
        assertEquals(context().getString(R.string.found_no_virus), ShadowToast.getTextOfLatestToast());
    }
}
