package com.ibm.mobile.installer.configuration;

import android.content.Context;
import android.util.Log;

import com.ibm.mobile.installer.ConfigurationFactory;
import com.ibm.mobile.register.RegistrationUtils;

/**
 * The configuration of the App Center: the connection is the one the page set last (updateConnection),
 * else the last one the server accepted a registration with.
 */
public class DefaultConfiguration implements IConfiguration {
	private static final String TAG = "IBMApplMgr";

	@Override
	public IConnection getConnection(Context pContext) {
		IConnection connection = ConfigurationFactory.getConnectionCredentials();
		if (connection == null) {
			RegistrationUtils utils = new RegistrationUtils(pContext);
			if (utils.getServerURL() != null) {
				connection = new Connection(utils.getServerURL(), utils.getUserName(), utils.getUserPassword());
			}
		}
		return connection;
	}

	/**
	 * The credentials were refused: forget them, so that no request is sent with them until the page sets new ones.
	 */
	@Override
	public void onBadConnection(Context pContext, IConnection pConnection) {
		Log.w(TAG, "Credentials refused by " + (pConnection == null ? null : pConnection.getServerURL()));
		ConfigurationFactory.setConnectionCredentials(null, null, null);
		new RegistrationUtils(pContext).unmarkDeviceRegisterred();
	}

	@Override
	public void onConnectionSet(Context pContext) {
		Log.d(TAG, "Connection accepted by the server");
	}
}
