package com.ibm.mobile.installer;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.ibm.mobile.installer.database.EnablerDbAdaptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookkeeping side of the installer. Each intent updates the tasks and installed_apps tables, and
 * most handlers then call initiateTaskHandling so that ready tasks are passed to WorkerService.
 * IntentService handles one intent at a time on its worker thread, so these handlers never run at
 * the same time as each other.
 */
public class TasksManagerService extends IntentService {

	/**
	 * DB changed, re-evaluate pending tasks.
	 */
	public final static String INTENT_DB_CHANGED_TASK="intent.dbChangedTask";
	/**
	 * Download And Install application task.
	 */
	public final static String INTENT_CREATE_DOWNLOAD_AND_INSTALL_TASK="intent.createPackageDownloadAndInstallTask";
	/**
	 * Intent to initiate the Persistence of Download Complete Task
	 */
	public final static String INTENT_CREATE_DOWNLOAD_COMPLETED_TASK = "intent.createPackageDownloadCompleteTask";
	/**
	 * Intent to initiate the Persistence of Install Complete Task
	 */
	public final static String INTENT_CREATE_INSTALL_COMPLETED_TASK = "intent.createPackageInstallCompleteTask";
	/**
	 * Intent to Remove the Persistence of Install Complete Task
	 */
	public final static String INTENT_REMOVE_INSTALL_COMPLETED_TASK = "intent.removePackageInstallCompleteTask";
	/**
	 * Intent to Create Remove Task
	 */
	public final static String INTENT_CREATE_PACKAGE_REMOVE_TASK = "intent.createPackageRemoveTask";
	/**
	 * Intent to Create Remove Task completed Task
	 */
	public final static String INTENT_CREATE_PACKAGE_REMOVE_COMPLETED_TASK = "intent.createPackageRemovedCompletedTask";
	/**
	 * Intent to remove the persistence of PackageRemovedCompleted
	 */
	public final static String INTENT_REMOVE_PACKAGE_REMOVE_COMPLETED_TASK = "intent.removePackageRemovedCompletedTask";
	/**
	 * Intent to cancel a Download and install task.
	 */
	public final static String INTENT_CANCEL_DOWNLOAD_AND_INSTALL_TASK="intent.removePackageRemovedTask";
	/**
	 * Error executing task.
	 */
	public final static String INTENT_ERROR_EXECUTING_TASK="intent.erroExecutingTask";
	/**
	 * Save Progress Notification Task.
	 */
	public final static String INTENT_PROGRESS_NOTIFICATION_TASK="intent.progressNotificationTask";
	/**
	 * Synchronize Installed apps tasks.
	 */
	public final static String INTENT_SYNC_INSTALLED_APPS_TASKS="intent.synchronizeInstalledTasks";
	/**
	 * Intent to download application icon if required.
	 */
	public final static String INTENT_DOWNLOAD_APPLICATION_ICON_TASK="intent.downloadApplicationIcon";
	/**
	 * Intent to update icon completed task.
	 */
	public final static String INTENT_DOWNLOAD_APPLICATION_ICON_TASK_COMPLETE="intent.downloadApplicationIconComplete";

	/**
	 * Created in the constructor and shared by every handler; each intent reopens it for writing
	 * before it is dispatched.
	 */
	private final EnablerDbAdaptor mDbAdaptor;
	private final Intent mAppInstalledRemovedBroadcastIntent;
	private final Intent mIconUpdateBroadcastIntent;

