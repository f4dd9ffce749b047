package com.ibm.mobile.appman.api;

/**
 * The response of the IBM Application Manager server to a device registration.
 */
public interface IBMRegisterDeviceResponse
{
	/** The outcome of the request. */
	public enum Status
	{
		STATUS_OK, STATUS_CONFLICT, STATUS_UNAUTHORIZED, STATUS_NOT_FOUND, STATUS_INTERNAL_SERVER_ERROR, STATUS_EXCEPTION_FAILED
	}

	/**
	 * @return Status The outcome of the request
	 */
	Status getStatus();

	/**
	 * @return String The device ID of the request
	 */
	String getDeviceID();
}
