package com.ralsalor.builder.common;

/**
 * A script referenced from the head of the main page.
 */
public class JavascriptHeader extends HTMLHeader {

	public static boolean isJavascript(String path) {
		return path.toLowerCase().endsWith(".js");
	}
}
