package com.oppo.safeconstants.privacy;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Table names, column names and content URIs for the private contacts provider under AUTHORITY;
 * the names mirror those of the platform ContactsContract.
 */
public class PrivacyContactsContract {

    private static final String TAG = "PrivacyContactsContract";
    private static final boolean DEBUG = true;

    public static final String AUTHORITY = "com.oppo.safe.privacycontacts";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    protected interface ContactNameColumns {

        /**
         * <p>
         * How the DISPLAY_NAME should display.
         * </p>
         */
        public static final String DISPLAY_NAME_SOURCE = "display_name_source";

        /**
         * <p>
         * The standard string used to display a contacts full name.
         * </p>
         */
        public static final String DISPLAY_NAME = "display_name";

        /**
         * <p>
         * An alternative way to display a contacts name.
         * </p>
         */
        public static final String DISPLAY_NAME_ALTERNATIVE = "display_name_alt";

        /**
         * <p>
         * The standard string used to sort the contacts by primary name.
         * </p>
         */
        public static final String SORT_KEY_PRIMARY = "sort_key";

        /**
         * <p>
         * An alternative way to sort contacts by name.
         * </p>
         */
        public static final String SORT_KEY_ALTERNATIVE = "sort_key_alt";

    }

    protected interface ContactOptionsColumns {

        /**
         * The number of times a contact has been contacted.
         */
        public static final String TIMES_CONTACTED = "times_contacted";

        /**
         * The last time a contact was contacted.
         */
        public static final String LAST_TIME_CONTACTED = "last_time_contacted";

        /**
         * Is the contact starred?
         */
        public static final String STARRED = "starred";

        /**
         * A custom ringtone associated with a contact.
         */
        public static final String CUSTOM_RINGTONE = "custom_ringtone";

        /**
         * Whether the contact should always be sent to voicemail.
         */
        public static final String SEND_TO_VOICEMAIL = "send_to_voicemail";

    }

    /**
     * Raw contact rows carry _id and _count from BaseColumns plus the name columns.
     */
    protected interface RawContactsColumns extends BaseColumns, ContactNameColumns {

        /**
         * A photo for the contact.
         */
        public static final String PHOTO = "photo";

    }

    /**
     * CONTENT_TYPE describes a list of rows, CONTENT_ITEM_TYPE a single row.
     */
    public static final class RawContacts implements RawContactsColumns {


        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/privacy_raw_contact";

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/privacy_raw_contact";

        /**
         * table name for database
         */
        public static final String TABLE_NAME = "raw_contacts";

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
    }

    /**
     * Generic columns of the data table; what DATA1 to DATA15 hold depends on the row's MIMETYPE.
     */
    protected interface DataColumns {

        /**
         * The id of the raw contact this row belongs to.
         */
        public static final String RAW_CONTACT_ID = "raw_contact_id";

        /**
         * The MIME type of the item represented by this row. Type: TEXT.
         */
        public static final String MIMETYPE = "mimetype";

        /**
         * A flag indicating whether this data row is the primary data row for this kind.
         *
         * <p> Type: INTEGER (0 or 1)</p>
         */
        public static final String IS_PRIMARY = "is_primary";

        /**
         * A flag indicating whether this data row is the primary data row for this kind
         * at the super-contacts aggregation level.
         *
         * <p> Type: INTEGER (0 or 1)</p>
         */
        public static final String IS_SUPER_PRIMARY = "is_super_primary";

        /**
         * The data for the contact method.
         */
        public static final String DATA1 = "data1";

        /**
         * Generic data column, the meaning is the type of the data.
         */
        public static final String DATA2 = "data2";

        /**
         * Generic data column, the meaning is the label of the data.
         */
        public static final String DATA3 = "data3";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA4 = "data4";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA5 = "data5";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA6 = "data6";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA7 = "data7";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA8 = "data8";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA9 = "data9";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA10 = "data10";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA11 = "data11";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA12 = "data12";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA13 = "data13";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA14 = "data14";

        /**
         * Generic data column, type depends on the data kind.
         */
        public static final String DATA15 = "data15";

    }

    /**
     * Besides the MIMETYPE text column from DataColumns, this table also names a MIMETYPE_ID
     * column.
     */
    public static final class Data implements DataColumns, BaseColumns {

        /**
         * table name for database
         */
        public static final String TABLE_NAME = "data";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        public static final String MIMETYPE_ID = "mimetype_id";
    }

    /**
     * Public, unlike the other column interfaces, so MIMETYPE is reachable from outside this
     * package.
     */
    public interface MimetypesColumns {

        public static final String MIMETYPE = "mimetype";
    }

