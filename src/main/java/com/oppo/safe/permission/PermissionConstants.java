/*
 * Names the permissions content provider's URI, its package, state, accept, reject and prompt
 * columns, the platform permission names the permission screen shows, and several preference keys.
 * The 13 mask constants give each handled permission one bit, from 0x1 to 0x1000. The activity
 * pairs a permission name with its mask and tests the mask against the integer accept, reject and
 * prompt columns to decide the stored choice.
 */
package com.oppo.safe.permission;

import android.net.Uri;

public final class PermissionConstants {
	/**
	 * The MIME type of the security list
	 */
	public static final String CONTENT_TYPE = "com.oppo.cursor.dir/securitylist";

	private static final String AUTHORITY = "com.oppo.providers.permissions";

	/**
	 * Built from the authority plus the securitylist path; the activity both queries and observes
	 * this URI.
	 */
	public static final Uri PERMISSIONS_PROVIDER_URI = Uri.parse("content://" + AUTHORITY + "/securitylist");

	/**
	 * Column matched against the package name in checkDB's selection.
	 */
	public static final String PERMISSION_PACKAGENAME = "package";

	public static final String PERMISSION_STATE = "state";

	public static final String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";

	public static final String PERMISSION_READ_CALL_LOG = "android.permission.READ_CALL_LOG";

	public static final String PERMISSION_READ_CONTACTS = "android.permission.READ_CONTACTS";

	public static final String PERMISSION_READ_SMS = "android.permission.READ_SMS";

	public static final String PERMISSION_SEND_SMS = "android.permission.SEND_SMS";

	public static final String PERMISSION_SEND_MMS = "android.permission.SEND_MMS";

	/**
	 * Internet权限
	 */
	public static final String PERMISSION_SEND_MMS_INTERNET = "android.permission.INTERNET";

	public static final String PERMISSION_GPRS = "android.permission.CHANGE_NETWORK_STATE";

	public static final String PERMISSION_WIFI = "android.permission.CHANGE_WIFI_STATE";

	public static final String PERMISSION_BLUETOOTH = "android.permission.BLUETOOTH_ADMIN";

	public static final String PERMISSION_ACCESS = "android.permission.ACCESS_FINE_LOCATION";

	public static final String PERMISSION_CAMERA = "android.permission.CAMERA";

	public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

	public static final String PERMISSION_NFC = "android.permission.NFC";

	/**
	 * Column names of the three integer bit sets a provider row holds; a permission's mask bit
	 * tells which of them it is in.
	 */
	public static final String PERMISSION_ACCEPT = "accept";

	public static final String PERMISSION_REJECT = "reject";

	public static final String PERMISSION_PROMPT = "prompt";

	public static final String PERMISSION_SWITCH_PREF = "oppo_permission_switch_pref";

	public static final String PERMISSION_SWITCH_PREF_KEY = "permisson_switch";

	/**隐私保护*/
	public static final String PRIVACY_PROTECT_SWITCH_PREF_KEY = "privacy_protect_switch";

	public static final String PRIVACY_PROTECT_FEEDBACK_PREF_KEY = "privacy_protect_feedback";

    /**
     * Each value is 1 shifted left by one less than its index, for example MASK_BIT_6 is 1 << 5,
     * which is 0x20; all 13 fit in the low bits of an int column.
     */
    public static final int MASK_BIT_ONE = 0x00000001;
    public static final int MASK_BIT_TWO = 0x00000002;
    public static final int MASK_BIT_THREE = 0x00000004;
    public static final int MASK_BIT_FOUR = 0x00000008;
    public static final int MASK_BIT_FIVE = 0x00000010;
    public static final int MASK_BIT_6 = 0x00000020;
    public static final int MASK_BIT_7 = 0x00000040;
    public static final int MASK_BIT_8 = 0x00000080;
    public static final int MASK_BIT_9 = 0x00000100;
    public static final int MASK_BIT_10 = 0x00000200;
    public static final int MASK_BIT_11 = 0x00000400;
    public static final int MASK_BIT_12 = 0x00000800;
    public static final int MASK_BIT_13 = 0x00001000;
}
