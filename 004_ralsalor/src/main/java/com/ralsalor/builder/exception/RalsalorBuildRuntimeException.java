package com.ralsalor.builder.exception;

/**
 * An unexpected failure during a build.
 */
public class RalsalorBuildRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RalsalorBuildRuntimeException(String message) {
		super(message);
	}

	public RalsalorBuildRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public RalsalorBuildRuntimeException(Throwable cause) {
		super(cause);
	}
}
