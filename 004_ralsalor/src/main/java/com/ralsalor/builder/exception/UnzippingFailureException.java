package com.ralsalor.builder.exception;

/**
 * A builder resource zip that cannot be unpacked.
 */
public class UnzippingFailureException extends java.io.IOException {

	private static final long serialVersionUID = 1L;

	public UnzippingFailureException(String message) {
		super(message);
	}

	public UnzippingFailureException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnzippingFailureException(Throwable cause) {
		super(cause);
	}
}
