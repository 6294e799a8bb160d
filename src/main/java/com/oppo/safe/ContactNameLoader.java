/*
 * Looks up a contact's name and photo id for a phone number off the UI thread and binds them into
 * a ContactViews pair. The placeholder and the no-match case show the number in the name view with
 * the number view hidden. A match shows the name with the number beneath it.
 */
package com.oppo.safe;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

public class ContactNameLoader<T extends ContactViews> extends AdapterLoader<T, String, ContactInfo> {

	private static final String TAG = "ContactNameLoader";
	private static final boolean DEBUG = false;

	static final String[] PHONES_PROJECTION = new String[] { "_id",
			"display_name", "type", "label", "number",
			"photo_id" };

	static final int PERSON_ID_COLUMN_INDEX = 0;
	static final int NAME_COLUMN_INDEX = 1;
	static final int PHONE_TYPE_COLUMN_INDEX = 2;
	static final int LABEL_COLUMN_INDEX = 3;
	static final int MATCHED_NUMBER_COLUMN_INDEX = 4;
	static final int LOOKUP_PHOTO_ID_INDEX = 5;

	public ContactNameLoader(Context context) {
		super(context);
	}

	public void load(T view, String key) {
		super.load(view, key);

	}

	@Override
	protected ContactInfo doActallyLoad(String key) {

		Cursor cursor = getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(key)), PHONES_PROJECTION, null, null, null);
		// Always returns an object, so every key is cached with a value. With no match, name stays
		// null and photoId stays 0.
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.number = key;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactInfo.name = cursor.getString(NAME_COLUMN_INDEX);
				contactInfo.photoId = cursor.getLong(LOOKUP_PHOTO_ID_INDEX);
			}
			cursor.close();
		}
		return contactInfo;

	}

	@Override
	protected void setDefault(T view, String key) {
		// Both views get the key, so the number view already holds the number if a loaded name
		// later makes it visible.
		view.nameView.setText(key);
		view.numberView.setText(key);
		view.nameView.setVisibility(View.VISIBLE);
		view.numberView.setVisibility(View.GONE);
	}

	@Override
	protected void setLoadedValue(T view, ContactInfo load) {
		// An empty or missing name falls back to the same layout as the placeholder.
		if (TextUtils.isEmpty(load.name)) {
			view.nameView.setText(load.number);
			view.nameView.setVisibility(View.VISIBLE);
			view.numberView.setText(load.number);
			view.numberView.setVisibility(View.GONE);
		} else {
			view.nameView.setText(load.name);
			view.nameView.setVisibility(View.VISIBLE);
			view.numberView.setText(load.number);
			view.numberView.setVisibility(View.VISIBLE);
		}

	}

	private ContentResolver getContentResolver() {
		return getContext().getContentResolver();
	}

	@Override
	protected boolean isEmptyKey(String key) {
		return TextUtils.isEmpty(key);
	}

	/**
	 * Names the loader thread after this class.
	 */
	protected String getThreadName() {
		return ContactNameLoader.class.getSimpleName();
	}

}
