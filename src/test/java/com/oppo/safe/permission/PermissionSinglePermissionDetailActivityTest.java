/*
 * Exercises the screen that lists every app for one permission, here the camera. Setup installs
 * ALPHA and BETA with the camera and gives only ALPHA a provider row. cameraEntry builds the
 * intent with the app list and permission extras that the screen reads. The first test checks the
 * title, names and state icons, then picks a choice in the per-app dialog and expects the provider
 * row and the icon to change. The second checks that the screen's content observer is registered
 * while the screen lives and is gone after destroy.
 */
package com.oppo.safe.permission;

import static com.oppo.safe.permission.PermissionFixtures.ALPHA;
import static com.oppo.safe.permission.PermissionFixtures.BETA;
import static com.oppo.safe.permission.PermissionFixtures.context;
import static com.oppo.safe.permission.PermissionFixtures.idle;
import static com.oppo.safe.permission.PermissionFixtures.install;
import static com.oppo.safe.permission.PermissionFixtures.putRow;
import static com.oppo.safe.permission.PermissionFixtures.row;
import static com.oppo.safe.permission.PermissionFixtures.stateIcon;
import static com.oppo.safe.permission.PermissionFixtures.watching;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.Host;
import com.oppo.safe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionSinglePermissionDetailActivityTest {

    /**
     * The camera's bit in the provider masks; PermissionReceiverTest uses the same MASK_BIT_11 for
     * PERMISSION_CAMERA.
     */
    private static final int CAMERA_BIT = PermissionConstants.MASK_BIT_11;

    @Before
    public void setUp() {
        Host.prepare();
        install(ALPHA, "Alpha", PermissionConstants.PERMISSION_CAMERA);
        install(BETA, "Beta", PermissionConstants.PERMISSION_CAMERA);
        // Alpha was allowed the camera and denied READ_SMS; Beta has made no choice.
        putRow(ALPHA, 1, CAMERA_BIT, PermissionConstants.MASK_BIT_FOUR, 0);
    }

    /** The intent the main screen sends for an entry. */
    private static Intent cameraEntry() {
        return new Intent(context(), PermissionSinglePermissionDetailActivity.class)
                .putStringArrayListExtra("mAppList", new ArrayList<String>(Arrays.asList(ALPHA, BETA)))
                .putExtra("mPermission", PermissionConstants.PERMISSION_CAMERA);
    }

    @Test
    public void listsEachAppWithItsStateAndAChoiceIsStoredAndRedrawn() {
        PermissionSinglePermissionDetailActivity activity = Robolectric
                .buildActivity(PermissionSinglePermissionDetailActivity.class, cameraEntry()).setup().get();
        // Drains the main looper so work queued during setup has run before the list children are
        // read.
        idle();
        ListView list = activity.getListView();
        assertEquals("Use the camera", activity.getTitle().toString());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // ALPHA has the camera bit in its first mask and shows the accept icon; BETA has no row
        // and shows the prompt icon.
        assertEquals(R.drawable.permission_accept, stateIcon(list.getChildAt(0)));
        assertEquals(R.drawable.permission_prompt, stateIcon(list.getChildAt(1)));

        list.performItemClick(list.getChildAt(1), 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens checked at the app's current state: 2 for BETA's prompt, and later 0
        // for ALPHA's accept. So the items run accept, reject, prompt, and item 1 is the reject
        // choice.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        idle();

        // Rejecting BETA creates its row with the camera bit in the second slot and the flag 1
        // last.
        assertArrayEquals(new int[] { 0, CAMERA_BIT, 0, 1 }, row(BETA));
        assertEquals(R.drawable.permission_reject, stateIcon(list.getChildAt(1)));

        // Allowing after a denial moves the bit; Alpha's READ_SMS choice stays.
        list.performItemClick(list.getChildAt(0), 0, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        idle();
        // As read back by row, ALPHA goes from {CAMERA_BIT, MASK_BIT_FOUR, 0, 1} to {0, CAMERA_BIT
        // | MASK_BIT_FOUR, 0, 1}. The camera bit leaves the first slot and joins the existing bit
        // without disturbing it.
        assertArrayEquals(new int[] { 0, CAMERA_BIT | PermissionConstants.MASK_BIT_FOUR, 0, 1 }, row(ALPHA));
        assertEquals(R.drawable.permission_reject, stateIcon(list.getChildAt(0)));
    }

    @Test
    public void closingTheScreenStopsWatchingTheProvider() {
        ActivityController<PermissionSinglePermissionDetailActivity> controller = Robolectric
                .buildActivity(PermissionSinglePermissionDetailActivity.class, cameraEntry()).setup();
        // watching counts registered observers of the given class: one while the screen is up and
        // none after destroy, so the screen must unregister on its way down.
        assertEquals(1, watching(PermissionSinglePermissionDetailActivity.PermissionContentObserver.class));
        controller.pause().stop().destroy();
        assertEquals(0, watching(PermissionSinglePermissionDetailActivity.PermissionContentObserver.class));
    }
}
