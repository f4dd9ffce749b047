/*
 * An IntentService that handles queued intents one at a time on its worker thread, choosing a
 * Worker operation from the action string: download, install, register, remove or poll for
 * updates. Before most steps it reports progress twice, once to TasksManagerService through
 * startService and once as a broadcast carrying the task, package, version and URL. Worker's
 * download callbacks return through onDownloadComplete and onDownloadFail, which pass the outcome
 * on to TasksManagerService, and poll responses come back through onGetComplete. The configuration
 * and the Worker are created on first use and then reused, while the account is read again from
 * the configuration on each call.
 */
package com.ibm.mobile.installer;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.ibm.mobile.application.network.ConnectionUtilities;
import com.ibm.mobile.application.network.IRetrieveResponseHandler;
import com.ibm.mobile.installer.configuration.IConfiguration;
import com.ibm.mobile.installer.configuration.IConnection;

import org.apache.http.HttpStatus;
import org.json.JSONArray;

public class WorkerService extends IntentService 
							implements IRetrieveResponseHandler{

	private Worker mWorker = null;
	/**
	 * Handler() binds to the looper of the thread that constructs the service; Worker passes it on
	 * to the network and registration calls.
	 */
	private final Handler mHandler = new Handler();
	private IConfiguration mConfiguration;

	public WorkerService() {
		super("WorkerService");
	}
	
	protected IConfiguration getConfiguration() {
		if (mConfiguration == null) {
			mConfiguration = ConfigurationFactory
					.getConfigurationImp(this);
		}
		return mConfiguration;
	}

	private Worker getWorker() {
		if (mWorker == null) {
			mWorker = new Worker(this, mHandler, getConfiguration());
		}
		return mWorker;
	}
	
	@Override
	protected void onHandleIntent(Intent pIntent) {
		// The intent must carry an action, because the equals calls below dereference it; an
		// action that matches no branch is ignored.
		String action = pIntent.getAction();
		
		Log.i("IBMApplMgr", "Intent received - " + action);

		String applPkg = pIntent.getStringExtra("com.ibm.mobile.ApplPkg");
		String applUrl = pIntent.getStringExtra("com.ibm.mobile.ApplUrl");
		String taskUID = pIntent.getStringExtra("com.ibm.mobile.TaskUID");
		String applVersion = pIntent.getStringExtra("com.ibm.mobile.ApplVersion");

		//Start download and install the application
		if (action.equals("intent.DownloadAndInstall")) {
			sendProgressNotificationBroadcast(taskUID, applPkg, applVersion,
					applUrl, "Downloading ...");
			getWorker().startPackageDownloadAndInstall(applPkg, applVersion, applUrl, taskUID, getAccount());
		}
		// Download the application icon
		else if (action.equals("intent.DownloadApplicationIcon")) {
			String iconURL = pIntent.getStringExtra("com.ibm.mobile.AppIcon");
			getWorker().downloadApplicationIcon(iconURL, getAccount());
		}
		// Launch the package installer and install the application 
		else if (action.equals("intent.DownloadCompleted")) {
			// For this action the local file name arrives in the ApplUrl extra, so fileName and
			// applUrl hold the same value.
			String fileName = pIntent.getStringExtra("com.ibm.mobile.ApplUrl");
			sendProgressNotificationBroadcast(taskUID, applPkg, applVersion,
					applUrl, "Installing ...");
			getWorker().installApplication(fileName);
		} 
		// Register the application installed with the server
		else if (action.equals("intent.InstallCompleted")) {
			String appUID = pIntent.getStringExtra("com.ibm.mobile.ApplId");
			sendProgressNotificationBroadcast(taskUID, applPkg, applVersion,
					applUrl, "Installation complete");
			getWorker().sendPackageInstallComplete(applPkg, appUID,
					applVersion, getAccount());
		}
		//Poll the server to check for updates
		else if (action
				.equals("com.ibm.mobile.installer.intent.PollForUpdates")) {
			IConnection account = getAccount();
			// Without an account, no updates URL is built and no poll is made.
			if (account != null) {
				String updatesURL = ConnectionUtilities.getUpdatesURL(
						account.getServerURL(), Device.id(this));
				getWorker().pollForUpdates(account, updatesURL);
			}
		} else if (action.equals("intent.PackageRemoveCompleted")) {
			String appUID = pIntent.getStringExtra("com.ibm.mobile.ApplId");
			sendProgressNotificationBroadcast(taskUID, applPkg, applVersion,
					applUrl, "Application sucessfully removed");
			getWorker().sendPackageRemoved(applPkg, appUID,
					applVersion, getAccount());
		}
		else if (action.equals("intent.PackageRemove")) {			
			sendProgressNotificationBroadcast(taskUID, applPkg, applVersion, applUrl,
					"Trying to remove application");
			getWorker().removeApp(applPkg);

		}
	}

	/** Handle failure of an attempt to download an application package 
	 */
	public void onDownloadFail(int pResult, String pTaskUID, String pApplPkg,
			String pVersion, String pApplUrl) {
		sendProgressNotificationBroadcast(pTaskUID, pApplPkg, pVersion, pApplUrl,
				"Unable to download application.");
		// A 401 response also tells the configuration that the stored connection is bad; every
		// failure, whatever its code, is reported to the task manager as an error.
		if (pResult == HttpStatus.SC_UNAUTHORIZED) {
			getConfiguration().onBadConnection(this, getAccount());
		}		
		notifyErrorToTaskManager(pTaskUID);
	}
	
	/** Handle successful download of an application package or icon
	 */
	public void onDownloadComplete(String pFileName, String pTaskUID) {
		Intent intent = new Intent(this, TasksManagerService.class);
		if (getWorker().isDownloadIcon(pFileName)) {
			intent.setAction("intent.downloadApplicationIconComplete");
			String filePath = Uri.fromFile(getFileStreamPath(pFileName))
					.toString();
			intent.putExtra("com.ibm.mobile.ApplUrl", filePath);
		} else {
			intent.setAction("intent.createPackageDownloadCompleteTask");
			intent.putExtra("com.ibm.mobile.ApplUrl", pFileName);
		}
		intent.putExtra("com.ibm.mobile.TaskUID", pTaskUID);
		startService(intent);
	}
	
	protected IConnection getAccount() {
		return getConfiguration().getConnection(this);
	}
	
	private void sendProgressNotificationTaskManager(String pTaskUid, String pMsg) {
		Intent intent = new Intent(this, TasksManagerService.class);
		intent.setAction("intent.progressNotificationTask");
		intent.putExtra("com.ibm.mobile.TaskUID", pTaskUid);
		intent.putExtra("com.ibm.mobile.InProgressNotification", pMsg);
		startService(intent);
	}

	private void sendProgressNotificationBroadcast(String pTaskUid, String pPkg,
			String pVersion, String pURL, String pMsg) {
		// The task manager gets only the task id and message, while the broadcast also carries the
		// package, version and URL for any listener.
		sendProgressNotificationTaskManager(pTaskUid, pMsg);
		Intent i = new Intent("com.ibm.mobile.installer.intent.ApplicationProgressNotifications");
		i.putExtra("com.ibm.mobile.TaskUID", pTaskUid);
		i.putExtra("com.ibm.mobile.ApplPkg", pPkg);
		i.putExtra("com.ibm.mobile.ApplVersion", pVersion);
		i.putExtra("com.ibm.mobile.ApplUrl", pURL);
		i.putExtra("com.ibm.mobile.InProgressNotification", pMsg);
		sendBroadcast(i);
	}
	
	private void notifyErrorToTaskManager(String pTaskUID) {
		Intent intent = new Intent(WorkerService.this,
				TasksManagerService.class);
		intent.setAction("intent.erroExecutingTask");
		intent.putExtra("com.ibm.mobile.TaskUID", pTaskUID);
		startService(intent);

	}

	@Override
	public void onGetComplete(int pResponseCode, JSONArray pResult) {
		// Only 200 and 401 are acted on, and any other response code is dropped without a message.
		if (pResponseCode == HttpStatus.SC_OK) {
			getWorker().onPollComplete(pResult);
		} else if (pResponseCode == HttpStatus.SC_UNAUTHORIZED) {
			getConfiguration().onBadConnection(this, getAccount());
		}
	}

}
