/*
 * Every URI is built from AUTHORITY_URI by appending one path segment, either the table name or a
 * view name. Callers append a number or address only where a URI asks for one. The nested classes
 * only group constants and are never instantiated.
 */
package com.oppo.safeconstants.block;

import android.net.Uri;

/**
 * Table names and content URIs for the blacklist provider under AUTHORITY: the blacklist, the
 * blocked-call and blocked-SMS logs with their per-number thread views, the SMS keywords and the
 * config rows.
 */
public final class BlacklistConstDefine {

    /**
     * Must equal the authority the provider registers, since every URI below depends on it.
     */
    public static final String AUTHORITY = "com.oppo.providers.blacklist";
    /**
     * The root that all table and view URIs are built from.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    // This class cannot be instantiated
    private BlacklistConstDefine() {
    }

    /**
     * The blacklisted numbers; the URI path and the database table share the same name.
     */
    public static final class BlacklistTable {

        /**
         * table name for database
         */
        public static final String TABLE_NAME = "blacklist";

        /**
         * The content:// style URI for this table; with a number appended it gives that number's
         * rows.
         */
        public static final Uri BLACKLIST_CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        // This class cannot be instantiated
        private BlacklistTable() {
        }
    }

    /**
     * Blocked calls: the raw table, a per-number summary view and a per-number filter. Each is its
     * own path under the authority, and the two views use path names other than TABLE_NAME.
     */
    public static final class FirewallLogCall {

        /**
         * table name for database
         */
        public static final String TABLE_NAME = "firewall_calls_log";

        /**
         * The content:// style URI for this table
         */
        public static final Uri CALLSLOG_CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        /**
         * One row per number, the newest call of each.
         */
        public static final Uri CONTENT_URI_VIEW_ALL_THREAD = Uri.withAppendedPath(
                AUTHORITY_URI, "calls_view_all_thread");

        /**
         * With a number appended: every blocked call of that number.
         */
        public static final Uri CONTENT_URI_FILTER_BY_NUMBER = Uri.withAppendedPath(
                AUTHORITY_URI, "calls_filter_by_number");

        // This class cannot be instantiated
        private FirewallLogCall() {
        }
    }

    /**
     * Blocked messages, laid out like FirewallLogCall: a table, an all-thread view and a
     * single-thread view, with the views again on path names of their own.
     */
    public static final class FirewallLogSms {

        /**
         * table name for database
         */
        public static final String TABLE_NAME = "firewall_sms_log";

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        /**
         * One row per address, the newest message of each.
         */
        public static final Uri CONTENT_URI_VIEW_ALL_THREAD = Uri.withAppendedPath(
                AUTHORITY_URI, "sms_view_all_thread");

        /**
         * With an address appended: every blocked message of that address.
         */
        public static final Uri CONTENT_URI_VIEW_SINGLE_THREAD = Uri.withAppendedPath(
                AUTHORITY_URI, "sms_view_single_thread");

        // This class cannot be instantiated
        private FirewallLogSms() {
        }
    }

    /**
     * SMS keyword rows: just a table name and its URI, with no views.
     */
    public static final class FirewallSmsKeywordTable {

        /**
         * table name for database
         */
        public static final String TABLE_NAME = "firewall_sms_keyword";

        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        // This class cannot be instantiated
        private FirewallSmsKeywordTable() {
        }
    }

    /**
     * Config rows, reached through a URI whose one path segment is the table name.
     */
    public static final class Config {

        /**
         * table name for database
         */
        public static final String TABLE_NAME = "config";

        /**
         * The content:// style URI for this table: name/value rows such as the switches.
         */
        public static final Uri CONFIG_CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, TABLE_NAME);

        // This class cannot be instantiated
        private Config() {
        }
    }
}
