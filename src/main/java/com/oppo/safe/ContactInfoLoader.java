/*
 * Replaces a phone number shown in a TextView with the matching contact's display name, loading it
 * in the background through AdapterLoader.
 */
package com.oppo.safe;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.TextView;

public class ContactInfoLoader extends AdapterLoader<TextView, String, String> {

	private static final String TAG = "ContactInfoLoader";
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

	public ContactInfoLoader(Context context) {
		super(context);
	}

	@Override
	protected String doActallyLoad(String key) {

		// Uri.encode escapes the number so characters such as '#' or '/' stay in one path segment.
		// Only the first matching row is used.
		Cursor cursor = getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(key)), PHONES_PROJECTION, null, null, null);
		String name = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(NAME_COLUMN_INDEX);
			}
			cursor.close();
		}
		// Null when no contact matches. AdapterLoader then caches the miss, and the view keeps the
		// number that setDefault wrote.
		return name;

	}

	@Override
	protected boolean isEmptyKey(String key) {
		return TextUtils.isEmpty(key);
	}

	@Override
	protected void setDefault(TextView view, String key) {
		view.setText(key);
	}

	@Override
	protected void setLoadedValue(TextView view, String load) {
		view.setText(load);
	}
	
	
	private ContentResolver getContentResolver() {
		return getContext().getContentResolver();
	}

}
