/*
 * On a dialog button press, marks the owning scan activity as quitting and then cancels its scan,
 * setting the flag before the cancel call.
 */
package com.oppo.safe.virusdetect;

import android.content.DialogInterface;

class QuitScanListener implements DialogInterface.OnClickListener {
    final VirusScanActivity activity;

    QuitScanListener(VirusScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mIsQuitting = true;
        activity.cancelScan();
    }
}
