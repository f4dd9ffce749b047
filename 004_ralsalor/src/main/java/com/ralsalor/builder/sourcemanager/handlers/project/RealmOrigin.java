package com.ralsalor.builder.sourcemanager.handlers.project;

/**
 * Where the realm that an upgrade's security test tests was declared.
 */
public enum RealmOrigin {
	APPLICATION
}
