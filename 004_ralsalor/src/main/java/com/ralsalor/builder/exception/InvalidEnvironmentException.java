package com.ralsalor.builder.exception;

/**
 * An environment no builder exists for.
 */
public class InvalidEnvironmentException extends RalsalorBuildException {

	private static final long serialVersionUID = 1L;

	public InvalidEnvironmentException(String message) {
		super(message);
	}

	public InvalidEnvironmentException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidEnvironmentException(Throwable cause) {
		super(cause);
	}
}
