/*
 * Stand-in: the phone maker's progress dialog from its ROM framework. Not part of the app. A plain
 * ProgressDialog.
 */
package com.oppo.app;

import android.app.ProgressDialog;
import android.content.Context;

public class OppoNoTitleProgressDialog extends ProgressDialog {

    public OppoNoTitleProgressDialog(Context context) {
        super(context);
    }
}
