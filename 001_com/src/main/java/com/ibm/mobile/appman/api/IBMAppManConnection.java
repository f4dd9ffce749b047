package com.ibm.mobile.appman.api;

import android.content.Context;
import android.os.Handler;

import com.ibm.mobile.appman.impl.IBMAppManConnectionImpl;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * A connection with the IBM Application Manager server: registers the device, and gives the registrators
 * and feedback senders of its applications.
 */
public abstract class IBMAppManConnection
{
	/**
	 * Create a connection for the device ID kept on the device (generated on first use).
	 * @throws MalformedURLException If pServerURL is malformed
	 * @throws IllegalArgumentException If any of the parameters is invalid.
	 */
	public static IBMAppManConnection create(Context pContext, String pUserID, String pPassword, String pServerURL)
			throws MalformedURLException, IllegalArgumentException
	{
		return new IBMAppManConnectionImpl(pContext, pUserID, pPassword, pServerURL, null);
	}

	/**
	 * Create a connection for the device ID pDeviceID, which must be the one kept on the device if there is one.
	 * @throws MalformedURLException If pServerURL is malformed
	 * @throws IllegalArgumentException If any of the parameters is invalid.
	 */
	public static IBMAppManConnection createWithDeviceID(Context pContext, String pUserID, String pPassword, String pServerURL, String pDeviceID)
			throws MalformedURLException, IllegalArgumentException
	{
		return new IBMAppManConnectionImpl(pContext, pUserID, pPassword, pServerURL, pDeviceID);
	}

	/**
	 * Create a connection with the server and credentials of the last successful registration.
	 */
	public static IBMAppManConnection create(Context pContext) throws MalformedURLException, IllegalArgumentException
	{
		return new IBMAppManConnectionImpl(pContext);
	}

	public abstract IBMRegisterDeviceResponse registerDeviceSync() throws JSONException, IOException;

	public abstract void registerDeviceAsync(Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler);

	public abstract IBMRegisterDeviceResponse registerDeviceSync(String pMaker, String pModel, String pOS, String pNickname)
			throws JSONException, IOException;

	public abstract void registerDeviceAsync(String pMaker, String pModel, String pOS, String pNickname, Handler pHandler,
			IBMRegisterDeviceCallbackHandler pCallbackHandler);

	public abstract IBMRegisterDeviceResponse unregisterDeviceSync() throws IOException;

	public abstract void unregisterDeviceAsync(Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler);

	public abstract IBMAppRegistrator getAppRegistrator(String pPackage, String pVersion);

	public abstract IBMAppRegistrator getAppRegistrator();

	public abstract IBMAppFeedback getAppFeedback(String pPackage, String pVersion);

	public abstract IBMAppFeedback getAppFeedback();

	public abstract boolean isDeviceRegistered();

	public abstract String getDeviceID();

	public abstract String getRegisteredDeviceID();

	public abstract String getLastSuccessfulUser();

	public abstract String getLastSuccessfulPassword();

	public abstract String getLastSuccessfulServerURL();

	public abstract boolean pingServer();
}