	public TasksManagerService() {
		super("TasksManagerService");
		mDbAdaptor = EnablerDbAdaptor.getEnablerDb(this);
		mAppInstalledRemovedBroadcastIntent = new Intent("com.ibm.mobile.installer.intent.ApplicationInstalledUpdate");
		mIconUpdateBroadcastIntent = new Intent("com.ibm.mobile.installer.intent.IconUpdateNotification");
	}
	/**
	 * Milliseconds to wait for delta between task start time and now before the task is retried.
	 */
	private static final long LONG_RETRY_DELTA = 5 * 60 * 1000;
	/**
	 * Milliseconds to wait for on install / remove completed tasks and failed download tasks.
	 */
	private static final long SHORT_RETRY_DELTA = 1 * 60 * 1000;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/*
	 * Dispatches the received intent to the handler of its action.
	 */
	@Override
	protected void onHandleIntent(Intent pIntent) {
		// Opened for writing on every intent because nearly every handler writes. Actions that
		// match no constant are ignored.
		mDbAdaptor.openForWrite();
		final String action = pIntent.getAction();
		Log.i("IBMApplMgr","Intent received - " + action);
		if (action.equals(INTENT_CREATE_DOWNLOAD_AND_INSTALL_TASK)) {
			createPackageDownloadAndInstallTask(pIntent);
		} else if(action.equals(INTENT_CREATE_DOWNLOAD_COMPLETED_TASK)) {
			createPackageDownloadCompleteTask(pIntent);
		} else if (action.equals(INTENT_CREATE_INSTALL_COMPLETED_TASK)) {
			createPackageInstallCompleteTask(pIntent);
		} else if (action.equals(INTENT_REMOVE_INSTALL_COMPLETED_TASK)) {
			removePackageInstallCompleteTask(pIntent);
		}else if (action.equals(INTENT_CREATE_PACKAGE_REMOVE_COMPLETED_TASK)) {
			createPackageRemoveCompletedTask(pIntent);
		} else if (action.equals(INTENT_REMOVE_PACKAGE_REMOVE_COMPLETED_TASK)) {
			removePackageRemovedTask(pIntent);
		} else if (action.equals(INTENT_CREATE_PACKAGE_REMOVE_TASK)) {
			createPackageRemoveTask(pIntent);
		} else if (action.equals(INTENT_CANCEL_DOWNLOAD_AND_INSTALL_TASK)) {
			cancelDownloadAndInstallTask(pIntent);
		} else if (action.equals(INTENT_DOWNLOAD_APPLICATION_ICON_TASK)) {
			downloadApplicationIconTask(pIntent);
		} else if (action.equals(INTENT_DOWNLOAD_APPLICATION_ICON_TASK_COMPLETE)) {
			downloadApplicationIconCompletedTask(pIntent);
		}else if (action.equals(INTENT_DB_CHANGED_TASK)) {
			initiateTaskHandling();
		} else if (action.equals(INTENT_ERROR_EXECUTING_TASK)) {
			errorExecutingTask(pIntent);
		} else if (action.equals(INTENT_PROGRESS_NOTIFICATION_TASK)) {
			updateProgressNotificationMessage(pIntent);
		} else if (action.equals(INTENT_SYNC_INSTALLED_APPS_TASKS)) {
			synchronizeInstalledAppsTasks(pIntent);
		} 

	}
	/**
	 * Starts one WorkerService intent per task that createTasks selected. Every caller runs this
	 * after its own DB change, so a single change can release the next task of the same package.
	 */
	private void initiateTaskHandling() {
		// Check for ready tasks.
		final ArrayList<Intent> tasks = createTasks();
		for (Intent task : tasks) {
			startService(task);
		}
	}

	/**
	 * Decides whether enough time has passed since the row's "started" time to (re)start it. The
	 * "status" column holds the action name of the task.
	 */
	private boolean retryTask(final Cursor pCursor) {
		final long lastStarted = pCursor.getLong(pCursor.getColumnIndex("started"));
		final String intent = pCursor.getString(pCursor.getColumnIndex("status"));
		// A row whose started is 0 gets a delta equal to the current epoch time, which is far
		// above both limits, so it runs on the first pass.
		long curr = Calendar.getInstance().getTimeInMillis();
		final long delta = curr - lastStarted;
		final int hadError = pCursor.getInt(pCursor.getColumnIndex("error"));
		if ("intent.InstallCompleted".equals(intent) || "intent.PackageRemoveCompleted".equals(intent) 
				|| (hadError > 0 && "intent.DownloadAndInstall".equals(intent))) {
			// Install/remove completion rows and failed downloads wait 60000 ms; everything else
			// waits 300000 ms. For example, a DownloadAndInstall row started 4 minutes ago runs
			// again if it had an error, and waits otherwise.
			return delta > SHORT_RETRY_DELTA;
		}
		return delta > LONG_RETRY_DELTA;
	}

