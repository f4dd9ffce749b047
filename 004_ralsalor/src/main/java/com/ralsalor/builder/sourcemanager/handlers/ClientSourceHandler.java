package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.sourcemanager.exception.UpgradeException;

import java.io.File;
import java.util.Map;

/**
 * A handler of a file of a client (native) project, named by the environment's upgrade instructions.
 */
public interface ClientSourceHandler extends SourceHandler {

	/**
	 * @param destinationRootFolder the native project folder
	 * @param destinationFile the file of the project that the handler works on
	 * @param parameters the instruction's parameters, may be null
	 * @param tokens the values of the ${...} tokens of the environment's templates, may be null
	 */
	void init(File destinationRootFolder, File destinationFile, Map<String, String> parameters, Map<String, String> tokens) throws UpgradeException;
}
