package com.ralsalor.server.bundle.api;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks a service in a bundle context. Once {@link #start()}ed, it calls
 * {@link #serviceAvailable(Object)} when the service is registered (or at once
 * when it already is); from then on {@link #getService()} answers it.
 * 
 * @param <T>
 *            the service type
 */
public abstract class ServiceConsumer<T> {

	private final ServiceTracker<T, T> tracker;

	private volatile T service;

	/**
	 * @param serviceClass
	 *            the service type
	 * @param bundleContext
	 *            the context to track the service in
	 */
	public ServiceConsumer(Class<T> serviceClass, BundleContext bundleContext) {
		tracker = new ServiceTracker<T, T>(bundleContext, serviceClass, null) {
			public T addingService(ServiceReference<T> reference) {
				T added = super.addingService(reference);
				if (service == null && added != null) {
					service = added;
					serviceAvailable(added);
				}
				return added;
			}

			public void removedService(ServiceReference<T> reference, T removed) {
				if (service == removed) {
					// another tracked service of the type, if any, takes its place
					service = super.getService();
					if (service != null) {
						serviceAvailable(service);
					}
				}
				super.removedService(reference, removed);
			}
		};
	}

	/**
	 * Starts tracking the service.
	 */
	public void start() {
		tracker.open();
	}

	/**
	 * Stops tracking the service and releases it.
	 */
	public void stop() {
		tracker.close();
		service = null;
	}

	/**
	 * @return true while the service is registered
	 */
	public boolean isServiceAvailable() {
		return service != null;
	}

	/**
	 * @return the service, null while it is not registered
	 */
	public T getService() {
		return service;
	}

	/**
	 * Called when the service becomes available.
	 * 
	 * @param service
	 *            the service
	 */
	protected abstract void serviceAvailable(T service);
}
