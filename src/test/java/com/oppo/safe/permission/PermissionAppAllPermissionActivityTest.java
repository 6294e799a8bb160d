/*
 * Tests the screen that lists one app's permissions with a state icon each, and the dialog that
 * changes a permission's state. The state comes from the app's row in the permissions provider,
 * whose accept, reject and prompt columns are bit masks with one bit per permission. A choice in
 * the dialog moves that bit between columns. The screen opens either from the permission
 * notification or from an intent carrying the package and an explicit permission list. While it is
 * open it watches the provider through a PermissionContentObserver.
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
public class PermissionAppAllPermissionActivityTest {

    /**
     * Bits in the accept, reject and prompt masks; PermissionConstants decides which bit stands
     * for which permission.
     */
    private static final int SMS = PermissionConstants.MASK_BIT_FOUR;
    private static final int MMS = PermissionConstants.MASK_BIT_6;
    private static final int CAMERA = PermissionConstants.MASK_BIT_11;

    @Before
    public void setUp() {
        Host.prepare();
        install(ALPHA, "Alpha", "android.permission.READ_SMS", "android.permission.SEND_SMS",
                "android.permission.CAMERA");
        // Camera allowed, READ_SMS denied; for multimedia messages a later column wins.
        putRow(ALPHA, 1, CAMERA | MMS, SMS, MMS);
    }

    @Test
    public void showsTheAppsPermissionsAndStoresAChoice() {
        // Opened as the permission notification opens it.
        PermissionReceiverTest.send(new Intent(PermissionReceiverTest.NOTIFY).putExtra("PackageName", ALPHA));
        // The notification path starts the screen from the application context, so the intent is
        // read there.
        Intent intent = shadowOf(context()).getNextStartedActivity();
        PermissionAppAllPermissionActivity activity = Robolectric
                .buildActivity(PermissionAppAllPermissionActivity.class, intent).setup().get();
        idle();
        ListView list = activity.getListView();
        assertEquals("Alpha", activity.getTitle().toString());
        // The three requested permissions give four rows.
        assertEquals(4, list.getChildCount());
        assertEquals("Read messages", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // READ_SMS's bit is in the reject mask, so the first row shows the reject icon.
        assertEquals(R.drawable.permission_reject, stateIcon(list.getChildAt(0)));
        assertEquals(R.drawable.permission_prompt, stateIcon(list.getChildAt(1)));
        assertEquals(R.drawable.permission_prompt, stateIcon(list.getChildAt(2)));
        assertEquals(R.drawable.permission_accept, stateIcon(list.getChildAt(3)));

        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Read messages", shadowOf(dialog).getTitle().toString());
        // Item 1, the denied state, is checked because that is READ_SMS's current state.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        idle();

        // Item 2 moved the SMS bit out of reject, which becomes 0, and into prompt, which becomes
        // MMS|SMS; accept and the state 1 are unchanged.
        assertArrayEquals(new int[] { CAMERA | MMS, 0, MMS | SMS, 1 }, row(ALPHA));
        // The row is redrawn with the prompt icon.
        assertEquals(R.drawable.permission_prompt, stateIcon(list.getChildAt(0)));
    }

    @Test
    public void aRedrawUnderTheDialogKeepsTheTappedPermissionAndClosingStopsWatching() {
        ArrayList<String> permissions = new ArrayList<String>(Arrays.asList(PermissionConstants.PERMISSION_READ_SMS,
                PermissionConstants.PERMISSION_CAMERA));
        ActivityController<PermissionAppAllPermissionActivity> controller = Robolectric.buildActivity(
                PermissionAppAllPermissionActivity.class,
                new Intent().putStringArrayListExtra("mPermissionList", permissions).putExtra("mPackageName", ALPHA))
                .setup();
        idle();
        ListView list = controller.get().getListView();
        // Row 0 is READ_SMS, the first entry of the given list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Another app's row changes, so the list redraws while the dialog is open.
        putRow(BETA, 1, 0, 0, 0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // After the redraw the choice still lands on READ_SMS, which gives the same masks as the
        // first test.
        assertArrayEquals(new int[] { CAMERA | MMS, 0, MMS | SMS, 1 }, row(ALPHA));

        // One observer is registered while the screen lives, and destroy unregisters it.
        assertEquals(1, watching(PermissionAppAllPermissionActivity.PermissionContentObserver.class));
        controller.pause().stop().destroy();
        assertEquals(0, watching(PermissionAppAllPermissionActivity.PermissionContentObserver.class));
    }
}
