/*
 * Stand-in: com.oppo.contactsjars.ContactParcelable, the contact that the phone maker's contacts
 * app hands back from its number picker (extra "SELECTED_CONTACTS"). Not part of the app. Carries
 * the contact's primary phone number.
 */
package com.oppo.contactsjars;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactParcelable implements Parcelable {

    private final String mPrimaryPhone;

    public ContactParcelable(String primaryPhone) {
        mPrimaryPhone = primaryPhone;
    }

    public String getPrimaryPhone() {
        return mPrimaryPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPrimaryPhone);
    }

    public static final Parcelable.Creator<ContactParcelable> CREATOR =
            new Parcelable.Creator<ContactParcelable>() {
                public ContactParcelable createFromParcel(Parcel in) {
                    return new ContactParcelable(in.readString());
                }

                public ContactParcelable[] newArray(int size) {
                    return new ContactParcelable[size];
                }
            };
}
