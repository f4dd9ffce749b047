package com.ralsalor.builder.sourcemanager.handlers;

import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;

import java.util.Map;

/**
 * A step that handles (upgrades or builds) a source: a project, an application,
 * a shell component, an adapter or a native project file.
 */
public interface SourceHandler {

	/**
	 * @return whether the source needs this handler
	 */
	boolean shouldHandleSource() throws SourceHandlingException;

	/**
	 * Handles the source.
	 */
	void handleSource() throws SourceHandlingException;

	/**
	 * Handles the source when it needs it.
	 * @param context values the caller shares with its handlers, may be null
	 */
	void doHandleSource(Map<String, String> context) throws SourceHandlingException;
}
