package com.ralsalor.builder.exception;

/**
 * A build that failed.
 */
public class RalsalorBuildException extends Exception {

	private static final long serialVersionUID = 1L;

	public RalsalorBuildException(String message) {
		super(message);
	}

	public RalsalorBuildException(String message, Throwable cause) {
		super(message, cause);
	}

	public RalsalorBuildException(Throwable cause) {
		super(cause);
	}
}
