package com.ralsalor.common.util;

/**
 * A certificate that cannot be read, is not valid or has expired.
 */
public class RalsalorCertificateException extends Exception {

	private static final long serialVersionUID = 1L;

	public RalsalorCertificateException(String message) {
		super(message);
	}
}
