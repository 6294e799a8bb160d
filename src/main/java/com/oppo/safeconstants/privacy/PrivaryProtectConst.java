package com.oppo.safeconstants.privacy;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table names, columns and content URIs for the secure data provider under AUTHORITY: hidden,
 * protected and included app lists plus privacy settings.
 */
public final class PrivaryProtectConst {
    private static final String TAG = "PrivaryProtectConst";
    private static final boolean DEBUG = true;

    public static final String AUTHORITY = "com.android.secure.provider.SecureData";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * table name for database
     */
    public static final String PROTECTED_APPS_TABLE = "protected_apps";

    /**
     * table name for database
     */
    public static final String INCLUDED_APPS_TABLE = "included_apps";

    /**
     * table name for database
     */
    public static final String HIDDEN_APPS_TABLE = "hide_apk";

    /**
     * table name for database
     */
    public static final String PRIVACY_CONFIG_TABLE = "privacy_protect_config";

    // This class cannot be instantiated
    private PrivaryProtectConst() {
    }

    /**
     * These strings are stored in the APP_NAME column of privacy_protect_config to name which
     * setting a row holds.
     */
    public interface ConfigValue {
        /**
         * used for defines the status for privacy zone.
         */
        public static final String STATUS_PRIVATE_ZONE = "private_zone";

        /**
         * used for defines the status for password & private zone.
         */
        public static final String STATUS_PRIVATE_PASSWORD_MODE = "private_password_mode";

        /**
         * used for defines the status of privacy protection of applications.
         */
        public static final String STATUS_APP_PROTECTED= "app_protect";

    }

    public static final class HiddenAppsTableColumns implements BaseColumns {

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, HIDDEN_APPS_TABLE);

        /**
         * The name of the hidden apk.
         */
        public static final String HIDDEN = "hide_apk_name";

        // This class cannot be instantiated
        private HiddenAppsTableColumns() {
        }

        /**
         * the first lunch activity name for hide apk
         */
        public static final String LUNCH_ACTIVITY_NAME = "lunch_activity_name";
    }

    public static final class ProtectedAppsTableColumns implements BaseColumns {

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, PROTECTED_APPS_TABLE);

        /**
         * The package name of this application.
         */
        public static final String PKG_NAME = "pkg_name";


        // This class cannot be instantiated
        private ProtectedAppsTableColumns() {
        }
    }

    public static final class IncludedAppsTableColumns implements BaseColumns {

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, INCLUDED_APPS_TABLE);

        /**
         * The included application.
         */
        public static final String INCLUDED = "included_app";

        /**
         * Whether the application has been protected.
         */
        public static final String PROTECTED = "protected_app";

        // This class cannot be instantiated
        private IncludedAppsTableColumns() {
        }

    }

    public static final class PrivacyConfigTableColumns implements BaseColumns {

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, PRIVACY_CONFIG_TABLE);

        /**
         * The name of this configuration(state), one of the values in ConfigValue.
         */
        public static final String APP_NAME = "app_name";
        /**
         * The status of this configuration.
         */
        public static final String STATUS = "status";
        /**
         * The password of this configuration.
         */
        public static final String PWD = "password";

        /**
         * Aliases so callers can build APP_NAME selections from this class alone.
         */
        public static final String APP_NAME_VALUE_PRIVATE_ZONE =
                ConfigValue.STATUS_PRIVATE_ZONE;
        public static final String APP_NAME_VALUE_PRIVATE_PASSWORD_MODE =
                ConfigValue.STATUS_PRIVATE_PASSWORD_MODE;
        public static final String APP_NAME_VALUE_APP_PROTECT =
                ConfigValue.STATUS_APP_PROTECTED;

        /**
         * Checks whether the privacy zone is currently opened.
         * @param cr The content resolver used for the query
         * @return true if the stored status of the privacy zone is greater than 0.
         */
        public static boolean isPrivacyZoneOpen(ContentResolver cr) {
            boolean result = false;
            // Only STATUS is projected, so it is read at column index 0.
            Cursor cursor = cr.query(PrivacyConfigTableColumns.CONTENT_URI,
                    new String[] {STATUS},
                    APP_NAME + "='" + ConfigValue.STATUS_PRIVATE_ZONE + "'", null, null);
            if (cursor != null) {
                // With no matching row, or a null cursor, the zone counts as closed.
                if (cursor.moveToFirst()) {
                    // If several rows match, only the first is read.
                    int status = cursor.getInt(0);
                    result = status > 0 ? true : false;
                }
                cursor.close();
            }
            return result;
        }

        // This class cannot be instantiated
        private PrivacyConfigTableColumns() {
        }
    }

}
