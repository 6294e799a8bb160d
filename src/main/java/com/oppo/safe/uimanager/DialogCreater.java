/*
 * Supplies a dialog for an id, or returns null so ActivityDialogManager asks the next creator.
 */
package com.oppo.safe.uimanager;

import android.app.Dialog;
import android.os.Bundle;

public interface DialogCreater {
	public Dialog onCreateDialog(int dialogId, Bundle extras);
}
