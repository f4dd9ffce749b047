package com.ralsalor.builder.sourcemanager.exception;

/**
 * A source that cannot be upgraded.
 */
public class UpgradeException extends SourceHandlingException {

	private static final long serialVersionUID = 1L;

	public UpgradeException(String message) {
		super(message);
	}

	public UpgradeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpgradeException(Throwable cause) {
		super(cause);
	}
}
