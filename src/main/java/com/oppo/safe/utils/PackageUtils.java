/*
 * Reads an uninstalled APK's package info from the archive, points its application info at the
 * file, and loads the icon through the package manager.
 */
package com.oppo.safe.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class PackageUtils {

	/**
	 * Returns the icon of an APK file that is not installed, read from the archive itself, or null
	 * when the file is not a readable APK.
	 */
	public static Drawable getUninstallApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// The archive's resources are found through these paths.
		appInfo.sourceDir = apkPath;
		appInfo.publicSourceDir = apkPath;
		// loadIcon falls back to the platform's default icon when the archive declares none, so a
		// null result comes only from the check above.
		return appInfo.loadIcon(pm);
	}
}
