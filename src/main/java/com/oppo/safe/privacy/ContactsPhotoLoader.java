/*
 * Decodes a photo blob with BitmapFactory and shows it center-cropped on the given ImageView, or
 * sets the bundled default contact drawable when there is no blob.
 */
package com.oppo.safe.privacy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.oppo.safe.R;

/**
 * Sets a contact photo on an image view, falling back to the default contact image.
 */
public class ContactsPhotoLoader {
    public static final int DEFAULT_PHONE_CONTACT_HEADER = R.drawable.ic_oppo_contact_phone_default;

    public static void attachBytesForImageView(byte[] photoBytes, final ImageView view) {
        // Null and zero-length arrays both count as no photo, so callers may pass null, as the
        // call log adapter does for numbers it has not yet resolved.
        boolean constainsPhoto = photoBytes != null && photoBytes.length != 0;
        if (constainsPhoto) {
            Bitmap bit = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageBitmap(bit);
        } else {
            view.setImageResource(DEFAULT_PHONE_CONTACT_HEADER);
        }
    }
}
