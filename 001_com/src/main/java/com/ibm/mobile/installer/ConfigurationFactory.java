package com.ibm.mobile.installer;

import android.content.Context;

import com.ibm.mobile.R;
import com.ibm.mobile.installer.configuration.Connection;
import com.ibm.mobile.installer.configuration.IConfiguration;
import com.ibm.mobile.installer.configuration.IConnection;

/**
 * Gives the configuration of the installer and keeps the credentials the page set.
 */
public class ConfigurationFactory {
	private static IConfiguration mConfiguration = null;
	private static IConnection mConnection = null;

	/**
	 * @return the configuration, an instance of the class named by R.string.configImplClass
	 */
	public static synchronized IConfiguration getConfigurationImp(Context pContext) {
		if (mConfiguration == null) {
			String className = pContext.getString(R.string.configImplClass);
			try {
				mConfiguration = (IConfiguration) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create the configuration " + className, e);
			}
		}
		return mConfiguration;
	}

	/**
	 * Keep the server URL and credentials set by the page; a null URL clears them.
	 */
	public static synchronized void setConnectionCredentials(String pServerURL, String pUsername, String pPassword) {
		mConnection = pServerURL == null ? null : new Connection(pServerURL, pUsername, pPassword);
	}

	/**
	 * @return the connection set by setConnectionCredentials, null if none
	 */
	public static synchronized IConnection getConnectionCredentials() {
		return mConnection;
	}
}
