package com.ibm.mobile.register;

import static com.ibm.mobile.appman.api.IBMRegisterDeviceResponse.Status.STATUS_CONFLICT;
import static com.ibm.mobile.appman.api.IBMRegisterDeviceResponse.Status.STATUS_EXCEPTION_FAILED;
import static com.ibm.mobile.appman.api.IBMRegisterDeviceResponse.Status.STATUS_NOT_FOUND;
import static com.ibm.mobile.appman.api.IBMRegisterDeviceResponse.Status.STATUS_OK;
import static com.ibm.mobile.appman.api.IBMRegisterDeviceResponse.Status.STATUS_UNAUTHORIZED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ibm.mobile.appman.api.IBMAppManConnection;
import com.ibm.mobile.appman.api.IBMAppRegistrator;
import com.ibm.mobile.appman.api.IBMRegisterAppResponse;
import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.appcenter.AppCenterServer;

/**
 * The registration API against the server stand-in, sync and async.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private AppCenterServer mServer;
	private String mURL;
	private Context mContext;
	private final List<IBMRegisterDeviceResponse> mResponses = new ArrayList<IBMRegisterDeviceResponse>();
	private final ICallbackHandler mRecorder = new ICallbackHandler() {
		public void onDeviceResponse(IBMRegisterDeviceResponse pResponse) {
			mResponses.add(pResponse);
		}

		public void onAppResponse(IBMRegisterAppResponse pResponse) {
			mResponses.add(pResponse);
		}
	};

	@Before
	public void setUp() throws Exception {
		mServer = new AppCenterServer("demo", "s3cret?");
		mURL = mServer.start("127.0.0.1", 0);
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** @return the status of the next response posted to the main thread */
	private IBMRegisterDeviceResponse.Status next() throws InterruptedException {
		int count = mResponses.size();
		for (int i = 0; i < 500 && mResponses.size() == count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return mResponses.get(count).getStatus();
	}

	@Test
	public void connectionRegistersTheDeviceAndAnApplication() throws Exception {
		IBMAppManConnection connection = IBMAppManConnection.create(mContext, "demo", "s3cret?", mURL + "/");
		assertEquals(STATUS_OK, connection.registerDeviceSync().getStatus());
		assertEquals(STATUS_CONFLICT, connection.registerDeviceSync().getStatus());
		assertTrue(connection.isDeviceRegistered() && connection.pingServer());
		IBMAppRegistrator registrator = connection.getAppRegistrator("com.example.notes", "4");
		assertEquals(STATUS_OK, registrator.registerApplicationInstallSync().getStatus());
		assertEquals("4", mServer.getInstalled(connection.getDeviceID()).get("com.example.notes"));
		assertEquals(STATUS_OK, connection.getAppRegistrator("com.example.maps", "2 \u03b2").registerApplicationInstallSync().getStatus());
		assertEquals("2 \u03b2", mServer.getInstalled(connection.getDeviceID()).get("com.example.maps"));
		assertTrue(registrator.isApplicationRegistered());
		assertEquals(STATUS_OK, registrator.unregisterApplicationInstallSync().getStatus());
		assertEquals(STATUS_NOT_FOUND, registrator.unregisterApplicationInstallSync().getStatus());
		assertFalse(registrator.isApplicationRegistered());
		assertEquals(STATUS_OK, connection.unregisterDeviceSync().getStatus());
		assertEquals(STATUS_NOT_FOUND, connection.unregisterDeviceSync().getStatus());
		assertFalse(connection.isDeviceRegistered());
		assertTrue(mServer.getDevices().isEmpty());
	}

	@Test
	public void factoryRegistratorsRegisterAsync() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper());
		IAsyncRegistrator registrator = RegistratorFactory.getAsyncRegistratorForDevice(mContext, mURL, "demo", "s3cret?", handler, mRecorder);
		registrator.registerApplicationInstall("com.example.notes", "1"); // registers the device first
		assertEquals(STATUS_OK, next());
		assertEquals("com.example.notes", ((IBMRegisterAppResponse) mResponses.get(0)).getPackage());
		assertEquals(1, mServer.getInstalled(mResponses.get(0).getDeviceID()).size());
		registrator.unregisterApplicationInstall("com.example.notes");
		assertEquals(STATUS_OK, next());
		registrator.unregisterDevice();
		assertEquals(STATUS_OK, next());
		assertTrue(mServer.getDevices().isEmpty());
		RegistratorFactory.getAsyncRegistratorForDevice(mContext, mURL, "demo", "wrong", handler, mRecorder).registerDevice();
		assertEquals(STATUS_UNAUTHORIZED, next());
		mServer.stop();
		registrator.registerDevice();
		assertEquals(STATUS_EXCEPTION_FAILED, next());
		mServer.start("127.0.0.1", 0);
	}

	@Test
	public void aSecondDeviceIdIsRefused() throws Exception {
		try {
			RegistratorFactory.getRegistratorForDevice(mContext, mURL, "demo", "s3cret?", "device 1");
			fail();
		} catch (IllegalArgumentException expected) {
			// an id that makes no URL is not kept
		}
		RegistratorFactory.getRegistratorForDevice(mContext, mURL, "demo", "s3cret?", "device-1").registerDevice();
		assertEquals(Arrays.asList("device-1"), mServer.getDevices());
		try {
			RegistratorFactory.getRegistratorForDevice(mContext, mURL, "demo", "s3cret?", "device-2");
			fail();
		} catch (IllegalArgumentException expected) {
			// the device keeps the id it has
		}
	}
}
