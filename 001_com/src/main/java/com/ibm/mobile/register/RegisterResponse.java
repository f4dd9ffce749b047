package com.ibm.mobile.register;

import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;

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
		case 200:
		case 201:
		case 204:
			return Status.STATUS_OK;
		case 401:
			return Status.STATUS_UNAUTHORIZED;
		case 404:
			return Status.STATUS_NOT_FOUND;
		case 409:
			return Status.STATUS_CONFLICT;
		case 500:
			return Status.STATUS_INTERNAL_SERVER_ERROR;
		default:
			return Status.STATUS_EXCEPTION_FAILED;
		}
	}
}
