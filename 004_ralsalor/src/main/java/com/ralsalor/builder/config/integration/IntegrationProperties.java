package com.ralsalor.builder.config.integration;

/**
 * Values a tool that integrates the builder sets over those of the application descriptor.
 */
public class IntegrationProperties {

	private String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
