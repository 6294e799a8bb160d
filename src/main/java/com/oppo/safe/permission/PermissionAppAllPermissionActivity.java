/*
 * Shows every permission in a list handed over by the launching Intent for one package, and lets
 * the user set each one to accept, reject or prompt. Each row's icon comes from checkDB, which
 * reads the package's rows from the permissions provider and tests this permission's bit mask
 * against the accept, reject and prompt columns. Tapping a row opens a single-choice dialog whose
 * pick goes to oAm.updatePermissionChoice. A content observer on the provider URI redraws the list
 * on change, and a package-removed broadcast closes the screen. checkDB writes the shared
 * mPermissionValue, so it must run just before getView or simpleDialog reads it.
 */
package com.oppo.safe.permission;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.OppoActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.R;

import java.util.ArrayList;

public class PermissionAppAllPermissionActivity extends ListActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "PermissionAppAllPermissionActivity";
	private static final boolean DEBUG = false;

	private static final String ACTION_PACKAGE_REMOVED = "oppo.intent.action.PACKAGE_REMOVED";

	/**
	 * Replaced in onCreate by the list from the Intent extras; the adapter, getView and
	 * onItemClick all index into that same list.
	 */
	private ArrayList<String> mPermissionList = new ArrayList<String>();
	private BaseAdapter mListAdapter;

    /**
     * Used only to store the user's dialog choice; reads go through the content provider instead.
     */
    private OppoActivityManager oAm;
    private PackageManager pm;
    private ContentResolver mContentResolver = null;
    private PermissionContentObserver mObserver = null;
    // 0 = accept, 1 = reject, 2 = prompt
    private int mPermissionValue = 2;
    /**
     * Last index picked in the dialog, passed unchanged as the stored choice code.
     */
    private int dialogSelected = 1;

    /**
     * Permission of the most recently tapped row; the dialog listener reads it when the user
     * picks, so it must be set before simpleDialog runs.
     */
    private String mPermission = null;
    private String mPackageName = null;
    /**
     * Shown as the activity title by initViews.
     */
    private String mPackageLable = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oppo_permission_list);
		oAm = new OppoActivityManager();
		mContentResolver = getContentResolver();
		pm = this.getPackageManager();

		// Must run before initViews, which hands mPermissionList to the adapter and sets
		// mPackageLable as the title.
		getAllPermission();

		ActionBar oActionBar = getActionBar();
		if (oActionBar != null){
			oActionBar.setDisplayHomeAsUpEnabled(true);
			oActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP,
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
		}
		// Rows show their state through an icon, so the checked state set by this mode is not read
		// anywhere here.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setOnItemClickListener(this);
		initViews();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PACKAGE_REMOVED);
		// Any broadcast with this action closes the screen; see appRemoveReceiver.
		registerReceiver(appRemoveReceiver, filter);

		mObserver = new PermissionContentObserver(new Handler());
		// With notifyForDescendants true, changes to URIs under the provider path also trigger
		// onChange and a list redraw.
		mContentResolver.registerContentObserver(PermissionConstants.PERMISSIONS_PROVIDER_URI, true, mObserver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retvalue = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			// A full down/up Back key pair makes the action bar Up button behave exactly like the
			// Back key.
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		}
		default:
			retvalue = super.onOptionsItemSelected(item);
			break;
		}
		return retvalue;
	}

	private void initViews() {
		setTitle(mPackageLable);
		mListAdapter = new AppsAdpter(mPermissionList);
		getListView().setAdapter(mListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver and registerContentObserver in onCreate.
		unregisterReceiver(appRemoveReceiver);
		mContentResolver.unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	/**
	 * Converts the list position to an index into mPermissionList by skipping header rows: with
	 * one header, position 3 maps to index 2. Header taps and negative positions are ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		if (postion < 0) {
			return;
		}

		int headerCount = getListView().getHeaderViewsCount();
		if (postion < headerCount) {
			return;
		} else {
			postion = postion - headerCount;
		}

		mPermission =  mPermissionList.get(postion);
		// Loads the stored choice into mPermissionValue so simpleDialog can preselect it.
		checkDB(mPermission);
		simpleDialog();

	}

	/**
	 * Option order Accept, Reject, Prompt matches the codes 0, 1, 2, so the tapped index is the
	 * code sent to updatePermissionChoice. The three cases do the same work; any other index
	 * leaves the dialog open and stores nothing. The list icon changes only when the provider
	 * notifies the observer.
	 */
	private void simpleDialog() {
		String Accept = getResources().getString(R.string.permission_choice_accept);
		String Reject = getResources().getString(R.string.permission_choice_reject);
        String Askfor = getResources().getString(R.string.permission_choice_prompt);
		String[] modes = new String[] { Accept, Reject, Askfor };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getPermissionText(mPermission));
        int selected = -1;
        // checkDB leaves mPermissionValue at 0, 1 or 2, so one option is preselected; a negative
        // value would show none checked.
        if(mPermissionValue >= 0) {
            selected = mPermissionValue;
        }
        builder.setSingleChoiceItems(modes, selected, new DialogInterface.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 dialogSelected = which;
                                                 switch(dialogSelected)
                                                 {
                                                     case 0:
														 try {
															 oAm.updatePermissionChoice(mPackageName, mPermission, dialogSelected);
														 } catch (RemoteException e) {
															 e.printStackTrace();
														 }
                                                         dialog.dismiss();
                                                         break;

                                                     case 1:
														 try {
															 oAm.updatePermissionChoice(mPackageName, mPermission, dialogSelected);
														 } catch (RemoteException e) {
															 e.printStackTrace();
														 }
                                                         dialog.dismiss();
                                                         break;

                                                     case 2:
														 try {
															 oAm.updatePermissionChoice(mPackageName, mPermission, dialogSelected);
														 } catch (RemoteException e) {
															 e.printStackTrace();
														 }
                                                         dialog.dismiss();
                                                         break;

                                                     default:
                                                         break;

                                                 }

                                             }
                                         }
        );

        builder.create().show();

    }

    /**
     * Finishes the activity on the package-removed action without checking which package the
     * intent names.
     */
    private BroadcastReceiver appRemoveReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_PACKAGE_REMOVED)) {
                Log.d(TAG, "===========PACKAGE_REMOVED============");
				finish();
			}
		}
	};

	/**
	 * Keys must match the extras the launching screen put; the list, package name and label all
	 * come from the same Bundle.
	 */
	private void getAllPermission() {
		Bundle bundle = getIntent().getExtras();
		mPermissionList = bundle.getStringArrayList("mPermissionList");
		mPackageName = bundle.getString("mPackageName");
		mPackageLable = bundle.getString("mPackageLable");
	}

	/**
	 * Maps the 13 permission names that getPermissionMarkBit also knows to title strings; any
	 * other name, such as the INTERNET constant, returns null and gives a row or dialog with no
	 * title text.
	 */
	private String getPermissionText(String permissionName){
        String permissionText = null;

		if (permissionName.equals(PermissionConstants.PERMISSION_CALL_PHONE)) {
			permissionText = getResources().getString(R.string.permission_title_call_phone);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_READ_CALL_LOG)) {
			permissionText = getResources().getString(R.string.permission_title_read_call_log);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_READ_CONTACTS)) {
			permissionText = getResources().getString(R.string.permission_title_read_contacts);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_READ_SMS)) {
			permissionText = getResources().getString(R.string.permission_title_read_sms);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_SEND_SMS)) {
			permissionText = getResources().getString(R.string.permission_title_send_sms);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_SEND_MMS)) {
			permissionText = getResources().getString(R.string.permission_title_send_mms);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_GPRS)) {
			permissionText = getResources().getString(R.string.permission_title_change_gprs_state);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_WIFI)) {
			permissionText = getResources().getString(R.string.permission_title_change_wifi_state);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_BLUETOOTH)) {
			permissionText = getResources().getString(R.string.permission_title_bluetooth_admin);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_ACCESS)) {
			permissionText = getResources().getString(R.string.permission_title_access_fine_location);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_CAMERA)) {
			permissionText = getResources().getString(R.string.permission_title_camera);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_RECORD_AUDIO)) {
			permissionText = getResources().getString(R.string.permission_title_record_audio);
		} else if (permissionName.equals(PermissionConstants.PERMISSION_NFC)) {
			permissionText = getResources().getString(R.string.permission_title_nfc);
        }

        return permissionText;
	}

	/**
	 * Wraps the list it is given without copying it; getItemId returns 0 for every row, so item
	 * ids carry no meaning.
	 */
	public class AppsAdpter extends BaseAdapter {
		public AppsAdpter(ArrayList<String> apps) {
			mAdpterAppList = apps;
		}

		@Override
		public int getCount() {
			return mAdpterAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdpterAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// passed; recycled rows reuse the cached holder.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.oppo_permission_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.permission = (ImageView) convertView.findViewById(R.id.permission);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Overwrites the shared mPermissionValue, but not mPermission, which an open dialog
			// stores its choice for. Each row drawn costs one provider query.
			String permission = mPermissionList.get(position);
			checkDB(permission);
			holder.name.setText(getPermissionText(permission));
			// The icon view is hidden in every row; only the name and state image show.
			holder.icon.setVisibility(View.GONE);
			// 0 shows the accept image, 1 the reject image, and 2 or any other value the prompt
			// image.
			if(mPermissionValue == 0) {
                holder.permission.setImageResource(R.drawable.permission_accept);
            }else if(mPermissionValue == 1){
                holder.permission.setImageResource(R.drawable.permission_reject);
            }else if(mPermissionValue == 2){
                holder.permission.setImageResource(R.drawable.permission_prompt);
            }else {
                holder.permission.setImageResource(R.drawable.permission_prompt);
            }
			return convertView;
		}

		final ArrayList<String> mAdpterAppList;
	}

	public static class ViewHolder {
		public TextView name;
		public ImageView icon;
		public ImageView permission;
	}

	/**
	 * Returns the single-bit mask for a permission, for example READ_SMS gives 0x8 and NFC gives
	 * 0x1000. An unknown name yields 1, the same bit as CALL_PHONE.
	 */
	private static final int getPermissionMarkBit(String permissionName){
		int markBit = 1;
        if (permissionName.equals(PermissionConstants.PERMISSION_CALL_PHONE)) {
            markBit = PermissionConstants.MASK_BIT_ONE;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_READ_CALL_LOG)) {
            markBit = PermissionConstants.MASK_BIT_TWO;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_READ_CONTACTS)) {
            markBit = PermissionConstants.MASK_BIT_THREE;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_READ_SMS)) {
            markBit = PermissionConstants.MASK_BIT_FOUR;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_SEND_SMS)) {
            markBit = PermissionConstants.MASK_BIT_FIVE;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_SEND_MMS)) {
            markBit = PermissionConstants.MASK_BIT_6;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_GPRS)) {
            markBit = PermissionConstants.MASK_BIT_7;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_WIFI)) {
            markBit = PermissionConstants.MASK_BIT_8;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_BLUETOOTH)) {
            markBit = PermissionConstants.MASK_BIT_9;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_ACCESS)) {
            markBit = PermissionConstants.MASK_BIT_10;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_CAMERA)) {
            markBit = PermissionConstants.MASK_BIT_11;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_RECORD_AUDIO)) {
            markBit = PermissionConstants.MASK_BIT_12;
        } else if (permissionName.equals(PermissionConstants.PERMISSION_NFC)) {
            markBit = PermissionConstants.MASK_BIT_13;
        }

        return markBit;
    }

	/**
	 * Sets mPermissionValue for permissionName by querying the provider rows whose package column
	 * equals mPackageName. It starts at 2, so a null cursor or no matching rows means prompt.
	 * Within a row, accept, reject and prompt are tested in that order, so a later match wins: for
	 * CAMERA (0x400) with accept 0x408, reject 0 and prompt 0 the result is 0. With several rows,
	 * the last row holding a set bit decides.
	 */
	private void checkDB(String permissionName)
	{
        Cursor c = null;
        int permissionAcceptCol = -1;
        int permissionRejectCol = -1;
        int permissionPromptCol = -1;
        mPermissionValue = 2;
        try {
            c = getContentResolver().query(PermissionConstants.PERMISSIONS_PROVIDER_URI, null, PermissionConstants.PERMISSION_PACKAGENAME + "= ?", new String[] { mPackageName }, null);
            if (c == null) {
                return;
            }

            while (c.moveToNext()) {
                permissionAcceptCol = c.getColumnIndex(PermissionConstants.PERMISSION_ACCEPT);
                permissionRejectCol = c.getColumnIndex(PermissionConstants.PERMISSION_REJECT);
                permissionPromptCol = c.getColumnIndex(PermissionConstants.PERMISSION_PROMPT);

                int acceptPermissionValue = c.getInt(permissionAcceptCol);
                int rejectPermissionValue = c.getInt(permissionRejectCol);
                int promptPermissionValue = c.getInt(permissionPromptCol);

                if ((getPermissionMarkBit(permissionName) & acceptPermissionValue) != 0) {
                    mPermissionValue = 0;
                }

                if ((getPermissionMarkBit(permissionName) & rejectPermissionValue) != 0) {
                    mPermissionValue = 1;
                }

                if ((getPermissionMarkBit(permissionName) & promptPermissionValue) != 0) {
                    mPermissionValue = 2;
                }
            }

        } finally {
            // Closes the cursor on every path, including the early return, where c is null and
            // nothing is closed.
            if (c != null)
                c.close();
        }

    }

	/**
	 * The Handler is created on the main thread in onCreate, so onChange runs there and can touch
	 * the adapter.
	 */
	public final class PermissionContentObserver extends ContentObserver {

		public PermissionContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Redrawing makes getView call checkDB again, so every visible row re-reads the
			// provider.
			mListAdapter.notifyDataSetChanged();
		}
	}

}
