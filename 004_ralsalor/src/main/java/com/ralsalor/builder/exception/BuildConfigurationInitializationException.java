package com.ralsalor.builder.exception;

/**
 * A build configuration that cannot be set up from the user's settings and the application descriptor.
 */
public class BuildConfigurationInitializationException extends RalsalorBuildException {

	private static final long serialVersionUID = 1L;

	public BuildConfigurationInitializationException(String message) {
		super(message);
	}

	public BuildConfigurationInitializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuildConfigurationInitializationException(Throwable cause) {
		super(cause);
	}
}
