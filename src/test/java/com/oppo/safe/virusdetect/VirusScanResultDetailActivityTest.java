/*
 * Follows a result from the summary to the list screen, to one item's detail, and back.
 * Robolectric does not launch started activities or route their results, so each test builds the
 * next screen from the Intent the previous one started and hands results back with receiveResult.
 * The other tests check that a failed quick delete in the list, or a failed uninstall in the
 * detail, reports the failure.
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
import static com.oppo.safe.virusdetect.VirusScanResultActivityTest.deleteAndWaitForToast;
import static com.oppo.safe.virusdetect.VirusScanResultActivityTest.results;
import static com.oppo.safe.virusdetect.VirusScanResultActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.oppo.safe.Host;
import com.oppo.safe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VirusScanResultDetailActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        threadSafeUninstalls();
    }

    /**
     * Sends a down and then an up event at (0,0) with time 0, so a view that listens for touches
     * sees a tap.
     */
    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void anItemOpensItsDetailAndRemovingItReturnsTheListWithoutIt() throws Exception {
        install(FAKEBANK, "Fake Bank");
        install(FREECOINS, "Free Coins");
        VirusScanResultActivity summary = Robolectric.buildActivity(VirusScanResultActivity.class,
                results(false, entity(FAKEBANK, "Bank", null), entity(FREECOINS, "Coins", null))).setup().get();
        touch(summary.findViewById(R.id.result_spite_btn));
        // The list is built from this very Intent, so it carries the summary's two entries.
        ShadowActivity.IntentForResult toList = shadowOf(summary).getNextStartedActivityForResult();
        VirusScanResultDetailActivity list = Robolectric.buildActivity(VirusScanResultDetailActivity.class,
                toList.intent).setup().get();

        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Position 0 is the first entry, the Bank one, so the detail below must show Bank.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(VirusDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        VirusDetailActivity detail = Robolectric.buildActivity(VirusDetailActivity.class, toDetail).setup().get();
        assertEquals("Bank", text(detail, R.id.virus_name));
        // entity() derives the description from the name, so "Bank" arrives as "Bank description".
        assertEquals("Bank description", text(detail, R.id.description));

        detail.findViewById(R.id.remove).performClick();
        // The detail's uninstall thread has its own name; answering it removes FAKEBANK, so the
        // detail finishes with RESULT_OK.
        answerUninstalls("uninstall_virus");
        await(() -> detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Delivers the detail's result to the list under the Intent it was started with. The list
        // then toasts the handled name and drops the row, going from 2 rows to 1.
        shadowOf(list).receiveResult(toDetail, Activity.RESULT_OK, null);
        assertEquals(context().getString(R.string.handled_count, "Bank"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
        list.findViewById(R.id.detail_go_back_menu).performClick();
        assertTrue(list.isFinishing());
        // The back menu returns the remaining entries under scan_result; only FREECOINS is left.
        Intent back = shadowOf(list).getResultIntent();
        ArrayList<OppoScanResultEntity> left = back.getParcelableArrayListExtra("scan_result");
        assertEquals(1, left.size());
        assertEquals(FREECOINS, left.get(0).pkgName);

        // Handing the list's result to the summary brings its count from "2" to "1".
        shadowOf(summary).receiveResult(toList.intent, Activity.RESULT_OK, back);
        assertEquals("1", text(summary, R.id.spite_number_view));
    }

    @Test
    public void aFailedQuickDeleteSaysSo() throws Exception {
        install(FAKEBANK, "Fake Bank");
        VirusScanResultDetailActivity list = Robolectric.buildActivity(VirusScanResultDetailActivity.class,
                results(false, entity(FAKEBANK, "Bank", null), entity("com.example.gone", "Gone", null))).setup().get();
        deleteAndWaitForToast(list, R.id.delete_virus_detail_menu);
        assertEquals(context().getString(R.string.remove_marked_virus_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedUninstallKeepsTheDetailOpen() throws Exception {
        // The package was never installed, so its uninstall is answered as a failure. Any toast
        // will do here because none was shown earlier in this test.
        VirusDetailActivity detail = Robolectric.buildActivity(VirusDetailActivity.class,
                new Intent().putExtra("pkg_name", "com.example.gone").putExtra("name", "Gone")).setup().get();
        detail.findViewById(R.id.remove).performClick();
        answerUninstalls("uninstall_virus");
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(context().getString(R.string.remove_marked_virus_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }
}
