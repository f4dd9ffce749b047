package com.ralsalor.builder.api;

import org.w3c.dom.Document;

/**
 * A builder whose pages are cached by the browser for offline use, through an application cache manifest.
 */
public interface OfflineWebResourceCaching {

	void addManifestToHTML(Document document);
}
