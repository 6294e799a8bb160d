/*
 * Lists every launcher app as a multiple-choice row, checks the rows whose package is already in
 * the hidden-apps table, and on Back writes each checked package into that table and deletes each
 * unchecked one. getAllPkg fills two parallel lists, package names and labels, so one list
 * position names the same app in both, in the adapter and in the ListView's checked state. The
 * content resolver field is set while loading the checked state, and the Back handler relies on it
 * being set.
 */
package com.oppo.safe.privacy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oppo.safe.R;
import com.oppo.safeconstants.privacy.PrivaryProtectConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivateAppSelectListActivity extends Activity {
	private static final String TAG = "PrivateAppSelectListActivity";
	private final static boolean DEBUG = true;
	public ArrayList<String> mPkgNameList = new ArrayList<String>();
	public ArrayList<String> mLabelList = new ArrayList<String>();
	public ListView mListView;
	public ArrayAdapter<String> mListAdapter;
	public ContentResolver mContentResolver;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oppo_app_protect_app_list);
		getAllPkg();
		mListView = (ListView) findViewById(R.id.app_list_id);
		mListAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, mLabelList);
		mListView.setAdapter(mListAdapter);
		// Runs after the adapter is attached so that setItemChecked has rows to mark.
		checkDbAndDisplayChecked();
	}

	private void checkDbAndDisplayChecked() {
		mContentResolver = getContentResolver();
		Cursor cursor = mContentResolver.query(
				PrivaryProtectConst.HiddenAppsTableColumns.CONTENT_URI,
				new String[] { "hide_apk_name" },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				do {
					int pgkNameIndex = cursor
							.getColumnIndex("hide_apk_name");
					String pkgName = cursor.getString(pgkNameIndex);
					// Stored packages that no longer have a launcher entry give -1 and are
					// skipped, so their rows stay in the table untouched.
					int position = mPkgNameList.indexOf(pkgName);
					if (position != -1) {
						mListView.setItemChecked(position, true);
					}
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				cursor.close();
			}
		}
	}

	private void getAllPkg() {
		
		PackageManager pm = getPackageManager();
		Intent lunchIntent = new Intent(Intent.ACTION_MAIN, null);
		lunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> apps = pm.queryIntentActivities(lunchIntent, 0);

		// Sorting by display name fixes the row order; positions are taken from this order, so it
		// must not change after the lists are built.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		if (apps != null) {
			final int count = apps.size();

			for (int i = 0; i < count; i++) {
				ResolveInfo info = apps.get(i);
				String pkgName = info.activityInfo.applicationInfo.packageName;
				final String label = info.loadLabel(pm).toString();
				// Both lists are appended at the same index, which keeps position i pointing at
				// the same app in each.
				mPkgNameList.add(pkgName);
				mLabelList.add(label);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only positions recorded in this array are visited; rows never touched are neither
		// written nor deleted.
		SparseBooleanArray sba = mListView.getCheckedItemPositions();
		int sbaSize = sba.size();

		for (int i = 0; i < sbaSize; i++) {

			if (sba.valueAt(i) == true) {
				int position = sba.keyAt(i);
				loadToDbOnPos(position);
			} else {
				// A false value means the row was unchecked, so the package's row is removed from
				// the hidden-apps table.
				mContentResolver.delete(PrivaryProtectConst.HiddenAppsTableColumns.CONTENT_URI,
						"hide_apk_name = ?", new String[] { mPkgNameList.get(sba.keyAt(i)) });
			}
		}
		super.onBackPressed();
	}

	private void loadToDbOnPos(int position) {
		String checkedItemPkgName = mPkgNameList.get(position);
		String lunchActivityName=getLunchActivityName(checkedItemPkgName);
		// Packages with no launch component are skipped, so no row is written for them even though
		// they were checked.
		if(!TextUtils.isEmpty(lunchActivityName)) {
			ContentValues cv = new ContentValues();
			cv.put("hide_apk_name",
					checkedItemPkgName);
			cv.put("lunch_activity_name",
					lunchActivityName);
			// Acts as an upsert keyed on hide_apk_name: the row is inserted only when the update
			// matched no rows, so a package never gets a second row.
			if (mContentResolver.update(PrivaryProtectConst.HiddenAppsTableColumns.CONTENT_URI, cv,
					"hide_apk_name = ?", new String[] { checkedItemPkgName }) == 0) {
				mContentResolver.insert(
						PrivaryProtectConst.HiddenAppsTableColumns.CONTENT_URI, cv);
			}
			cv.clear();
		}
	}
	
	/**
	 * Returns the class name of the package's launch activity, or null when the package has no
	 * launch intent or the intent has no component.
	 */
	private String getLunchActivityName(String packageName) {
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if(null!=intent) {
			ComponentName componentName=intent.getComponent();
			if(null!=componentName) {
				return componentName.getClassName();
			}
		}
		return null;
	}
}
