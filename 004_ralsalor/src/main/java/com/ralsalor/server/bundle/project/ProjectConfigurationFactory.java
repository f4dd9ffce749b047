package com.ralsalor.server.bundle.project;

import com.ralsalor.server.bundle.api.RalsalorConfiguration;

import java.util.Properties;

/**
 * Holds the configuration of the started project.
 */
public class ProjectConfigurationFactory {

	private static RalsalorConfiguration instance;

	private ProjectConfigurationFactory() {
	}

	/**
	 * Creates the project configuration from the merged values of its
	 * property files.
	 * 
	 * @param properties
	 *            the configuration values, null for none
	 */
	public static synchronized void createInstance(Properties properties) {
		instance = new RalsalorConfiguration(properties);
	}

	/**
	 * @return the project configuration, the post-processor that fills the
	 *         ${...} placeholders of the Spring files; null before
	 *         {@link #createInstance(Properties)}
	 */
	public static synchronized RalsalorConfiguration getInstance() {
		return instance;
	}
}
