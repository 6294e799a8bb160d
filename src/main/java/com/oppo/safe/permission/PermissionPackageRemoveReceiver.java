/*
 * Listens for package removals. When a package is really uninstalled rather than replaced, it
 * rebroadcasts the package name under a custom action and then deletes that package's rows from
 * the protected-apps table. The broadcast is sent before the rows are deleted.
 */
package com.oppo.safe.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oppo.safeconstants.privacy.PrivaryProtectConst;

public class PermissionPackageRemoveReceiver extends BroadcastReceiver {

    private static final String TAG = "PermissionPackageRemoveReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // An update removes the old version with EXTRA_REPLACING set; the app stays installed.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The data URI has the form package:name, so its scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
                Intent removedIntent = new Intent(
                        "oppo.intent.action.PACKAGE_REMOVED"); // announce the
                                                               // removed package
                removedIntent.putExtra("packageName", packageName);
                context.sendBroadcast(removedIntent);
            deleteAppInPrivacyProtectDb(context, packageName);
        }
    }
    private void deleteAppInPrivacyProtectDb(Context context ,String packageName){
        // The package name is bound as a selection argument and matched exactly against pkg_name.
        String whereClause = "pkg_name=?";
        String[] selectionArgs = { packageName };
        context.getContentResolver().delete(PrivaryProtectConst.ProtectedAppsTableColumns.CONTENT_URI,
                whereClause, selectionArgs);
    }
}
