/*
 * Per-activity helper that keeps two lists: dialog creators, asked when the activity needs a
 * dialog by id, and dialogs to dismiss at teardown. Both lists are created on first use. onDestory
 * drops both lists and the activity reference, and registering after that starts fresh lists.
 */
package com.oppo.safe.uimanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityDialogManager {

	private static final boolean DEBUG = false;

	private static final String TAG = "OppoActivityDialogManager";

	private ArrayList<DialogCreater> mlstDialogCreater;

	private ArrayList<Dialog> mlstManageredDialogList;
	
	private Activity mActivity;
	
	public ActivityDialogManager(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * Only dialogs still showing are dismissed; hidden ones are just forgotten.
	 */
	public void onDestory() {
		if(mlstDialogCreater != null){
			mlstDialogCreater.clear();
			mlstDialogCreater = null;
		}
		if(mlstManageredDialogList!=null){
			for(Dialog dlg :mlstManageredDialogList){
				if(dlg!=null && dlg.isShowing()){
					dlg.dismiss();
				}
			}
			mlstManageredDialogList.clear();
			mlstManageredDialogList = null;
		}
		mActivity=null;
	}


	public void registerDialogCreater(DialogCreater dlgCreater) {
		synchronized (this) {
			if (mlstDialogCreater == null) {
				mlstDialogCreater = new ArrayList<DialogCreater>();
			}
			// A creator that is equal to one already listed is ignored, so it is asked once per
			// request however often it registers.
			if (!mlstDialogCreater.contains(dlgCreater)) {
				mlstDialogCreater.add(dlgCreater);
			}
		}
	}

	public void unRegisterDialogCreater(DialogCreater dlgCreater) {
		synchronized (this) {
			if (mlstDialogCreater != null) {
				mlstDialogCreater.remove(dlgCreater);
			}
		}
	}

	public void manageDialog(Dialog dlg) {
		synchronized (this) {
			if (dlg != null) {
				if (mlstManageredDialogList == null) {
					mlstManageredDialogList = new ArrayList<Dialog>();
				}
				// There is no duplicate check here, so a dialog added twice stays listed until it
				// is removed twice.
				mlstManageredDialogList.add(dlg);
			}
		}
	}

	public void unManagerDialog(DialogInterface dlg) {
		synchronized (this) {
			if (mlstManageredDialogList != null && dlg!=null) {
				mlstManageredDialogList.remove(dlg);
			}
		}
	}

	public Dialog onCreateDialog(int dialogId, Bundle extras) {
		if (mlstDialogCreater != null) {
			// Creators are asked in registration order and the first non-null dialog wins; null
			// means no creator handled the id.
			for (DialogCreater dlgCreater : mlstDialogCreater) {
				if (dlgCreater != null) {
					Dialog dialog = dlgCreater.onCreateDialog(dialogId, extras);
					if (dialog != null) {
						return dialog;
					}
				}
			}
		}
		return null;
	}

}
