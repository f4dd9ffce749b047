package com.ibm.mobile.appman.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.ibm.mobile.R;
import com.ibm.mobile.application.network.ConnectionUtilities;
import com.ibm.mobile.appman.api.IBMAppFeedback;
import com.ibm.mobile.appman.api.IBMAppManConnection;
import com.ibm.mobile.appman.api.IBMAppRegistrator;
import com.ibm.mobile.appman.api.IBMRegisterDeviceCallbackHandler;
import com.ibm.mobile.appman.api.IBMRegisterDeviceResponse;
import com.ibm.mobile.register.AsyncRegistrator;
import com.ibm.mobile.register.IAsyncRegistrator;
import com.ibm.mobile.register.IRegistrator;
import com.ibm.mobile.register.RegistrationUtils;
import com.ibm.mobile.register.Registrator;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Class representing a connection with the IBM Application Manager server.
 * 
 */
public class IBMAppManConnectionImpl extends IBMAppManConnection
{
	// Log tag.
	private static final String LOG_TAG = IBMAppManConnectionImpl.class.getName();

	/**
	 * Log an informational message about parameters and return codes.
	 * @param pMethod Short method descriptor
	 * @param pMsg    Message to log.
	 */
	private static void logi(String pMethod, String pMsg)
	{	
		Log.i(LOG_TAG, pMethod + ": " + pMsg);
	}
	
	/**
	 * Log an error.
	 * @param pMethod Short method descriptor
	 * @param pMsg    Message to log.
	 */
	private static void loge(String pMethod, String pMsg)
	{	
		Log.e(LOG_TAG, pMethod + ": " + pMsg);
	}

	/** Context, a Android Context. */
	private Context mContext;
	/** User ID. */
	private String mUserID;
	/** User password. */
	private String mPassword;
	/** IBM Application Manager Server URL. */
	private String mServerURL;
	/** Device ID. */
	private String mDeviceID;
	
	/** Synchronous registrator for registering devices and app installations with the IBM Application Manager Server REST API. */
	private Registrator mRegistratorSync;
	/** Asynchronous registrator for registering devices and app installations with the IBM Application Manager Server REST API. */
	private IAsyncRegistrator mRegistratorAsync;
	
	/**
	 * Create a new IBMAppManConnection instance that connects to an IBM Application Manager Server using the provided parameters.   
	 * Throws if any of the parameters is not valid.
	 * @param pContext        A Android Context
	 * @param pUserID         User ID
	 * @param pPassword       User password
	 * @param pServerURL      IBM Application Manager Server URL
	 * @param pSuggestedDeviceID Suggested device ID. If null, a device ID will be generated. 
	 * @throws MalformedURLException If pServerURL is malformed
	 * @throws IllegalArgumentException If any of the parameters is invalid.
	 */
	public IBMAppManConnectionImpl(Context pContext, String pUserID, String pPassword, String pServerURL, String pSuggestedDeviceID) 
	                      throws MalformedURLException, IllegalArgumentException
	{
		String m = "constructor(5parms)";
		logi(m, "Entry."); 
		// Validation runs before any field is used. A persisted device ID may already have been
		// saved by the time a later check throws.
		parseParms(pContext, pUserID, pPassword, pServerURL, pSuggestedDeviceID);
		logi(m, "Exit.");
	}
	
	/**
	 * Create a new IBMAppManConnection instance that connects to an IBM Application Manager Server using the provided Registration Utils.
	 * The registration parameters must have been set previously by a successful registration. 
	 * @param pContext A Android Context
	 * @throws IllegalArgumentException If the pContext parameter is null.
	 */
	public IBMAppManConnectionImpl(Context pContext) throws MalformedURLException, IllegalArgumentException
	{
		String m = "constructor(1parm)";
		logi(m, "Entry."); 
		// Only the context is checked here. The stored values are copied as they are, so missing
		// ones surface only when a registrator is first requested.
		parseRegistrationUtils(pContext);
		logi(m, "Exit.");
	}

