package com.ralsalor.server.bundle.api;

import com.ralsalor.server.integration.api.DataAccessService;

import java.io.InputStream;
import java.util.Collection;

/**
 * The entry point of a started Ralsalor project: the platform's services and
 * the bundles (class loaders) of the platform and of the project. The
 * activator that starts the project sets {@link #instance}.
 */
public abstract class RalsalorBundles {

	/**
	 * The activator of the running project, null when none is started
	 */
	public static RalsalorBundles instance;

	/**
	 * Waits until the server is started.
	 * 
	 * @param timeout
	 *            the longest wait in milliseconds
	 * @return true when the server is started
	 */
	public abstract boolean awaitServerStart(long timeout);

	/**
	 * @return true when the server is started
	 */
	public abstract boolean isServerStarted();

	/**
	 * Opens each named resource found in the platform's and the project's
	 * bundles, each location once.
	 * 
	 * @param resourceName
	 *            the resource names
	 * @return the opened resources, in the order they were found
	 */
	public abstract Collection<InputStream> lookupInBundles(
			String... resourceName);

	/**
	 * Loads a class from the project's bundle, else from the platform's.
	 * 
	 * @param className
	 *            the class name
	 * @return the class
	 * @throws ClassNotFoundException
	 *             when no bundle holds the class
	 */
	public abstract Class lookupClassInBundles(String className)
			throws ClassNotFoundException;

	/**
	 * @return the server core's data access service
	 */
	public abstract DataAccessService getDataAccessService();

	/**
	 * @return the class loader of the project
	 */
	public abstract ClassLoader getProjectClassLoader();
}