	/**
	 * Return pending tasks to execute (allowed to run (desired)).
	 * 1) get all tasks sorted by pkg/date.
	 * 2) iterate them.
	 * 3) for each row - the cursor find first row (done iterating on the same Pkg)
	 * 	3-1) if the row is canceled and the status is Requested (download or remove) or Downloaded with error - delete it
	 * 	3-2) else if retry timeout has passed
	 * 		3-2-1) if the status is Downloaded and it was canceled or already started -> delete row
	 * 		3-2-2) else update start time and add to desired tasks list
	 * 	3-3) iterate to the next pkg.
	 * @return the task intents to start
	 */
	private ArrayList<Intent>  createTasks() {
		final Cursor cursor = mDbAdaptor.fetchTasksByPkgAndDate();
		final ArrayList<Intent> tasks = new ArrayList<Intent>(cursor.getCount());
		Map<Integer,String> rowsToDelete = new HashMap<Integer, String>();
		ArrayList<String> cancelledRemoves = new ArrayList<String>();
		String pkg = "";
		if (cursor != null) {
			// The cursor is ordered by pkg and then date. pkg holds the package whose first row
			// has already been handled. Later rows of that package are skipped, so each package
			// has at most one task at a time, in date order.
			while (!cursor.isAfterLast()) {
				final String currPkg = cursor.getString(cursor.getColumnIndex("pkg"));
				final int isCanceled = cursor.getInt(cursor.getColumnIndex("iscanceled"));
				final int hadError = cursor.getInt(cursor.getColumnIndex("error"));
				final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				final String intent = cursor.getString(cursor.getColumnIndex("status"));
				if (!pkg.equals(currPkg)) {
					final Intent task = createTaskFromRow(cursor);
					if (task != null) {
						// A canceled row is dropped only when it has not reached a later stage:
						// requested download or remove, or a download or download-completed row
						// with an error. Canceled rows with any other status still go through the
						// retry check below.
						if (isCanceled == 1 && ("intent.DownloadAndInstall".equals(intent)
								|| "intent.PackageRemove".equals(intent) || (hadError == 1 && "intent.DownloadAndInstall".equals(intent)) 
								|| (hadError == 1 && "intent.DownloadCompleted".equals(intent)))) {
							rowsToDelete.put(rowId,currPkg);
							if ("intent.PackageRemove".equals(intent)) {								
								cancelledRemoves.add(currPkg);
							}
							// Resetting pkg lets the next row of the same package be considered in
							// this same pass, in place of the deleted one.
							pkg = "";
						} 
						else  if (retryTask(cursor)) {
							//We've got a task, continue accepting requests on pkg
							long lastStarted =cursor.getLong(cursor.getColumnIndex("started"));
							// A DownloadCompleted row that is canceled or already started is
							// deleted instead of being started again.
							if ((isCanceled == 1 || lastStarted != 0) && "intent.DownloadCompleted".equals(intent)) {
								rowsToDelete.put(rowId,currPkg);
								pkg = "";
							}
							else {
								// The start time is stamped before the task is returned, so passes
								// inside the retry delta do not start it a second time.
								mDbAdaptor.updateTaskStartTimeClearErrors(rowId);
								tasks.add(task);
								pkg = currPkg;
							}
						}
						else {
							// Not due yet, but it still blocks the later rows of its package.
							pkg = currPkg; 
						}
					} else {
						pkg = "";
					}
				}
				cursor.moveToNext();
			}
		}
		// Deletions are collected and run only after the cursor is closed, so rows are not removed
		// while they are being read.
		mDbAdaptor.closeCursor(cursor);
		handleCanceledRows(rowsToDelete, cancelledRemoves);
		return tasks;
	}
	/**
	 * Delete the canceled task rows and clear the remove flag of apps whose remove was canceled.
	 * @param pRowIdsPkg row ids to delete, mapped to their pkg
	 * @param pCancelRemove pkgs whose remove task was canceled
	 */
	private void handleCanceledRows(final Map<Integer,String> pRowIdsPkg, final ArrayList<String> pCancelRemove) {
		for (Map.Entry<Integer, String> idPkgPair : pRowIdsPkg.entrySet()) {
			mDbAdaptor.deleteTask(idPkgPair.getKey());
		}
		for (String pkg : pCancelRemove) {
			ContentValues constaints = new ContentValues(1);
			constaints.put("pkg", pkg);
			String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
			// Clears the pending-remove flag, so the app shows as installed again after its remove
			// was canceled.
			mDbAdaptor.updateOnRemoveForApp(whereClause, false);
		}
		// Sent after every createTasks pass, even when nothing was deleted.
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
	}
	/**
	 * Creates an intent for task execution from DB data.
	 * @param pCursor
	 * @return Intent if task needs to be executed or null if no need for the task
	 */
	private Intent createTaskFromRow(Cursor pCursor) {
		Intent task = null;
		String action = pCursor.getString(pCursor.getColumnIndex("status"));
		if ("intent.DownloadAndInstall".equals(action) ||
				"intent.DownloadCompleted".equals(action) ||
				"intent.InstallCompleted".equals(action) ||
				"intent.PackageRemoveCompleted".equals(action) ||
				"intent.PackageRemove".equals(action)) {
			final String pkg = pCursor.getString(pCursor.getColumnIndex("pkg"));
			final String uid = pCursor.getString(pCursor.getColumnIndex("os_uid"));
			final String version = pCursor.getString(pCursor.getColumnIndex("version"));
			final String taskUID = pCursor.getString(pCursor.getColumnIndex("task_uid"));
			final String url = pCursor.getString(pCursor.getColumnIndex("url"));
			Log.d("createTaskFromRow","{"+pkg + ", " + uid +  ",  " + version + ", " + url + "} ");
			task = new Intent(this, WorkerService.class);
			task.setAction(action);
			task.putExtra("com.ibm.mobile.ApplPkg", pkg);
			task.putExtra("com.ibm.mobile.ApplUrl", url);
			task.putExtra("com.ibm.mobile.ApplVersion", version);
			task.putExtra("com.ibm.mobile.ApplId", uid);
			task.putExtra("com.ibm.mobile.TaskUID", taskUID);
		}
		return task;
	}
	private void synchronizeInstalledAppsTasks(Intent pIntent) {
		boolean addedApp = false;
		String appList = pIntent.getStringExtra("com.ibm.mobile.AppList");
		JSONArray appListJson;
		try {
			appListJson = new JSONArray(appList);
			for (int i= 0;i<appListJson.length();i++) {
				JSONObject app = appListJson.getJSONObject(i);
				// The call comes before "||" so that every app is synced. With the operands
				// reversed, short-circuiting would skip the apps after the first one added.
				addedApp = syncInstalledApplication(app) || addedApp;
			}
		} catch (JSONException e1) {
			// A malformed element ends the loop. Apps processed before it keep their changes, and
			// the broadcast below still depends on them.
			e1.printStackTrace();
		}
		if (addedApp) {
			sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		}
	}
	/**
	 * Synchronize user installed app with the server data.
	 * @param pApp
	 * @return true if the app was added to the installed apps table
	 */
	private boolean syncInstalledApplication(final JSONObject pApp) {
		// Fetch the application from the local DB.
		final String appPkg = pApp.optString("pkg");
		final String appVersion = pApp.optString("version");
		ContentValues constaints = new ContentValues(1);
		constaints.put("pkg", appPkg);
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		Cursor cursor = mDbAdaptor.fetchApp(whereClause);
		try {
			// An app already in the installed table is left as it is and does not count as added.
			if (cursor != null && (!cursor.isAfterLast())) {
				return false;
			}
		} finally {
			mDbAdaptor.closeCursor(cursor);
		}
		PackageInfo pkgInfo;
		try {
			// If packageManager find it then create an installed row in the DB.
			pkgInfo = getPackageManager().getPackageInfo(appPkg, 0);
			// Compared as strings: server version "12" matches versionCode 12. optString yields ""
			// for a missing version, and that never matches.
			if (!appVersion.equals(pkgInfo.versionCode + "")) {
				// A different installed version counts as not installed.
				updateServerListOnNonInstalledApp(appPkg,appVersion);
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Reports the app to WorkerService as removed, with an empty task UID, when it is
			// absent from the device or present in a different version.
			updateServerListOnNonInstalledApp(appPkg,appVersion);
			return false;
		}
		mDbAdaptor.createApp(pkgInfo.applicationInfo.uid+"", null, appPkg, appVersion, null, null, null, null, null, pApp.toString());
		return true;
	}
	private void updateServerListOnNonInstalledApp(final String pAppPkg,
			final String pAppVersion) {
		Intent taskIntent = new Intent(this, WorkerService.class);
		taskIntent.setAction("intent.PackageRemoveCompleted");
		taskIntent.putExtra("com.ibm.mobile.ApplPkg", pAppPkg);
		taskIntent.putExtra("com.ibm.mobile.ApplVersion", pAppVersion);
		taskIntent.putExtra("com.ibm.mobile.TaskUID", "");
		startService(taskIntent);
		
	}
	/**
	 * Download application icon.
	 * @param pIntent
	 */
	private void downloadApplicationIconTask(final Intent pIntent) {
		final String iconURL = pIntent.getStringExtra("com.ibm.mobile.AppIcon");
		Cursor cursor = null;
		try {
			cursor = mDbAdaptor.fetchIcon(iconURL);
			// Icon already stored: only notify listeners; no download is started.
			if (cursor != null && !cursor.isAfterLast()) {
				sendBroadcast(mIconUpdateBroadcastIntent);
				return;
			}
		} finally {
			mDbAdaptor.closeCursor(cursor);
		}
		Intent intent = new Intent(this, WorkerService.class);
		intent.setAction("intent.DownloadApplicationIcon");
		intent.putExtra("com.ibm.mobile.AppIcon", iconURL);
		startService(intent);
	}
	/**
	 * Store a downloaded icon, unless it is already stored, in which case the downloaded file is deleted.
	 * @param pIntent should have TASK_UID (URL of icon) and APP_URL (icon file).
	 */
	private void downloadApplicationIconCompletedTask(Intent pIntent) {
		final String iconURL = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
		final String iconFile = pIntent.getStringExtra("com.ibm.mobile.ApplUrl");
		Cursor cursor = null;
		try {
			cursor = mDbAdaptor.fetchIcon(iconURL);
			if (cursor != null && !cursor.isAfterLast()) {
				// Context.deleteFile accepts only a bare name without path separators, so the last
				// segment of the file URI is used. The stored copy is kept and the duplicate
				// download is removed.
				deleteFile(android.net.Uri.parse(iconFile).getLastPathSegment());
				sendBroadcast(mIconUpdateBroadcastIntent);
				return;
			}
		} finally {
			mDbAdaptor.closeCursor(cursor);
		}
		mDbAdaptor.createIcon(iconURL, iconFile);
		sendBroadcast(mIconUpdateBroadcastIntent);
	}	
	/**
	 * Create Download app task in DB in user initiated request and start task handling.
	 * @param pIntent should hold also APP_PACKAGE, APP_VERSION and APP_URL.
	 */
	private void createPackageDownloadAndInstallTask(final Intent pIntent) {
		final String applPkg = pIntent.getStringExtra("com.ibm.mobile.ApplPkg");
		final String applVersion = pIntent.getStringExtra("com.ibm.mobile.ApplVersion");
		final String applUrl = pIntent.getStringExtra("com.ibm.mobile.ApplUrl");
		final String taskUID = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
		final String appJson = pIntent.getStringExtra("com.ibm.mobile.Json");
		// Create a new task and place them in the pending tasks queue in the
		// DB.
		mDbAdaptor.createTask("intent.DownloadAndInstall", applPkg, applVersion, applUrl, taskUID, appJson, null);
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		initiateTaskHandling();
	}
	/**
	 * Mark the Download and Install task as Download Completed; delete the downloaded file if no such task exists.
	 * @param pIntent should have TASK_UID and APP_URL.
	 */
	private void createPackageDownloadCompleteTask(Intent pIntent) {
		final String taskUID = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
		final String fileName = pIntent.getStringExtra("com.ibm.mobile.ApplUrl");
		ContentValues constaints = new ContentValues(2);
		constaints.put("task_uid", taskUID);
		constaints.put("status", "intent.DownloadAndInstall");
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		// Only a DownloadAndInstall row with the same task UID is advanced. If none exists (for
		// example, it was deleted after a cancel), the downloaded file is deleted.
		boolean taskExist = mDbAdaptor.updateTask(whereClause, "intent.DownloadCompleted", fileName, null, new Long(Calendar.getInstance().getTimeInMillis()),new Long(0), null, null, null, false);
		if (!taskExist) {
			deleteFile(fileName);
		}
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		initiateTaskHandling();
	}
	/**
	 * Mark the Download Completed task as Install Completed and store the installed app.
	 * @param pIntent
	 */
	private void createPackageInstallCompleteTask(Intent pIntent) {
		final String applPkg = pIntent.getStringExtra("com.ibm.mobile.ApplPkg");
		final String applID = pIntent.getStringExtra("com.ibm.mobile.ApplId");
		// The downloaded file is assumed to be named "<pkg>.apk". If it cannot be deleted, the
		// handler stops and the task stays in DownloadCompleted.
		final String fileName =  applPkg + ".apk";
		String version = pIntent.getStringExtra("com.ibm.mobile.ApplVersion");
		if (!deleteFile(fileName)) {
			//TODO: Couldn't delete file.
			return;
		}
		// Fill the installed apps table.
		ContentValues constaints = new ContentValues(2);
		constaints.put("pkg", applPkg);
		constaints.put("status", "intent.DownloadCompleted");
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		String appJson = "";
		Cursor cursor = mDbAdaptor.fetchTask(whereClause);
		try {
			// With no DownloadCompleted task for the package, the file is already gone but no
			// installed row is written.
			if (cursor == null || (cursor.isAfterLast())){
				return;
			} 
			appJson = cursor.getString(cursor.getColumnIndexOrThrow("json"));
			// The version stored in the task overrides the version from the intent.
			version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
		} finally {
			mDbAdaptor.closeCursor(cursor);
		}
		mDbAdaptor.updateTask(whereClause, "intent.InstallCompleted", "", applID, new Long(Calendar.getInstance().getTimeInMillis()),new Long(0), false, null, null, false);
		// Replace any existing installed row of the package.
		constaints = new ContentValues(1);
		constaints.put("pkg", applPkg);
		whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		// Deleting before inserting keeps one installed row per package.
		mDbAdaptor.deleteApp(whereClause);
		mDbAdaptor.createApp(applID, null, applPkg, version, null, null, null, null, null, appJson);
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		initiateTaskHandling();
	}
	private void removePackageInstallCompleteTask(Intent pIntent) {
		final String applPkg = pIntent.getStringExtra("com.ibm.mobile.ApplPkg");
		ContentValues constaints = new ContentValues(2);
		constaints.put("pkg", applPkg);
		constaints.put("status", "intent.InstallCompleted");
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		mDbAdaptor.delete(whereClause, "tasks");
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		initiateTaskHandling();
	}
	/**
	 * Create Remove Task DB Persistence and start task handling.
	 * @param pIntent should store APPL_PACKAGE, TASK_UID and APPL_JASON of the application.
	 */
	private void createPackageRemoveTask(Intent pIntent) {
		final String applPkg = pIntent.getStringExtra("com.ibm.mobile.ApplPkg");
		final String taskUID = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
		final String appJson = pIntent.getStringExtra("com.ibm.mobile.Json");

		ContentValues constaints = new ContentValues(1);
		constaints.put("pkg", applPkg);
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		// Try to create a new removable task.
		createTaskFromApp(whereClause, taskUID, appJson, "intent.PackageRemove");
		// Set even when createTaskFromApp found no installed row and created no task.
		mDbAdaptor.updateOnRemoveForApp(whereClause, true);
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		initiateTaskHandling();
	}
	
	private void createPackageRemoveCompletedTask(Intent pIntent) {
		final String applPkg = pIntent.getStringExtra("com.ibm.mobile.ApplPkg");
		final String applID = pIntent.getStringExtra("com.ibm.mobile.ApplId");
		ContentValues constaints = new ContentValues(3);
		constaints.put("pkg", applPkg);
		constaints.put("os_uid", applID);
		constaints.put("status", "intent.PackageRemove");
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		// Find pending tasks for removal of the application.
		boolean found = mDbAdaptor.updateTask(whereClause, "intent.PackageRemoveCompleted", "", null, new Long(Calendar.getInstance().getTimeInMillis()),new Long(0), false, null, null, false);
		// This pkg-only clause is used both for the fallback task and for the delete below. The
		// fallback reads the installed row, so it has to run before that row is deleted.
		constaints = new ContentValues(1);
		constaints.put("pkg", applPkg);
		whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		// If found update else create remove task.
		if (!found) {
			//Not found remove task
			createTaskFromApp(whereClause, null, null, "intent.PackageRemoveCompleted");
		}
		// Remove the application from the installed table.
		mDbAdaptor.delete(whereClause, "installed_apps");
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		initiateTaskHandling();
	}

	/**
	 * Create a task for an app, fetched from the DB.
	 * If multiple apps found, first one is used.
	 * @param pAppWhereClause
	 * @param pTaskUID
	 * @param pAppJSON
	 * @param pIntent
	 * @return false if no app found.
	 */
	private boolean createTaskFromApp(String pAppWhereClause, String pTaskUID, String pAppJSON, String pIntent) {
		Cursor cursor = mDbAdaptor.fetchApp(pAppWhereClause);
		// Try to find the original application.
		String pkg, version, osUID;
		try {
			// The task gets no URL; pkg, version and os_uid are copied from the first matching
			// installed row.
			if (cursor == null || (cursor.isAfterLast())) {
				return false;
			} else {
				pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
				version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
				osUID = cursor.getString(cursor.getColumnIndexOrThrow("os_uid"));
			}
		} finally {
			mDbAdaptor.closeCursor(cursor);
		}
		// Create a new task.
		mDbAdaptor.createTask(pIntent, pkg, version, null, pTaskUID, pAppJSON, osUID);
		return true;
	}

	/**
	 * Remove the Created Task only when PackageRemoveCompleted was initiated before 
	 * PackageRemove task completed.
	 * @param pIntent
	 */
	private void removePackageRemovedTask(Intent pIntent) {
		final String applPkg = pIntent.getStringExtra("com.ibm.mobile.ApplPkg");
		final String applID = pIntent.getStringExtra("com.ibm.mobile.ApplId");
		ContentValues constaints = new ContentValues(3);
		constaints.put("pkg", applPkg);
		constaints.put("os_uid", applID);
		constaints.put("status", "intent.PackageRemoveCompleted");
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		mDbAdaptor.delete(whereClause, "tasks");
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		initiateTaskHandling();
	}
	/**
	 * Mark the task of the requested application as canceled.
	 * @param pIntent should hold the PKG and TASK_UID of the task.
	 */
	private void cancelDownloadAndInstallTask(Intent pIntent) {
		final String applPkg = pIntent.getStringExtra("com.ibm.mobile.ApplPkg");
		final String taskUID = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
		ContentValues constaints = new ContentValues(1);
		constaints.put("pkg", applPkg);
		constaints.put("task_uid", taskUID);
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		// Only marks the row as canceled. The row is deleted by createTasks when it is the first
		// row of its package and matches the cancel rules.
		mDbAdaptor.updateTask(whereClause, null, null, null, null, null, true, new Long(Calendar.getInstance().getTimeInMillis()), null, null);
		sendBroadcast(mAppInstalledRemovedBroadcastIntent);
		initiateTaskHandling();
	}
	/**
	 * Error added to task, will be retried from task handling.
	 * @param pIntent should hold TASK_UID
	 */
	private void errorExecutingTask(Intent pIntent) {
		final String taskUID = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
		ContentValues constaints = new ContentValues(1);
		constaints.put("task_uid", taskUID);
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		// Marks the task with an error. A failed DownloadAndInstall is then retried after the
		// short delta, unless it is canceled, in which case it is deleted.
		mDbAdaptor.updateTask(whereClause, null, null, null, null, null, null, null, null, true);
		// Try reinitializing the tasks.
		initiateTaskHandling();
	}
	private void updateProgressNotificationMessage(Intent pIntent) {
		final String taskUID = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
		final String message = pIntent.getStringExtra("com.ibm.mobile.InProgressNotification");
		ContentValues constaints = new ContentValues(1);
		constaints.put("task_uid", taskUID);
		String whereClause = EnablerDbAdaptor.createStringsWhereClause(constaints, " AND ");
		// Stores the progress text only. No broadcast is sent and task handling is not rerun.
		mDbAdaptor.updateProgressTaskMessage(whereClause, message);
	}
}
