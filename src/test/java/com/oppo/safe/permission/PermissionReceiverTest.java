/*
 * Drives the permission receiver through real broadcasts. send() posts the intent on the
 * application context and idles the main looper, so the receiver has run before any assertion.
 * Three actions are covered: the restore-defaults broadcast, NOTIFY, and NOTIFY with ".click"
 * appended. Each reads the PackageName extra, and a click also reads Permission. Provider rows are
 * seeded with putRow and read back with row.
 */
package com.oppo.safe.permission;

import static com.oppo.safe.permission.PermissionFixtures.ALPHA;
import static com.oppo.safe.permission.PermissionFixtures.BETA;
import static com.oppo.safe.permission.PermissionFixtures.context;
import static com.oppo.safe.permission.PermissionFixtures.idle;
import static com.oppo.safe.permission.PermissionFixtures.install;
import static com.oppo.safe.permission.PermissionFixtures.putRow;
import static com.oppo.safe.permission.PermissionFixtures.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.OppoActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.oppo.safe.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionReceiverTest {

    /**
     * Base action string; the click action is this plus ".click".
     */
    static final String NOTIFY = "com.oppo.permissionprotect.notifyaction";

    @Before
    public void setUp() {
        Host.prepare();
    }

    static void send(Intent intent) {
        context().sendBroadcast(intent);
        // Delivery is queued, so without idling the looper the receiver would not have run when
        // the test checks its effects.
        idle();
    }

    @Test
    public void restoreDefaultsTurnsInterceptionOnAndClearsTheSwitchPreferences() throws Exception {
        OppoActivityManager am = new OppoActivityManager();
        // Interception starts off and a switch key is set, so the broadcast has something to undo.
        am.setPermissionInterceptEnable(false);
        SharedPreferences prefs = context().getSharedPreferences(PermissionConstants.PERMISSION_SWITCH_PREF, 0);
        prefs.edit().putBoolean(PermissionConstants.PRIVACY_PROTECT_SWITCH_PREF_KEY, true).commit();

        send(new Intent("android.intent.action.RESTORE_DEFAULT_SETTINGS"));

        // After RESTORE_DEFAULT_SETTINGS, interception is on and the switch preference file holds
        // no keys at all.
        assertTrue(am.isPermissionInterceptEnabled());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void notifyOpensTheAppsPermissionsOnlyWhenItHoldsAny() {
        // NFC is left out on a device without an adapter; INTERNET counts as multimedia messages.
        install(ALPHA, "Alpha", "android.permission.CAMERA", "android.permission.INTERNET",
                "android.permission.READ_SMS", "android.permission.NFC");
        // BETA holds only NFC, which is dropped, so it ends up with no permission to show.
        install(BETA, "Beta", "android.permission.NFC");

        send(new Intent(NOTIFY).putExtra("PackageName", ALPHA));
        Intent next = shadowOf(context()).getNextStartedActivity();
        assertEquals(PermissionAppAllPermissionActivity.class.getName(), next.getComponent().getClassName());
        // Four declared permissions give three entries, in the order READ_SMS, SEND_MMS, CAMERA
        // rather than the declared order, with INTERNET appearing as SEND_MMS.
        assertEquals(Arrays.asList("android.permission.READ_SMS", "android.permission.SEND_MMS",
                "android.permission.CAMERA"), next.getStringArrayListExtra("mPermissionList"));
        assertEquals(ALPHA, next.getStringExtra("mPackageName"));
        assertEquals("Alpha", next.getStringExtra("mPackageLable"));
        // The receiver starts the screen from a context that is not an activity, which needs the
        // NEW_TASK flag.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        send(new Intent(NOTIFY).putExtra("PackageName", BETA));
        // No permission is left for BETA, so nothing is started.
        assertNull(shadowOf(context()).getNextStartedActivity());
    }

    @Test
    public void clickAcceptsThePermission() {
        // The camera bit starts in the third putRow mask, with MASK_BIT_ONE in the fourth and the
        // flag 1 first.
        putRow(ALPHA, 1, 0, PermissionConstants.MASK_BIT_11, PermissionConstants.MASK_BIT_ONE);

        send(new Intent(NOTIFY + ".click").putExtra("PackageName", ALPHA)
                .putExtra("Permission", PermissionConstants.PERMISSION_CAMERA));
        // After the click the camera bit is in the first slot, the second slot is empty,
        // MASK_BIT_ONE stays third, and the flag 1 comes back last: row lists the three masks
        // before the flag that putRow takes first.
        assertArrayEquals(new int[] { PermissionConstants.MASK_BIT_11, 0, PermissionConstants.MASK_BIT_ONE, 1 },
                row(ALPHA));

        // A package without a row gets one, watched.
        send(new Intent(NOTIFY + ".click").putExtra("PackageName", BETA)
                .putExtra("Permission", PermissionConstants.PERMISSION_READ_SMS));
        // READ_SMS maps to MASK_BIT_FOUR. The new row holds only that bit in the first slot, plus
        // the flag 1.
        assertArrayEquals(new int[] { PermissionConstants.MASK_BIT_FOUR, 0, 0, 1 }, row(BETA));
    }
}