	/**
	 * Synchronously register a device with the IBM Application Manager server.  
	 * Use this method for devices that have already been registered.
	 * @return IBMRegisterDeviceResponse An object containing the response from the IBM Application Manager Server.
	 * @throws JSONException
	 * @throws IOException
	 */
	public IBMRegisterDeviceResponse registerDeviceSync()
			throws JSONException, IOException
	{
		String m = "registerDeviceSync(0parms)";
		logi(m, "Entry.");		
		// Called for its side effect of lazily creating mRegistratorSync. It throws
		// IllegalArgumentException if any connection value is null or empty.
		getRegistratorSync();
		// All four device descriptors are passed as null. This is the only difference from the
		// four-parameter overload.
		return mRegistratorSync.registerDevice(null, null, null, null);
	}

	/**
	 * Asynchronously register the device with the IBM Application Manager server.  
	 * Use this method for devices that have already been registered.
	 * @param pHandler Handler to execute the call being back
	 * @param pCallbackHandler Callback handler to get the the response after the asynchronous call
	 */
	public void registerDeviceAsync(Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler) 
	{
		String m = "registerDeviceAsync(2parms)";
		logi(m, "Entry.");
		// Called for its side effect of lazily creating mRegistratorAsync. It throws
		// IllegalArgumentException if any connection value is null or empty.
		getRegistratorAsync();
		mRegistratorAsync.registerDevice(pHandler, pCallbackHandler);			
	}

	/**
	 * Synchronously register a new device with the IBM Application Manager server.  
	 * Use this method for devices that have not been registered yet.
	 * @param pMaker manufacturer of the device. Can be null.
	 * @param pModel model of the device. Can be null.
	 * @param pOS operating system of the device. Can be null.
	 * @param pNickname device nickname. Can be null.
	 * @return IBMRegisterDeviceResponse An object containing the response from the IBM Application Manager Server.
	 */
	public IBMRegisterDeviceResponse registerDeviceSync(String pMaker, String pModel, String pOS, String pNickname)
			throws JSONException, IOException
	{
		String m = "registerDeviceSync(4parms)";
		logi(m, "Entry.");		
		getRegistratorSync();
		return mRegistratorSync.registerDevice(pMaker, pModel, pOS, pNickname);		
	}

	/**
	 * Asynchronously register a new device with the IBM Application Manager server.  
	 * Use this method for devices that have not been registered yet.
	 * @param pMaker manufacturer of the device. Can be null.
	 * @param pModel model of the device. Can be null.
	 * @param pOS operating system of the device. Can be null.
	 * @param pNickname device nickname. Can be null.
	 * @param pHandler Handler to execute the call being back
	 * @param pCallbackHandler Callback handler to get the the response after the asynchronous call
	 */
	public void registerDeviceAsync(String pMaker, String pModel, String pOS, String pNickname, Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler) 
	{
		String m = "registerDeviceAsync(6parms)";
		logi(m, "Entry.");
		getRegistratorAsync();
		mRegistratorAsync.registerDevice(pMaker, pModel, pOS, pNickname, pHandler, pCallbackHandler);			
	}	
	
	/**
	 * Synchronously unregister the device from the IBM Application Manager Server.
	 * @return IBMRegisterDeviceResponse A new instance of the IBMRegisterDeviceResponse class
	 */
	public IBMRegisterDeviceResponse unregisterDeviceSync() throws IOException
	{
		String m = "unregisterDeviceSync(0parms)";
		logi(m, "Entry.");		
		getRegistratorSync();
		return mRegistratorSync.unregisterDevice();
	}

	/**
	 * Asynchronously unregister the device from the IBM Application Manager Server.
	 * @param pHandler Handler to execute the call being back
	 * @param pCallbackHandler Callback handler to get the the response after the asynchronous call
	 */
	public void unregisterDeviceAsync(Handler pHandler, IBMRegisterDeviceCallbackHandler pCallbackHandler) 
	{
		String m = "unregisterDeviceSync(2parms)";
		logi(m, "Entry.");
		getRegistratorAsync();
		mRegistratorAsync.unregisterDevice(pHandler, pCallbackHandler);			
	}

