package com.ralsalor.androidgap.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;
import com.ibm.appcenter.R;

/**
 * The push service: shows each message received from Google Cloud Messaging
 * as a notification that opens the application.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/** The extra of a push message that holds its text. */
	public static final String EXTRA_MESSAGE = "alert";

	private static final String CHANNEL_ID = "push";
	private static final int PUSH_NOTIFICATION_ID = 2;

	@Override
	protected void onMessage(Context pContext, Intent pIntent) {
		String title = pContext.getString(R.string.push_notification_title);
		NotificationManager manager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(pContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(pContext);
		}
		Intent launch = pContext.getPackageManager().getLaunchIntentForPackage(pContext.getPackageName());
		builder.setSmallIcon(R.drawable.push)
				.setContentTitle(title)
				.setContentText(pIntent.getStringExtra(EXTRA_MESSAGE))
				.setAutoCancel(true);
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(pContext, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(PUSH_NOTIFICATION_ID, builder.build());
	}
}
