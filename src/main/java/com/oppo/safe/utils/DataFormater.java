package com.oppo.safe.utils;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats the times of log rows: the time of day for today's, the date for older ones.
 */
public class DataFormater {

    private final Context mContext;

    public DataFormater(Context context) {
        mContext = context;
    }

    public String formatDate(long date) {
        int flags = DateUtils.isToday(date) ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE;
        return DateUtils.formatDateTime(mContext, date, flags);
    }
}
