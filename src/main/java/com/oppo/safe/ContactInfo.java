/*
 * One number's lookup result: display name, photo bitmap, photo row id.
 */
package com.oppo.safe;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class ContactInfo {

	String number;
	String name;
	SoftReference<Bitmap> bitmapRef;
	long photoId;
}
