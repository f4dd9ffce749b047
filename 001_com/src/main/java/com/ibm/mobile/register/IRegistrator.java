package com.ibm.mobile.register;

import java.io.IOException;

import org.json.JSONException;

/**
 * Registers the device and its applications with the App Center server, in the calling thread.
 */
public interface IRegistrator {
	RegisterAppResponse registerApplicationInstall(String pPackage, String pVersion) throws JSONException, IOException;

	RegisterResponse registerDevice() throws JSONException, IOException;

	RegisterResponse registerDevice(String pMaker, String pModel, String pOS, String pNickname) throws JSONException, IOException;

	RegisterAppResponse unregisterApplicationInstall(String pPackage) throws IOException;

	RegisterResponse unregisterDevice() throws IOException;
}
