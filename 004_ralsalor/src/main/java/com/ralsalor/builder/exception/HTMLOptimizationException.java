package com.ralsalor.builder.exception;

/**
 * A main HTML page that cannot be optimized.
 */
public class HTMLOptimizationException extends RalsalorBuildException {

	private static final long serialVersionUID = 1L;

	public HTMLOptimizationException(String message) {
		super(message);
	}

	public HTMLOptimizationException(String message, Throwable cause) {
		super(message, cause);
	}

	public HTMLOptimizationException(Throwable cause) {
		super(cause);
	}
}
