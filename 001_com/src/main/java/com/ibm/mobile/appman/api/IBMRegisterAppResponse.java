package com.ibm.mobile.appman.api;

/**
 * The response of the IBM Application Manager server to an application install registration.
 */
public interface IBMRegisterAppResponse extends IBMRegisterDeviceResponse
{
	/**
	 * @return String The application package of the request
	 */
	String getPackage();
}
