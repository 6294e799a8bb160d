/*
 * Turns the end of a virus scan into a status-bar notification that opens VirusScanResultActivity
 * with the results. The scan engine calls the event and finished callbacks. SD card scan events
 * are counted one by one, and both finish callbacks go to notifyTheScanResult with a flag saying
 * which kind of scan ended. Nothing is posted when the result list is null or empty. SD card
 * results share one fixed notification id, so a newer one replaces the older, while each package
 * result takes the next id from a static counter so all of them stay visible.
 */
package com.oppo.safe.virusdetect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.oppo.safe.R;

import java.util.ArrayList;

public class VirtusScanNotifyListener extends EmptyScanListener {
    private static final String TAG = "VirtusScanNotifyListener";
    private static final boolean DEBUG = true;

    /**
     * Fixed id for the SD card result notification; posting again under it replaces the earlier
     * notification.
     */
    private static final int NOTIFY_ID = 99;
    /**
     * Static, so shared by every instance; each package notification uses the current value as
     * both notification id and pending-intent request code, then increments it: first 199, then
     * 200, and so on.
     */
    private static int PACKAGE_NOTIFY_ID = 199;

    private final Context mContext;
    private final OppoQScanManager mScanManager;
    private final int mMode;
    private final String mPackageName;
    /**
     * Counts the SD card scan events this instance has seen and is passed on as the scanned count;
     * nothing in this class resets it.
     */
    private int mSdCardAppCount = 0;

    public VirtusScanNotifyListener(Context context, OppoQScanManager scanManager, int mode,
            String packageName) {
        super();
        mContext = context;
        mScanManager = scanManager;
        mMode = mode;
        mPackageName = packageName;
    }

    public VirtusScanNotifyListener(Context context, OppoQScanManager scanManager) {
        // No package name. The package-result path looks up the label of mPackageName,
        // so this form suits SD card scans.
        this(context, scanManager, OppoQScanManager.SCAN_SDCARD, null);
    }

    @Override
    public void onSdcardScanEvent(int progress, OppoScanResultEntity result) {
        mSdCardAppCount++;
    }

    @Override
    public void onSdcardScanFinished(ArrayList<OppoScanResultEntity> resultList) {
        notifyTheScanResult(resultList, true);

    }

    @Override
    public void onPackageScanFinished(ArrayList<OppoScanResultEntity> resultList) {
        notifyTheScanResult(resultList, false);
    }

    private void notifyTheScanResult(ArrayList<OppoScanResultEntity> itemList,
            boolean isSdCardScanResult) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Null counts as zero; for example, three results give a title formatted with 3.
        int count = itemList == null ? 0 : itemList.size();

        String contentTitle = getString(R.string.app_added_scanned_virus_count, count);
        String contentText = getString(R.string.click_to_detail);
        // Only a non-empty result list leads to a notification; otherwise the title and text built
        // above go unused.
        if (itemList != null && !itemList.isEmpty()) { // found the virus
            if (isSdCardScanResult) { // notify the sdcard result
                String tickerText = getString(R.string.found_virus_in_sdcard);
                Notification notification = new Notification(R.drawable.virus_notify, tickerText,
                        System.currentTimeMillis());

                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL; // Auto
                                                                     // hide when
                                                                     // be
                                                                     // clicked
                Bundle b = new Bundle();
                // These extras are what the result activity receives: the number of scanned items,
                // which kind of scan it was, and the result list itself.
                b.putInt("scanned_count", mSdCardAppCount);
                b.putBoolean("sdcard_scan_result", true);
                b.putParcelableArrayList("scan_result", itemList);
                Intent in = new Intent(mContext, VirusScanResultActivity.class);
                in.putExtras(b);

                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT puts this result's extras into the pending intent that the
                // replaced notification held.
                PendingIntent pIn = PendingIntent.getActivity(mContext, 0, in,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                notification.setLatestEventInfo(mContext, contentTitle, contentText, pIn);
                notificationManager.notify(NOTIFY_ID, notification);
            } else {
                // The ticker carries the scanned app's label, which is an empty string if the
                // package cannot be found.
                String tickerText = getString(R.string.app_added_found_virus,
                        getLabelName(mPackageName));
                Notification notification = new Notification(R.drawable.virus_notify, tickerText,
                        System.currentTimeMillis());

                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL; // Auto
                                                                     // hide when
                                                                     // be
                                                                     // clicked
                Bundle b = new Bundle();
                // A package scan covers a single app, so the scanned count is fixed at 1.
                b.putInt("scanned_count", 1);
                b.putBoolean("sdcard_scan_result", false);
                b.putParcelableArrayList("scan_result", itemList);
                Intent in = new Intent(mContext, VirusScanResultActivity.class);
                in.putExtras(b);

                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A distinct request code per notification keeps each pending intent separate
                PendingIntent pIn = PendingIntent.getActivity(mContext, PACKAGE_NOTIFY_ID, in,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Here the ticker text also serves as the title, instead of the count title used
                // for SD card results.
                notification.setLatestEventInfo(mContext, tickerText, contentText, pIn);
                notificationManager.notify(PACKAGE_NOTIFY_ID, notification);
                PACKAGE_NOTIFY_ID++;// Make sure we can get every new or
                                    // updated apk's scan result;
            }

        }
    }

    /**
     * Looks up the display label of an installed package; if the package is not found, the
     * exception is swallowed and an empty string comes back.
     */
    private String getLabelName(String pkgName) {
        String s = "";
        PackageInfo pkgInfo;
        try {
            pkgInfo = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            s = pkgInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }

    private PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    private String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

}
