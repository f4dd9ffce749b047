package com.ralsalor.builder.sourcemanager.handlers.project.apps;

import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.SourceHandler;

import java.io.File;
import java.util.Map;

/**
 * A handler of a file of a Ralsalor application (or shell component or adapter),
 * named by its upgrade instructions.
 */
public interface ApplicationUpgradeHandler extends SourceHandler {

	/**
	 * @param sourceFile the file of the application that the handler works on
	 * @param parameters the instruction's parameters, unmodifiable, may be null
	 */
	void init(File sourceFile, Map<String, String> parameters) throws UpgradeException;
}
