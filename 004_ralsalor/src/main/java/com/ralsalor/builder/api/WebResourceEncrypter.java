package com.ralsalor.builder.api;

import com.ralsalor.builder.exception.RalsalorBuildException;

/**
 * A builder that encrypts the web resources of its native project.
 */
public interface WebResourceEncrypter {

	void encrypt() throws RalsalorBuildException;
}
