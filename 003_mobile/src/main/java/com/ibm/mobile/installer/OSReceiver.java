package com.ibm.mobile.installer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.ibm.mobile.R;

import java.util.Calendar;

public class OSReceiver extends BroadcastReceiver {
	final static private String TAG = "IBMApplMgr";
	
	/**
	 * Static, so it only lasts for the life of the process. It is set only by createPollAlarm.
	 */
	public static boolean started = false;

	@Override
	public void onReceive(Context pcontext, final Intent pIntent) {
		// pIntent received OS/Application pIntent
			
		String lAction = pIntent.getAction();
		if ( Intent.ACTION_BOOT_COMPLETED.equals(lAction)) {
			Log.d(TAG, "Boot Intent received ");		
	        // Alarms do not survive a reboot, so both polling alarms are scheduled again here.
	        createPollAlarm(pcontext);
		} else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(lAction)) {
			Log.d(TAG, "Connectivity Changed ");		

			Intent lServiceIntent;

			lServiceIntent = new Intent(pcontext, TasksManagerService.class);
			lServiceIntent.setAction("intent.dbChangedTask");
			// Same action the periodic database alarm sends.
			pcontext.startService(lServiceIntent);
		} else {
			// Pick up the owner of the event
			String lUid = "" + pIntent.getIntExtra(Intent.EXTRA_UID, 0);
			
			// Now pick up the Url of the change.
			String lPackageName = null;
			
			Uri lUrl = pIntent.getData();
			if ( lUrl != null)
			{
				// For a "package:" URI this is the bare package name.
				lPackageName = lUrl.getSchemeSpecificPart();
			}
				
			Log.i(TAG, "onReceive - Intent received - " + lAction + " package name " + lPackageName );

			if (Intent.ACTION_PACKAGE_ADDED.equals(lAction)) {
				if ( lPackageName != null)
				{
					Intent lServiceIntent = new Intent(pcontext, TasksManagerService.class);
					lServiceIntent.setAction("intent.createPackageInstallCompleteTask");
					lServiceIntent.putExtra("com.ibm.mobile.ApplPkg", lPackageName);
					lServiceIntent.putExtra("com.ibm.mobile.ApplId", lUid);
					pcontext.startService(lServiceIntent);
				}
				else
					Log.i(TAG, "Intent received - " + pIntent.getAction() + " for unknown appl id " + lUid );				
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(lAction)) {
				// Check to see if it is an upgrade or not.
				
				boolean lbReplacing = pIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false );
				
				// A removal with EXTRA_REPLACING set is part of an update that is followed by an
				// add, so it is not reported as a removal.
				if ( lPackageName != null && !lbReplacing)
				{
					Intent lServiceIntent = new Intent(pcontext, TasksManagerService.class);
					lServiceIntent.setAction("intent.createPackageRemovedCompletedTask");
					lServiceIntent.putExtra("com.ibm.mobile.ApplPkg", lPackageName);
					lServiceIntent.putExtra("com.ibm.mobile.ApplId", lUid);
					pcontext.startService(lServiceIntent);				
				}
				else if ( lPackageName == null)
					Log.i(TAG, "Intent received - " + pIntent.getAction() + " for unknown appl id " + lUid );
				else
					Log.i(TAG, "Intent received - " + pIntent.getAction() + " expecting an install intent thus ignoring.");
				
			}
		}
	}
    /*
     * Create a poll alarm so that the service gets kicked off every once in a while.
     */
    public static void createPollAlarm(Context pContext) {
        // Unlocked fast path. The flag is checked again under the lock because two callers can
        // both pass this check.
        if (started) {
        	Log.d(TAG, "PollAlarm already started");
            return;
        }
        
        /*
         * Android has lock at the broadcast receiver level and at the service level. So, just a check isn't enough.
         * We have to ensure that we check and set it in an atomic manner
         */
        synchronized (OSReceiver.class) {
        	 if (started) {	            
	             return;
	         }	
        	
        	Log.d(TAG, "PollAlarm Alarm not started... initiating now!");
        	
        	/* Setup a task for Polling for updates */
 	       
	        Intent lIntent = null;
	        PendingIntent lAlarmIntent = null;
	        
	        if ( !started)
	        {
		        lIntent = new Intent(pContext, WorkerService.class);
		        lIntent.setAction("com.ibm.mobile.installer.intent.PollForUpdates");
		        // Rescheduling with an equal PendingIntent replaces the existing alarm rather than
		        // adding a second one.
		        lAlarmIntent = PendingIntent.getService(pContext, 0, lIntent, 0);
		        
		        // Poll interval comes from the resources
		        Resources r = pContext.getResources();
		        long polingThresholdMilliseconds = r.getInteger(R.integer.pollDelayMilliSec);
		        
		        // Get the AlarmManager service
		        AlarmManager am = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
		        Calendar cal = Calendar.getInstance();
	
		        // First fires 5 seconds from now. RTC does not wake the device, so a due alarm
		        // runs when the device next wakes.
		        am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis()
		                + 5 * 1000, polingThresholdMilliseconds, lAlarmIntent);
		        
		        // Now set up an alarm for the database update
		        
		        lIntent = new Intent(pContext, TasksManagerService.class);
		        lIntent.setAction("intent.dbChangedTask");
		        lAlarmIntent = PendingIntent.getService(pContext, 0, lIntent, 0);
		        
		        polingThresholdMilliseconds = r.getInteger(R.integer.dbPollDelayMilliSec);
  		        
		        am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis()
		                + 5 * 1000, polingThresholdMilliseconds, lAlarmIntent);
		        
		        // Set only after both alarms have been scheduled.
		        started = true;
	        }

     	}
    }

}
