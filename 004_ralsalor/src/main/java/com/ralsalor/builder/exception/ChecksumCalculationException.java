package com.ralsalor.builder.exception;

/**
 * A checksum of built resources that cannot be calculated.
 */
public class ChecksumCalculationException extends RalsalorBuildException {

	private static final long serialVersionUID = 1L;

	public ChecksumCalculationException(String message) {
		super(message);
	}

	public ChecksumCalculationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ChecksumCalculationException(Throwable cause) {
		super(cause);
	}
}
