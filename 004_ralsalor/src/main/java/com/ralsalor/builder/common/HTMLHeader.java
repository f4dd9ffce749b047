package com.ralsalor.builder.common;

/**
 * A resource that is referenced from the head of the main page.
 */
public class HTMLHeader {

	/**
	 * @return true for the resources (scripts and stylesheets) the builder references in the page's head
	 */
	public static boolean isIncludeResourceInHTMLHead(String fileName) {
		return JavascriptHeader.isJavascript(fileName) || StylesheetHeader.isStylesheet(fileName);
	}
}
