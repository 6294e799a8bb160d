/*
 * Tests the scan screen under Robolectric with the scan's background work held back. setUp
 * installs three apps and routes every AsyncTask onto a paused executor, so the scan runs only
 * when the test calls runAll; idle then delivers what the scan posted to the main looper. The
 * tests check what the screen shows and which result screens it opens once both scan phases end.
 * They also check the stop confirmation, and a few views and the sdcard scan manager on their own.
 */
package com.oppo.safe.virusdetect;

import static com.oppo.safe.virusdetect.VirusFixtures.CLEAN;
import static com.oppo.safe.virusdetect.VirusFixtures.FAKEBANK;
import static com.oppo.safe.virusdetect.VirusFixtures.FREECOINS;
import static com.oppo.safe.virusdetect.VirusFixtures.context;
import static com.oppo.safe.virusdetect.VirusFixtures.idle;
import static com.oppo.safe.virusdetect.VirusFixtures.install;
import static com.oppo.safe.virusdetect.VirusFixtures.writeApk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.R;
import com.oppo.safe.virusdetect.tms.OppoSdcardQScanListener;
import com.oppo.safe.widget.OppoProgressBar;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirusScanActivityTest {

    /** The scan runs when the test says, so it can be stopped while it is still to run. */
    private final PausedExecutorService mScanThread = new PausedExecutorService();

    @Before
    public void setUp() {
        Host.prepare();
        // Every AsyncTask the screen starts is queued on mScanThread. That is why setup() returns
        // with the scan not yet run, and why the stop test can quit before the scan runs.
        ShadowPausedAsyncTask.overrideExecutor(mScanThread);
        install(FAKEBANK, "Fake Bank");
        install(FREECOINS, "Free Coins");
        install(CLEAN, "Notes");
    }

    private static String text(VirusScanActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scansAppsAndSdcardToTheEndAndOpensTheResults() throws Exception {
        // Written before the screen starts, so the sdcard scan finds the file and its MD5 is
        // already in the signature list.
        File onSdcard = writeApk("Download/bad.apk", "bad app", true);
        // Counted after setUp's installs, so it includes the three apps.
        int installed = context().getPackageManager().getInstalledPackages(0).size();
        VirusScanActivity screen = Robolectric.buildActivity(VirusScanActivity.class).setup().get();
        // The count still reads "0" because the scan is only queued at this point.
        assertEquals(context().getString(R.string.scanned_app, "0"), text(screen, R.id.scanned_app_count));

        // runAll runs the queued scan work on the test thread; idle then handles the results it
        // posted to the main thread.
        mScanThread.runAll();
        idle();
        Object ring = screen.findViewById(R.id.virus_scan_progress_view);
        // The ring's progress is read by reflection; 100 is expected only after both the app phase
        // and the sdcard phase have ended.
        assertEquals(100, (int) ReflectionHelpers.getField(ring, "mProgress"));
        // The phase shows below the ring.
        assertEquals(context().getString(R.string.sdcard_scan_finished),
                ((TextView) ((ViewGroup) screen.findViewById(R.id.scan_progress)).getChildAt(1)).getText().toString());
        // The expected app count is the installed packages plus one. Below, the virus count of 2
        // is the fake-bank app plus the sdcard file; the free-coins risk is left out of that count
        // but is still one of the two app results.
        assertEquals(context().getString(R.string.scanned_app, installed + 1), text(screen, R.id.scanned_app_count));
        // A risk (type 2) is reported but not counted as a virus.
        assertEquals(context().getString(R.string.virus_count, 2), text(screen, R.id.virus_count));

        // The sdcard's file and the apps each get a result screen, the apps' on top.
        Intent apps = shadowOf(screen).getNextStartedActivity();
        Intent sdcard = shadowOf(screen).getNextStartedActivity();
        assertEquals(VirusScanResultActivity.class.getName(), apps.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the test
        // instead of passing; the same holds for the sdcard Intent further down.
        assertFalse(apps.getBooleanExtra("sdcard_scan_result", true));
        assertEquals(installed + 1, apps.getIntExtra("scanned_count", 0));
        ArrayList<OppoScanResultEntity> found = apps.getParcelableArrayListExtra("scan_result");
        assertEquals(2, found.size());
        assertTrue(sdcard.getBooleanExtra("sdcard_scan_result", false));
        ArrayList<OppoScanResultEntity> files = sdcard.getParcelableArrayListExtra("scan_result");
        // The sdcard result is matched by the file's absolute path, as written by writeApk.
        assertEquals(onSdcard.getAbsolutePath(), files.get(0).path);

        // Done: back leaves at once, and the menu offers the engine maker's app.
        shadowOf(screen).clickMenuItem(R.id.cloud_scan);
        // The menu item first shows an introduction dialog. Only its positive button starts the
        // next activity, and that start is delivered by idle.
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("oppomarket", shadowOf(screen).getNextStartedActivity().getData().getScheme());
        // Back finishes the screen at once because the scan is over; the stop test shows back
        // asking first while a scan is still due.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void progressBarMadeInCodeWritesItsPercentInWhite20px() {
        // Built in code with no attribute set, so mPaint holds the defaults the view falls back
        // to, read by reflection.
        OppoProgressBar bar = new OppoProgressBar(context());
        Paint paint = ReflectionHelpers.getField(bar, "mPaint");
        assertEquals(20f, paint.getTextSize(), 0f);
        assertEquals(Color.WHITE, paint.getColor());
    }

    @Test
    public void theSdcardScanHandsOnTheRisksItFoundWhenTheSearchEnds() throws Exception {
        File bad = writeApk("Download/bad.apk", "bad app", true);
        final List<ArrayList<OppoScanResultEntity>> finished = new ArrayList<ArrayList<OppoScanResultEntity>>();
        // Collects every list handed to onSdcardScanFinished, so the test can look at the last
        // one.
        OppoSdcardQScanListener listener = new OppoSdcardQScanListener(new EmptyScanListener() {
            @Override
            public void onSdcardScanFinished(ArrayList<OppoScanResultEntity> results) {
                finished.add(results);
            }
        });
        // No idle or await follows, so the assertion relies on startScan having delivered its
        // results before it returns.
        new SdcardScanManager(context(), new QScannerManager(context()), listener)
                .startScan(Arrays.asList(Environment.getExternalStorageDirectory().getPath()));
        // Only the last delivered list counts; its first entry must be the written file.
        assertEquals(bad.getAbsolutePath(), finished.get(finished.size() - 1).get(0).path);
    }

    @Test
    public void theRingHasALiveBackgroundAgainOnceItIsDetachedAndReattached() {
        VirusScanActivity screen = Robolectric.buildActivity(VirusScanActivity.class).setup().get();
        View ring = screen.findViewById(R.id.virus_scan_progress_view);
        ViewGroup parent = (ViewGroup) ring.getParent();
        // Removing and re-adding the view detaches it and reattaches it to the window.
        parent.removeView(ring);
        parent.addView(ring);
        Bitmap background = ReflectionHelpers.getField(ring, "mBgBitmap");
        // The bitmap must not be recycled, because Android throws when it is asked to draw a
        // recycled bitmap.
        assertFalse(background.isRecycled());
        parent.removeView(ring);
    }

    @Test
    public void stoppingAsksFirstAndQuitsWithoutResults() throws Exception {
        VirusScanActivity screen = Robolectric.buildActivity(VirusScanActivity.class).setup().get();
        // The scan is still queued on mScanThread, so the screen is still in its scanning state
        // when stop is chosen.
        shadowOf(screen).clickMenuItem(R.id.stop_scanning_menu);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.prompt_quit_in_scanning),
                shadowOf(ask).getMessage().toString());
        // The negative button keeps the scan going, so the quitting flag must stay false.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(screen.mIsQuitting);

        // Back while scanning shows the same question instead of finishing the screen.
        screen.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued scan after quitting has been confirmed, so the null check below proves a
        // stopped scan opens no result screen.
        mScanThread.runAll();
        idle();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
