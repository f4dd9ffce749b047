/*
 * Stand-in for Apache Cordova 2.x's org.apache.cordova.api.Plugin:
 * the base of a native plug-in that the page calls through DroidGap's bridge.
 */
package org.apache.cordova.api;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

public abstract class Plugin {

	/** The host, set by setContext. */
	public CordovaInterface cordova;

	/** Called by the host once the plug-in is created. */
	public void setContext(CordovaInterface pCtx) {
		cordova = pCtx;
	}

	/**
	 * Runs an action that the page asked for.
	 * @return the result handed to the page's callback
	 */
	public abstract PluginResult execute(String pAction, JSONArray pArgs, String pCallbackId);

	/** Hands a later result to the page's success callback. */
	public void success(PluginResult pResult, String pCallbackId) {
		((DroidGap) cordova).sendPluginResult(pResult, pCallbackId);
	}

	/** Hands a later result to the page's error callback. */
	public void error(PluginResult pResult, String pCallbackId) {
		((DroidGap) cordova).sendPluginResult(pResult, pCallbackId);
	}

	/** Called when the host is destroyed. */
	public void onDestroy() {
	}
}
