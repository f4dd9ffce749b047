package com.ibm.mobile.installer;

import android.content.Context;

import com.ibm.mobile.register.RegistrationUtils;

/**
 * The id of this device, the one RegistrationUtils keeps.
 */
public class Device {
	/**
	 * @return the device id, generated and kept on first use
	 */
	public static synchronized String id(Context pContext) {
		RegistrationUtils utils = new RegistrationUtils(pContext);
		String id = utils.getDeviceID();
		if (id == null) {
			id = utils.generateUniqueDeviceID();
			utils.setDeviceID(id);
		}
		return id;
	}

	/**
	 * Keep pId as the device id; null or empty is ignored.
	 */
	public static synchronized void setId(Context pContext, String pId) {
		if (pId != null && pId.length() > 0) {
			new RegistrationUtils(pContext).setDeviceID(pId);
		}
	}
}
