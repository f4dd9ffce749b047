package com.ibm.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ibm.mobile.installer.plugin.InstallerPlugin;

import java.util.List;

import org.apache.cordova.DroidGap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
	private static final String REQUEST_FEEDBACK = "com.ibm.mobile.installer.intent.RequestFeedback";

	private final ActivityController<AppCenter> mController = Robolectric.buildActivity(AppCenter.class).setup();
	private final AppCenter mActivity = mController.get();
	private final Application mApplication = RuntimeEnvironment.getApplication();

	@Test
	public void startLoadsTheMainPageAndTheInstallerPlugin() throws Exception {
		WebView page = (WebView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());
		mActivity.getAssets().open("www/index.html").close();

		assertTrue(mActivity.getPlugin("InstallerPlugin") instanceof InstallerPlugin);
		boolean registered = false;
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(mApplication).getRegisteredReceivers()) {
			registered |= wrapper.getIntentFilter().hasAction(REQUEST_FEEDBACK);
		}
		assertTrue(registered);

		// the page's call reaches the plug-in and its answer comes back to the page
		((DroidGap) shadowOf(page).getJavascriptInterface("cordovaBridge")).exec("InstallerPlugin", "unknown", "[]", "InstallerPlugin0");
		assertEquals("cordova.callbackFromNative(\"InstallerPlugin0\",false,7,\"INVALID_ACTION\",false);",
				shadowOf(page).getLastEvaluatedJavascript());
	}

	@Test
	public void feedbackRequestIsBroadcastAgain() {
		mController.newIntent(new Intent("com.ibm.appcenter.intent.FeedbackRequest")
				.putExtra("pkg", "com.example.app").putExtra("version", 3).putExtra("stars", 4));
		List<Intent> sent = shadowOf(mApplication).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent request = sent.get(0);
		assertEquals(REQUEST_FEEDBACK, request.getAction());
		assertEquals("com.example.app", request.getStringExtra("pkg"));
		assertEquals("3", request.getStringExtra("version"));
		assertEquals("4", request.getStringExtra("stars"));
		assertEquals("", request.getStringExtra("comment"));

		mController.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("pkg", "com.example.app"));
		assertEquals(1, shadowOf(mApplication).getBroadcastIntents().size());
	}
}