	/**
	 * Instantiate an IBMAppRegistrator object that can be used to register an application installed on the device with the IBM Application Manager server.
	 * @param pPackage A application package ID
	 * @param pVersion  A application version
	 * @return IBMAppRegistrator A new instance of the IBMAppRegistrator class to be used for application install operations
	 */	
	public IBMAppRegistrator getAppRegistrator(String pPackage, String pVersion)
	{
		String m = "getAppRegistrator(2parms)";
		logi(m, "Instantiating new IBMAppRegistrator for pPackage=" + pPackage + " pVersion=" + pVersion); 
		// The new object keeps a reference to this connection and uses its registrators. All app
		// registrators of one connection therefore share the same sync and async Registrator.
		return new IBMAppRegistratorImpl(this, pPackage, pVersion);
	}

	/**
	 * Instantiate an IBMAppRegistrator object that can be used to register the current application installed on the device with the IBM Application Manager server.
	 * @return IBMAppRegistrator A new instance of the IBMAppRegistrator class to be used for application install operations
	 */	
	public IBMAppRegistrator getAppRegistrator()
	{
		String m = "getAppRegistrator(0parms)";
		String packageName = getPackageName(mContext);
		// The version is the numeric versionCode as text, for example versionCode 12 gives "12",
		// not the versionName.
		String version = getVersion(mContext);
		logi(m, "Instantiating new IBMAppRegistrator for packageName=" + packageName + " version=" + version); 
		return new IBMAppRegistratorImpl(this, packageName, version);
	}

	/**
	 * Instantiate an IBMAppFeedback object that can be used to send application feedback to the IBM Application Manager server.
	 * @param pPackage An application package ID
	 * @param pVersion  An application version
	 * @return IBMAppFeedback A new instance of the IBMAppFeedback class to be used for sending application feedback
	 */	
	public IBMAppFeedback getAppFeedback(String pPackage, String pVersion)
	{
		String m = "getAppFeedback(2parms)";
		logi(m, "Instantiating new IBMAppFeedbackImpl for pPackage=" + pPackage + " pVersion=" + pVersion); 
		// The current credentials and device ID are handed over by value at call time.
		return new IBMAppFeedbackImpl(this, mServerURL, mUserID, mPassword, mDeviceID, pPackage, pVersion);
	}

	/**
	 * Instantiate an IBMAppFeedback object that can be used to send application feedback to the IBM Application Manager server.
	 * @return IBMAppFeedback A new instance of the IBMAppFeedback class to be used for sending application feedback
	 */	
	public IBMAppFeedback getAppFeedback()
	{
		String m = "getAppFeedback(0parms)";
		String packageName = getPackageName(mContext);
		String version = getVersion(mContext);
		logi(m, "Instantiating new IBMAppFeedbackImpl for packageName=" + packageName + " version=" + version); 
		return new IBMAppFeedbackImpl(this, mServerURL, mUserID, mPassword, mDeviceID, packageName, version);
	}

	/**
	 * Return true if the device have been registered with the IBM Application Manager server
	 * @return boolean True if the device is registered
	 */
	public boolean isDeviceRegistered()
	{
		// A new RegistrationUtils is built on each call, so this reads persisted state rather than
		// this object's fields.
		return getRegistrationUtils().isDeviceRegistered();
	}

	/**
	 * Get the current device ID. 
	 * @return String The device ID to use for registering devices.
	 */
	public String getDeviceID()
	{
		return getRegistrationUtils().getDeviceID();
	}

	/**
	 * Get the device ID that was passed on last successful new device registration request. 
	 * @return String The last successfully registered device ID.
	 */
	public String getRegisteredDeviceID()
	{
		// This can differ from getDeviceID(): that one is the current ID, while this is the one
		// sent on the last successful new-device registration.
		return getRegistrationUtils().getRegisteredDeviceID();
	}

	/**
	 * Get the user name for the last successful registration operation. 
	 * @return String A user name.
	 */
	public String getLastSuccessfulUser()
	{
		// Persisted value. It need not equal the user this connection was constructed with.
		return getRegistrationUtils().getUserName();
	}

