package com.ibm.mobile.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class OSReceiverTest {
	private final Application mApplication = RuntimeEnvironment.getApplication();

	/** Delivers a broadcast to the receiver that the manifest names for it; returns the service it started, if any. */
	private Intent broadcast(Intent pIntent) {
		List<ResolveInfo> receivers = mApplication.getPackageManager().queryBroadcastReceivers(pIntent, 0);
		assertEquals(OSReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new OSReceiver().onReceive(mApplication, pIntent);
		return shadowOf(mApplication).getNextStartedService();
	}

	@Test
	public void bootSetsBothAlarmsOnce() {
		OSReceiver.started = false;
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		AlarmManager alarms = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		for (ScheduledAlarm alarm : scheduled) {
			Intent target = shadowOf(alarm.operation).getSavedIntent();
			if (target.getComponent().getClassName().equals(WorkerService.class.getName())) {
				assertEquals("com.ibm.mobile.installer.intent.PollForUpdates", target.getAction());
				assertEquals(3600000, alarm.interval);
			} else {
				assertEquals(TasksManagerService.class.getName(), target.getComponent().getClassName());
				assertEquals("intent.dbChangedTask", target.getAction());
				assertEquals(300000, alarm.interval);
			}
			alarms.cancel(alarm.operation);
		}
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void connectivityChangeStartsTheDbTask() {
		Intent started = broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(TasksManagerService.class.getName(), started.getComponent().getClassName());
		assertEquals("intent.dbChangedTask", started.getAction());
	}

	@Test
	public void packageChangesStartTheirTasks() {
		Uri pkg = Uri.parse("package:com.example.app");
		Intent started = broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, pkg).putExtra(Intent.EXTRA_UID, 10123));
		assertEquals("intent.createPackageInstallCompleteTask", started.getAction());
		assertEquals("com.example.app", started.getStringExtra("com.ibm.mobile.ApplPkg"));
		assertEquals("10123", started.getStringExtra("com.ibm.mobile.ApplId"));

		started = broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg).putExtra(Intent.EXTRA_UID, 10123));
		assertEquals(TasksManagerService.class.getName(), started.getComponent().getClassName());
		assertEquals("intent.createPackageRemovedCompletedTask", started.getAction());
		assertEquals("10123", started.getStringExtra("com.ibm.mobile.ApplId"));

		assertNull(broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg).putExtra(Intent.EXTRA_REPLACING, true)));
	}
}
