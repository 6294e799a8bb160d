/*
 * Only the projection array is shared. Readers index cursor columns by the positions noted beside
 * each entry, so they rely on the order of the array.
 */
package com.oppo.safe.privacy;

import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

/**
 * The columns read from a contact's data rows (Contacts/<id>/data) when a picked contact is
 * copied into the private contacts: display name at 0, MIME type at 1, the photo at 19, the
 * number and its type in DATA1 and DATA2.
 */
final class ContactDataQuery {

    /**
     * Inserting or moving a column shifts every later index, and readers that use fixed positions
     * would then read the wrong column. Photo.PHOTO is the DATA15 column.
     */
    static final String[] PROJECTION = new String[] {
            Data.DISPLAY_NAME,      // 0
            Data.MIMETYPE,          // 1
            Data._ID,               // 2
            Data.RAW_CONTACT_ID,    // 3
            Data.IS_PRIMARY,        // 4
            Data.DATA1,             // 5
            Data.DATA2,             // 6
            Data.DATA3,             // 7
            Data.DATA4,             // 8
            Data.DATA5,             // 9
            Data.DATA6,             // 10
            Data.DATA7,             // 11
            Data.DATA8,             // 12
            Data.DATA9,             // 13
            Data.DATA10,            // 14
            Data.DATA11,            // 15
            Data.DATA12,            // 16
            Data.DATA13,            // 17
            Data.DATA14,            // 18
            Photo.PHOTO,            // 19
    };

    /**
     * Holds a constant only, so it has no instances.
     */
    private ContactDataQuery() {
    }
}
