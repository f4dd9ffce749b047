/*
 * Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CordovaInterface:
 * what a plug-in is given to reach the activity that hosts it.
 */
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {

	/** @return the activity that hosts the plug-ins */
	Activity getActivity();
}
