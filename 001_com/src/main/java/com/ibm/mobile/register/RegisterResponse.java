package com.ibm.mobile.register;

import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;

import org.apache.http.HttpStatus;

/**
 * The response of the server to a device registration.
 */
public class RegisterResponse implements IBMRegisterDeviceResponse {
	private final Status mStatus;
	private final String mDeviceID;

	public RegisterResponse(Status pStatus, String pDeviceID) {
		mStatus = pStatus;
		mDeviceID = pDeviceID;
	}

	public Status getStatus() {
		return mStatus;
	}

	public String getDeviceID() {
		return mDeviceID;
	}

	/**
	 * @return the status of an HTTP response code; any code not listed is STATUS_EXCEPTION_FAILED
	 */
	public static Status getStatusFromResponseCode(int pResponseCode) {
		switch (pResponseCode) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_CREATED:
		case HttpStatus.SC_NO_CONTENT:
			return Status.STATUS_OK;
		case HttpStatus.SC_UNAUTHORIZED:
			return Status.STATUS_UNAUTHORIZED;
		case HttpStatus.SC_NOT_FOUND:
			return Status.STATUS_NOT_FOUND;
		case HttpStatus.SC_CONFLICT:
			return Status.STATUS_CONFLICT;
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			return Status.STATUS_INTERNAL_SERVER_ERROR;
		default:
			return Status.STATUS_EXCEPTION_FAILED;
		}
	}
}
