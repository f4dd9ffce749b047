/*
 * Carries out the device-side steps of fetching, installing, registering, removing and polling for
 * application packages, using WorkerService both as its Android context and as the target of its
 * callbacks. Downloads go through NetworkUtilities with anonymous IDownloadHandler objects that
 * send results back to WorkerService. Packages are saved as the package name plus ".apk", and
 * icons under a random UUID name ending in ICON_FILE_SUFFIX, so isDownloadIcon can later tell the
 * two apart by name alone. Installing and removing are handed to the system through ACTION_VIEW
 * and ACTION_DELETE activities, server registration goes through IBMAppManConnection with the
 * account credentials and device id, and poll results drive one status-bar notification.
 */
package com.ibm.mobile.installer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.ibm.mobile.R;
import com.ibm.mobile.application.network.ConnectionUtilities;
import com.ibm.mobile.application.network.IDownloadHandler;
import com.ibm.mobile.application.network.NetworkUtilities;
import com.ibm.mobile.appman.api.IBMAppManConnection;
import com.ibm.mobile.appman.api.IBMAppRegistrator;
import com.ibm.mobile.installer.configuration.IConfiguration;
import com.ibm.mobile.installer.configuration.IConnection;

import java.util.UUID;

import org.json.JSONArray;

public class Worker {

	private Handler mHandler = null;
	private WorkerService mContext = null;
	public static String KEY_PKG = "pkg";
	public static String KEY_VERSION = "version";
	public static String KEY_TOUPDATE = "to_update";
	public static String ICON_FILE_SUFFIX = ".icon";
	/**
	 * A fixed id, so each poll result replaces the previous update notification or cancels it, and
	 * never stacks a second one.
	 */
	final static private int POLL_NOTIFICATION_ID = 1234567;

	private final IConfiguration mConfiguration;

	public Worker(WorkerService pContext, Handler pHandler,
			IConfiguration pConfiguration) {
		mContext = pContext;
		mHandler = pHandler;
		mConfiguration = pConfiguration;
	}

	/**
	 * Created lazily on the first onPollComplete call and reused after that.
	 */
	private NotificationManager mNotificationManager;

	/**
	 * Failures are reported with the package, version and URL captured here, so WorkerService can
	 * build its progress message without looking anything up again.
	 */
	public void startPackageDownloadAndInstall(final String pApplPkg,
			final String pVersion, final String pApplUrl,
			final String pTaskUID, IConnection pAccount) {
		IDownloadHandler downloadHandler = new IDownloadHandler() {

			@Override
			public void onDownloadFail(int pResult, String pTaskUID) {
				mContext.onDownloadFail(pResult, pTaskUID, pApplPkg, pVersion,
						pApplUrl);
			}

			@Override
			public void onDownloadComplete(String pFileName, String pTaskUID) {
				mContext.onDownloadComplete(pFileName, pTaskUID);
			}
		};

		String contextPath = "";
		// The server URL is taken from the configured connection, while the credentials further
		// down come from pAccount.
		IConnection account = mConfiguration.getConnection(mContext);
		if (account != null) {
			contextPath = account.getServerURL();
		}
		String fileName = pApplPkg + ".apk";
		String downloadUrl = pApplUrl.contains("://") ? pApplUrl
				: ConnectionUtilities.getDownloadURL(contextPath, pApplUrl);
		// When pAccount is null, no download starts and neither callback runs.
		if (pAccount != null)
			NetworkUtilities.attemptDownload(downloadUrl, fileName, pTaskUID,
					mHandler, mContext, downloadHandler,
					pAccount.getUsername(), pAccount.getPassword());

	}

	public void downloadApplicationIcon(String pIconURL, IConnection pAccount) {
		// The random name keeps icons from overwriting each other, and the suffix is what
		// isDownloadIcon checks for.
		final String fileName = UUID.randomUUID() + Worker.ICON_FILE_SUFFIX;
		if (pAccount != null) {
			IDownloadHandler downloadHandler = new IDownloadHandler() {

				@Override
				public void onDownloadFail(int pResult, String pURL) {
				}

				@Override
				public void onDownloadComplete(String pFileName, String pURL) {
					mContext.onDownloadComplete(pFileName, pURL);
				}
			};

			// The icon URL is passed in the task id slot, so onDownloadComplete receives the URL
			// where a package download would supply its task UID.
			NetworkUtilities.attemptDownload(pIconURL, fileName, pIconURL,
					mHandler, mContext, downloadHandler,
					pAccount.getUsername(), pAccount.getPassword());
		}
	}

