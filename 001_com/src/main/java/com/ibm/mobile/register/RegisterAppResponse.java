package com.ibm.mobile.register;

import com.ibm.mobile.appman.api.IBMRegisterAppResponse;

/**
 * The response of the server to an application install registration.
 */
public class RegisterAppResponse extends RegisterResponse implements IBMRegisterAppResponse {
	private final String mPackage;

	public RegisterAppResponse(Status pStatus, String pDeviceID, String pPackage) {
		super(pStatus, pDeviceID);
		mPackage = pPackage;
	}

	public String getPackage() {
		return mPackage;
	}
}
