package com.ralsalor.builder.environment.type;

/**
 * The steps of a desktop binary build that run outside tools.
 */
public enum DesktopBuildActionType {
	PACKAGE, SIGN;

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
