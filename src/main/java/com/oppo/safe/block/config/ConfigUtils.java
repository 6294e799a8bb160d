/*
 * Reads and writes blocking settings stored as name/value rows in a config content provider, and
 * posts or removes an ongoing status-bar notification. Readers treat a null cursor or a missing
 * row as off, or as rule 1 for the block rule. Writers store 1/0 or the given rule and report
 * success from the number of rows updated. The show and cancel methods share the notification id
 * R.string.app_name, so cancel removes what show posted.
 */
package com.oppo.safe.block.config;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.oppo.safe.R;
import com.oppo.safe.SafeMainActivity;
import com.oppo.safeconstants.block.BlacklistConstDefine;

public class ConfigUtils {
	private static final String TAG = "ConfigUtils";
	/**
	 * The value is read as a long, so 1 gives true, while 0 or a negative value gives false.
	 */
	public static boolean getStatus(Context context, String key){
		boolean switchStatus = false;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(BlacklistConstDefine.Config.CONFIG_CONTENT_URI,
				new String[]{"value"}, "name=?", new String[]{key}, null);
		if(cursor != null){
			if(!cursor.moveToFirst()){
				cursor.close();
			}else{
				long value = cursor.getLong(0);
				cursor.close();
				if(value > 0 ){
					switchStatus = true;
				}
			}
		}
		return switchStatus;
	}
	/**
	 * Blocking counts as on only when both switch rows hold the same value and it is "1"; "1"
	 * paired with "0" counts as off. Row order doesn't matter because only equality and "1" are
	 * checked.
	 */
	public static boolean getSwitchSatus(Context context){
		boolean blockCall;
		String call;
		String sms;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(BlacklistConstDefine.Config.CONFIG_CONTENT_URI,
				new String[]{"value"}, "name=? OR name=?",
				new String[]{"phone_blacklist_switch","smsblacklist_switch"}, null);
		if(cursor == null){
			blockCall = false;
		}else if(!cursor.moveToFirst()){
			cursor.close();
			blockCall = false;
		}else {
			call = cursor.getString(cursor.getColumnIndex("value"));
			cursor.moveToNext();
			sms = cursor.getString(cursor.getColumnIndex("value"));
			cursor.close();
			
			if(call.equals(sms)){
					blockCall = call.equals("1");
			}else{
				// phone and sms switch status do not match
				blockCall = false;
			}
		}
		return blockCall;
		}
	
	
	public static long getBlockRule(Context context){
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(BlacklistConstDefine.Config.CONFIG_CONTENT_URI,
				new String[]{"value"}, "name=?", new String[]{"intercept_rule"}, null);
		// Default rule 1 is returned when the cursor is null or there is no intercept_rule row.
		long rule = 1;
		if(cursor != null){
			if(!cursor.moveToFirst()){
				cursor.close();
			}else{
				rule = cursor.getLong(0);
				cursor.close();
			}
		}
		
		return rule;
	}
	

	
	public static boolean updateSwitchStatus(Context context, boolean bChecked){
		ContentResolver resolver = context.getContentResolver();
		ContentValues switchValue = new ContentValues(1);
		switchValue.put("value", bChecked ? 1L : 0L);
		
		//update all switch
		int tupleCount = resolver.update(BlacklistConstDefine.Config.CONFIG_CONTENT_URI, switchValue,
				"name=? OR name=?",
				new String[]{"phone_blacklist_switch","smsblacklist_switch"});
		// True only when both rows changed; if one row is missing, this returns false even though
		// the other row was still written.
		return tupleCount == 2;
	}
	public static boolean updateNotifySwitch(Context context, String key, boolean bChecked){
		ContentResolver resolver = context.getContentResolver();
		ContentValues switchValue = new ContentValues(1);
		switchValue.put("value", bChecked ? 1L : 0L);
		
		int tupleCount = resolver.
				update(
				BlacklistConstDefine.Config.CONFIG_CONTENT_URI,
				switchValue,
				"name=?",
				new String[]{key});

		// Any positive count is success, so duplicate rows with the same name also pass.
		return tupleCount > 0;
	}
	public static boolean updateBlockMode(Context context, long rule){
		ContentResolver resolver = context.getContentResolver();
		ContentValues switchValue = new ContentValues(1);
		// The rule is stored unchanged, and getBlockRule returns it as a long.
		switchValue.put("value", rule);
		
		int tupleCount = resolver.
				update(
				BlacklistConstDefine.Config.CONFIG_CONTENT_URI,
				switchValue,
				"name=?",
				new String[]{"intercept_rule"});

		return tupleCount > 0;
	}
	
	public static void showPressitNotify(Context ctx) {
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();

		// Set the icon and flags
		notification.icon = R.drawable.online_secure_status_bar_icon; 
		// Ongoing and no-clear flags keep the notification in place until cancelNotify removes it.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
			    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Launching the main activity with the launcher action and these flags behaves like a
		// launcher tap and reuses an existing task.
		intent.setClassName(ctx.getPackageName(), SafeMainActivity.class.getName());
		// FLAG_UPDATE_CURRENT makes a later call reuse the same pending intent, keyed by this
		// request code, with updated extras.
		PendingIntent onClickIntent = PendingIntent.getActivity(ctx, R.string.app_name,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		// Set the info for the views that show in the notification panel.
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
				R.layout.notification_layout);
		contentView.setTextViewText(R.id.notification_label_mode,
				ctx.getString(R.string.notification_label));
		contentView.setTextViewText(R.id.notification_label_standtime, ctx.
				getString(R.string.click_to_enter));
		notification.contentView = contentView;
		notification.contentIntent = onClickIntent;
		

		// This id must match the one in cancelNotify, or cancelling won't remove this
		// notification.
		nm.notify(R.string.app_name, notification);
	}

	public static void cancelNotify(Context ctx) {
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
	}
}