	/**
	 * Get the password for the last successful registration operation. 
	 * @return String A password.
	 */
	public String getLastSuccessfulPassword()
	{
		return getRegistrationUtils().getUserPassword();
	}

	/**
	 * Get the Server URL last successful registration operation. 
	 * @return String A Server URL.
	 */
	public String getLastSuccessfulServerURL()
	{
		return getRegistrationUtils().getServerURL();
	}

	/**
	 * Ping the server. Use after instantiating this object to check the correctness of the 
	 * various connection parameters and availability of the IBM Application Manager server.
	 * @return boolean true if the server was up and the parameters were all correct
	 */
	public boolean pingServer()
	{
		// Uses this instance's in-memory fields, not the persisted last-successful values.
		return RegistrationUtils.pingServer(mServerURL, mUserID, mPassword);
	}
    
	/**
	 * Get the Registration Utils object.
	 * @return RegistrationUtils The utils instance
	 */
	protected RegistrationUtils getRegistrationUtils()
	{
		return getRegistrationUtils(mContext);
	}

	/**
	 * Get a new Registration Utils instance.
	 * @param pContext Android Context
	 * @return RegistrationUtils The utils instance
	 */
	protected static RegistrationUtils getRegistrationUtils(Context pContext)
	{
		// Always a fresh instance. The static form exists so that the static getDeviceID(Context,
		// String) can use it.
		return new RegistrationUtils(pContext);
	}

	/**
	 * Parse and verify the parameters of the constructor.  
	 * @param pContext        A Android Context
	 * @param pUserID         User ID
	 * @param pPassword       User password
	 * @param pServerURL      IBM Application Manager Server URL
	 * @param pSuggestedDeviceID Suggested device ID. If null, a device ID will be generated. 
	 * @throws MalformedURLException If pServerURL is malformed
	 * @throws IllegalArgumentException If any of the parameters is invalid.
	 */
	private void parseParms(Context pContext, String pUserID, String pPassword, String pServerURL, String pSuggestedDeviceID) 
                    throws MalformedURLException, IllegalArgumentException
    {
		String m = "parseParms";
		// The password is logged only as its String length, so a six-character password logs as "6
		// bytes".
		String parmString = "pContext=" + pContext + " pUserID=" + pUserID + " pPassword=" + (pPassword == null ? "null" : pPassword.length() + " bytes") 
		                    + " pServerURL=" + pServerURL + " pSuggestedDeviceID=" + pSuggestedDeviceID;
		logi(m, "Entry. " + parmString);

		// Null and empty strings are both rejected. pSuggestedDeviceID is not checked here, and
		// null is allowed for it.
		if (pContext == null || pUserID == null || pUserID.length() == 0 || pPassword == null || pPassword.length() == 0 || pServerURL == null || pServerURL.length() == 0)
		{
			// The thrown message is localized when a context is available; the log message stays in English.
			String msgEnglish = "Error. Invalid parameters. " + m + " " + parmString;
			// Without a context the resources cannot be reached, so the English text is thrown.
			String s = (pContext == null ? msgEnglish : pContext.getResources().getString(R.string.invalid_parameters) + " " + parmString);
			loge(m, msgEnglish);
			throw new IllegalArgumentException(s);
		}

		mContext = pContext;
		mUserID      = pUserID;
		mPassword    = pPassword;
		// The URL is cleaned before it is stored, so every later URL built from mServerURL starts
		// from the cleaned form.
		mServerURL   = ConnectionUtilities.cleanURL(pServerURL);				
		// This reads or generates the device ID and saves it to shared preferences. The save
		// happens before the URL checks below, so the ID stays saved even if construction then
		// fails.
		mDeviceID    = getDeviceID(mContext, pSuggestedDeviceID);
		
		// validate server URLs
		ConnectionUtilities.validateURL(mServerURL);
		try
		{
			// The device ID is embedded in this URL. An ID that makes the URL malformed is
			// reported as an invalid device ID, after the server URL alone has already passed
			// validation.
			String registerURL = ConnectionUtilities.getPackageInstalledURL(mServerURL, mDeviceID);
			ConnectionUtilities.validateURL(registerURL);			
		}
		catch (MalformedURLException e)
		{
			// The original MalformedURLException is not attached as the cause.
			throw new IllegalArgumentException(mContext.getResources().getString(R.string.invalid_device_id) + " " + mDeviceID);	
		}
	}

