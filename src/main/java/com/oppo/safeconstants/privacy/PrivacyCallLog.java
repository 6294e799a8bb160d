package com.oppo.safeconstants.privacy;

import android.net.Uri;

/**
 * The private call log, kept by the private contacts provider beside its contacts: calls to and
 * from private contacts, written there by the phone app. Columns: _id, number, name, date, new,
 * type (1 incoming, 2 outgoing) and duration.
 */
public final class PrivacyCallLog {

    /**
     * The content:// style URI for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            PrivacyContactsContract.AUTHORITY_URI, "calls");

    // This class cannot be instantiated
    private PrivacyCallLog() {
    }
}
