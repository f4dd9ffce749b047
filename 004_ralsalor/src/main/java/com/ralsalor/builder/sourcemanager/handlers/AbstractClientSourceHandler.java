package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;

import java.io.File;
import java.util.Map;

/**
 * Base of the handlers of a native project file: keeps what the upgrade
 * instructions hand to the handler, and handles the file when it needs it.
 */
public abstract class AbstractClientSourceHandler implements ClientSourceHandler {

	private File destinationRootFolder;
	private File destinationFile;
	private Map<String, String> tokens;

	@Override
	public void init(File destinationRootFolder, File destinationFile, Map<String, String> parameters, Map<String, String> tokens) throws UpgradeException {
		this.destinationRootFolder = destinationRootFolder;
		this.destinationFile = destinationFile;
		this.tokens = tokens;
	}

	@Override
	public void doHandleSource(Map<String, String> context) throws SourceHandlingException {
		if (shouldHandleSource()) {
			handleSource();
		}
	}

	/**
	 * @return the native project folder
	 */
	protected File getDestinationRootFolder() {
		return destinationRootFolder;
	}

	/**
	 * @return the file of the native project this handler works on
	 */
	protected File getDestinationFile() {
		return destinationFile;
	}

	protected Map<String, String> getTokens() {
		return tokens;
	}

	protected boolean hasTokens() {
		return tokens != null && !tokens.isEmpty();
	}
}
