package com.ibm.mobile.register;

import android.os.Handler;

import com.ibm.mobile.appman.api.IBMRegisterAppCallbackHandler;
import com.ibm.mobile.appman.api.IBMRegisterDeviceCallbackHandler;

/**
 * Registers the device and its applications with the App Center server off the calling thread; the response
 * is posted to the Handler given, or to the one the registrator was created with.
 */
public interface IAsyncRegistrator {
	void registerDevice(Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler);

	void registerDevice(String pMaker, String pModel, String pOS, String pNickname, Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler);

	void unregisterDevice(Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler);

	void registerApplicationInstall(String pPackage, String pVersion, Handler pHandler, IBMRegisterAppCallbackHandler pCallbackHandler);

	void unregisterApplicationInstall(String pPackage, Handler pHandler, IBMRegisterAppCallbackHandler pCallbackHandler);

	void registerDevice();

	void unregisterDevice();

	void registerApplicationInstall(String pPackage, String pVersion);

	void unregisterApplicationInstall(String pPackage);
}