	/**
	 * Parse and verify the parameters of the constructor.  
	 * @param pContext        A Android Context
	 * @throws IllegalArgumentException If the pContext parameter is null.
	 */
	private void parseRegistrationUtils(Context pContext) throws MalformedURLException, IllegalArgumentException
	{
		String m = "parseRegistrationUtils";
		String parmString = "pContext=" + pContext;
		logi(m, "Entry. " + parmString);

		// The persisted values loaded below may be null. Only checkBasicParameters rejects them
		// later.
		if (pContext == null)
		{
			String msgEnglish = "Error. Invalid parameter. " + m + " " + parmString;
			loge(m, msgEnglish);
			throw new IllegalArgumentException(msgEnglish);
		}

		mContext  = pContext;
		RegistrationUtils registrationUtils = new RegistrationUtils(pContext);
		
		mUserID     = registrationUtils.getUserName();
		mPassword   = registrationUtils.getUserPassword();
		mServerURL  = registrationUtils.getServerURL();
		// This uses the last successfully registered device ID, not the current one from
		// getDeviceID(), so it is null if no registration has succeeded.
		mDeviceID   = registrationUtils.getRegisteredDeviceID();
			
		// Only the password length is logged.
		logi(m, "Exit. mUserID=" + mUserID + " mPassword=" + (mPassword == null ? "null" : mPassword.length() + " bytes") 
	              + " mServerURL=" + mServerURL);
	}

	/**
	 * Get the registrator for device registrations. Delayed instantiation.
	 * @return IRegistrator The registrator. 
	 * @throws IllegalArgumentException If any required parameters are null or invalid. 
	 */
	protected IRegistrator getRegistratorSync() throws IllegalArgumentException
	{
		String m = "getRegistratorSync";
		logi(m, "Entry.");

		// Created once and then reused. If the check throws, the field stays null, and the next
		// call checks again.
		if (mRegistratorSync == null)
		{
			logi(m, "Instantiating new sync registrator.");
			checkBasicParameters();
			mRegistratorSync = new Registrator(mContext, mDeviceID, mServerURL, mUserID, mPassword);
		}

		logi(m, "Exit. Returning mRegistratorSync=" + mRegistratorSync);
		return mRegistratorSync;
	}

	/**
	 * Get the async registrator for device registrations. Delayed instantiation.
	 * @return IAsyncRegistrator The registrator. 
	 * @throws IllegalArgumentException If any required parameters are null or invalid. 
	 */
	protected IAsyncRegistrator getRegistratorAsync() throws IllegalArgumentException
	{
		String m = "getRegistratorAsync";
		logi(m, "Entry.");

		// Created once and then reused. If the check throws, the field stays null, and the next
		// call checks again.
		if (mRegistratorAsync == null)
		{
			logi(m, "Instantiating new async registrator.");
			checkBasicParameters();
			mRegistratorAsync = new AsyncRegistrator(mContext, mDeviceID, mServerURL, mUserID, mPassword);
		}

		logi(m, "Exit. Returning mRegistratorAsync=" + mRegistratorAsync);
		return mRegistratorAsync;
	}

