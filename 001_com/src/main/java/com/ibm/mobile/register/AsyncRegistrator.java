package com.ibm.mobile.register;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ibm.mobile.appman.api.IBMRegisterAppCallbackHandler;
import com.ibm.mobile.appman.api.IBMRegisterAppResponse;
import com.ibm.mobile.appman.api.IBMRegisterDeviceCallbackHandler;
import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;

/**
 * Runs the calls of a Registrator off the calling thread and posts their response to a Handler.
 * A call that fails with an exception answers STATUS_EXCEPTION_FAILED.
 */
public class AsyncRegistrator implements IAsyncRegistrator {
	private static final String LOG_TAG = AsyncRegistrator.class.getName();

	private final Registrator mRegistrator;
	private final String mDeviceID;
	private final Handler mHandler;
	private final ICallbackHandler mCallbackHandler;

	public AsyncRegistrator(Context pContext, String pDeviceID, String pServerURL, String pUsername, String pPassword) {
		this(pContext, pDeviceID, pServerURL, pUsername, pPassword, null, null);
	}

	/**
	 * @param pHandler the Handler the responses of the calls without one are posted to
	 * @param pCallbackHandler the callback of the calls without one
	 */
	public AsyncRegistrator(Context pContext, String pDeviceID, String pServerURL, String pUsername, String pPassword,
			Handler pHandler, ICallbackHandler pCallbackHandler) {
		mRegistrator = new Registrator(pContext, pDeviceID, pServerURL, pUsername, pPassword);
		mDeviceID = pDeviceID;
		mHandler = pHandler;
		mCallbackHandler = pCallbackHandler;
	}

	/** A call of the registrator, answering a device response. */
	private interface DeviceCall {
		IBMRegisterDeviceResponse call() throws Exception;
	}

	/** A call of the registrator, answering an application response. */
	private interface AppCall {
		IBMRegisterAppResponse call() throws Exception;
	}

	private void run(final DeviceCall pCall, final Handler pHandler, final IBMRegisterDeviceCallbackHandler pCallbackHandler) {
		new Thread(new Runnable() {
			public void run() {
				IBMRegisterDeviceResponse response;
				try {
					response = pCall.call();
				} catch (Exception e) {
					Log.d(LOG_TAG, "Device registration failed: " + e.getMessage());
					response = new RegisterResponse(IBMRegisterDeviceResponse.Status.STATUS_EXCEPTION_FAILED, mDeviceID);
				}
				final IBMRegisterDeviceResponse result = response;
				if (pHandler != null && pCallbackHandler != null) {
					pHandler.post(new Runnable() {
						public void run() {
							pCallbackHandler.onDeviceResponse(result);
						}
					});
				}
			}
		}).start();
	}

	private void run(final String pPackage, final AppCall pCall, final Handler pHandler, final IBMRegisterAppCallbackHandler pCallbackHandler) {
		new Thread(new Runnable() {
			public void run() {
				IBMRegisterAppResponse response;
				try {
					response = pCall.call();
				} catch (Exception e) {
					Log.d(LOG_TAG, "Application registration failed: " + e.getMessage());
					response = new RegisterAppResponse(IBMRegisterDeviceResponse.Status.STATUS_EXCEPTION_FAILED, mDeviceID, pPackage);
				}
				final IBMRegisterAppResponse result = response;
				if (pHandler != null && pCallbackHandler != null) {
					pHandler.post(new Runnable() {
						public void run() {
							pCallbackHandler.onAppResponse(result);
						}
					});
				}
			}
		}).start();
	}

	public void registerDevice(Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler) {
		registerDevice(null, null, null, null, pHandler, pCallbackHandler);
	}

	public void registerDevice(final String pMaker, final String pModel, final String pOS, final String pNickname, Handler pHandler,
			IBMRegisterDeviceCallbackHandler pCallbackHandler) {
		run(new DeviceCall() {
			public IBMRegisterDeviceResponse call() throws Exception {
				return mRegistrator.registerDevice(pMaker, pModel, pOS, pNickname);
			}
		}, pHandler, pCallbackHandler);
	}

	public void unregisterDevice(Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler) {
		run(new DeviceCall() {
			public IBMRegisterDeviceResponse call() throws Exception {
				return mRegistrator.unregisterDevice();
			}
		}, pHandler, pCallbackHandler);
	}

	public void registerApplicationInstall(final String pPackage, final String pVersion, Handler pHandler, IBMRegisterAppCallbackHandler pCallbackHandler) {
		run(pPackage, new AppCall() {
			public IBMRegisterAppResponse call() throws Exception {
				return mRegistrator.registerApplicationInstall(pPackage, pVersion);
			}
		}, pHandler, pCallbackHandler);
	}

	public void unregisterApplicationInstall(final String pPackage, Handler pHandler, IBMRegisterAppCallbackHandler pCallbackHandler) {
		run(pPackage, new AppCall() {
			public IBMRegisterAppResponse call() throws Exception {
				return mRegistrator.unregisterApplicationInstall(pPackage);
			}
		}, pHandler, pCallbackHandler);
	}

	public void registerDevice() {
		registerDevice(mHandler, mCallbackHandler);
	}

	public void unregisterDevice() {
		unregisterDevice(mHandler, mCallbackHandler);
	}

	public void registerApplicationInstall(String pPackage, String pVersion) {
		registerApplicationInstall(pPackage, pVersion, mHandler, mCallbackHandler);
	}

	public void unregisterApplicationInstall(String pPackage) {
		unregisterApplicationInstall(pPackage, mHandler, mCallbackHandler);
	}
}
