/*
 * Supplies the permission screen tests with apps installed in Robolectric's package manager and
 * rows in the permissions provider. It also reads a row back, counts the provider's observers and
 * acts on lists as a user would. A row holds a package, a state and the accept, reject and prompt
 * masks. putRow writes them and row reads them back in the order accept, reject, prompt, state,
 * both through the application's content resolver, so the screens under test see the same rows.
 */
package com.oppo.safe.permission;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oppo.safe.R;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Test data for the permission screens: installed apps and rows of the permissions provider. */
public final class PermissionFixtures {

    /**
     * Package names shared by rows and installs; BETA lets a test change another app's row.
     */
    static final String ALPHA = "com.example.alpha";
    static final String BETA = "com.example.beta";

    private PermissionFixtures() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app through Robolectric's package manager with the permissions granted. */
    static void install(String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions;
        // One flag per requested permission, at the same index, all marked granted.
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(context().getPackageManager()).installPackage(info);
        // An icon is set so the screens have a drawable to show for the app.
        shadowOf(context().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
    }

    static void putRow(String pkg, int state, int accept, int reject, int prompt) {
        ContentValues values = new ContentValues();
        values.put("package", pkg);
        values.put("state", state);
        values.put("accept", accept);
        values.put("reject", reject);
        values.put("prompt", prompt);
        context().getContentResolver().insert(PermissionConstants.PERMISSIONS_PROVIDER_URI, values);
    }

    /** The package's accept, reject and prompt masks and its state, or null without a row. */
    static int[] row(String pkg) {
        Cursor c = context().getContentResolver().query(PermissionConstants.PERMISSIONS_PROVIDER_URI,
                new String[] { "accept", "reject", "prompt", "state" }, "package = ?", new String[] { pkg }, null);
        try {
            // moveToFirst is false for a package with no row; the finally closes the cursor even
            // when a read throws.
            return c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3) } : null;
        } finally {
            c.close();
        }
    }

    /** How many observers of the given class watch the permissions provider. */
    static long watching(Class<?> observer) {
        // Only observers registered on the provider Uri are returned, and the class filter leaves
        // out other observers on that Uri.
        return shadowOf(context().getContentResolver()).getContentObservers(PermissionConstants.PERMISSIONS_PROVIDER_URI)
                .stream().filter(observer::isInstance).count();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row in the activity's list, as a user would. */
    public static void clickPreference(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The preference is matched by identity, so a key whose preference is missing from the
            // root adapter ends in the AssertionError below.
            if (adapter.getItem(i) == screen.findPreference(key)) {
                ListView list = activity.getListView();
                // Child i is adapter position i only while the list is scrolled to its top.
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The drawable resource of a list row's state icon. */
    static int stateIcon(View row) {
        ImageView icon = (ImageView) row.findViewById(R.id.permission);
        // Robolectric's shadow records which resource the drawable was loaded from, so the icon
        // can be compared with R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
