package com.ibm.appcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Test
	public void pushMessageShowsItsNotification() {
		Application context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName()).putExtra("alert", "2 updates"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.push_notification_title), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2 updates", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.push, shown.getSmallIcon().getResId());
	}
}