	/**
	 * Example: "3f2a.icon" returns true and "com.example.app.apk" returns false.
	 */
	public boolean isDownloadIcon(String pFileName) {
		return pFileName.endsWith(Worker.ICON_FILE_SUFFIX);
	}

	/**
	 * Any exception from building the connection or the registrator is logged and not thrown, so
	 * the caller cannot tell whether registration started; the result of the asynchronous call
	 * goes to RegisterAppCallback together with pUid.
	 */
	public void sendPackageInstallComplete(String pApplPkg, String pUid,
			String pVersion, IConnection pAccount) {
		if (pAccount != null) {
			try {
				IBMAppManConnection appManConnection = IBMAppManConnection
						.createWithDeviceID(mContext, pAccount.getUsername(),
								pAccount.getPassword(),
								pAccount.getServerURL(), Device.id(mContext));

				IBMAppRegistrator appRegistrator = appManConnection
						.getAppRegistrator(pApplPkg, pVersion);
				Log.e("IBMApplMgr","sendPackageInstallComplete, package "+pApplPkg+", version "+pVersion);
				appRegistrator.registerApplicationInstallAsync(mHandler,
						new RegisterAppCallback(mContext, pUid));
			} catch (Exception e) {
				Log.e("IBMApplMgr",
						"Error registerring application " + pApplPkg, e);
			}
		}

	}

	/**
	 * Mirrors sendPackageInstallComplete, but unregisters the install and reports back through
	 * UnregisterAppCallback.
	 */
	public void sendPackageRemoved(String pApplPkg, String pUid,
			String pVersion, IConnection pAccount) {
		if (pAccount != null) {
			try {
				IBMAppManConnection appManConnection = IBMAppManConnection
						.createWithDeviceID(mContext, pAccount.getUsername(),
								pAccount.getPassword(),
								pAccount.getServerURL(), Device.id(mContext));

				IBMAppRegistrator appRegistrator = appManConnection
						.getAppRegistrator(pApplPkg, pVersion);
				appRegistrator.unregisterApplicationInstallAsync(mHandler,
						new UnregisterAppCallback(mContext, pUid));
			} catch (Exception e) {
				Log.e("IBMApplMgr",
						"Error unregisterring application " + pApplPkg, e);
			}
		}

	}
	
	public void removeApp(String pApplPkg) {
		
		// The "package:" URI names the app that the system uninstall screen asks the user to
		// remove; FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
		// service and not from an activity.
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + pApplPkg));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		
	}

	/**
	 * Check for updates with server
	 */
	public void pollForUpdates(IConnection pAccount, String pUrl) {
		if (pAccount != null) {
			// mContext is passed as the response handler, and WorkerService.onGetComplete forwards
			// successful results to onPollComplete.
			NetworkUtilities.attemptGet(pUrl, pAccount.getUsername(),
					pAccount.getPassword(), mHandler, mContext);
		}
	}

	public void onPollComplete(JSONArray pUpdates) {

		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Runs on every completed poll, before the notification is updated, whatever the number of
		// updates.
		mConfiguration.onConnectionSet(mContext);

		if (pUpdates != null && pUpdates.length() > 0) {
			int icon = R.drawable.icon;
			CharSequence tickerText = "There are updates to be installed.";
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			CharSequence contentTitle = mContext
					.getString(R.string.app_name);
			// Example: an array of 3 entries gives "3 update(s) found.".
			CharSequence contentText = pUpdates.length() + " update(s) found."; // message
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			// Tapping the notification launches the fixed component named in this string as a
			// launcher entry.
			notificationIntent.setComponent(ComponentName
					.unflattenFromString("com.ibm.appcenter/com.ibm.appcenter.AppCenter"));
			notificationIntent
					.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
			notificationIntent, 0);

			notification.setLatestEventInfo(mContext, contentTitle, contentText,
					contentIntent);

			mNotificationManager.notify(POLL_NOTIFICATION_ID, notification);
		}
		else {
			// A null or empty result removes any update notification left over from an earlier
			// poll.
			mNotificationManager.cancel(POLL_NOTIFICATION_ID);
		}
	}

	public void installApplication(String pFileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file is looked up in the app's private files directory, and the package-archive MIME
		// type is what sends the intent to the system package installer.
		intent.setDataAndType(
				Uri.fromFile(mContext.getFileStreamPath(pFileName)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	public void installNativeApplication(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Does the same as installApplication: the path is resolved under the private files
		// directory.
		intent.setDataAndType(Uri.fromFile(mContext.getFileStreamPath(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);		
	}
}
