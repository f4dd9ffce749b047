package com.ibm.mobile.installer.configuration;

/**
 * A connection to the App Center server: its URL and the user's credentials.
 */
public interface IConnection {
	String getServerURL();

	String getUsername();

	String getPassword();
}
