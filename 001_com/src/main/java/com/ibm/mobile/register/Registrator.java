/*
 * Registers and unregisters this device and its installed packages with a server, sending JSON or
 * DELETE requests through NetworkUtilities with the stored credentials. Each HTTP response code is
 * mapped to a status with RegisterResponse.getStatusFromResponseCode. Outcomes the server accepts
 * are recorded locally through a RegistrationUtils helper. The server URL, credentials and device
 * ID are fixed at construction and shared by every call. registerApplicationInstall depends on
 * device registration: if the helper reports the device as unregistered, it registers the device
 * first. All calls run on the calling thread and may throw IOException from the network layer.
 */
package com.ibm.mobile.register;

import android.content.Context;
import android.util.Log;

import com.ibm.mobile.application.network.ConnectionUtilities;
import com.ibm.mobile.application.network.NetworkUtilities;
import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Registrator implements IRegistrator{

	/**
	 * Keys of the JSON body sent when a package install is registered; the to_update value is
	 * always "Y".
	 */
	public static String KEY_PKG = "pkg";
	public static String KEY_VERSION = "version";
	public static String KEY_TOUPDATE = "to_update";
	private static final String LOG_TAG = Registrator.class.getName();
	private String mServerURL;
	private String mUsername;
	private String mPassword;
	private String mDeviceID;
	private Context mContext;
	private RegistrationUtils mUtils;
	
	protected Context getContext(){
		return mContext;
	}
	protected String getServerURL(){
		return mServerURL;
	}
	protected String getUsername(){
		return mUsername;
	}
	protected String getPassword(){
		return mPassword;
	}
	protected String getDeviceID(){
		return mDeviceID;
	}
	/**
	 * Takes its arguments as given with no checks; the factory methods clean and validate the URL
	 * and resolve the device ID before calling it.
	 */
	public Registrator(Context pContext,String pDeviceID, String pServerURL, String pUsername,
			String pPassword) {
		mUtils = RegistratorFactory.getRegistrationUtils(pContext);
		mContext = pContext;
		mDeviceID = pDeviceID;
		mServerURL = pServerURL;
		mUsername = pUsername;
		mPassword = pPassword;
	}
	
	@Override
	public RegisterAppResponse registerApplicationInstall(String pPackage, String pVersion) throws JSONException,IOException{
		Log.d(LOG_TAG,"registerApplicationInstaller for package " + pPackage + " and version " + pVersion);
		RegisterResponse registerDeviceResponse=null;
		int responseCode;
		// Device registration uses default device details. Both OK and CONFLICT let the package
		// request go ahead. Any other status is returned as the package response, and no package
		// request is sent.
		if(!mUtils.isDeviceRegistered()){
			registerDeviceResponse = registerDevice();
			if(registerDeviceResponse.getStatus().equals(IBMRegisterDeviceResponse.Status.STATUS_OK))
			{
				//no op
			}
			else if(registerDeviceResponse.getStatus().equals(IBMRegisterDeviceResponse.Status.STATUS_CONFLICT)){
				//device is already registered, continue.
			}
			else{
				//failed to register device, return:
				return new RegisterAppResponse(registerDeviceResponse.getStatus(),mDeviceID,pPackage);
			}
		}
		JSONObject params = new JSONObject();
		try {
			params.put(KEY_PKG, pPackage);
			params.put(KEY_VERSION, pVersion);
			params.put(KEY_TOUPDATE, "Y");
			
		} catch (JSONException e) {
			Log.d(LOG_TAG,"Failed to create JSON object for package " + pPackage);
			throw e;
		}
		// The package name is passed to postData alongside the JSON body. The integer response
		// code is then turned into a status.
		String url = ConnectionUtilities.getPackageInstalledURL(mServerURL, mDeviceID);
		responseCode = NetworkUtilities.postData(url, params, pPackage, null, mUsername, mPassword, null, null);
		RegisterAppResponse registerRes = new RegisterAppResponse(RegisterResponse.getStatusFromResponseCode(responseCode),mDeviceID,pPackage); 
		// Only OK records the package locally, together with server URL, credentials and version.
		// Any other status leaves local state untouched.
		if(registerRes.getStatus().equals(IBMRegisterDeviceResponse.Status.STATUS_OK))
		{
			mUtils.markApplicationRegisterred(mServerURL, mUsername, mPassword,
					pPackage, pVersion);
		}
		return registerRes;
	}
	
	@Override
	public RegisterResponse registerDevice() throws JSONException, IOException {
		// Passing all nulls makes the four-argument overload fill every field from the running
		// device.
		return registerDevice(null,null,null,null);
	}
	@Override
	public RegisterResponse registerDevice(String pMaker, String pModel, String pOS, String pNickname) throws JSONException, IOException {
		// Each null argument is replaced by a default. For example, username "user1" on model
		// "Pixel 7" gives the nickname "user1's Pixel 7", and os_description becomes "Android"
		// plus the release, such as "Android 13".
		int responseCode = 0;
		if (pOS==null)
			pOS = "Android";
		if (pMaker==null)
			pMaker = android.os.Build.MANUFACTURER;
		if(pModel==null)
			pModel = android.os.Build.MODEL;
		if (pNickname==null)
			pNickname = mUsername + "'s " + android.os.Build.MODEL;
		JSONObject params = new JSONObject();
		try {
			params.put("device_id", mDeviceID);
			params.put("os", pOS);
			params.put("maker", pMaker);
			params.put("model", pModel);
			params.put("nickname", pNickname);
			params.put("os_description", pOS + " " + android.os.Build.VERSION.RELEASE);
			
		} catch (JSONException e) {
			Log.d(LOG_TAG,e.getMessage() + " Failed to create JSON object for device " + mDeviceID);
			throw e;
		}
		String url = ConnectionUtilities.getDeviceRegisterURL(mServerURL);
		responseCode = NetworkUtilities.postData(url, params, null, null, mUsername, mPassword, null, null);
		RegisterResponse response = new RegisterResponse(RegisterResponse.getStatusFromResponseCode(responseCode),mDeviceID);
		// CONFLICT is treated like OK: the server already knows the device, so it is marked
		// registered locally as well.
		if(response.getStatus().equals(IBMRegisterDeviceResponse.Status.STATUS_OK) || response.getStatus().equals(IBMRegisterDeviceResponse.Status.STATUS_CONFLICT))
		{
			
			mUtils.markDeviceRegisterred(mServerURL, mUsername, mPassword,mDeviceID);
		}
		return response;
	}
	@Override
	public RegisterAppResponse unregisterApplicationInstall(String pPackage) throws IOException {
		
	// The URL alone identifies the package, device and server; no body is sent.
	String url = ConnectionUtilities.getPackageRemovedURL(pPackage,mServerURL,mDeviceID);
	int responseCode = NetworkUtilities.deleteData(url, pPackage, null, mUsername, mPassword, null, null);
		RegisterAppResponse responseRet = new RegisterAppResponse(RegisterResponse.getStatusFromResponseCode(responseCode),mDeviceID, pPackage);
		if(responseRet.getStatus().equals(IBMRegisterDeviceResponse.Status.STATUS_OK) || responseRet.getStatus().equals(IBMRegisterDeviceResponse.Status.STATUS_NOT_FOUND))
		{
		//Marking is called in case of 404 not found to mark the application as uninstalled....
			mUtils.unmarkApplicationRegisterred(pPackage);
		}
		return responseRet;
	}
	@Override
	public RegisterResponse unregisterDevice() throws IOException {
		String url = ConnectionUtilities.getDeviceUnregisterURL(mServerURL,mDeviceID);
		int responseCode = NetworkUtilities.deleteData(url, mDeviceID, null, mUsername, mPassword, null, null);
		RegisterResponse response = new RegisterResponse(RegisterResponse.getStatusFromResponseCode(responseCode),mDeviceID);
		// Only OK clears the local device mark. A NOT_FOUND status leaves it set, unlike package
		// unregistration, which also clears on NOT_FOUND.
		if(response.getStatus().equals(IBMRegisterDeviceResponse.Status.STATUS_OK)){
			mUtils.unmarkDeviceRegisterred();
		}
		return response;
	}
	
}
