/*
 * Looks up a phone number's city through a content provider, and falls back to a localized
 * unknown-city string.
 */
package com.oppo.safe.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.safe.R;

public class SecureUtils {

	public static String getPhoneLocation(Context context, String phone){
		// 查询号码归属地
		Uri inquireuri = Uri.parse("content://inquirenoarea/phoneno/"+phone);
		Cursor cur = null;
		try{
			cur = context.getContentResolver().query(inquireuri, null, null, null, null);
			// Only the first row's cityname column is read, and the finally block closes the
			// cursor even on this early return.
			if (cur != null && cur.moveToNext()) {
				return cur.getString(cur.getColumnIndex("cityname"));
			}
		}finally{
			if(cur!=null){
				cur.close();
				cur = null;
			}
		}
		
		return context.getString(R.string.oppo_unknown_city);
	}
}
