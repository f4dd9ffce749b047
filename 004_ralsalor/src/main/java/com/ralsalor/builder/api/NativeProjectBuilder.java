package com.ralsalor.builder.api;

import com.ralsalor.builder.sourcemanager.exception.UpgradeException;

/**
 * A builder that keeps a native project, which may need upgrading to the current platform sources.
 */
public interface NativeProjectBuilder {

	boolean isUpgradeRequired() throws UpgradeException;

	void upgradeNativeProjectDirectory() throws UpgradeException;
}
