package com.ralsalor.builder.sourcemanager.handlers.project;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;

import java.io.File;

import org.w3c.dom.Document;

/**
 * Base project handler that upgrades the project's server/conf/authenticationConfig.xml.
 */
public abstract class AbstractAuthenticationConfigUpgradeHandler extends AbstractProjectUpgradeHandler {

	public abstract boolean shouldModifyAuthenticationConfig(Document authenticationConfigXmlDocument) throws SourceHandlingException;

	public abstract void modifyAuthenticationConfig(Document authenticationConfigXmlDocument) throws SourceHandlingException;

	@Override
	public void handleSource() throws SourceHandlingException {
		File file = getAuthenticationConfigFile();
		Document document = readXmlFile(file);
		if (shouldModifyAuthenticationConfig(document)) {
			String original = toXml(document);
			modifyAuthenticationConfig(document);
			if (!original.equals(toXml(document))) {
				writeXmlFile(document, file);
			}
		}
	}
}
