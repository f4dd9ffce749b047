/*
 * Stand-in for Apache Cordova 2.x's org.apache.cordova.api.PluginResult:
 * a status and a message (JSON text) handed back to the page's callback.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		NO_RESULT,
		OK,
		CLASS_NOT_FOUND_EXCEPTION,
		ILLEGAL_ACCESS_EXCEPTION,
		INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION,
		IO_EXCEPTION,
		INVALID_ACTION,
		JSON_EXCEPTION,
		ERROR
	}

	private final Status mStatus;
	private final String mMessage;
	private boolean mKeepCallback = false;

	public PluginResult(Status pStatus) {
		this(pStatus, pStatus.name());
	}

	public PluginResult(Status pStatus, String pMessage) {
		mStatus = pStatus;
		mMessage = JSONObject.quote(pMessage);
	}

	/** @param pMessage the message; null gives the JSON text null */
	public PluginResult(Status pStatus, JSONObject pMessage) {
		mStatus = pStatus;
		mMessage = String.valueOf(pMessage);
	}

	public void setKeepCallback(boolean pKeepCallback) {
		mKeepCallback = pKeepCallback;
	}

	public boolean getKeepCallback() {
		return mKeepCallback;
	}

	public int getStatus() {
		return mStatus.ordinal();
	}

	/** @return the message as JSON text */
	public String getMessage() {
		return mMessage;
	}
}
