package com.ralsalor.builder.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.ralsalor.common.lang.Version;

/**
 * Finds the latest platform version an upgrade instructions document names:
 * the biggest value of its "version" attributes.
 */
public class LatestVersionExtractorParser extends DefaultHandler {

	private Version version;

	@Override
	public void startDocument() {
		version = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String value = atts.getValue("version");
		if (value != null) {
			Version found = new Version(value);
			if (found.isBiggerThan(version)) {
				version = found;
			}
		}
	}

	/**
	 * @return the latest version of the last document parsed, null when it names none
	 */
	public Version getVersion() {
		return version;
	}
}
