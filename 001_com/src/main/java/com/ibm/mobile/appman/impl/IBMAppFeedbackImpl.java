package com.ibm.mobile.appman.impl;

import com.ibm.mobile.application.network.ConnectionUtilities;
import com.ibm.mobile.application.network.NetworkUtilities;
import com.ibm.mobile.appman.api.IBMAppFeedback;
import com.ibm.mobile.appman.api.IBMRegisterAppResponse;
import com.ibm.mobile.register.RegisterAppResponse;
import com.ibm.mobile.register.RegisterResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the feedback on an application installed on the device to the IBM Application Manager server.
 */
public class IBMAppFeedbackImpl implements IBMAppFeedback
{
	private final IBMAppManConnectionImpl mAppManConnection;
	private final String mServerURL;
	private final String mUserID;
	private final String mPassword;
	private final String mDeviceID;
	private final String mPackage;
	private final String mVersion;

	public IBMAppFeedbackImpl(IBMAppManConnectionImpl pAppManConnection, String pServerURL, String pUserID, String pPassword,
			String pDeviceID, String pPackage, String pVersion)
	{
		mAppManConnection = pAppManConnection;
		mServerURL = pServerURL;
		mUserID = pUserID;
		mPassword = pPassword;
		mDeviceID = pDeviceID;
		mPackage = pPackage;
		mVersion = pVersion;
	}

	public IBMRegisterAppResponse sendFeedbackSync(int pStars, String pComment) throws JSONException, IOException
	{
		JSONObject params = new JSONObject();
		params.put("pkg", mPackage);
		params.put("version", mVersion);
		params.put("stars", pStars);
		params.put("comment", pComment);
		String url = ConnectionUtilities.getPackageRemovedURL(mPackage, mServerURL, mDeviceID) + "/feedback";
		int responseCode = NetworkUtilities.postData(url, params, mPackage, null, mUserID, mPassword, null, null);
		return new RegisterAppResponse(RegisterResponse.getStatusFromResponseCode(responseCode), mDeviceID, mPackage);
	}
}
