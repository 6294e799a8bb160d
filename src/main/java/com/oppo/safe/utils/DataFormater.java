/*
 * Chooses between two locale-aware formats by whether the timestamp, in milliseconds, falls on the
 * current local day.
 */
package com.oppo.safe.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Formats the time of a log entry for a list row: a time of today as its time of day (12 or 24
 * hours, as the phone is set), an older one as its date.
 */
public class DataFormater {
	private final Context mContext;

	public DataFormater(Context context) {
		mContext = context;
	}

	public String formatDate(long date) {
		// Example: a log from yesterday at 23:50 shows as a date, while one from today shows as a
		// time.
		if (DateUtils.isToday(date)) {
			return DateFormat.getTimeFormat(mContext).format(new Date(date));
		}
		return DateFormat.getDateFormat(mContext).format(new Date(date));
	}
}
