/*
 * Stand-in for the Ralsalor platform bundle that starts the platform's HTTP
 * service: starts a JettyHttpService on the framework's
 * org.osgi.service.http.host / org.osgi.service.http.port (0: a free port) and
 * registers it as HttpService and ExtendedHttpService, with the port it listens
 * on as its org.osgi.service.http.port property.
 */
package com.ralsalor.server.http;

import com.ralsalor.server.bundle.api.ExtendedHttpService;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpService;

public class HttpServiceActivator implements BundleActivator {

	public static final String PORT = "org.osgi.service.http.port";

	private JettyHttpService service;

	public void start(BundleContext context) throws Exception {
		String port = context.getProperty(PORT);
		service = new JettyHttpService(
				context.getProperty("org.osgi.service.http.host"),
				port == null ? 8080 : Integer.parseInt(port));
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put(PORT, service.start());
		context.registerService(new String[] { HttpService.class.getName(),
				ExtendedHttpService.class.getName() }, service, properties);
	}

	public void stop(BundleContext context) throws Exception {
		service.stop();
	}
}
