/*
 * Publishes a bundle's static resources, filters and servlets on an OSGi HTTP service once that
 * service appears, and withdraws them on shutdown. afterPropertiesSet builds an HTTP context from
 * the class's bundle and starts a ServiceConsumer. The consumer's availability callback runs
 * registerWebResources, which registers the resource folder and then the subclass's
 * registerFiltersAndServlets. The registration helpers record each filter and servlet alias so
 * that destroy can unregister exactly those.
 */
package com.ralsalor.server.bundle.api;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.Servlet;

import org.jboss.resteasy.plugins.providers.RegisterBuiltin;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.http.HttpContext;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * This class represents a web application i.e. package of static HTML/JS
 * resources, filters and servlets. This is a base class for web application
 * declaration. Implementing Spring beans override
 * {@link #registerFiltersAndServlets()} and use
 * {@link #registerFilter(Filter, String)} and
 * {@link #registerServlet(Servlet, String, Dictionary)} in order to register
 * Filters and Servlets.
 */
public abstract class WebApplication implements InitializingBean, DisposableBean {

	/**
	 * Message keys for the logger; each is logged with the concrete class name and the exception's
	 * localized message.
	 */
	private static final String LOGGER_UNREGISTER_WEB_RESOURCE_FAILED = "logger.unregisterWebResourceFailed";
	private static final String LOGGER_REGISTER_WEB_RESOURCE_FAILED = "logger.registerWebResourceFailed";

	/**
	 * {@link RalsalorServerLogger} instance
	 */
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(
			WebApplication.class, RalsalorLogger.MessagesBundles.SHARED_RUNTIME);

	/**
	 * Resources base path info
	 */
	private final String resourcesAlias;

	/**
	 * Resources base path
	 */
	private final String resourcesPath;

	/**
	 * Welcome HTML file name
	 */
	private final String welcomeFile;

	/**
	 * Set by afterPropertiesSet and nulled by destroy; the register helpers read the live service
	 * through it, so they work only while it is set.
	 */
	private ServiceConsumer<ExtendedHttpService> serviceConsumer;
	/**
	 * Shared by the resource, filter and servlet registrations of this application.
	 */
	private HttpContext httpContext;
	/**
	 * Kept so destroy can unregister them; a servlet registered with a null alias is not recorded.
	 */
	private List<Filter> filters = new ArrayList<Filter>();
	private List<String> servletAliases = new ArrayList<String>();

	/**
	 * Default constructor.
	 */
	protected WebApplication() {
		// With all three values null, no resource folder is registered and destroy unregisters no
		// resource alias.
		this(null, null, null);
	}

	/**
	 * Parametrized constructor.
	 * 
	 * @param resourcesAlias
	 *            Resources base path info
	 * @param resourcesPath
	 *            Resources base path
	 * @param welcomeFile
	 *            Welcome HTML file name
	 */
	protected WebApplication(String resourcesAlias, String resourcesPath,
			String welcomeFile) {
		this.resourcesAlias = resourcesAlias;
		this.resourcesPath = resourcesPath;
		this.welcomeFile = welcomeFile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {

		// Outside an OSGi bundle nothing is set up; serviceConsumer stays null, so destroy only
		// clears httpContext.
		Bundle bundle = getBundle();
		if (bundle == null) {
			return;
		}

		httpContext = new WebApplicationHttpContext(bundle, getClass()
				.getClassLoader(), resourcesAlias, welcomeFile);

		// Registration happens in the availability callback rather than here, so it waits until an
		// ExtendedHttpService is present.
		serviceConsumer = new ServiceConsumer<ExtendedHttpService>(
				ExtendedHttpService.class, bundle.getBundleContext()) {
			protected void serviceAvailable(ExtendedHttpService service) {
				registerWebResources();
			}
		};
		serviceConsumer.start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.DisposableBean#destroy()
	 */
	public void destroy() throws Exception {

		if (serviceConsumer != null && serviceConsumer.isServiceAvailable()) {
			ExtendedHttpService service = serviceConsumer.getService();
			if (service != null) {
				try {
					// Order is filters, servlet aliases, resource alias, then the default
					// resource; an exception stops the remaining steps and is only logged.
					for (Filter filter : filters) {
						service.unregisterFilter(filter);
					}
					for (String alias : servletAliases) {
						service.unregister(alias);
					}
					if (resourcesAlias != null) {
						service.unregister(resourcesAlias);
					}
					service.registerDefaultResource();
				} catch (Exception e) {
					logger.error(e, "destroy",
							LOGGER_UNREGISTER_WEB_RESOURCE_FAILED, getClass()
									.getName(), e.getLocalizedMessage());
				}
			}

			if (getBundle().getBundleContext() != null) {
				serviceConsumer.stop();
			}

			serviceConsumer = null;
		}

		httpContext = null;
	}

	/**
	 * The filter is recorded only after registration returns without throwing.
	 */
	protected void registerFilter(Filter filter, String pattern) {
		ExtendedHttpService service = serviceConsumer.getService();
		service.registerFilter(filter, pattern, null, httpContext);
		filters.add(filter);

	}

	/**
	 * Failures are wrapped in a RuntimeException; when called from registerFiltersAndServlets,
	 * registerWebResources catches and logs it.
	 */
	protected void registerServlet(Servlet servlet, String alias,
			Dictionary params) {
		try {
			ExtendedHttpService service = serviceConsumer.getService();
			service.registerServlet(alias, servlet, params, httpContext);

			if (alias != null) {
				servletAliases.add(alias);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Exposes a JAX-RS application as a RESTEasy dispatcher servlet under applicationAlias, which
	 * also serves as the mapping prefix. After registration, the built-in providers are added to
	 * the dispatcher's provider factory with RESTEasy's class loader as the context loader. The
	 * caller's loader is restored in finally.
	 */
	protected void registerResteasyApplication(String applicationClass,
			String applicationAlias) {
		ClassLoader save = Thread.currentThread().getContextClassLoader();
		try {
			Properties params = new Properties();
			params.put("javax.ws.rs.Application", applicationClass);
			params.put("resteasy.servlet.mapping.prefix", applicationAlias);
			params.put("resteasy.use.builtin.providers", "true");

			HttpServletDispatcher httpServletDispatcher = new HttpServletDispatcher();
			registerServlet(httpServletDispatcher, applicationAlias, params);

			Thread.currentThread().setContextClassLoader(
					ResteasyProviderFactory.class.getClassLoader());
			ResteasyProviderFactory providerFactory = httpServletDispatcher
					.getDispatcher().getProviderFactory();
			RegisterBuiltin.registerProviders(providerFactory);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(save);
		}
	}

	/**
	 * Returns null when the concrete subclass was not loaded from an OSGi bundle.
	 */
	protected Bundle getBundle() {
		return FrameworkUtil.getBundle(getClass());
	}

	/**
	 * The context class loader is the subclass's loader during resource registration and
	 * registerFiltersAndServlets, then restored; errors are logged, not thrown.
	 */
	private Object registerWebResources() {
		ExtendedHttpService service = serviceConsumer.getService();

		ClassLoader save = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(
					getClass().getClassLoader());

			// The resource folder is registered only when a path was given, and always before
			// filters and servlets.
			if (resourcesPath != null) {
				service.registerResources(resourcesAlias, resourcesPath,
						httpContext);
			}
			registerFiltersAndServlets();

		} catch (Exception e) {
			logger.error(e, "registerWebResources",
					LOGGER_REGISTER_WEB_RESOURCE_FAILED, getClass().getName(),
					e.getLocalizedMessage());
		} finally {
			Thread.currentThread().setContextClassLoader(save);
		}
		return service;
	}

	/**
	 * Subclasses register here through the helpers above; the call runs with the subclass's class
	 * loader as context loader.
	 */
	protected abstract void registerFiltersAndServlets();

}