    public static final class MimeType implements BaseColumns, MimetypesColumns {

        /**
         * table name for database
         */
        public static final String TABLE_NAME = "mime_types";

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);
    }

    protected interface PhoneLookupColumns {

        /**
         * The type of data, for example Home or Work.
         */
        public static final String TYPE = "type";

        /**
         * The user provided label for the phone number.
         */
        public static final String LABEL = "label";

        /**
         * The normalized phone number
         */
        public static final String NUMBER = "number";

        /**
         * The reversed normalized phone number
         */
        public static final String REVERSE_NUMBER = "reverse_number";
    }

    /**
     * The phone_lookup URI takes the number to look up as its last path segment; see
     * isPrivacyContact.
     */
    public static final class PrivateContactPhoneLookup
        implements BaseColumns, PhoneLookupColumns, RawContactsColumns {
        /**
         * table name for database
         */
        public static final String TABLE_NAME = "phone_lookup";

        /**
         * A URI used for looking up a phone number in the private contacts.
         */
        public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        /**
         * Gives "vnd.android.cursor.dir/phone_lookup".
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + TABLE_NAME;

        /**
         * This utility class cannot be instantiated
         */
        private PrivateContactPhoneLookup() {
        }

        /**
         * Checks whether the provided phone number exists in the private
         * contact DB.
         * @param cr the content resolver used for the query
         * @param phoneNum the phone number to check
         * @return true if exists or false if the provided phone number does not
         *      exists in private contact DB.
         */
        public static boolean isPrivacyContact(ContentResolver cr, String phoneNum) {
            boolean result = false;
            // A null or empty number is never queried and counts as not private.
            if (!TextUtils.isEmpty(phoneNum)) {
                // Percent-encoding keeps the whole number in one path segment, e.g. "+12 34"
                // becomes "%2B12%2034".
                Uri lookupUri = Uri.withAppendedPath(CONTENT_FILTER_URI, Uri.encode(phoneNum));
                Cursor cursor = cr.query(lookupUri, null, null, null, null);
                // A null cursor, as when the query fails or no provider is found, counts as not
                // private.
                if (cursor != null) {
                    int count = cursor.getCount();
                    // Any matching row, one or several, marks the number as private.
                    result = count > 0 ? true : false;
                    cursor.close();
                }
            }
            return result;
        }

    }

    public static final class CommonDataKinds {

        /**
         * This utility class cannot be instantiated
         */
        private CommonDataKinds() {
        }

        /**
         * NUMBER and REVERSE_NUMBER name the same columns as DATA1 and DATA10 of a phone data row.
         */
        public static final class Phone implements DataColumns, CommonColumns {

            /**
             * This utility class cannot be instantiated
             */
            private Phone() {
            }

            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/phone_v2";

            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/phone_v2";

            /**
             * The content:// style URI for all data records of the {@link Phone#CONTENT_ITEM_TYPE}
             * MIME type.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    Data.CONTENT_URI, "phones");

            /**
             * The phone number as the user entered it.
             */
            public static final String NUMBER = "data1";

            /**
             * The reversed phone number
             */
            public static final String REVERSE_NUMBER = "data10";
        }

        /**
         * Shared by Phone, Email and StructuredName so DATA, TYPE and LABEL resolve to data1,
         * data2 and data3 for every kind.
         */
        protected interface CommonColumns extends BaseTypes {

            /**
             * The data for the contact method.
             */
            public static final String DATA = "data1";

            /**
             * The type of data, for example Home or Work.
             */
            public static final String TYPE = "data2";

            /**
             * The user provided label for the contact method, only used if TYPE is {@link #TYPE_CUSTOM}.
             */
            public static final String LABEL = "data3";
        }

        /**
         * TYPE_CUSTOM is the only type value defined here.
         */
        public interface BaseTypes {

            /**
             * A user-defined type.
             */
            int TYPE_CUSTOM = 0;
        }

        public static final class Email implements DataColumns, CommonColumns {

            /**
             * This utility class cannot be instantiated
             */
            private Email() {
            }

            public static final Uri CONTENT_URI = Uri.withAppendedPath(
                    Data.CONTENT_URI, "emails");

            public static final String CONTENT_TYPE =
                    "vnd.android.cursor.dir/email_v2";

            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/email_v2";
        }

        public static final class StructuredName implements
                DataColumns, CommonColumns {

            /**
             * This utility class cannot be instantiated
             */
            private StructuredName() {
            }

            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/name";

            /**
             * This is data1 of a name data row, not the display_name column of raw_contacts.
             */
            public static final String DISPLAY_NAME = "data1";
        }
    }
}
