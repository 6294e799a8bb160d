/*
 * Adds the contact's photo to the name lookup. After the parent fills a ContactInfo, the photo id
 * it found is read as a blob from the contacts Data table and decoded on the loader thread.
 * Binding then shows that bitmap, or a default image.
 */
package com.oppo.safe;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

public class ContactNameAndPhotoLoader extends
		ContactNameLoader<ContactPhotoViews> {

	private static final String TAG = ContactNameAndPhotoLoader.class
			.getSimpleName();
	private static final boolean DEBUG = true;

	public ContactNameAndPhotoLoader(Context context) {
		super(context);
	}

	@Override
	protected ContactInfo doActallyLoad(String key) {
		// The parent never returns null here, so contactInfo can be used directly.
		ContactInfo contactInfo = super.doActallyLoad(key);
		byte[] photo = queryPhotoByte(contactInfo.photoId);
		// The bitmap has its own soft reference inside a cached value that is also softly held, so
		// the name can survive while the image is reclaimed.
		contactInfo.bitmapRef = decodeByte(photo);
		return contactInfo;
	}

	@Override
	protected void setDefault(ContactPhotoViews view, String key) {
		super.setDefault(view, key);
		view.photoView.setImageResource(R.drawable.ic_oppo_contact_phone_default);
	}

	@Override
	protected void setLoadedValue(ContactPhotoViews view, ContactInfo load) {
		super.setLoadedValue(view, load);
		// No photo, a failed decode and a reclaimed bitmap all end with the default image.
		if (load.bitmapRef != null) {
			Bitmap bitmap = load.bitmapRef.get();
			if (bitmap != null) {
				view.photoView.setImageBitmap(bitmap);
				return;
			}
		}
		view.photoView.setImageResource(R.drawable.ic_oppo_contact_phone_default);
	}

	private byte[] queryPhotoByte(long photoId) {
		// Skips the query for zero, the value left when no contact matched, and for negative ids.
		if (photoId <= 0) {
			return null;
		}
		final Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);

		Cursor cursor = null;
		byte[] result = null;
		try {
			// The Data row with that id is read as a photo row; its PHOTO column holds the encoded
			// image bytes.
			cursor = getContentResolver().query(photoUri, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			if (cursor.moveToFirst()) {
				result = cursor.getBlob(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	private SoftReference<Bitmap> decodeByte(byte[] b) {
		SoftReference<Bitmap> bitmapRef = null;
		if (b != null) {
			try {
				// decodeByteArray returns null for bytes it cannot decode. The reference then
				// yields null, and binding shows the default image.
				Bitmap result = BitmapFactory.decodeByteArray(b, 0, b.length, null);
				bitmapRef = new SoftReference<Bitmap>(result);
			} catch (OutOfMemoryError e) {
				// no photo if it cannot be decoded
			}

		}
		return bitmapRef;
	}

	@Override
	protected boolean isEmptyKey(String key) {
		return TextUtils.isEmpty(key);
	}

	/**
	 * Gives the loader thread this class's simple name.
	 */
	protected String getThreadName() {
		return TAG;
	}

	private ContentResolver getContentResolver() {
		return getContext().getContentResolver();
	}
}
