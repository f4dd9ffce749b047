package com.ibm.mobile.appman.impl;

import android.os.Handler;
import android.util.Log;

import com.ibm.mobile.R;
import com.ibm.mobile.appman.api.IBMAppRegistrator;
import com.ibm.mobile.appman.api.IBMRegisterAppCallbackHandler;
import com.ibm.mobile.appman.api.IBMRegisterAppResponse;

import java.io.IOException;

import org.json.JSONException;

/**
 * Class to register an application with the IBM Application Manager server.
 */
public class IBMAppRegistratorImpl implements IBMAppRegistrator
{
	// Log tag.
	private static final String LOG_TAG = IBMAppRegistratorImpl.class.getName();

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

	/** IBM Application Manager connection instance */
	private IBMAppManConnectionImpl mAppManConnection;
	/** Package ID. */
	private String mPackage;
	/** App version. */
	private String mVersion;
		
	/**
	 * Create a new IBMAppRegistrator instance used to register the application using the IBM Application Manager server.
	 * @param pAppManConnection IBM Application Manager connection instance
	 * @param pPackage          Package ID
	 * @param pVersion          Application version
	 * @throws IllegalArgumentException If any parameter is null or missing. 
	 */
	public IBMAppRegistratorImpl(IBMAppManConnectionImpl pAppManConnection, String pPackage, String pVersion) throws IllegalArgumentException
	{
		String m = "constructor(3parms)";
		String parmString = "pAppManConnection=" + pAppManConnection + " pPackage=" + pPackage + " pVersion=" + pVersion;
		logi(m, "Entry. " + parmString); 
		
		// Both package and version must be non-null and non-empty. A connection whose own values
		// are missing is still accepted here and fails later, on first registration.
		if (pAppManConnection == null || pPackage == null || pPackage.length() == 0 || pVersion == null || pVersion.length() == 0)
		{
			// The thrown message is localized when a connection is available; the log message stays in English.
			String msgEnglish = "Error. Invalid parameters. " + m + " " + parmString;
			// The connection's context is always set once its constructor has returned, so the
			// resource lookup can run.
			String s = (pAppManConnection == null ? msgEnglish : pAppManConnection.getContext().getResources().getString(R.string.invalid_parameters) + " " + parmString);
			loge(m, msgEnglish);
			throw new IllegalArgumentException(s);
		}				

		mAppManConnection = pAppManConnection;
		mPackage = pPackage;
		mVersion = pVersion;
	}

	/**
	 * Register the application installation.
	 * @return IBMRegisterAppResponse  An IBM Application Manager REST API response
	 */
	public IBMRegisterAppResponse registerApplicationInstallSync() throws JSONException, IOException
	{
		String m = "registerApplicationInstallSync(0parms)";
		logi(m, "Entry.");
		
		// This can throw IllegalArgumentException if the connection lacks a user, password, server
		// URL or device ID. That happens, for example, with the context-only constructor before
		// any successful registration.
		return mAppManConnection.getRegistratorSync().registerApplicationInstall(mPackage, mVersion);
	}
	
	/**
	 * Register the application installation asynchronously.
	 * @param pHandler Handler to execute the call being back
	 * @param pCallbackHandler Callback handler to get the the response after the asynchronous call
	 */
	public void registerApplicationInstallAsync(Handler pHandler, IBMRegisterAppCallbackHandler pCallbackHandler)
	{
		String m = "registerApplicationInstallAsync(2parms)";
		logi(m, "Entry. pHandler=" + pHandler + " pCallbackHandler=" + pCallbackHandler);
		
		// This can throw IllegalArgumentException if the connection lacks a user, password, server
		// URL or device ID.
		mAppManConnection.getRegistratorAsync().registerApplicationInstall(mPackage, mVersion, pHandler, pCallbackHandler);
	}
	
	/**
	 * Unregister the application installation.
	 * @return IBMRegisterAppResponse  An IBM Application Manager REST API response
	 */
	public IBMRegisterAppResponse unregisterApplicationInstallSync() throws IOException
	{
		String m = "unregisterApplicationInstallSync(0parms)";
		logi(m, "Entry.");
		
		// Only the package is sent. The version plays no part in unregistration.
		return mAppManConnection.getRegistratorSync().unregisterApplicationInstall(mPackage);
	}
	
	/**
	 * Unregister the application installation asynchronously.
	 * @param pHandler Handler to execute the call being back
	 * @param pCallbackHandler Callback handler to get the the response after the asynchronous call
	 */
	public void unregisterApplicationInstallAsync(Handler pHandler, IBMRegisterAppCallbackHandler pCallbackHandler)
	{
		String m = "unregisterApplicationInstallAsync(2parms)";
		logi(m, "Entry. pHandler=" + pHandler + " pCallbackHandler=" + pCallbackHandler);
		
		mAppManConnection.getRegistratorAsync().unregisterApplicationInstall(mPackage, pHandler, pCallbackHandler);
	}
	
	/**
	 * Return the application installation registration status.
	 * @return boolean  True if the application has been registered with the IBM Application Manager Server.
	 */
	public boolean isApplicationRegistered()
	{
		// This reads persisted state through a fresh RegistrationUtils and checks package and
		// version together, so a different version of the same package can give false.
		return mAppManConnection.getRegistrationUtils().isApplicationRegistered(mPackage, mVersion);
	}
	
	/**
	 * Return the registered application installation version.
	 * @return String The version registered for this package.
	 */
	public String getRegisteredApplicationVersion()
	{
		// Persisted value for the package, independent of mVersion.
		return mAppManConnection.getRegistrationUtils().getRegisteredApplicationVersion(mPackage);
	}
}
