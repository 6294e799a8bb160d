/*
 * Adds the photo image view to the name and number views.
 */
package com.oppo.safe;

import android.widget.ImageView;

public class ContactPhotoViews extends ContactViews {
	public ImageView photoView;
}
