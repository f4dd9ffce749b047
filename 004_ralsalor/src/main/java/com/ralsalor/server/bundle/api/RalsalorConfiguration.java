package com.ralsalor.server.bundle.api;

import java.util.Properties;

import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.StandardEnvironment;

/**
 * The configuration of a Ralsalor project: the merged values of its property
 * files. As a Spring bean factory post-processor it fills the ${...}
 * placeholders of the server's Spring files with them, then with the system
 * properties and the environment. Its class loader is the platform's.
 */
public class RalsalorConfiguration extends PropertySourcesPlaceholderConfigurer {

	/**
	 * @param properties
	 *            the project's configuration values, null for none
	 */
	public RalsalorConfiguration(Properties properties) {
		if (properties != null) {
			setProperties(properties);
		}
		setLocalOverride(true);
		setEnvironment(new StandardEnvironment());
	}
}
