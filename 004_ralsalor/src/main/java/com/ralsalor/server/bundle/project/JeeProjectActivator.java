/*
 * Starts and stops the platform for one web application as a servlet context listener. On startup
 * it settles the home folder, then loads merged properties into ProjectConfigurationFactory. It
 * then loads SMS settings and three Spring contexts in a fixed order, and marks the servlet
 * context initialized. Shutdown closes the contexts in reverse order. Resource lookups search the
 * platform loader before the project loader, while class lookups search the project loader first.
 * getDataAccessService reads from the core context, so it works only between a successful start
 * and shutdown.
 */
package com.ralsalor.server.bundle.project;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.server.bundle.api.SMSConfiguration;
import com.ralsalor.server.bundle.api.RalsalorBundles;
import com.ralsalor.server.bundle.api.RalsalorConfiguration;
import com.ralsalor.server.integration.api.DataAccessService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.IOUtils;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class JeeProjectActivator extends RalsalorBundles implements ServletContextListener {

	/**
	 * {@link RalsalorServerLogger} instance
	 */
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(
			JeeProjectActivator.class, RalsalorLogger.MessagesBundles.BUILD_TOOLS_SERVER_BUNDLE);

	/**
	 * Properties read failure message ID
	 */
	private static final String LOGGER_PROPERTIES_READ_FAILED = "logger.propertiesReadFailed";

	/**
	 * Resource read failure message ID
	 */
	private static final String LOGGER_RESOURCE_READ_FAILED = "logger.resourceReadFailed";

	/**
	 * Project stopped message ID
	 */
	private static final String LOGGER_PROJECT_STOPPED = "logger.projectStopped";

	/**
	 * Project start failure message ID
	 */
	private static final String LOGGER_PROJECT_START_FAILED = "logger.projectStartFailed";

	/**
	 * Project started message ID
	 */
	private static final String LOGGER_PROJECT_STARTED = "logger.projectStarted";

	/**
	 * Ralsalor home folder message ID
	 */
	private static final String LOGGER_RALSALOR_HOME_FOLDER = "logger.homeFolder";

	/**
	 * The project loader is the one that loaded this listener; the platform loader is the one that
	 * loaded RalsalorConfiguration.
	 */
	private ClassLoader projectClassLoader = getClass().getClassLoader();
	private ClassLoader platformClassLoader = RalsalorConfiguration.class
			.getClassLoader();

	private ServletContext servletContext;

	private AbstractXmlApplicationContext serverCoreSpringContext;
	private AbstractXmlApplicationContext serverDevSpringContext;
	private AbstractXmlApplicationContext serverReportsSpringContext;

	/**
	 * Set true only after every startup step succeeds and cleared first in contextDestroyed;
	 * isServerStarted returns it.
	 */
	private boolean started;

	/**
	 * Servlet context listener contextInitialized implementation
	 */
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		try {
			// Stored before any other startup step and reset to null in contextDestroyed.
			JeeProjectActivator.instance = this;

			servletContext = servletContextEvent.getServletContext();

			// The home folder comes from the ralsalor.home system property, else the RALSALOR_HOME
			// environment variable, else a created folder under user.dir named after the context
			// path. For context path /shop that folder is user.dir/ralsalor.home/shop. The chosen
			// value is written back as the system property.
			String ralsalorHome = System.getProperty("ralsalor.home");
			if (ralsalorHome == null) {

				ralsalorHome = System.getenv("RALSALOR_HOME");
				if (ralsalorHome == null) {

					File file = new File(System.getProperty("user.dir")
							+ "/ralsalor.home/"
							+ servletContext.getContextPath());
					file.mkdirs();

					System.setProperty("ralsalor.home",
							file.getAbsolutePath());
				}
				else System.setProperty("ralsalor.home", ralsalorHome);
			}

			logger.info("contextInitialized", LOGGER_RALSALOR_HOME_FOLDER,
					System.getProperty("ralsalor.home"));

			// The configuration factory must exist before any Spring context, because
			// loadSpringConfiguration adds its instance as a bean factory post-processor. Only the
			// core context is mandatory; dev and reports stay null when their files are missing.
			ProjectConfigurationFactory.createInstance(getMergedProperties(
					"conf/db.default.properties", "conf/ralsalor.properties"));
			SMSConfiguration.getInstance(getSMSConfiguration("conf/SMSConfig.xml"));
			serverCoreSpringContext = loadSpringConfiguration(
					"conf/spring-server-core.xml", true);
			serverDevSpringContext = loadSpringConfiguration(
					"conf/spring-server-dev.xml", false);
			serverReportsSpringContext = loadSpringConfiguration(
					"conf/spring-server-reports.xml", false);

			// Set true here and false in the failure path, so the attribute records the outcome of
			// startup.
			servletContext.setAttribute(
					"com.ralsalor.server.bundle.project.initialized",
					new Boolean(true));

			started = true;

			logger.info("contextInitialized", LOGGER_PROJECT_STARTED,
					servletContext.getContextPath());
		} catch (Throwable t) {
			logger.error(t, "contextInitialized",
					LOGGER_PROJECT_START_FAILED,
					servletContext.getContextPath());

			servletContext.setAttribute(
					"com.ralsalor.server.bundle.project.initialized",
					new Boolean(false));
			// Closes whichever Spring contexts were already built, then rethrows the failure
			// wrapped in a RuntimeException.
			contextDestroyed(servletContextEvent);

			throw new RuntimeException(t);
		}
	}

	/**
	 * Servlet context listener contextDestroyed implementation
	 */
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		started = false;
		// Contexts close in reverse order of creation, reports and dev before core; each null
		// check skips a context that was never loaded.
		if (serverReportsSpringContext != null) {
			serverReportsSpringContext.close();
			serverReportsSpringContext = null;
		}
		if (serverDevSpringContext != null) {
			serverDevSpringContext.close();
			serverDevSpringContext = null;
		}

		if (serverCoreSpringContext != null) {
			serverCoreSpringContext.close();
			serverCoreSpringContext = null;
		}
		
		JeeProjectActivator.instance = null;
		
		logger.info("contextDestroyed", LOGGER_PROJECT_STOPPED,
				servletContext.getContextPath());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralsalor.server.bundle.api.RalsalorBundles#awaitServerStart(long)
	 */
	public boolean awaitServerStart(long timeout) {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralsalor.server.bundle.api.RalsalorBundles#isServerStarted()
	 */
	public boolean isServerStarted() {
		return started;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralsalor.server.bundle.api.RalsalorBundles#lookupInBundles(java
	 * .lang.String[])
	 */
	public Collection<InputStream> lookupInBundles(String... resourceName) {

		// Each loader yields at most one URL per name. A URL already opened, for example when both
		// loaders resolve to the same file, is not opened again. Streams follow the order of the
		// names, then platform before project. Callers must close the returned streams; a resource
		// that fails to open is logged and skipped.
		ClassLoader[] lookupPath = { platformClassLoader, projectClassLoader };
		Map<String, InputStream> res = new LinkedHashMap<String, InputStream>();
		for (String name : resourceName) {
			for (ClassLoader loader : lookupPath) {
				URL resourceUrl = loader.getResource(name);
				String urlStr = resourceUrl == null ? null : resourceUrl
						.toString();
				if (urlStr != null && !res.containsKey(urlStr)) {
					try {
						res.put(urlStr, resourceUrl.openStream());
					} catch (IOException e) {
						logger.warn(e, "lookupInBundles",
								LOGGER_RESOURCE_READ_FAILED, name, loader);
					}
				}
			}
		}
		return res.values();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralsalor.server.bundle.api.RalsalorBundles#lookupClassInBundles(java
	 * .lang.String)
	 */
	public Class lookupClassInBundles(String className)
			throws ClassNotFoundException {

		// The project loader comes first here, so a project class shadows a platform class of the
		// same name.
		ClassLoader[] lookupPath = { projectClassLoader, platformClassLoader };
		for (ClassLoader loader : lookupPath) {
			try {
				return loader.loadClass(className);
			} catch (ClassNotFoundException e) {
				continue;
			}
		}
		throw new ClassNotFoundException("Class " + className
				+ " not found in Ralsalor platform or project "
				+ servletContext.getContextPath());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralsalor.server.bundle.api.RalsalorBundles#getDataAccessService()
	 */
	public DataAccessService getDataAccessService() {
		return (DataAccessService) serverCoreSpringContext.getBeanFactory()
				.getBean("dataAccessService");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralsalor.server.bundle.api.RalsalorBundles#getProjectClassLoader()
	 */
	public ClassLoader getProjectClassLoader() {
		return projectClassLoader;
	}

	private AbstractXmlApplicationContext loadSpringConfiguration(
			String configurationPath, boolean isMandatory) {
		// Configuration files are resolved only through the platform loader; a missing optional
		// file yields null.
		URL url = platformClassLoader.getResource(configurationPath);
		if (url == null) {
			if (isMandatory) {
				throw new RuntimeException("Spring configuration file "
						+ configurationPath + " not found.");
			} else {
				return null;
			}
		}

		FileSystemXmlApplicationContext applicationContext = new FileSystemXmlApplicationContext();
		applicationContext.setConfigLocation(url.toString());
		applicationContext
				.addBeanFactoryPostProcessor(ProjectConfigurationFactory
						.getInstance());
		// refresh builds the beans; any failure propagates to the catch in contextInitialized.
		applicationContext.refresh();
		
		return applicationContext;
	}

	/**
	 * Keeps the first stream found, the platform copy when there is one, and closes the rest;
	 * returns null when no copy exists.
	 */
	private InputStream getSMSConfiguration(String smsConfigurationXml){
		InputStream found = null;
		for(InputStream smsConfigurationInputStream:lookupInBundles(smsConfigurationXml)){
			if(found==null)
				found = smsConfigurationInputStream;
			else IOUtils.closeQuietly(smsConfigurationInputStream);
		}
		return found;
	}
	
	/**
	 * Each loaded file is layered over the previous result as its defaults, so later streams win.
	 * With both files in platform and project, project ralsalor.properties overrides platform
	 * ralsalor.properties, which overrides both db.default files. A file that fails to load is
	 * skipped, and with no files the result is null. Every stream is closed.
	 */
	private Properties getMergedProperties(String... propertyFileName) {

		Properties res = null;
		for (InputStream input : lookupInBundles(propertyFileName)) {
			Properties merged = new Properties(res);
			try {
				merged.load(input);
				res = merged;
			} catch (IOException e) {
				logger.warn("getMergedProperties",
						LOGGER_PROPERTIES_READ_FAILED);
			} finally {
				try {
					input.close();
				} catch (IOException ignore) {
				}
			}
		}
		return res;
	}
}
