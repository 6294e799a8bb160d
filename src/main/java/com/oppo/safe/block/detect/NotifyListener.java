/*
 * Posts a status-bar notification when a detection returns a result; onStartDetect does nothing.
 * The notification opens the result's intent when tapped. Every post uses NOTIFY_ID, so a new
 * block replaces the previous notification, and cancelNotification removes it.
 */
package com.oppo.safe.block.detect;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oppo.safe.R;
import com.oppo.safe.block.utils.BlockUtils;

public class NotifyListener implements IDetectListener {
	private static final boolean DEBUG = true;
	private static final String TAG = "NotifyListener";
	/**
	 * Post and cancel must use this same id to act on one notification.
	 */
	private static final int NOTIFY_ID = 888;
	private Context mContext;

	public NotifyListener(Context context) {
		mContext = context;
	}

	@Override
	public void onEndDetect(DetectResult result) {
		long when = System.currentTimeMillis();
		// A null result means no match, so nothing is posted.
		if (null != result) {
			String contentText = BlockUtils.getBlockNotifyDescribe(mContext);
			Intent notificationIntent = result.getIntent();
			// Request code 0 with FLAG_UPDATE_CURRENT means a repeat for the same intent updates
			// the existing PendingIntent instead of adding one.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String title = mContext.getString(R.string.title_new_block);
			Notification notification = new Notification(
					R.drawable.online_secure_ic_block_notify, contentText, when);
			notification.setLatestEventInfo(mContext, title, contentText,
					contentIntent);
			// The notification is dismissed once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(NOTIFY_ID, notification);
		}
	}

	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFY_ID);
	}

	@Override
	public void onStartDetect() {
	}

}
