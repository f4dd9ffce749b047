package com.ibm.mobile.installer.configuration;

import android.content.Context;

/**
 * Where the installer services find their connection to the App Center server.
 * The implementation is the class named by the string resource configImplClass.
 */
public interface IConfiguration {
	/**
	 * @return the connection to use, null if none is set
	 */
	IConnection getConnection(Context pContext);

	/**
	 * The server refused pConnection (HTTP 401).
	 */
	void onBadConnection(Context pContext, IConnection pConnection);

	/**
	 * The server accepted the connection.
	 */
	void onConnectionSet(Context pContext);
}
