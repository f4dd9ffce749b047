package com.ibm.mobile.installer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ibm.appcenter.AppCenter;
import com.ibm.mobile.application.network.NetworkUtilities;
import com.ibm.mobile.appman.api.IBMAppManConnection;
import com.ibm.mobile.installer.ConfigurationFactory;
import com.ibm.mobile.installer.Device;
import com.ibm.mobile.installer.LocalApplicationsRepository;
import com.ibm.mobile.installer.OSReceiver;
import com.ibm.mobile.installer.TasksManagerService;
import com.ibm.mobile.installer.WorkerService;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.appcenter.AppCenterServer;

/**
 * The plug-in's actions run through the services as Android runs them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerPluginTest {
	private static final String USER = "demo";
	private static final String PASSWORD = "s3cret?"; // its Basic encoding holds a '/'
	private static final String PKG = "com.example.notes";
	private static final String OK = PluginResult.Status.OK.name();

	private AppCenterServer mServer;
	private String mURL;
	private Application mApp;
	private InstallerPlugin mPlugin;
	private WebView mWebView;
	private final List<String> mCallbacks = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		mServer = new AppCenterServer(USER, PASSWORD);
		mURL = mServer.start("127.0.0.1", 0);
		mServer.addApplication(PKG, "2", "Notes", "apk-bytes".getBytes(), "icon-bytes".getBytes());
		OSReceiver.started = false;
		ConfigurationFactory.setConnectionCredentials(null, null, null);
		mApp = RuntimeEnvironment.getApplication();
		AppCenter activity = Robolectric.buildActivity(AppCenter.class).setup().get();
		mPlugin = (InstallerPlugin) activity.getPlugin("InstallerPlugin");
		mWebView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private PluginResult exec(String pAction, Object... pArgs) {
		return mPlugin.execute(pAction, new JSONArray(Arrays.asList(pArgs)), "cb7");
	}

	private static String status(PluginResult pResult) {
		return PluginResult.Status.values()[pResult.getStatus()].name();
	}

	/** Runs the services that the app starts, one intent at a time, until they are all done; records the callbacks. */
	private void runServices() throws InterruptedException {
		for (int quiet = 0; quiet < 15;) {
			Intent intent = shadowOf(mApp).getNextStartedService();
			if (intent == null) {
				Thread.sleep(20);
				quiet++;
			} else {
				quiet = 0;
				boolean worker = intent.getComponent().getClassName().equals(WorkerService.class.getName());
				(worker ? Robolectric.buildIntentService(WorkerService.class, intent)
						: Robolectric.buildIntentService(TasksManagerService.class, intent)).create().handleIntent();
			}
			shadowOf(Looper.getMainLooper()).idle();
			String js = shadowOf(mWebView).getLastEvaluatedJavascript();
			if (js != null && (mCallbacks.isEmpty() || !js.equals(mCallbacks.get(mCallbacks.size() - 1)))) {
				mCallbacks.add(js);
			}
		}
	}

	private void connect() {
		assertEquals(OK, status(exec("updateConnection", USER, PASSWORD, mURL + "/ ")));
	}

	private JSONObject application(String pVersion) throws Exception {
		return new JSONObject().put("pkg", PKG).put("version", pVersion).put("os", "Android").put("task_uid", "t-" + pVersion)
				.put("url", new JSONArray().put(new JSONObject().put("rel", "apk").put("value", "rest/applications/" + PKG + "/file")));
	}

	private void osBroadcast(String pAction, int pVersionCode) {
		if (pVersionCode > 0) {
			PackageInfo info = new PackageInfo();
			info.packageName = PKG;
			info.versionCode = pVersionCode;
			shadowOf(mApp.getPackageManager()).installPackage(info);
		}
		// what the system delivers to the receiver of the manifest
		new OSReceiver().onReceive(mApp, new Intent(pAction, Uri.parse("package:" + PKG)).putExtra(Intent.EXTRA_UID, 10042));
	}

	/** Installs version 1 through the plug-in, the download, the system installer and PACKAGE_ADDED. */
	private void install() throws Exception {
		connect();
		Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		assertEquals(OK, status(exec("installApplication", application("1").toString())));
		runServices();
		Intent installer = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("apk-bytes", new String(java.nio.file.Files.readAllBytes(new File(installer.getData().getPath()).toPath())));
		osBroadcast(Intent.ACTION_PACKAGE_ADDED, 1);
		runServices();
	}

	@Test
	public void updateConnectionRegistersTheDevice() throws Exception {
		connect();
		assertEquals(Arrays.asList(Device.id(mApp)), mServer.getDevices());
		assertEquals(2, shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		connect(); // already registered: CONFLICT counts as OK
		JSONObject error = new JSONObject(exec("updateConnection", USER, "wrong", mURL).getMessage());
		assertEquals(-2, error.getInt("errorCode"));
		assertEquals(401, error.getInt("httpCode"));
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		error = new JSONObject(exec("updateConnection", USER, PASSWORD, "http://127.0.0.1:" + closedPort).getMessage());
		assertEquals(-1, error.getInt("errorCode"));
	}

	@Test
	public void initInfoDescribesTheDeviceAndKeepsTheCallback() throws Exception {
		PluginResult result = exec("initInfo", "device-42");
		assertTrue(result.getKeepCallback());
		JSONObject info = new JSONObject(result.getMessage());
		assertEquals("device-42", info.getString("deviceId"));
		assertEquals(0, info.getJSONArray("applicationList").length());
		assertEquals(0, info.getJSONArray("iconList").length());
		assertEquals(0, info.getJSONArray("inprogressList").length());
		assertEquals("&os=Android", info.getString("filter"));
		assertTrue(info.getInt("width") > 0 && info.getInt("height") > 0 && info.has("dpi"));
		mApp.sendBroadcast(new Intent("com.ibm.mobile.installer.intent.ApplicationCancelOperationNotification").putExtra("com.ibm.mobile.TaskUID", "t-9"));
		shadowOf(Looper.getMainLooper()).idle();
		String js = shadowOf(mWebView).getLastEvaluatedJavascript();
		assertTrue(js, js.contains("\"cb7\"") && js.contains("APPLICATION_CANCEL_UPDATE") && js.contains("t-9"));
	}

	@Test
	public void installApplicationDownloadsInstallsAndRegisters() throws Exception {
		exec("initInfo", "");
		install();
		assertEquals("1", mServer.getInstalled(Device.id(mApp)).get(PKG));
		LocalApplicationsRepository repository = new LocalApplicationsRepository(mApp);
		assertEquals(0, repository.getInProgress().length());
		assertEquals(PKG, repository.getApplications().getJSONObject(0).getString("pkg"));
		assertFalse(new File(mApp.getFilesDir(), PKG + ".apk").exists());
		String progress = mCallbacks.toString();
		assertTrue(progress, progress.contains("Downloading ...") && progress.contains("Installing ...") && progress.contains("Installation complete"));

		Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		PluginResult blocked = exec("installApplication", application("2").toString());
		assertEquals("\"INSTALL_NON_MARKET_APPS_DISABLED\"", blocked.getMessage());
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	@Test
	public void aFailedDownloadKeepsTheTaskWithItsError() throws Exception {
		connect();
		exec("initInfo", "");
		Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		JSONObject missing = application("1").put("remote_url", mURL + "/rest/applications/com.example.none/file");
		exec("installApplication", missing.toString());
		runServices();
		assertNull(shadowOf(mApp).getNextStartedActivity());
		JSONArray inProgress = new LocalApplicationsRepository(mApp).getInProgress();
		assertEquals("Unable to download application.", inProgress.getJSONObject(0).getString("message"));
		assertTrue(mCallbacks.toString().contains("Unable to download application."));
		assertEquals(0, mApp.getFilesDir().list().length); // no empty download is left
	}

	@Test
	public void removeApplicationUnregistersItAfterPackageRemoved() throws Exception {
		install();
		assertEquals(OK, status(exec("removeApplication", application("1").toString())));
		runServices();
		assertEquals(Intent.ACTION_DELETE, shadowOf(mApp).getNextStartedActivity().getAction());
		assertTrue(new LocalApplicationsRepository(mApp).getApplications().getJSONObject(0).getBoolean("onremove"));
		osBroadcast(Intent.ACTION_PACKAGE_REMOVED, 0);
		runServices();
		assertTrue(mServer.getInstalled(Device.id(mApp)).isEmpty());
		LocalApplicationsRepository repository = new LocalApplicationsRepository(mApp);
		assertEquals(0, repository.getApplications().length());
		assertEquals(0, repository.getInProgress().length());
	}

	@Test
	public void cancelApplicationDropsThePendingTask() throws Exception {
		connect();
		Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		exec("installApplication", application("1").toString());
		Robolectric.buildIntentService(TasksManagerService.class, shadowOf(mApp).getNextStartedService()).create().handleIntent();
		shadowOf(mApp).clearStartedServices(); // the download has not started yet
		assertEquals(1, new LocalApplicationsRepository(mApp).getInProgress().length());
		assertEquals(OK, status(exec("cancelApplication", application("1").toString())));
		runServices();
		assertEquals(0, new LocalApplicationsRepository(mApp).getInProgress().length());
	}

	@Test
	public void downloadIconFetchesOnceAndCaches() throws Exception {
		connect();
		java.net.URLConnection listing = new java.net.URL(mURL + "/rest/applications").openConnection();
		listing.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes()));
		String icon = new JSONArray(new String(listing.getInputStream().readAllBytes())).getJSONObject(0).getString("icon"); // as the server lists it
		exec("downloadIcon", icon);
		exec("downloadIcon", icon);
		runServices();
		JSONArray icons = new LocalApplicationsRepository(mApp).getAllIcons();
		assertEquals(1, icons.length());
		File file = new File(Uri.parse(icons.getJSONObject(0).getString("file")).getPath());
		assertEquals("icon-bytes", new String(java.nio.file.Files.readAllBytes(file.toPath())));
		assertEquals(1, mApp.getFilesDir().list().length); // the second download was dropped
		exec("downloadIcon", icon);
		Robolectric.buildIntentService(TasksManagerService.class, shadowOf(mApp).getNextStartedService()).create().handleIntent();
		assertNull(shadowOf(mApp).getNextStartedService());
		assertEquals("\"INVALID_URL\"", exec("downloadIcon", "not a url").getMessage());
	}

	@Test
	public void syncAddsInstalledAndUnregistersMissingApplications() throws Exception {
		connect();
		IBMAppManConnection connection = IBMAppManConnection.create(mApp, USER, PASSWORD, mURL);
		connection.getAppRegistrator("com.example.gone", "3").registerApplicationInstallSync();
		shadowOf(mApp.getPackageManager()).installPackage(new PackageInfo() {
			{
				packageName = PKG;
				versionCode = 1;
			}
		});
		JSONArray apps = new JSONArray().put(new JSONObject().put("pkg", PKG).put("version", "1"))
				.put(new JSONObject().put("pkg", "com.example.gone").put("version", "3"));
		assertEquals(OK, status(exec("syncInstalledApplications", apps.toString())));
		runServices();
		assertEquals(PKG, new LocalApplicationsRepository(mApp).getApplications().getJSONObject(0).getString("pkg"));
		assertFalse(mServer.getInstalled(Device.id(mApp)).containsKey("com.example.gone"));
	}

	@Test
	public void pollShowsOrCancelsTheUpdatesNotification() throws Exception {
		connect();
		IBMAppManConnection connection = IBMAppManConnection.create(mApp, USER, PASSWORD, mURL);
		connection.getAppRegistrator(PKG, "1").registerApplicationInstallSync();
		Intent pollIntent = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent saved = shadowOf(alarm.operation).getSavedIntent();
			pollIntent = saved.getComponent().getClassName().equals(WorkerService.class.getName()) ? saved : pollIntent;
		}
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		mApp.startService(pollIntent);
		runServices();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("1 update(s) found.", shadowOf(shown).getContentText().toString());
		connection.getAppRegistrator(PKG, "2").registerApplicationInstallSync();
		mApp.startService(pollIntent);
		runServices();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// a GET whose answer is no JSON array still answers the handler
		int[] code = { 0 };
		NetworkUtilities.attemptGet(mURL + "/rest/applications/" + PKG + "/icon", USER, PASSWORD, new Handler(Looper.getMainLooper()), (pCode, pResult) -> code[0] = pCode);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, code[0]);
	}

	@Test
	public void unknownActionAndMissingArgumentsAreRefused() {
		assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), exec("launchRocket").getStatus());
		assertEquals("\"BAD_ARGUMENTS\"", exec("installApplication").getMessage());
	}
}
