package com.ralsalor.builder.sourcemanager.exception;

/**
 * A source (project, application or native project) that cannot be handled.
 */
public class SourceHandlingException extends com.ralsalor.builder.exception.RalsalorBuildException {

	private static final long serialVersionUID = 1L;

	public SourceHandlingException(String message) {
		super(message);
	}

	public SourceHandlingException(String message, Throwable cause) {
		super(message, cause);
	}

	public SourceHandlingException(Throwable cause) {
		super(cause);
	}
}
