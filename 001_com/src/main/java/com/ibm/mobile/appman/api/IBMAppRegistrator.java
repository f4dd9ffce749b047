package com.ibm.mobile.appman.api;

import android.os.Handler;

import java.io.IOException;

import org.json.JSONException;

/**
 * Registers an application installed on the device with the IBM Application Manager server.
 */
public interface IBMAppRegistrator
{
	IBMRegisterAppResponse registerApplicationInstallSync() throws JSONException, IOException;

	void registerApplicationInstallAsync(Handler pHandler, IBMRegisterAppCallbackHandler pCallbackHandler);

	IBMRegisterAppResponse unregisterApplicationInstallSync() throws IOException;

	void unregisterApplicationInstallAsync(Handler pHandler, IBMRegisterAppCallbackHandler pCallbackHandler);

	boolean isApplicationRegistered();

	String getRegisteredApplicationVersion();
}
