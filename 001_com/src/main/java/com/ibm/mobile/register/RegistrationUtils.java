package com.ibm.mobile.register;

import android.content.Context;
import android.content.SharedPreferences;

import com.ibm.mobile.application.network.ConnectionUtilities;
import com.ibm.mobile.application.network.NetworkUtilities;

import org.apache.http.HttpStatus;

import java.util.UUID;

/**
 * The registration state kept in the application's preferences: the device id, the registered device
 * and applications, and the server and credentials of the last successful registration.
 */
public class RegistrationUtils {
	private static final String PREFERENCES = "com.ibm.mobile.register";
	private static final String DEVICE_ID = "deviceID";
	private static final String REGISTERED_DEVICE_ID = "registeredDeviceID";
	private static final String SERVER_URL = "serverURL";
	private static final String USER_NAME = "userName";
	private static final String USER_PASSWORD = "userPassword";
	private static final String APPLICATION = "application.";

	private final SharedPreferences mPreferences;

	public RegistrationUtils(Context pContext) {
		mPreferences = pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * @return the device id, null if none is kept yet
	 */
	public String getDeviceID() {
		return mPreferences.getString(DEVICE_ID, null);
	}

	public void setDeviceID(String pDeviceID) {
		mPreferences.edit().putString(DEVICE_ID, pDeviceID).commit();
	}

	/**
	 * @return a new device id, unique to this device
	 */
	public String generateUniqueDeviceID() {
		return UUID.randomUUID().toString();
	}

	public boolean isDeviceRegistered() {
		return getRegisteredDeviceID() != null;
	}

	/**
	 * @return the id the device was last registered with, null if it is not registered
	 */
	public String getRegisteredDeviceID() {
		return mPreferences.getString(REGISTERED_DEVICE_ID, null);
	}

	public String getServerURL() {
		return mPreferences.getString(SERVER_URL, null);
	}

	public String getUserName() {
		return mPreferences.getString(USER_NAME, null);
	}

	public String getUserPassword() {
		return mPreferences.getString(USER_PASSWORD, null);
	}

	/**
	 * The server registered the device: keep it with the server and credentials that did it.
	 */
	public void markDeviceRegisterred(String pServerURL, String pUserName, String pPassword, String pDeviceID) {
		mPreferences.edit().putString(REGISTERED_DEVICE_ID, pDeviceID).putString(SERVER_URL, pServerURL)
				.putString(USER_NAME, pUserName).putString(USER_PASSWORD, pPassword).commit();
	}

	/**
	 * The device is no longer registered: forget it and the credentials.
	 */
	public void unmarkDeviceRegisterred() {
		mPreferences.edit().remove(REGISTERED_DEVICE_ID).remove(SERVER_URL).remove(USER_NAME).remove(USER_PASSWORD).commit();
	}

	/**
	 * The server registered the install of the application pPackage at version pVersion.
	 */
	public void markApplicationRegisterred(String pServerURL, String pUserName, String pPassword, String pPackage, String pVersion) {
		mPreferences.edit().putString(APPLICATION + pPackage, pVersion).putString(SERVER_URL, pServerURL)
				.putString(USER_NAME, pUserName).putString(USER_PASSWORD, pPassword).commit();
	}

	public void unmarkApplicationRegisterred(String pPackage) {
		mPreferences.edit().remove(APPLICATION + pPackage).commit();
	}

	public boolean isApplicationRegistered(String pPackage, String pVersion) {
		return pVersion != null && pVersion.equals(getRegisteredApplicationVersion(pPackage));
	}

	/**
	 * @return the registered version of pPackage, null if it is not registered
	 */
	public String getRegisteredApplicationVersion(String pPackage) {
		return mPreferences.getString(APPLICATION + pPackage, null);
	}

	/**
	 * @return true if the server answers and accepts the credentials
	 */
	public static boolean pingServer(String pServerURL, String pUserName, String pPassword) {
		String url = ConnectionUtilities.getDeviceRegisterURL(ConnectionUtilities.cleanURL(pServerURL));
		return NetworkUtilities.authenticate(url, pUserName, pPassword) == HttpStatus.SC_OK;
	}
}
