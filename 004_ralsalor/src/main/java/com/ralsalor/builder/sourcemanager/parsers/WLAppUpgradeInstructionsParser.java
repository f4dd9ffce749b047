/*
 * Builds application upgrade handlers from instruction attributes. A handler attribute is
 * required. The named class is resolved through getHandlerClass, instantiated reflectively, and
 * must be an ApplicationUpgradeHandler. That handler is initialized with a file resolved against
 * the application folder and the parsed parameters.
 */
package com.ralsalor.builder.sourcemanager.parsers;

import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.ClientSourceHandler;
import com.ralsalor.builder.sourcemanager.handlers.SourceHandler;
import com.ralsalor.builder.sourcemanager.handlers.project.apps.ApplicationUpgradeHandler;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WLAppUpgradeInstructionsParser extends AbstractUpgradeInstructionsParser {

	/**
	 * Base directory against which every instruction path is resolved.
	 */
	private final File applicationFolder;

	public WLAppUpgradeInstructionsParser(File applicationFolder) {
		this.applicationFolder = applicationFolder;
	}

	@Override
	protected void setHandler(Attributes atts) throws SAXException {
		sHandler = atts.getValue("handler");
		// StringUtils.isEmpty treats both a missing attribute (null) and an empty value as absent.
		if (StringUtils.isEmpty(sHandler)) {
			throw new SAXException("Missing required attribute: handler");
		}
	}

	@Override
	protected SourceHandler getInitiatedSourceHandler() throws InstantiationException, IllegalAccessException, ClassNotFoundException, UpgradeException {
		File sourceFile = new File(applicationFolder, sPath);
		SourceHandler handler = (SourceHandler) getHandlerClass(sHandler).newInstance();
		if (handler instanceof ApplicationUpgradeHandler) {
			if (sParams != null) {
				// The parameters are copied into a new HashMap and wrapped read-only before being
				// handed over. The handler cannot change them, and later changes to the previous
				// map do not reach it. The field itself is reassigned to the wrapped copy.
				sParams = Collections.unmodifiableMap(new HashMap<String, String>(sParams));
			}
			((ApplicationUpgradeHandler) handler).init(sourceFile, sParams);
		} else {
			throw new UpgradeException("the UpgradeHandler " + sHandler + " does not implement " + ClientSourceHandler.class.getSimpleName());
		}
		return handler;
	}
}
