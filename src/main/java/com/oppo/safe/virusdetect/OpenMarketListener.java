/*
 * Handles a dialog button press by opening the device's market app on the store page of one fixed
 * package. It sends an ACTION_VIEW intent with a custom-scheme URI, started through the owning
 * scan activity.
 */
package com.oppo.safe.virusdetect;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenMarketListener implements DialogInterface.OnClickListener {
    final VirusScanActivity activity;

    OpenMarketListener(VirusScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("oppomarket://details?packagename=com.tencent.qqpimsecure");
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(in);
    }
}