	/**
	 * Verify that the basic parameters required to get instantiate a Registrator have been set.
	 * @throws IllegalArgumentException If any of the parameters are invalid
	 */
	private void checkBasicParameters() throws IllegalArgumentException
	{
		String m = "checkBasicParameters";

		// Unlike parseParms this also requires a non-empty device ID, because the one-parameter
		// constructor can load null or empty values from storage.
		if (mContext == null || mDeviceID == null || mDeviceID.length() == 0 || mUserID == null || mUserID.length() == 0 
			|| mPassword == null || mPassword.length() == 0 || mServerURL == null || mServerURL.length() == 0)
		{
			String parmString = "mContext=" + mContext + " mDeviceID=" + mDeviceID + " mUserID=" + mUserID 
                    + " mPassword=" + (mPassword == null ? "null" : mPassword.length() + " bytes") + " mServerURL=" + mServerURL;

			// The thrown message is localized when a context is available; the log message stays in English.
			String msgEnglish = "Error. Invalid parameters. " + parmString;
			String s = (mContext == null ? msgEnglish : mContext.getResources().getString(R.string.invalid_parameters) + " " + parmString);
			loge(m, msgEnglish);
			throw new IllegalArgumentException(s);
		}
		else
		{
			logi(m, "All basic parameters are defined.");
		}
	}

	/**
	 * Save the deviceID parameter is the deviceID is null, and return it, or return the persisted device ID. 
	 * If pDeviceID is not null and is different from a persisted one, throw an exception. 
	 * @param pDeviceID deviceID parameter passed to the constructor
	 * @return String the final device ID to use.
	 * @throws IllegalArgumentException If pDeviceID is not null and is different from a persisted one
	 */
	private synchronized static String getDeviceID(Context pContext, String pDeviceID) throws IllegalArgumentException
	{
		// The method is static synchronized, so the read, compare and save of the persisted ID
		// never interleave between two constructors in this process.
		String m = "getDeviceID";
		logi(m, "Entry. pDeviceID=" + pDeviceID);

		// Check if there is already a deviceID saved
		RegistrationUtils registrationUtils = getRegistrationUtils(pContext);

		String deviceID = registrationUtils.getDeviceID();
		logi(m, "From shared preferences: deviceID=" + deviceID);
		// Outcomes: none stored and none suggested gives a generated ID; none stored with "A"
		// suggested saves "A"; "A" stored with null or "A" suggested keeps "A"; "A" stored with
		// "B" suggested throws.
		if (deviceID == null)
		{
			if (pDeviceID == null)
			{
				// Generate a unique device ID
				deviceID = registrationUtils.generateUniqueDeviceID();
			}
			else
			{
				// Create/resave the same deviceID.
				deviceID = pDeviceID;
			}
		}
		else
		{
			// The comparison is case-sensitive, so "abc" and "ABC" count as different IDs.
			if (pDeviceID != null && !deviceID.equals(pDeviceID))
			{
				loge(m, "Error. Different device ID already exists. Throwing exception. deviceID=" + deviceID + " pDeviceID=" + pDeviceID);       		        			
				String msgNLS = pContext.getResources().getString(R.string.device_id_exists) + "  deviceID=" + deviceID + " pDeviceID=" + pDeviceID;
				throw new IllegalArgumentException(msgNLS);
			}
		}

		// Save deviceID again.
		registrationUtils.setDeviceID(deviceID);
		// The ID is rewritten to storage in every non-throwing case, even when it was unchanged.
		logi(m, "Exit. Saved deviceID to shared preferences. Returning deviceID=" + deviceID);
		return deviceID;
	}

	/**
	 * @return String  Application Package name
	 */
	private String getPackageName(Context pContext)
	{
		return pContext.getPackageName();
	}
	
	/**
	 * @return String  Application version
	 */
	private String getVersion(Context pContext)  throws IllegalArgumentException
	{
		// Returns a string holding versionCode, not versionName.
		String version = null;
		
		try
		{
			PackageManager packageManager = pContext.getPackageManager();
			String packageName = pContext.getPackageName();
			// Flags 0 request only the basic PackageInfo, which is enough for versionCode.
			PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
			version = String.valueOf(pkgInfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// This should really never happen since we always query the current package and never specify flags
			String msgNLS = mContext.getResources().getString(R.string.version_name_not_found);
            throw new IllegalArgumentException(msgNLS);         		
		}

		return version;
	}
		
	protected Context getContext()
	{
		// IBMAppRegistratorImpl uses this to localize its error messages. Both constructors leave
		// it non-null when they return.
		return mContext;
	}
}
