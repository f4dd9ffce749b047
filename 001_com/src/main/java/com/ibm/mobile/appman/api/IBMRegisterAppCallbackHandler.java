package com.ibm.mobile.appman.api;

/**
 * Receives the response of an asynchronous application install registration.
 */
public interface IBMRegisterAppCallbackHandler
{
	void onAppResponse(IBMRegisterAppResponse pResponse);
}
