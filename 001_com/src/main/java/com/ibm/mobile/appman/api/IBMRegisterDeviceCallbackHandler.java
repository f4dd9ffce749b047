package com.ibm.mobile.appman.api;

/**
 * Receives the response of an asynchronous device registration.
 */
public interface IBMRegisterDeviceCallbackHandler
{
	void onDeviceResponse(IBMRegisterDeviceResponse pResponse);
}
