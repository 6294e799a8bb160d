/*
 * Offers a choice between password and pattern for unlocking private apps, marking the mode now
 * stored in the privacy config table. A click records the chosen mode and starts the matching
 * setup screen with request code 1. Only when that screen returns RESULT_OK is the mode saved,
 * both to shared preferences and to the config row, before this activity finishes with the same
 * result. A cancelled setup finishes without saving.
 */
package com.oppo.safe.privacy;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.oppo.safe.R;
import com.oppo.safeconstants.privacy.PrivaryProtectConst;

public class UnlockSelectActivity extends PreferenceActivity {
	private static final String TAG = "UnlockSelectActivity";
	private static final String KEY_UNLOCK_SET_PASSWORD = "unlock_set_password";
	private static final String KEY_UNLOCK_SET_PATTERN = "unlock_set_pattern";
	private int mWho = -1;
	private Preference mPasswordPref;
	private Preference mPatternPref;
	private static final int SELECT_NONE = 0;
	private static final int SELECT_PASSWORD = 1;
	private static final int SELECT_PATTERN = 2;

	private int mSelect = SELECT_NONE;
	private boolean privacyProtectFeedback = false;
	ContentResolver mContentResolver = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContentResolver = getContentResolver();
		addPreferencesFromResource(R.layout.unlock_select);
		Intent intent = getIntent();
		mWho = intent.getIntExtra("Who", -1);
		privacyProtectFeedback = intent.getBooleanExtra("Feedback", false);
		mPasswordPref = findPreference(KEY_UNLOCK_SET_PASSWORD);
		mPatternPref = findPreference(KEY_UNLOCK_SET_PATTERN);
		initSelect();
	}

	private void initSelect() {
		SharedPreferences sp = getSharedPreferences(
				"oppo_permission_switch_pref", Context.MODE_PRIVATE);
		// Runs after the Feedback extra is read in onCreate, so the stored preference always
		// replaces the value passed in the intent.
		privacyProtectFeedback = sp.getBoolean(
				"privacy_protect_feedback", false);

		// The status value maps onto the SELECT_ constants; any other number falls to the default
		// branch and leaves both entries unmarked.
		mSelect = getPasswordMode();

		switch (mSelect) {
		case SELECT_NONE:
			mPasswordPref
					.setWidgetLayoutResource(R.layout.preference_widget_nonselected_mark);
			mPatternPref
					.setWidgetLayoutResource(R.layout.preference_widget_nonselected_mark);
			break;
		case SELECT_PASSWORD:
			mPasswordPref
					.setWidgetLayoutResource(R.layout.preference_widget_selected_mark);
			mPatternPref
					.setWidgetLayoutResource(R.layout.preference_widget_nonselected_mark);
			break;
		case SELECT_PATTERN:
			mPasswordPref
					.setWidgetLayoutResource(R.layout.preference_widget_nonselected_mark);
			mPatternPref
					.setWidgetLayoutResource(R.layout.preference_widget_selected_mark);
			break;
		default:
			mPasswordPref
					.setWidgetLayoutResource(R.layout.preference_widget_nonselected_mark);
			mPatternPref
					.setWidgetLayoutResource(R.layout.preference_widget_nonselected_mark);
			break;
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferences,
			Preference preference) {
		// True only for the two known keys, which marks the click as handled; any other preference
		// returns false.
		boolean isLunch = false;
		final String key = preference.getKey();
		if (KEY_UNLOCK_SET_PASSWORD.equals(key)) {
			mSelect = SELECT_PASSWORD;
			Intent intent = new Intent("oppo.intent.action.NEW_APP_PROTECT_PASSWORD");
			intent.putExtra("Who", PrivacyProtectMainActivity.APP_PROTECT_ID);
			intent.putExtra("Feedback", privacyProtectFeedback);
			try {
				// If no activity handles the action the error is ignored, and mSelect keeps the
				// new value without anything being saved.
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
			}

			isLunch = true;
		} else if (KEY_UNLOCK_SET_PATTERN.equals(key)) {
			mSelect = SELECT_PATTERN;
			Intent intent = new Intent("oppo.intent.action.NEW_APP_PROTECT_PATTERN");
			intent.putExtra("Who", PrivacyProtectMainActivity.APP_PROTECT_ID);
			intent.putExtra("Feedback", privacyProtectFeedback);
			try {
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
			}
			isLunch = true;
		}

		return isLunch;
	}

	private void saveSelect() {
		SharedPreferences sp = getSharedPreferences(
				"oppo_permission_switch_pref", Context.MODE_PRIVATE);
		// mSelect holds the mode chosen by the most recent click, so the value saved is the one
		// whose setup screen just returned.
		sp.edit().putInt("UnlockSelect", mSelect).commit();
		setPasswordMode(mSelect);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled; OK saves the mode and CANCELED finishes without saving,
		// and both pass their result back to the caller.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				saveSelect();
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns SELECT_NONE when the query gives a null cursor or no private_password_mode row;
	 * otherwise the row's status number.
	 */
	protected int getPasswordMode() {
		Cursor c = mContentResolver
				.query(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
						new String[] { "status" }, 
						"app_name = ?", new String[]{"private_password_mode"}, null);
	        
		int res = SELECT_NONE;
		
		if (null == c) {
			res = SELECT_NONE;
		} else {
			if(c.moveToFirst()) {
	            res = c.getInt(c.getColumnIndex("status"));
			}
			c.close();
		}
		return res;
	}
	
	/*
	 * set private password mode to db
	 */
	protected void setPasswordMode(int mode) {
		ContentValues cv = new ContentValues();
		cv.put("status", mode);
		// Changes only an existing private_password_mode row; when no such row exists, update
		// matches nothing and no mode is stored.
		mContentResolver.update(
				PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
				cv,
				"app_name = ?",
				new String[] { "private_password_mode" });
	}
}
