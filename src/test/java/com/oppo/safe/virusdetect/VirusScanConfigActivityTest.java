/*
 * Tests the signature-list update button of the scan settings screen. UpdateManager is pointed,
 * through a system property, at a temporary folder for each test; ConfigActivityTest's helpers put
 * a newer list there or block its install. Each step clicks the button, lets the work settle, then
 * compares the titles of the dialogs shown since a saved count and the message of the latest
 * dialog.
 */
package com.oppo.safe.virusdetect;

import static com.oppo.safe.ConfigActivityTest.blockInstall;
import static com.oppo.safe.ConfigActivityTest.click;
import static com.oppo.safe.ConfigActivityTest.latest;
import static com.oppo.safe.ConfigActivityTest.message;
import static com.oppo.safe.ConfigActivityTest.offerList;
import static com.oppo.safe.ConfigActivityTest.settle;
import static com.oppo.safe.ConfigActivityTest.showing;
import static com.oppo.safe.ConfigActivityTest.shownSince;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.oppo.safe.Host;
import com.oppo.safe.R;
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

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VirusScanConfigActivityTest {

    @Rule
    public TemporaryFolder mUpdateDir = new TemporaryFolder();

    @Before
    public void setUp() {
        Host.prepare();
        // The property is set before the screen is built so that every update reads this test's
        // folder.
        System.setProperty(UpdateManager.UPDATE_DIR_PROPERTY, mUpdateDir.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // System properties outlive the test, so clearing the property keeps later tests from
        // reading a folder TemporaryFolder has already deleted.
        System.clearProperty(UpdateManager.UPDATE_DIR_PROPERTY);
    }

    @Test
    public void updatesTwiceInARowAfterANoUpdateCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VirusScanConfigActivity screen = Robolectric.buildActivity(VirusScanConfigActivity.class).setup().get();
        click(screen, "update_lib");
        settle();
        // With nothing offered, only the check-result dialog appears; counting from 0 takes every
        // dialog of the test.
        assertEquals(Arrays.asList(context.getString(R.string.check_result)), shownSince(0));
        assertEquals(context.getString(R.string.no_update), message(latest()));
        latest().dismiss();

        // Offers version 2, then 3, so two real updates must succeed one after the other after the
        // first check. The count saved in before restricts the comparison to the dialogs of this
        // round.
        for (int version = 2; version <= 3; version++) {
            offerList(mUpdateDir.getRoot(), version);
            int before = ShadowDialog.getShownDialogs().size();
            click(screen, "update_lib");
            settle();
            assertEquals(Arrays.asList(context.getString(R.string.updating),
                    context.getString(R.string.update_result)), shownSince(before));
            assertEquals(context.getString(R.string.update_success), message(latest()));
            // Exactly one dialog may still be showing, so the updating dialog must not stay open
            // behind the result.
            assertEquals(1, showing());
            assertEquals(version, SignatureList.load(context).version);
            latest().dismiss();
        }
    }

    @Test
    public void aFailedUpdateSaysSoAndALaterOneSucceeds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        offerList(mUpdateDir.getRoot(), 2);
        // blockInstall returns a folder holding one file, so the update fails.
        File blocker = blockInstall(context);
        VirusScanConfigActivity screen = Robolectric.buildActivity(VirusScanConfigActivity.class).setup().get();
        click(screen, "update_lib");
        settle();
        assertEquals(context.getString(R.string.update_failure), message(latest()));
        latest().dismiss();

        // The file goes first because File.delete does not remove a folder that is not empty; once
        // the folder is gone, the same offer installs.
        new File(blocker, "in_the_way").delete();
        blocker.delete();
        click(screen, "update_lib");
        settle();
        assertEquals(context.getString(R.string.update_success), message(latest()));
    }
}
