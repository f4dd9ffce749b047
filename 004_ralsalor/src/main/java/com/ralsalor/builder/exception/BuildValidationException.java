package com.ralsalor.builder.exception;

/**
 * An application that cannot be built as it is, with the kind of error found.
 */
public class BuildValidationException extends RalsalorBuildException {

	private static final long serialVersionUID = 1L;

	public enum BuildValidationError {
		MISSING_OPTIMIZATION_FOLDER,
		DUPLICATE_SKIN_NAME,
		EMPTY_FILE_EXISTS,
		MISSING_REQUIRED_IMAGE_FILE,
		MISSING_NATIVE_TEMPLATE_IN_SHELL,
		INVALID_AUTHENTICITY_SHARED_DATA,
		INVALID_IGNORE_FILE_EXTENSTION_LIST,
		INVALID_PUSH_CERTIFICATE_COUNT
	}

	private final BuildValidationError error;

	public BuildValidationException(BuildValidationError error, String message) {
		super(message);
		this.error = error;
	}

	public BuildValidationError getError() {
		return error;
	}
}
