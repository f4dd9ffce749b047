package com.ralsalor.server.bundle.api;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.Bundle;
import org.osgi.service.http.HttpContext;

/**
 * The HTTP context of a {@link WebApplication}: its resources come from its
 * class loader, else from its bundle, and a request for a folder is answered
 * with the welcome file.
 */
public class WebApplicationHttpContext implements HttpContext {

	private final Bundle bundle;
	private final ClassLoader classLoader;
	private final String alias;
	private final String welcomeFile;

	/**
	 * @param bundle
	 *            the web application's bundle
	 * @param classLoader
	 *            the web application's class loader
	 * @param alias
	 *            the alias of the web application's resources, may be null
	 * @param welcomeFile
	 *            the file that answers a request for a folder, may be null
	 */
	public WebApplicationHttpContext(Bundle bundle, ClassLoader classLoader,
			String alias, String welcomeFile) {
		this.bundle = bundle;
		this.classLoader = classLoader;
		this.alias = alias;
		this.welcomeFile = welcomeFile;
	}

	/**
	 * Redirects a request for the resources alias itself to the alias folder,
	 * whose welcome file then answers; lets every other request through.
	 */
	public boolean handleSecurity(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		if (welcomeFile != null && alias != null && !alias.endsWith("/")
				&& alias.equals(request.getServletPath())
				&& request.getPathInfo() == null) {
			response.sendRedirect(request.getRequestURI() + "/");
			return false;
		}
		return true;
	}

	public URL getResource(String name) {
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		if (welcomeFile != null && (name.isEmpty() || name.endsWith("/"))) {
			name = name + welcomeFile;
		}
		URL url = classLoader.getResource(name);
		return url != null ? url : bundle.getResource(name);
	}

	public String getMimeType(String name) {
		return null;
	}
}
