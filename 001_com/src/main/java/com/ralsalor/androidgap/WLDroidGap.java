package com.ralsalor.androidgap;

import org.apache.cordova.DroidGap;

/**
 * The hybrid application's activity: a Cordova DroidGap whose main page is
 * the application's web client under assets/www.
 */
public class WLDroidGap extends DroidGap {

	/** The web client's folder in the application's assets. */
	public static final String WEB_RESOURCES_PATH = "file:///android_asset/www/";

	/** The web client's main page. */
	public static final String MAIN_FILE = "index.html";

	/**
	 * @return the URL of the application's main page
	 */
	public String getWebMainFilePath() {
		return WEB_RESOURCES_PATH + MAIN_FILE;
	}
}
