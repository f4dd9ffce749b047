package com.ralsalor.builder.common;

/**
 * A stylesheet referenced from the head of the main page.
 */
public class StylesheetHeader extends HTMLHeader {

	public static boolean isStylesheet(String path) {
		return path.toLowerCase().endsWith(".css");
	}
}
