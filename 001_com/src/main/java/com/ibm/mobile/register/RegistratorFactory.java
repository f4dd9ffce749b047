/*
 * Builds synchronous Registrator or asynchronous AsyncRegistrator instances. Before building, it
 * normalizes the server URL with ConnectionUtilities.cleanURL and checks that both that URL and a
 * package URL built from the device ID are valid. The device ID is resolved against the one
 * persisted by RegistrationUtils and stored back. Because of that, a single ID stays in use across
 * factory calls, and a later call that passes a different explicit ID fails with
 * IllegalArgumentException.
 */
package com.ibm.mobile.register;

import android.content.Context;
import android.os.Handler;

import com.ibm.mobile.application.network.ConnectionUtilities;

import java.net.MalformedURLException;

public class RegistratorFactory {
	private static final String DEVICE_ID_EXISTING = "A registrator with a different device ID was already instantiated before. Obtain a registrator without specifying device ID.";
	
	/**
	 * With an explicit ID, validation runs before resolution, so an invalid ID is rejected before
	 * anything is stored.
	 */
	public static IRegistrator getRegistratorForDevice(Context pContext,String pServerURL, String pUsername,String pPassword, String pDeviceID)throws MalformedURLException,IllegalArgumentException {
		String serverURL = ConnectionUtilities.cleanURL(pServerURL);
		validateParameters(serverURL, pDeviceID);
		String deviceID = getDeviceID(pContext,pDeviceID);
		return new Registrator(pContext,deviceID,serverURL, pUsername,pPassword);
	}
	/**
	 * Without an ID, resolution runs first. It may generate and store a new ID even if the URL
	 * check that follows then throws.
	 */
	public static IRegistrator getRegistratorForDevice(Context pContext,String pServerURL, String pUsername,String pPassword)throws MalformedURLException,IllegalArgumentException {
		String deviceID = getDeviceID(pContext,null);
		String serverURL = ConnectionUtilities.cleanURL(pServerURL);
		validateParameters(serverURL, deviceID);
		return new Registrator(pContext,deviceID,serverURL, pUsername,pPassword);
	}
	
	public static IAsyncRegistrator getAsyncRegistratorForDevice(Context pContext,String pServerURL, String pUsername,String pPassword, String pDeviceID,Handler pHandler,ICallbackHandler pCallbackHandler)throws MalformedURLException,IllegalArgumentException {
		String serverURL = ConnectionUtilities.cleanURL(pServerURL);
		validateParameters(serverURL, pDeviceID);
		String deviceID = getDeviceID(pContext,pDeviceID);
		return new AsyncRegistrator(pContext,deviceID,serverURL, pUsername,pPassword,pHandler,pCallbackHandler);
	
	}
	public static IAsyncRegistrator getAsyncRegistratorForDevice(Context pContext,String pServerURL, String pUsername,String pPassword, Handler pHandler,ICallbackHandler pCallbackHandler)throws MalformedURLException,IllegalArgumentException {
		String deviceID = getDeviceID(pContext,null);
		String serverURL = ConnectionUtilities.cleanURL(pServerURL);
		validateParameters(serverURL, deviceID);
		return new AsyncRegistrator(pContext,deviceID,serverURL, pUsername,pPassword,pHandler,pCallbackHandler);
	
	}
	/**
	 * Returns a new helper on every call; nothing is cached here.
	 */
	public static RegistrationUtils getRegistrationUtils(Context pContext){
		return new RegistrationUtils(pContext);
	}
	/**
	 * A malformed server URL throws MalformedURLException from the first check. The device ID is
	 * checked indirectly by inserting it into a package-installed URL; if that URL is malformed,
	 * the exception is rethrown as IllegalArgumentException.
	 */
	private static void validateParameters(String pServerURL, String pDeviceID) throws MalformedURLException,IllegalArgumentException {
		//validate URL
		ConnectionUtilities.validateURL(pServerURL);
		
		//validate deviceID
		try {
			String url = ConnectionUtilities.getPackageInstalledURL(pServerURL, pDeviceID);
			ConnectionUtilities.validateURL(url);
		} catch (MalformedURLException e) {
			throw (new IllegalArgumentException(pDeviceID + "is not a valid device ID."));
		}
		
	}
	/**
	 * Rules: if no ID is stored, the given ID is used, or a unique one is generated when it is
	 * null. If an ID is stored, a null argument reuses it, and a different argument throws. The
	 * method is static synchronized, so the read-then-store sequence is serialized across threads.
	 */
	private static synchronized String getDeviceID(Context pContext,String pDeviceID) throws IllegalArgumentException {
		RegistrationUtils utils = RegistratorFactory.getRegistrationUtils(pContext);
		String currentDeviceID = utils.getDeviceID();
		if(currentDeviceID == null){
			//no device ID is stored yet
			if(pDeviceID == null){
				//device ID is not provided by user, so we generate a unique one
				currentDeviceID = utils.generateUniqueDeviceID();
			}else{
				//user provided the device ID, we use it
				currentDeviceID = pDeviceID;
			}
		}else{
			//device ID was already stored.
			//if user provided device ID param it should match
			if(pDeviceID != null && !currentDeviceID.equals(pDeviceID)){
				throw(new IllegalArgumentException(DEVICE_ID_EXISTING));
			}
		}
		// The chosen ID is written back even when it equals the stored one.
		utils.setDeviceID(currentDeviceID);
		return currentDeviceID;
	}

}
