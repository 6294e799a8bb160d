/*
 * Checks what the manifest receiver for package removal does. Setup installs BETA with the camera
 * permission and puts both ALPHA and BETA into the protected-apps provider, so each test starts
 * with two protected rows. The first test opens both permission screens for BETA, delivers a
 * removal of ALPHA, and expects both screens to finish and only ALPHA's row to go. The second
 * delivers the same removal marked as a replacement and expects no broadcast and both rows kept.
 */
package com.oppo.safe.permission;

import static com.oppo.safe.permission.PermissionFixtures.ALPHA;
import static com.oppo.safe.permission.PermissionFixtures.BETA;
import static com.oppo.safe.permission.PermissionFixtures.context;
import static com.oppo.safe.permission.PermissionFixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.safe.Host;
import com.oppo.safeconstants.privacy.PrivaryProtectConst.ProtectedAppsTableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionPackageRemoveReceiverTest {

    @Before
    public void setUp() {
        Host.prepare();
        PermissionFixtures.install(BETA, "Beta", PermissionConstants.PERMISSION_CAMERA);
        for (String pkg : new String[] { ALPHA, BETA }) {
            ContentValues values = new ContentValues();
            values.put(ProtectedAppsTableColumns.PKG_NAME, pkg);
            context().getContentResolver().insert(ProtectedAppsTableColumns.CONTENT_URI, values);
        }
    }

    @Test
    public void removingAPackageClosesThePermissionScreensAndDropsItsProtection() throws Exception {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(PermissionConstants.PERMISSION_CAMERA));
        PermissionAppAllPermissionActivity appScreen = Robolectric.buildActivity(PermissionAppAllPermissionActivity.class,
                new Intent().putStringArrayListExtra("mPermissionList", list).putExtra("mPackageName", BETA))
                .setup().get();
        PermissionSinglePermissionDetailActivity permissionScreen = Robolectric.buildActivity(
                PermissionSinglePermissionDetailActivity.class, new Intent().putStringArrayListExtra("mAppList", new ArrayList<String>(Arrays.asList(BETA)))
                        .putExtra("mPermission", PermissionConstants.PERMISSION_CAMERA)).setup().get();

        // Robolectric registers manifest receivers by action alone, so one for a data scheme is
        // resolved through the package manager and run, as the OS runs it.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + ALPHA));
        // Exactly one manifest receiver must match. Its class name from the ResolveInfo is
        // instantiated and onReceive is called on the test thread, and idle() then drains the main
        // looper before the checks.
        List<ResolveInfo> found = context().getPackageManager().queryBroadcastReceivers(removed, 0);
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(context(), removed);
        idle();

        // Both screens are for BETA while the removed package is ALPHA, so the receiver closes
        // these screens whichever package went.
        assertTrue(appScreen.isFinishing());
        assertTrue(permissionScreen.isFinishing());
        Cursor c = context().getContentResolver().query(ProtectedAppsTableColumns.CONTENT_URI,
                new String[] { ProtectedAppsTableColumns.PKG_NAME }, null, null, null);
        // Setup inserted two rows. One is left and it is BETA's, so only the removed package's
        // protection row is deleted.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(BETA, c.getString(0));
        c.close();
    }

    @Test
    public void anUpdateKeepsTheProtectionAndAnnouncesNoRemoval() {
        // Calls the receiver directly with EXTRA_REPLACING set to true, the flag Android sets when
        // a package is removed as part of an update.
        new PermissionPackageRemoveReceiver().onReceive(context(), new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + ALPHA)).putExtra(Intent.EXTRA_REPLACING, true));
        idle();

        // No broadcast was sent, and both rows from setup are still in the provider.
        assertTrue(shadowOf(context()).getBroadcastIntents().isEmpty());
        Cursor c = context().getContentResolver().query(ProtectedAppsTableColumns.CONTENT_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
    }
}
