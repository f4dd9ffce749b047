package com.ibm.mobile.installer.configuration;

/**
 * A server URL with the credentials of its user.
 */
public class Connection implements IConnection {
	private final String mServerURL;
	private final String mUsername;
	private final String mPassword;

	public Connection(String pServerURL, String pUsername, String pPassword) {
		mServerURL = pServerURL;
		mUsername = pUsername;
		mPassword = pPassword;
	}

	public String getServerURL() {
		return mServerURL;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getPassword() {
		return mPassword;
	}
}
